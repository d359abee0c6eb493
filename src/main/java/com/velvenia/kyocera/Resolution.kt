/*
 * Enumerates four resolutions, each named with equal horizontal and vertical values.
 */
package com.velvenia.kyocera

enum class Resolution {
    RESOLUTION_200X200,
    RESOLUTION_300X300,
    RESOLUTION_400X400,
    RESOLUTION_600X600,
}
