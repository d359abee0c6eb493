/*
 * Static factories for the built-in capabilities. Each call returns a new object that pairs a
 * Win32 flag with the way its result is read, ready to pass to WinspoolAPI.getDeviceCapability.
 */
package com.velvenia.print.winspool.api;

import com.velvenia.print.models.MediaSize;
import com.velvenia.print.winspool.capabilities.ColorCapability;
import com.velvenia.print.winspool.capabilities.DuplexCapability;
import com.velvenia.print.winspool.capabilities.MediaSizesCapability;
import com.velvenia.print.winspool.capabilities.PagesPerMinuteCapability;

import java.util.List;

@SuppressWarnings("unused")
public final class Capabilities {

    /**
     * Private, so the class is used only through its static methods.
     */
    private Capabilities() {

    }

    public static Capability<Boolean> color() {
        return new ColorCapability();
    }

    public static Capability<Boolean> duplex() {
        return new DuplexCapability();
    }

    public static Capability<List<MediaSize>> mediaSizes() {
        return new MediaSizesCapability();
    }

    public static Capability<Integer> pagesPerMinute() {
        return new PagesPerMinuteCapability();
    }


}
