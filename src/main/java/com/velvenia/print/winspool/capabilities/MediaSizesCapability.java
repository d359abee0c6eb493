/*
 * Reads the paper sizes a printer supports. The integer result is taken as the entry count and the
 * supplied pointer as an array of MEDIA_SIZE structures, and each entry becomes a MediaSize in
 * tenths of a millimetre.
 */
package com.velvenia.print.winspool.capabilities;

import com.velvenia.print.models.MediaSize;
import com.velvenia.print.winspool.api.Capability;
import com.velvenia.print.winspool.api.DeviceCapabilityFlag;
import com.velvenia.print.winspool.exceptions.AttributeLoadFailedException;
import com.velvenia.print.winspool.structs.MEDIA_SIZE;
import com.sun.jna.Pointer;

import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public class MediaSizesCapability implements Capability<List<MediaSize>> {

    @Override
    public DeviceCapabilityFlag getFlag() {
        return DeviceCapabilityFlag.PAPERSIZE;
    }

    @Override
    public List<MediaSize> getValue(int size, Supplier<Pointer> pointer) {
        Pointer mediaSizes = getPointer(pointer);
        List<MEDIA_SIZE> supportedSizes = loadMediaSizes(mediaSizes, size);
        return convertSizes(supportedSizes);
    }

    /**
     * Any RuntimeException from the supplier surfaces as AttributeLoadFailedException, with the
     * original as its cause.
     */
    private Pointer getPointer(Supplier<Pointer> pointer) {
        try {
            return pointer.get();
        } catch (RuntimeException cause) {
            throw new AttributeLoadFailedException(cause);
        }
    }

    /**
     * Maps size consecutive structures starting at the pointer; for example, size 3 yields a
     * three-element list.
     */
    private List<MEDIA_SIZE> loadMediaSizes(Pointer mediaSizes, int size) {
        MEDIA_SIZE mediaSize = new MEDIA_SIZE(mediaSizes);
        return Arrays.asList((MEDIA_SIZE[]) mediaSize.toArray(size));
    }

    /**
     * Entry x becomes the width and y the height, so x=2100 and y=2970 map to 210 by 297 mm.
     */
    private List<MediaSize> convertSizes(List<MEDIA_SIZE> supportedSizes) {
        // The spooler gives width and height in tenths of a millimetre.
        return supportedSizes.stream()
                .map(p -> MediaSize.from(MediaSize.Scale.DECI_MILLI_METRES).width(p.x).height(p.y).build())
                .collect(Collectors.toList());
    }

}
