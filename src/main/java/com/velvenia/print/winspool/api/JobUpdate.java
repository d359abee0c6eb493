package com.velvenia.print.winspool.api;

/**
 * A JobUpdate can be used to dispatch the updated value to a listener along with the job id for which the value has
 * been updated.
 *
 * @param <FieldType> The type of the value stored.
 */
public interface JobUpdate<FieldType> {

    /**
     * Returns the job id which the value has been updated for.
     *
     * @return The job ID.
     */
    int getId();

    /**
     * Returns the updated value.
     *
     * @return The updated value.
     */
    FieldType getValue();

}
