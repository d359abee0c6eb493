/*
 * Configures dependency injection for event handling. The EventHandler, EventService and
 * EventSocket interfaces each map to one implementation. A separate multibound set collects the
 * individual handlers for document, scan, lock, restart, probe, discovery and Microsoft Universal
 * Print authentication events.
 */
package com.velvenia.modules;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.Multibinder;
import com.velvenia.aspects.AbortDocumentHandler;
import com.velvenia.aspects.CompositeHandler;
import com.velvenia.aspects.DeleteMicrosoftUniversalPrintAuthenticationHandler;
import com.velvenia.aspects.DiscoverLocalDevicesHandler;
import com.velvenia.aspects.DocumentHandler;
import com.velvenia.aspects.EventHandler;
import com.velvenia.aspects.InitiateMicrosoftUniversalPrintAuthenticationHandler;
import com.velvenia.aspects.ProbeConnectorUriHandler;
import com.velvenia.aspects.RestartConnectorHandler;
import com.velvenia.aspects.ScanHandler;
import com.velvenia.aspects.ScanNextPagesHandler;
import com.velvenia.aspects.SubmitDocumentsHandler;
import com.velvenia.aspects.lock.LockDeviceHandler;
import com.velvenia.aspects.lock.RenewLockHandler;
import com.velvenia.aspects.lock.UnlockDeviceHandler;
import com.velvenia.event.EventServiceImpl;
import com.velvenia.event.service.EventService;
import com.velvenia.event.socket.EventSocket;
import com.velvenia.event.socket.EventSocketImpl;

public class EventModule extends AbstractModule {

	@Override
	public void configure() {
		// Injecting a plain EventHandler yields CompositeHandler. This key is distinct from the
		// Set<EventHandler> key built below, so the two bindings do not clash.
		bind(EventHandler.class).to(CompositeHandler.class);
		bind(EventService.class).to(EventServiceImpl.class);
		bind(EventSocket.class).to(EventSocketImpl.class);

		// Each addBinding call adds one element to the injectable Set<EventHandler>, which gives
		// thirteen handlers. A new handler class must be added here to belong to that set.
		var eventHandlerProvider = Multibinder.newSetBinder(binder(), EventHandler.class);

		eventHandlerProvider.addBinding().to(SubmitDocumentsHandler.class);

		eventHandlerProvider.addBinding().to(DocumentHandler.class);
		eventHandlerProvider.addBinding().to(AbortDocumentHandler.class);
		eventHandlerProvider.addBinding().to(ScanHandler.class);
		eventHandlerProvider.addBinding().to(ScanNextPagesHandler.class);
		eventHandlerProvider.addBinding().to(RestartConnectorHandler.class);
		eventHandlerProvider.addBinding().to(LockDeviceHandler.class);
		eventHandlerProvider.addBinding().to(UnlockDeviceHandler.class);
		eventHandlerProvider.addBinding().to(RenewLockHandler.class);
		eventHandlerProvider.addBinding().to(ProbeConnectorUriHandler.class);
		eventHandlerProvider.addBinding().to(DiscoverLocalDevicesHandler.class);
		eventHandlerProvider.addBinding().to(InitiateMicrosoftUniversalPrintAuthenticationHandler.class);
		eventHandlerProvider.addBinding().to(DeleteMicrosoftUniversalPrintAuthenticationHandler.class);
	}

}
