/*
 * Base for capabilities answered by the raw integer result; getValue returns it unchanged and
 * never calls the pointer supplier.
 */
package com.velvenia.print.winspool.capabilities;

import com.velvenia.print.winspool.api.Capability;
import com.sun.jna.Pointer;

import java.util.function.Supplier;

interface IntegerCapability extends Capability<Integer> {

    @Override
    default Integer getValue(int output, Supplier<Pointer> getPointer) {
        return output;
    }
}
