/*
 * Builds EsclApi proxies for one scanner base URI, with JAXB converting the XML bodies, on top of
 * a single OkHttpClient that every instance shares.
 */
package com.velvenia.escl;

import com.velvenia.escl.okhttp.CustomReadTimeoutInterceptor;
import com.velvenia.escl.okhttp.UnsuccessfulOperationInterceptor;
import com.velvenia.http.CustomOkHttpClientBuilderBuilder;
import com.velvenia.utils.OkHttpUtils;

import java.net.URI;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.jaxb.JaxbConverterFactory;

public class EsclApiFactory {
  private static final OkHttpClient CLIENT;
  private final URI uri;

  private static HttpLoggingInterceptor bodyLoggingInterceptor() {
    HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(System.err::println);
    interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    return interceptor;
  }

  public EsclApiFactory(URI uri) {
    this.uri = uri;
  }

  public EsclApi build() {
    return this.buildRetrofit(this.buildXmlConverterFactory()).create(EsclApi.class);
  }

  Retrofit buildRetrofit(Converter.Factory converterFactory) {
    // Retrofit rejects a base URL whose path does not end in a slash, so the URI must carry one.
    return (new Retrofit.Builder()).baseUrl(this.uri.toASCIIString()).addConverterFactory(converterFactory).client(CLIENT).build();
  }

  Converter.Factory buildXmlConverterFactory() {
    return JaxbConverterFactory.create();
  }

  static {
    // The pool keeps no idle connections and evicts them after one nanosecond, so each request
    // opens a fresh connection; the two custom interceptors run as application interceptors in the
    // order they are added.
    OkHttpClient.Builder builder = (new CustomOkHttpClientBuilderBuilder()).ignoreSslErrors().build().addInterceptor(new UnsuccessfulOperationInterceptor()).addInterceptor(new CustomReadTimeoutInterceptor()).connectionPool(new ConnectionPool(0, 1L, TimeUnit.NANOSECONDS));
    OkHttpUtils.addLoggingInterceptor(builder);
    CLIENT = builder.build();
  }
}
