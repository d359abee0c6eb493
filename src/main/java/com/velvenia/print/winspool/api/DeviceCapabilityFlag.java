package com.velvenia.print.winspool.api;

import com.sun.jna.Native;

/**
 * Partial enum of values used for the fwCapability parameter in winspool.DeviceCapabilities().
 */
public enum DeviceCapabilityFlag {
    FIELDS(1),
    /**
     * The second argument is the byte size of one returned element, e.g. PAPERSIZE uses 3 * 8 and
     * PAPERNAMES uses 4 * 16 * Native.WCHAR_SIZE.
     */
    PAPERS(2, 8),
    PAPERSIZE(3, 3 * 8),
    MINEXTENT(4),
    MAXEXTENT(5),
    BINS(6, 8),
    DUPLEX(7),
    SIZE(8),
    EXTRA(9),
    VERSION(10),
    DRIVER(11),
    BINNAMES(12, 24 * Native.WCHAR_SIZE),
    ENUMRESOLUTIONS(13),
    FILEDEPENDENCIES(14),
    TRUETYPE(15),
    PAPERNAMES(16, 4 * 16 * Native.WCHAR_SIZE),
    ORIENTATION(17),
    COPIES(18),
    BINADJUST(19),
    EMF_COMPLAINT(20),
    DATATYPE_PRODUCED(21),
    COLLATE(22),
    MANUFACTURER(23),
    MODEL(24),
    PERSONALITY(25),
    PRINTRATE(26),
    PRINTRATEUNIT(27),
    PRINTERMEM(28),
    MEDIAREADY(29),
    STAPLE(30),
    PRINTRATEPPM(31),
    COLORDEVICE(32),
    NUP(33),
    MEDIATYPENAMES(34),
    MEDIATYPES(35);

    private static final int SINGLE_RESPONSE = 1;
    public final short value;
    public final int responseSize;

    /**
     * Flags built with this constructor rely on the integer result alone and use a response size
     * of one byte.
     */
    DeviceCapabilityFlag(int code) {
        this(code, SINGLE_RESPONSE);
    }


    /**
     * Construct the DeviceCapabilityFlag.
     *
     * @param code The value defined in the Windows API.
     * @param responseSize The expected response size for the capability in number of bytes. A response size of 1, indicates
     *                     that the integer result of `DeviceCapabilities` is primarily used. Other values indicate that
     *                     this enum will be used in a call to `DeviceCapabilities` with a `NULL` output buffer to get
     *                     the expected output size. A buffer of the described size should then be allocated and
     *                     `DeviceCapabilities` should be called again with the same enum value to fill the output buffer
     *                     with the requested data.
     */
    DeviceCapabilityFlag(int code, int responseSize) {
        // The Windows capability codes here run from 1 to 35, so narrowing them to short loses
        // nothing.
        this.value = (short) code;
        this.responseSize = responseSize;
    }

}
