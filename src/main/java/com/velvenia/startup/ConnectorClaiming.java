/*
 * Claims this connector for the current machine by publishing a claim event and blocking until the
 * matching claimed response arrives. The machine id is read from the environment; when it is
 * absent, a random UUID is generated, logged and stored back. A timeout or unexpected response is
 * logged and retried every ten seconds with no limit. The exception is an OPERATION.UNSUCCESSFUL
 * response, which is rethrown and ends claiming.
 */
package com.velvenia.startup;

import com.google.gson.JsonObject;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.velvenia.environment.Environment;
import com.velvenia.event.ConsumedEventName;
import com.velvenia.event.Event;
import com.velvenia.event.ProducedEventName;
import com.velvenia.event.exception.ResponseTimeoutException;
import com.velvenia.event.exception.UnexpectedResponseException;
import com.velvenia.event.service.EventService;
import com.velvenia.json.Json;
import com.velvenia.logging.Log;

import java.util.UUID;

import static com.velvenia.utils.json.JsonKeyValuePair.kv;

@Singleton
public class ConnectorClaiming
{
    @Inject
    private EventService eventService;

    public void claimConnector()
    {
        String machineId = Environment.getMachineId()
                .orElseGet(() -> {
                    String newMachineId = UUID.randomUUID().toString();
                    Log.info("generated_new_machine_id", kv("machineId", newMachineId));
                    Environment.updateMachineId(newMachineId);
                    return newMachineId;
                });

        // The body is built once and resent unchanged on every attempt. If CONNECTOR_ID is absent,
        // orElseThrow fails here before any attempt.
        JsonObject body = Json.builder()
                .append("connectorId", Environment.CONNECTOR_ID.orElseThrow())
                .append("machineId", machineId)
                .build();

        // Repeats until a claim succeeds. An interrupt during the sleep is rethrown as an
        // unchecked exception, which ends the loop.
        while (!tryClaimConnector(body))
        {
            try
            {
                Thread.sleep(10_000);
            }
            catch (InterruptedException e)
            {
                throw new RuntimeException(e);
            }
        }

        Log.info("connector_claimed");
    }

    private boolean tryClaimConnector(JsonObject body)
    {
        Log.info("claiming_connector");
        try
        {
            publishClaimConnector(body);
            return true;
        }
        catch (UnexpectedResponseException exception)
        {
            Event response = exception.getResponseEvent();
            // Only this response name aborts claiming; any other unexpected response counts as a
            // failed attempt and is retried.
            if (response.getName().equals("OPERATION.UNSUCCESSFUL"))
            {
                Log.error(exception, "connector_claiming_error", kv("message", "shutting_down"));
                throw exception;
            }
            Log.error(exception, "connector_claiming_error");
            return false;
        }
        catch (ResponseTimeoutException exception)
        {
            Log.error(exception, "connector_claiming_error");
            return false;
        }
    }

    private void publishClaimConnector(JsonObject body)
    {
        // blockingGet holds the calling thread until publishForResponse yields its result or
        // fails.
        eventService.publishForResponse(ProducedEventName.CLAIM_CONNECTOR, ConsumedEventName.CONNECTOR_CLAIMED, body)
                .blockingGet();
    }
}
