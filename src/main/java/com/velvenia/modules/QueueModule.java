/*
 * Binds the generic print and scan queue interfaces to their concrete queues and installs an
 * assisted factory for submit queues.
 */
package com.velvenia.modules;

import com.google.inject.AbstractModule;
import com.google.inject.TypeLiteral;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.velvenia.print.model.PreparePrintJob;
import com.velvenia.print.model.TrackPrinter;
import com.velvenia.print.queue.PreparePrintJobQueue;
import com.velvenia.print.queue.SubmitQueueFactory;
import com.velvenia.print.queue.TrackPrinterQueue;
import com.velvenia.queue.Queue;
import com.velvenia.scan.model.ScanNextPagesJob;
import com.velvenia.scan.queue.ScanNextPagesJobQueue;

public class QueueModule extends AbstractModule {

	@Override
	public void configure() {
		configurePrintQueues();
		configureScanQueues();
	}

	private void configureScanQueues() {
		// A TypeLiteral subclass keeps the Queue type argument that erasure would drop, so each
		// Queue<T> is its own key.
		bind(new TypeLiteral<Queue<ScanNextPagesJob>>() {}).to(ScanNextPagesJobQueue.class);
	}

	private void configurePrintQueues() {
		// Without implement calls, the factory builds the types its methods return directly.
		install(new FactoryModuleBuilder().build(SubmitQueueFactory.class));
		bind(new TypeLiteral<Queue<PreparePrintJob>>() {}).to(PreparePrintJobQueue.class);
		bind(new TypeLiteral<Queue<TrackPrinter>>() {}).to(TrackPrinterQueue.class);
	}

}
