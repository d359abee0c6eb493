package com.velvenia.print.winspool.api;

import com.sun.jna.Pointer;

import java.util.function.Supplier;

/**
 * The Capability interface is used to describe a printer capability. Each printer capability is described by a
 * {@link DeviceCapabilityFlag} which Windows will use to specify the capability on the underlying
 * {@link Winspool#DeviceCapabilities} function.
 * <p>
 * An implementation of this interface can also be a part of e.g. {@link BooleanCapability} or
 * {@link IntegerCapability} to avoid boilerplate code.
 *
 * @param <T> The result type of the printer capability values.
 */
public interface Capability<T> {

    /**
     * Called to get the value of the underlying capability. After the `DeviceCapabilities` API has returned the integer
     * value of the capability, this method will be called with the integer and a supplier of a Pointer. For some
     * capabilities, Windows will return data instead of/in addition to the integer output, which is why a Pointer is
     * passed to this method.
     * <p></p>
     * Implementations should define how to interpret the output value to return it as T.
     *
     * @param value      The integer valued output from the `DeviceCapabilities` API.
     * @param getPointer A supplier supplying a pointer for the capability. This may be used to interpret the `value`
     *                   returned from the `DeviceCapabilities` API.
     * @return The value of the capability (e.g. for duplex this is a Boolean).
     */
    T getValue(int value, Supplier<Pointer> getPointer);

    /**
     * Returns the underlying Windows API flag for reading the capability.
     *
     * @return The capability flag.
     */
    DeviceCapabilityFlag getFlag();

}
