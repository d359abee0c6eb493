/*
 * Turns a printer update into device-status events, publishing one UPDATE_DEVICE_STATUS event for
 * each device id in the update. Every event carries the same printer state and state reasons. The
 * body nests a printer object that holds the state's enum name and a JSON array of reason and
 * severity pairs built by toJson. Publishing goes through EventService.publish, so no reply is
 * awaited.
 */
package com.velvenia.event.service;

import com.google.gson.JsonArray;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.velvenia.device.DeviceId;
import com.velvenia.event.Event;
import com.velvenia.event.ProducedEventName;
import com.velvenia.json.Json;
import com.velvenia.print.PrinterState;
import com.velvenia.print.StateReason;
import com.velvenia.print.tracking.PrinterUpdate;

import java.util.Collection;

@Singleton
public class DeviceService {

    private final EventService eventService;

    @Inject
    public DeviceService(EventService eventService) {
        this.eventService = eventService;
    }

    public void publishState(PrinterUpdate update) {
        // Several device ids yield that many events whose content differs only in deviceId. An
        // empty id collection publishes nothing.
        for (var deviceId: update.deviceIds) {
            eventService.publish(buildUpdateDeviceEvent(deviceId, update.state, update.reasons));
        }
    }

    private Event buildUpdateDeviceEvent(
        DeviceId deviceId,
        PrinterState state,
        Collection<StateReason> reasons
    ) {
        return Event.builder()
            .setName(ProducedEventName.UPDATE_DEVICE_STATUS)
            .setBody(
                Json.builder()
                    .append("deviceId", deviceId.toString())
                    .append(
                        "printer",
                        Json.builder()
                            .append("status", state.name())
                            .append("stateReasons", toJson(reasons))
                            .build()
                    )
                    .build()
            )
            .build();
    }

    /**
     * Each reason becomes an object holding the enum names of its reason and severity, in the
     * collection's iteration order. An empty collection gives an empty array.
     */
    private JsonArray toJson(Collection<StateReason> stateReasons) {
        var reasons = new JsonArray();
        stateReasons.forEach(reason -> {
            reasons.add(
                Json.builder()
                    .append("reason", reason.reason.name())
                    .append("severity", reason.severity.name())
                    .build()
            );
        });
        return reasons;
    }
}
