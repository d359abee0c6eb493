/*
 * Carries the ids of documents to prepare for printing, tagged for log context, plus an optional
 * user id that may be null.
 */
package com.velvenia.print.model;

import com.velvenia.model.LogContextAttribute;

import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public record PreparePrintJob(
        @LogContextAttribute("documentIds") List<UUID> documentIds,
        @Nullable String envisionwareUserId
) {
    @Override
    @Nullable
    public String envisionwareUserId() {
        return envisionwareUserId;
    }
}
