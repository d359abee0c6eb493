/*
 * Stores values of type T in a four-level nested map keyed by device id, paper format, color and
 * duplex, and put creates the inner HashMaps on demand. get walks down the levels and is empty if
 * any key is missing; getAny follows the first entry at each level; forEach visits every stored
 * value together with its four keys.
 */
package com.velvenia.envisionware;

import com.velvenia.device.DeviceId;
import com.velvenia.print.PaperFormat;
import com.velvenia.print.models.Color;
import com.velvenia.print.models.Duplex;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public record PrinterFamilyMap<T>(Map<DeviceId, Map<PaperFormat, Map<Color, Map<Duplex, T>>>> map) {
  public PrinterFamilyMap() {
    this(new HashMap<>());
  }

  private static <K, V> Optional<V> getOptional(Map<K, V> map, K key) {
    return Optional.ofNullable(map.get(key));
  }
  private static <K, V> Optional<V> getFirstValue(Map<K, V> map) {
    return map.values()
      .stream()
      .findFirst();
  }
  /**
   * Which value comes back depends on map iteration order, which HashMap leaves unspecified; the
   * result is empty when the outer map has no entries or a chosen inner map is empty.
   */
  public Optional<T> getAny() {
    return getFirstValue(map)
      .flatMap(PrinterFamilyMap::getFirstValue)
      .flatMap(PrinterFamilyMap::getFirstValue)
      .flatMap(PrinterFamilyMap::getFirstValue);
  }

  public Optional<T> get(DeviceId deviceId, PaperFormat paperFormat, Color color, Duplex duplex) {
    return getOptional(map, deviceId)
      .flatMap(paperFormatMap -> getOptional(paperFormatMap, paperFormat))
      .flatMap(colorMap -> getOptional(colorMap, color))
      .flatMap(duplexMap -> getOptional(duplexMap, duplex));
  }

  public void forEach(Consumer<T> consumer) {
    for (var deviceIdMap : map.entrySet()) {
      for (var paperFormatMap : deviceIdMap.getValue().entrySet()) {
        for (var colorMap : paperFormatMap.getValue().entrySet()) {
          for (var duplexMap : colorMap.getValue().entrySet()) {
            consumer.accept(
                deviceIdMap.getKey(),
                paperFormatMap.getKey(),
                colorMap.getKey(),
                duplexMap.getKey(),
                duplexMap.getValue());
          }
        }
      }
    }
  }

  /**
   * Intermediate maps are created only when missing, so an existing value under the same four keys
   * is replaced.
   */
  public void put(DeviceId deviceId, PaperFormat paperFormat, Color color, Duplex duplex, T value) {
    map
      .computeIfAbsent(deviceId, _k -> new HashMap<>())
      .computeIfAbsent(paperFormat, _k -> new HashMap<>())
      .computeIfAbsent(color, _k -> new HashMap<>())
      .put(duplex, value);
  }

  @FunctionalInterface
  public interface Consumer<T> {
    void accept(DeviceId deviceId, PaperFormat paperFormat, Color color, Duplex duplex, T value);
  }
}
