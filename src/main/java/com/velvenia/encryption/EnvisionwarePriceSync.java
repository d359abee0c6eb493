/*
 * Once an hour, starting immediately, walks every registered physical device and handles the
 * EnvisionWare ones. For each printer in the family map it reads the price info, then publishes
 * one device-config update per device id. Prices are grouped by paper format and color; when the
 * duplex variants of a group disagree, a warning is logged and one price is chosen. Free units and
 * per-sheet pricing are only logged and do not alter the published price. A failure for one device
 * id is logged, and the remaining device ids still get processed.
 */
package com.velvenia.encryption;

import static com.velvenia.utils.json.JsonKeyValuePair.kv;
import static com.velvenia.utils.json.JsonKeyValuePair.toJsonObject;

import com.google.common.util.concurrent.AbstractIdleService;
import com.google.gson.JsonObject;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.velvenia.device.DeviceId;
import com.velvenia.device.DeviceRegistry;
import com.velvenia.device.physical.EnvisionwarePhysicalDevice;
import com.velvenia.device.physical.PhysicalDevice;
import com.velvenia.envisionware.PrinterFamilyMap;
import com.velvenia.envisionwarejqe.PriceUnit;
import com.velvenia.envisionwarejqe.PrinterFamilyPriceInfo;
import com.velvenia.event.ProducedEventName;
import com.velvenia.event.service.EventService;
import com.velvenia.logging.Log;
import com.velvenia.print.PaperFormat;
import com.velvenia.print.envisionwarejqe.EnvisionwareJqePrinter;
import com.velvenia.print.models.Color;
import com.velvenia.print.models.Duplex;
import com.velvenia.print.models.MediaSize;
import com.velvenia.utils.ScheduleUtils;
import com.velvenia.utils.json.JsonKeyValuePair;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

@Singleton
public class EnvisionwarePriceSync extends AbstractIdleService {

	private final DeviceRegistry deviceRegistry;
	private final EventService eventService;
	/**
	 * Assigned in startUp; shutDown dereferences it, so startUp must have run first.
	 */
	private ScheduledFuture<?> scheduledFuture;

	@Inject
	public EnvisionwarePriceSync(
			DeviceRegistry deviceRegistry,
			EventService eventService) {
		this.deviceRegistry = deviceRegistry;
		this.eventService = eventService;
	}

	@Override
	protected void startUp() throws Exception {
		// Initial delay 0 runs the first sync at once; later runs start one hour after the
		// previous run ends.
		scheduledFuture = ScheduleUtils.scheduleWithFixedDelay(
				0, 1, TimeUnit.HOURS,
				this::synchronizePrices);
	}
	
	@Override
	protected void shutDown() throws Exception {
		scheduledFuture.cancel(true);
	}
	
	private void synchronizePrices() {
		deviceRegistry.getDevices().getPhysicalDevices().forEach(this::synchronizePrices);
	}
	
	private void synchronizePrices(PhysicalDevice device) {
		// Devices of other types have no family map and are skipped.
		if (device instanceof EnvisionwarePhysicalDevice ewDevice) {
			final PrinterFamilyMap<EnvisionwareJqePrinter> map = ewDevice.getPrinterFamilyMap();

			for (Map.Entry<DeviceId, Map<PaperFormat, Map<Color, Map<Duplex, EnvisionwareJqePrinter>>>> deviceIdEntry : map.map().entrySet()) {
				synchronizePrices(deviceIdEntry.getKey(), deviceIdEntry.getValue());
			}
		}
	}
	
	private void synchronizePrices(DeviceId deviceId, Map<PaperFormat, Map<Color, Map<Duplex, EnvisionwareJqePrinter>>> paperFormatMap) {
		try {
			final JsonObject update = getDeviceUpdate(deviceId, paperFormatMap);
			
			// A device id that yields no prices publishes nothing. deviceId is added only after
			// this check, so it cannot make an empty update look non-empty.
			if (!update.isEmpty()) {
				update.addProperty("deviceId", deviceId.toString());
				this.eventService.publish(ProducedEventName.UPDATE_DEVICE_CONFIG, update);
				Log.info("envisionware_prices_updated", kv("deviceId", deviceId));
			}
		}
		catch (Exception e) {
			// Catching every exception here lets the other device ids in the loop still be synced.
			Log.error(e, "envisionware_price_sync_failed", kv("deviceId", deviceId));
		}
	}

	private JsonObject getDeviceUpdate(DeviceId deviceId, Map<PaperFormat, Map<Color, Map<Duplex, EnvisionwareJqePrinter>>> paperFormatMap) {
		final JsonObject update = new JsonObject();
		
		for (Map.Entry<PaperFormat, Map<Color, Map<Duplex, EnvisionwareJqePrinter>>> paperFormatEntry : paperFormatMap.entrySet()) {
			final PaperFormat paperFormat = paperFormatEntry.getKey();
			// The format's micron dimensions make up the property key, so two formats with the
			// same dimensions write to the same key.
			final MediaSize mediaSize = paperFormat.toMediaSize();
			final int widthMicrons = mediaSize.getWidth(MediaSize.Scale.MICRONS);
			final int heightMicrons = mediaSize.getHeight(MediaSize.Scale.MICRONS);
			
			for (Map.Entry<Color, Map<Duplex, EnvisionwareJqePrinter>> colorEntry : paperFormatEntry.getValue().entrySet()) {
				final Color color = colorEntry.getKey();
				
				// A fresh map per color ensures that only the duplex variants of the same format
				// and color are compared.
				final HashMap<Duplex, Integer> priceMap = new HashMap<Duplex, Integer>();
				for (Map.Entry<Duplex, EnvisionwareJqePrinter> duplexEntry : colorEntry.getValue().entrySet()) {
					final Duplex duplex = duplexEntry.getKey();
					final EnvisionwareJqePrinter printer = duplexEntry.getValue();
					final PrinterFamilyPriceInfo priceInfo = printer.getPrinterFamilyPriceInfo();
					
					// These checks only warn; the per-unit price is still recorded below.
					if (priceInfo.getFreeUnits() != 0) {
						logPriceMismatch("free_units", deviceId, paperFormat, color,
								kv("duplex", duplex.toString()),
								kv("freeUnits", priceInfo.getFreeUnits()));
					}
					
					if (priceInfo.getUnit() == PriceUnit.Sheet) {
						logPriceMismatch("price_per_sheet", deviceId, paperFormat, color, kv("duplex", duplex.toString()));
					}
					
					priceMap.put(duplex, priceInfo.getPricePerUnit());
				}
				
				getPrice(priceMap, deviceId, paperFormat, color).ifPresent(price -> {
					// A format 297000 microns high and 210000 wide produces the key
					// printer.prices.297000x210000.<color>.pricePerPage, with height first.
					update.addProperty(String.format("printer.prices.%dx%d.%s.pricePerPage", heightMicrons, widthMicrons, color), price);
				});
			}
			
		}
		return update;
	}

	private Optional<Integer> getPrice(Map<Duplex, Integer> priceMap, DeviceId deviceId, PaperFormat paperFormat, Color color) {
		
		// Zero or one distinct value needs no choice: an empty map gives empty, and
		// {DUPLEX_NONE:10, DUPLEX_LONG_EDGE:10} gives 10.
		final HashSet<Integer> priceValues = new HashSet<Integer>(priceMap.values());
    	if (priceValues.size() <= 1) {
    		return priceValues.stream().findFirst();
    	}
    	
    	// With differing prices, for example {DUPLEX_NONE:10, DUPLEX_LONG_EDGE:12}, a warning
    	// lists every variant and 10 is returned; without DUPLEX_NONE, the long-edge price is
    	// used.
    	logPriceMismatch("different_duplex_pricing", deviceId, paperFormat, color,
    			kv("prices", toJsonObject(priceMap.entrySet().stream()
    					.map(entry -> kv(entry.getKey().toString(), entry.getValue()))
    					.collect(Collectors.toList()))));
    	
    	// If prices differ, prefer the no-duplex price and fall back to the long edge price
		return Optional
				.ofNullable(priceMap.get(Duplex.DUPLEX_NONE))
				.or(() -> Optional.of(priceMap.get(Duplex.DUPLEX_LONG_EDGE)));
	}

	private void logPriceMismatch(String reason, DeviceId deviceId, PaperFormat paperFormat, Color color, JsonKeyValuePair... kvs) {
		// The caller's extra pairs come first, followed by reason, deviceId, paperFormat and
		// color.
		final Stream<JsonKeyValuePair> allKvs = Stream.concat(
				Arrays.stream(kvs),
				Stream.of(kv("reason", reason), kv("deviceId", deviceId), kv("paperFormat", paperFormat.toString()), kv("color", color.toString())));
		
		
		Log.warn("envisionware_pricing_mismatch", toJsonObject(allKvs.toList()));
	}	
}
