/*
 * Describes a request to send documents to one printer, with an optional user id. The printer id
 * is tagged for log context.
 */
package com.velvenia.print.model;

import com.velvenia.device.DeviceId;
import com.velvenia.model.LogContextAttribute;
import com.velvenia.print.Document;

import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public class SubmitDocumentsJob {
    /**
     * A fresh random id is drawn for each instance, so two jobs built from the same inputs still
     * differ.
     */
    public final UUID taskId = UUID.randomUUID();
    @LogContextAttribute("printerId")
    public final DeviceId printerId;
    public final List<Document> documents;
    @Nullable
    public final String envisionwareUserId;
    public SubmitDocumentsJob(List<Document> documents, DeviceId printerId, @Nullable String envisionwareUserId) {
        this.documents = documents;
        this.printerId = printerId;
        this.envisionwareUserId = envisionwareUserId;
    }
}
