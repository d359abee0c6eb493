/*
 * Declares the Retrofit HTTP calls to an eSCL scanner: capabilities and status are fetched
 * relative to the base URL, a scan job is created from an XML body, and a job's document is
 * streamed without buffering or deleted at a caller-supplied URL.
 */
package com.velvenia.escl;

import com.velvenia.escl.models.ScanSettings;
import com.velvenia.escl.models.ScannerCapabilities;
import com.velvenia.escl.models.ScannerStatus;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

interface EsclApi {
  @GET("ScannerCapabilities")
  Call<ScannerCapabilities> getCapabilities();

  @GET("ScannerStatus")
  Call<ScannerStatus> getStatus();

  @POST("ScanJobs")
  @Headers("Content-Type: application/xml")
  Call<Void> scan(@Body ScanSettings settings);

  @Streaming
  @GET
  @Headers({"TE: chunked", "Velvenia-Custom-Read-Timeout: 60"})
  Call<ResponseBody> getDocument(@Url String jobUrl);

  @DELETE
  Call<Void> deleteDocument(@Url String jobUrl);
}
