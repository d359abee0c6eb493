/*
 * Decodes a server JSON message into an Event and reads a typed body field. It then builds a reply
 * that references the decoded event and encodes it, checking that the correlation id and replyTo
 * are carried over and that the meta name comes from ProducedEventName.
 */
package com.velvenia.event.socket;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.velvenia.device.DeviceId;
import com.velvenia.event.Event;
import com.velvenia.event.ProducedEventName;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class EventParserTest {

    @Test
    void decodesServerMessageAndRepliesWithItsCorrelation() throws Exception {
        var message = new JSONObject("""
                {"meta": {"name": "LOCK.DEVICE", "correlationId": "c-1", "replyTo": "r-1",
                          "credentials": {"user": "u"}, "expectedResponses": ["DEVICE.LOCK"]},
                 "body": {"deviceId": "dev-1", "connectorId": "con-1"}}""");

        Event event = new EventParser().decode(message);

        assertEquals("LOCK.DEVICE", event.getName());
        // get converts the plain deviceId string into a DeviceId, which must equal a new DeviceId
        // with the same value.
        assertEquals(new DeviceId("dev-1"), event.get("deviceId", DeviceId.class));

        // setReference takes correlationId c-1 and replyTo r-1 from the decoded event into the
        // reply.
        Event reply = Event.builder().setName(ProducedEventName.DEVICE_LOCK).setReference(event).build();
        assertEquals("c-1", reply.getCorrelationId());
        assertEquals("r-1", reply.getReplyTo());
        // Encoding writes the DEVICE_LOCK name as DEVICE.LOCK under meta.name.
        assertEquals("DEVICE.LOCK", new EventParser().encode(reply).getAsJsonObject("meta").get("name").getAsString());
    }
}
