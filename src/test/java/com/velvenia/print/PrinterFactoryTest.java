/*
 * Builds a PrinterFactory and checks the exact set of provider classes it registers. The
 * comparison is by class, so order and duplicates do not matter. It then checks that a winspool
 * URI throws PrinterSchemeNotSupportedException. The expected set holds no spooler provider, so no
 * registered provider takes that scheme.
 */
package com.velvenia.print;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.velvenia.print.envisionwarejqe.EnvisionwareJqePrinterProvider;
import com.velvenia.print.exceptions.PrinterSchemeNotSupportedException;
import com.velvenia.print.ipp.IppPrinterProvider;
import com.velvenia.print.legacy.LegacyPrinterProvider;
import com.velvenia.print.microsoftup.UniversalPrintPrinterProvider;

import java.net.URI;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Job 17's joining: every printer provider is registered, and the Windows spooler one declines
 * off Windows.
 */
class PrinterFactoryTest {

    @Test
    void findsEveryProviderAndLeavesWinspoolToWindows() {
        PrinterFactory factory = new PrinterFactory();
        assertEquals(Set.of(IppPrinterProvider.class, EnvisionwareJqePrinterProvider.class,
                        UniversalPrintPrinterProvider.class, LegacyPrinterProvider.class),
                factory.getProviders().stream().map(Object::getClass).collect(Collectors.toSet()));
        // %20 is an encoded space in the printer name. The URI is valid, so the exception comes
        // from no provider taking the scheme, not from parsing.
        assertThrows(PrinterSchemeNotSupportedException.class, () -> factory.create(URI.create("winspool://Office%20Printer")));
    }
}
