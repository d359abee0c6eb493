/*
 * Decides whether a jipp response status counts as success. Only the three listed successful-ok
 * variants do; any status outside this set is treated as failure.
 */
package com.velvenia.print.ipp;

import com.hp.jipp.model.Status;

import java.util.Set;

public final class JippStatusChecker {
    private JippStatusChecker() {}

    private static final Set<Status> SUCCESSFUL_STATUSES = Set.of(
            Status.successfulOk,
            Status.successfulOkIgnoredOrSubstitutedAttributes,
            Status.successfulOkConflictingAttributes
    );

    public static boolean isSuccessful(Status status) {
        return SUCCESSFUL_STATUSES.contains(status);
    }
}
