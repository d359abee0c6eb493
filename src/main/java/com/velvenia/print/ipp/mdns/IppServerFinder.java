/*
 * Discovers IPP and IPPS services on the local network over mDNS and turns each resolved service
 * into one IppServer per IPv4 address. findServers registers one shared listener for both service
 * types and waits a fixed time while JmDNS threads fill the listener's map. It then closes JmDNS
 * and converts the collected ServiceInfo entries. Only resolve events are recorded, and added and
 * removed events are ignored.
 */
package com.velvenia.print.ipp.mdns;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

/**
 * A Util class that finds IPP servers in the local network using mDNS/Bonjour
 */
public class IppServerFinder {

	/**
	 * The fixed discovery window; services that resolve after it are not returned.
	 */
	private static final int WAIT_MS = 6000;
	/**
	 * The keys are the service types to browse, and each value is the URI scheme used for servers
	 * found under that type.
	 */
	private static final Map<String, String> MDNS_TYPE_TO_SCHEME = Map.of(
			"_ipp._tcp.local.", "ipp",
			"_ipps._tcp.local.", "ipps");

	/**
	 * Attempts to find IPP Servers
	 * The call will block for at least 6 seconds.
	 * @return the servers
	 */
	public static List<IppServer> findServers() {
		final var collector = new ServiceCollector();
		
		// Try-with-resources closes JmDNS after the wait, so no further events arrive while the
		// map is read below.
		try (JmDNS mdns = JmDNS.create()) {
			for (String type : MDNS_TYPE_TO_SCHEME.keySet()) {
				mdns.addServiceListener(type, collector);
			}
			
			Thread.sleep(WAIT_MS);
		}
		catch (IOException | InterruptedException e) {
			// An interrupted wait or a JmDNS start failure is rethrown unchecked, so callers get
			// no partial list.
			throw new RuntimeException(e);
		}
		
		return collector.services.values().stream()
				.flatMap(IppServerFinder::toIppServers)
				.toList();
	}

	private static Stream<IppServer> toIppServers(ServiceInfo info) {
		return Arrays.stream(info.getInet4Addresses())
				.map(address -> {
					// Looks up the scheme by the resolved service's type, which matches one of the
					// browsed keys.
					final var scheme = MDNS_TYPE_TO_SCHEME.get(info.getType());
					try {
						final var uri = new URI("%s://%s:%s/".formatted(scheme, address.getHostAddress(), info.getPort()));
						return new IppServer(info.getName(), uri);
					} catch (URISyntaxException e) {
						throw new RuntimeException(e);
					}
				});
	}

	/**
	 * Keys by type and name together, so a printer advertising both ipp and ipps is kept as two
	 * entries.
	 */
	private record ServiceKey(String type, String name) {
	}

	private static class ServiceCollector implements ServiceListener {
		// Concurrent, as JmDNS resolves services on its own threads.
		final Map<ServiceKey, ServiceInfo> services = new ConcurrentHashMap<>();

		@Override
		public void serviceAdded(ServiceEvent serviceEvent) {
		}

		@Override
		public void serviceRemoved(ServiceEvent serviceEvent) {
		}

		@Override
		public void serviceResolved(ServiceEvent serviceEvent) {
			// A repeated resolution of the same service replaces the earlier ServiceInfo, so
			// duplicates collapse to the latest one.
			services.put(new ServiceKey(
							serviceEvent.getType(),
							serviceEvent.getName()),
					serviceEvent.getInfo());
		}
	}
}
