/*
 * A job update whose value is a String name for the given id.
 */
package com.velvenia.print.winspool.job.update;

public class NameUpdate extends AbstractJobUpdate<String> {

    public NameUpdate(int id, String name) {
        super(id, name);
    }
}
