/*
 * Registers assisted-injection factories for three kinds of print file source, so code asks a
 * factory for a source instead of constructing the implementation itself.
 */
package com.velvenia.modules;

import com.google.inject.Binder;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.velvenia.print.sources.DirectFileSource;
import com.velvenia.print.sources.DirectFileSourceFactory;
import com.velvenia.print.sources.DirectFileSourceImpl;
import com.velvenia.print.sources.EncryptedPdfFileSource;
import com.velvenia.print.sources.EncryptedPdfFileSourceFactory;
import com.velvenia.print.sources.EncryptedPdfFileSourceImpl;
import com.velvenia.print.sources.ScannedPagesFileSource;
import com.velvenia.print.sources.ScannedPagesFileSourceFactory;
import com.velvenia.print.sources.ScannedPagesFileSourceImpl;

public class FileModule implements com.google.inject.Module {

    @Override
    public void configure(Binder binder) {
        // FactoryModuleBuilder generates the DirectFileSourceFactory implementation at runtime.
        // Its methods that return DirectFileSource build a DirectFileSourceImpl, combining
        // injected dependencies with the arguments of the call as assisted parameters. The two
        // installs below follow the same pattern.
        binder.install(new FactoryModuleBuilder()
                .implement(DirectFileSource.class, DirectFileSourceImpl.class)
                .build(DirectFileSourceFactory.class));

        binder.install(new FactoryModuleBuilder()
                .implement(EncryptedPdfFileSource.class, EncryptedPdfFileSourceImpl.class)
                .build(EncryptedPdfFileSourceFactory.class));

        binder.install(new FactoryModuleBuilder()
                .implement(ScannedPagesFileSource.class, ScannedPagesFileSourceImpl.class)
                .build(ScannedPagesFileSourceFactory.class));
    }

}
