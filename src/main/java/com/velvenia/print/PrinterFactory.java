package com.velvenia.print;

import com.velvenia.print.exceptions.PrinterSchemeNotSupportedException;
import com.velvenia.print.models.Printer;

import java.net.URI;
import java.util.Collection;
import java.util.List;
import java.util.ServiceLoader;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Factory for providing printers. */
public final class PrinterFactory {

  /**
   * Providers are found once per factory through ServiceLoader, so every implementation on the
   * classpath is loaded eagerly when the factory is built.
   */
  private final Collection<PrinterProvider> providers =
      ServiceLoader.load(PrinterProvider.class).stream()
          .map(ServiceLoader.Provider::get)
          .collect(Collectors.toUnmodifiableList());

  Collection<PrinterProvider> getProviders() {
    return providers;
  }

  /**
   * Create a printer for the provided uri.
   *
   * @param uri The device URI.
   * @return A printer for the provided URI.
   * @throws PrinterSchemeNotSupportedException If no printer for the provided scheme can be found.
   */
  public Printer create(URI uri) {
    // The URI scheme picks the provider; throws PrinterSchemeNotSupportedException when none
    // supports it.
    return providerForScheme(uri.getScheme()).provide(uri);
  }

  /**
   * Discover all devices from an optional serverUri.
   * Not all providers support discovery of devices and might therefore return with an empty list.
   * @return A list of discovered devices.
   * @throws PrinterSchemeNotSupportedException If no printer for the provided scheme can be found.
   */
  @NotNull
  public List<@NotNull DiscoveredDevice> discoverDevices(@NotNull String scheme,
                                                         @Nullable URI serverUri) {
    return providerForScheme(scheme).discoverDevices(serverUri);
  }

  /**
   * Provider order follows ServiceLoader discovery; if several support a scheme, the first one
   * wins.
   */
  private PrinterProvider providerForScheme(String scheme) {
    return providers.stream()
        .filter(p -> p.supportsScheme(scheme))
        .findFirst()
        .orElseThrow(() -> new PrinterSchemeNotSupportedException(scheme));
  }
}
