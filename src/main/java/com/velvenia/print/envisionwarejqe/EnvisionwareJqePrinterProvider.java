/*
 * Plugs the JQE backend into the printer framework under the envisionware-jqe scheme, building
 * server and family URIs and delegating printer creation and discovery.
 */
package com.velvenia.print.envisionwarejqe;

import com.velvenia.print.DiscoveredDevice;
import com.velvenia.print.PrinterProvider;
import com.velvenia.print.models.Printer;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EnvisionwareJqePrinterProvider implements PrinterProvider {


    public static final String ENVISIONWARE_JQE_SCHEME = "envisionware-jqe";

    /**
     * Appends ';' and the URL-encoded family name, e.g. server envisionware-jqe:jqe.local and
     * family Color A4 give envisionware-jqe:jqe.local;Color+A4, which the EnvisionwareJqePrinter
     * constructor splits and decodes back.
     */
    public static URI uriForPrinterFamily(URI serverUri, String printerFamilyName) {
        var encodedPrinterFamilyName = URLEncoder.encode(printerFamilyName, StandardCharsets.UTF_8);
        return URI.create(serverUri + ";" + encodedPrinterFamilyName);
    }

    public static URI uriForServer(String host) {
        return URI.create(ENVISIONWARE_JQE_SCHEME + ":" + host);
    }

    @Override
    public boolean supportsScheme(@NotNull String scheme) {
        // The match is exact and case-sensitive.
        return scheme.equals(ENVISIONWARE_JQE_SCHEME);
    }

    @Override
    public @NotNull Printer provide(@NotNull URI printerUri) {
        return new EnvisionwareJqePrinter(printerUri);
    }

    @Override
    public @NotNull List<@NotNull DiscoveredDevice> discoverDevices(@Nullable URI serverUri) {
            // A null server URI starts a blocking LAN scan.
            return EnvisionwareJqePrinterDiscoverer.discoverDevices(serverUri);
    }
}
