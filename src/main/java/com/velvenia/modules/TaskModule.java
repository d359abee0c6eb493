/*
 * Installs assisted-injection factories for scan and print tasks, whose methods build their return
 * types from injected dependencies plus call arguments.
 */
package com.velvenia.modules;

import com.google.inject.AbstractModule;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.velvenia.print.PrintTaskFactory;
import com.velvenia.scan.ScanTaskFactory;

public class TaskModule extends AbstractModule {

    @Override
    public void configure() {
        install(new FactoryModuleBuilder().build(ScanTaskFactory.class));
        install(new FactoryModuleBuilder().build(PrintTaskFactory.class));
    }

}
