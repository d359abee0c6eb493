package com.velvenia.print.winspool.capabilities;

import com.velvenia.print.winspool.api.Capability;
import com.sun.jna.Pointer;

import java.util.function.Supplier;

/**
 * This is a {@link Capability} marker interface for capabilities which return a Boolean value.
 * Capabilities which return a Boolean can implement this interface as well as a specific capability interface to avoid
 * boilerplate code.
 */
interface BooleanCapability extends Capability<Boolean> {

    /**
     * Convert the Integer result from the `DeviceCapabilities` API to a Boolean.
     * <p></p>
     * When converting the integer, zero is regarded as false and anything else as true. In cases where
     * the Windows API specifies negative return values, such a return value is always a <b>special case</b>, where it is
     * not possible to determine if the capability is supported or not.
     *
     * @param num         The integer result from the Windows API call to `DeviceCapabilities`.
     * @param getPointer  A supplier for the pointer in case the capability returns any output values.
     * @return            The result interpreted as a Boolean.
     */
    @Override
    default Boolean getValue(int num, Supplier<Pointer> getPointer) {
        // A negative result such as -1, which Windows uses for errors or unknown values, also maps
        // to true here because only zero counts as false.
        return num != 0;
    }

}
