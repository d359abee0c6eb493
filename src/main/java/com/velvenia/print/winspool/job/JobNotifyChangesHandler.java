/*
 * Routes job notify data to per-field UpdateEmitters, keyed by the Win32 field code and registered
 * through addType before monitoring starts.
 */
package com.velvenia.print.winspool.job;

import com.velvenia.print.winspool.UpdateBuilder;
import com.velvenia.print.winspool.UpdateEmitter;
import com.velvenia.print.winspool.api.JobUpdate;
import com.sun.jna.platform.win32.Winspool;

import io.reactivex.rxjava3.core.Flowable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class JobNotifyChangesHandler {

    private final Map<Short, UpdateEmitter<?>> emitters = new HashMap<>();

    /**
     * A second registration for the same field replaces the earlier emitter.
     */
    public <UpdateType extends JobUpdate<?>> void addType(short fieldFlag, UpdateBuilder<UpdateType> updateBuilder) {
        UpdateEmitter<UpdateType> emitter = new UpdateEmitter<>(updateBuilder);
        emitters.put(fieldFlag, emitter);
    }

    public <UpdateType extends JobUpdate<?>> Flowable<UpdateType> getFlowable(JobNotifyField fieldType) {
        // Unchecked cast; a field that was never added gives null here, so getFlowable throws
        // NullPointerException.
        UpdateEmitter<UpdateType> updateEmitter = (UpdateEmitter<UpdateType>) emitters.get(fieldType.getValue());
        return updateEmitter.getFlowable();
    }

    public void handleNotifyInfo(Winspool.PRINTER_NOTIFY_INFO info) {
        // Entries are handled in array order, and an exception stops the rest of the batch.
        Arrays.stream(info.aData).forEach(this::handleUpdateData);
    }

    private void handleUpdateData(Winspool.PRINTER_NOTIFY_INFO_DATA data) {
        ensureLegalField(data);
        UpdateEmitter<?> emitter = emitters.get(data.Field);
        emitter.addUpdate(data);
    }

    private void ensureLegalField(Winspool.PRINTER_NOTIFY_INFO_DATA data) {
        // Win32 uses 0 for printer-level notify data, so only job entries pass.
        if (data.Type <= 0) {
            throw new UnsupportedOperationException("Printer Notify field type is not supported");
        }

        if (! emitters.containsKey(data.Field)) {
            // An unknown code formats as null, since getFieldType finds no constant for it.
            throw new UnsupportedOperationException(String.format("Notify field '%s' is not supported", JobNotifyField.getFieldType(data.Field)));
        }

    }

}
