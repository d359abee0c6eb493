/*
 * Lists two scan placement values, PLATEN and ADF, with no serialization annotations.
 */
package com.velvenia.kyocera

enum class Placement {
    PLATEN, ADF
}
