/*
 * Carries scan workflow messages between this connector and the backend. Lookups and state updates
 * publish an event that expects a SCAN or SCAN_STATE_CHANGED reply, then block until it arrives.
 * Every SCAN_STATE_CHANGED reply is passed to ScanStateRepository.onStateChanged under the scan's
 * id, so local scan state follows the backend. Acknowledgements and failure notices wait for no
 * reply and reference the event they answer.
 */
package com.velvenia.event.service;

import com.google.gson.JsonObject;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.velvenia.event.ConsumedEventName;
import com.velvenia.event.Event;
import com.velvenia.event.ProducedEventName;
import com.velvenia.logging.Log;
import com.velvenia.scan.Scan;
import com.velvenia.scan.ScanFactory;
import com.velvenia.scan.ScanJobState;
import com.velvenia.scan.ScanPageState;
import com.velvenia.scan.repositories.ScanStateRepository;
import com.velvenia.utils.json.JsonKeyValuePair;

import java.util.UUID;

@Singleton
public class ScanService {

    private final EventService eventService;
    private final ScanStateRepository scanStateRepository;

    @Inject
    public ScanService(
        EventService eventService,
        ScanStateRepository scanStateRepository
    ) {
        this.eventService = eventService;
        this.scanStateRepository = scanStateRepository;
    }

    /**
     * ScanFactory.fromEvent turns the SCAN reply into a Scan. blockingGet rethrows any response
     * error on the caller's thread.
     */
    public Scan fetchScan(UUID scanId) {
        return eventService.publishForResponse(
            ProducedEventName.GET_SCAN,
            ConsumedEventName.SCAN,
            JsonKeyValuePair.kv("scanId", scanId)
        )
        .map(ScanFactory::fromEvent)
        .blockingGet();
    }

    public void publishOperationUnsuccessful(Event reference) {
        // Sends only a name and a reference, with no key/value pairs in the body.
        eventService.publishWithReference(
            ProducedEventName.OPERATION_UNSUCCESSFUL,
            reference
        );
    }

    public void publishAccepted(Event reference) {
        // Copies scanId straight from the referenced event's body, so the acknowledgement names
        // the same scan that event did.
        eventService.publishWithReference(
            ProducedEventName.SCAN_NEXT_PAGES_ACCEPTED,
            reference,
            JsonKeyValuePair.kv("scanId", reference.getBody().get("scanId"))
        );
    }

    public void publishAddScanJob(Scan scan) {
        var response = eventService.publishForResponse(
            ProducedEventName.ADD_SCAN_JOB,
            ConsumedEventName.SCAN_STATE_CHANGED,
            JsonKeyValuePair.kv("scanId", scan.getScanId()),
            JsonKeyValuePair.kv("domain", scan.getDomain())
        ).blockingGet();

        // The reply is recorded only once it has arrived. An error from blockingGet skips this
        // update.
        scanStateRepository.onStateChanged(scan.getScanId(), response);
    }

    public void publishScanJobState(Scan scan, ScanJobState state) {
        JsonObject body = JsonKeyValuePair.toJsonObject(
            JsonKeyValuePair.kv("scanId", scan.getScanId()),
            JsonKeyValuePair.kv("domain", scan.getDomain()),
            JsonKeyValuePair.kv("state", state.toString())
        );

        // The same body is logged and then published.
        Log.info("scan_job_state_updated", body);

        var response = eventService.publishForResponse(
            ProducedEventName.UPDATE_SCAN_JOB_STATE,
            ConsumedEventName.SCAN_STATE_CHANGED,
            body
        ).blockingGet();

        scanStateRepository.onStateChanged(scan.getScanId(), response);
    }

    public void publishSetScanPageState(Scan scan, int pageNumber, ScanPageState state) {
        JsonObject body = JsonKeyValuePair.toJsonObject(
                JsonKeyValuePair.kv("scanId", scan.getScanId()),
                JsonKeyValuePair.kv("domain", scan.getDomain()),
                JsonKeyValuePair.kv("pageNumber", pageNumber),
                JsonKeyValuePair.kv("state", state.toString())
        );

        Log.info("scan_page_updated", body);

        // Blocks for the SCAN_STATE_CHANGED reply, which then updates the repository just as a job
        // state change does.
        var response = eventService.publishForResponse(
            ProducedEventName.SET_SCAN_PAGE_STATE,
            ConsumedEventName.SCAN_STATE_CHANGED,
            body
        ).blockingGet();

        scanStateRepository.onStateChanged(scan.getScanId(), response);
    }
}
