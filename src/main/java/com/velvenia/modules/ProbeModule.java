/*
 * Supplies the probe list, a printer probe and a scanner probe, created anew on each injection as
 * an immutable list.
 */
package com.velvenia.modules;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.velvenia.probe.PrinterProbe;
import com.velvenia.probe.Probe;
import com.velvenia.probe.ScannerProbe;

import java.util.List;

public class ProbeModule extends AbstractModule {

    @Provides
    List<Probe> getProbes() {
        return List.of(new PrinterProbe(), new ScannerProbe());
    }

}
