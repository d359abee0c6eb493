/*
 * Caches each printer's capabilities in a concurrent map, so getCapabilities runs once per printer
 * key. A failed query is wrapped in an unchecked RuntimeException, which computeIfAbsent rethrows
 * without storing an entry, so the next call for that printer queries it again.
 */
package com.velvenia.device;

import com.google.inject.Singleton;
import com.velvenia.print.exceptions.CapabilityException;
import com.velvenia.print.exceptions.ConnectionException;
import com.velvenia.print.exceptions.OperationFailedException;
import com.velvenia.print.models.Printer;
import com.velvenia.print.models.PrinterCapabilities;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Singleton
public class PrinterCapabilityRegistry {

    private final Map<Printer, PrinterCapabilities> registry;

    public PrinterCapabilityRegistry() {
        this.registry = new ConcurrentHashMap<>();
    }

    private PrinterCapabilities computeCapabilities(Printer printer) {
        try {
            return printer.getCapabilities();
        } catch (OperationFailedException | ConnectionException | CapabilityException e) {
            throw new RuntimeException(e);
        }
    }

    public PrinterCapabilities getPrinterCapabilities(Printer printer) {
        return registry.computeIfAbsent(printer, this::computeCapabilities);
    }

}
