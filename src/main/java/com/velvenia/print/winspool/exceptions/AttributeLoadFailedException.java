/*
 * Wraps a failure raised while loading a capability's output data.
 */
package com.velvenia.print.winspool.exceptions;

public class AttributeLoadFailedException extends WinspoolException {

    public AttributeLoadFailedException(Throwable throwable) {
        super(throwable);
    }

}
