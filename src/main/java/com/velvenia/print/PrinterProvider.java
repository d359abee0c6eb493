package com.velvenia.print;

import com.velvenia.print.models.Printer;

import java.net.URI;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A printer provider creates Printers from URIs. */
public interface PrinterProvider {

  /**
   * Does this provider support the provided scheme?
   *
   * @param scheme The scheme to check against.
   * @return True if the scheme is supported, false otherwise.
   */
  boolean supportsScheme(@NotNull String scheme);

  /**
   * Provides a printer from the provided URI.
   *
   * <p>This method will never accept URIs for which {@link #supportsScheme(String)} returns false.
   *
   * @param uri The URI to create a printer from.
   * @return A printer.
   */
  @NotNull
  Printer provide(@NotNull URI uri);

  /**
   * Discover all devices from an optional serverUri.
   * Not all providers support discovery of devices and might therefore return with an empty list.
   * @param serverUri An optional server URI. This will be useful if devices are discovered from a server.
   * @return A list of discovered devices.
   */
  @NotNull
  List<@NotNull DiscoveredDevice> discoverDevices(@Nullable URI serverUri);
}
