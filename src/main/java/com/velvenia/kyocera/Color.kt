/*
 * Enumerates color settings, with FULL_COLOR as its only constant.
 */
package com.velvenia.kyocera

enum class Color {
    FULL_COLOR
}
