/*
 * Holds the two values each job update carries, an integer id and a typed field value; both are
 * fixed at construction and returned unchanged by the JobUpdate getters.
 */
package com.velvenia.print.winspool.job.update;

import com.velvenia.print.winspool.api.JobUpdate;

abstract class AbstractJobUpdate<FieldType> implements JobUpdate<FieldType> {

    private final int id;
    private final FieldType fieldValue;

    public AbstractJobUpdate(int id, FieldType fieldValue) {
        this.id = id;
        this.fieldValue = fieldValue;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public FieldType getValue() {
        return fieldValue;
    }
}
