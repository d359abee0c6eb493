/*
 * Gives the two orientations of an original; constants serialize by name.
 */
package com.velvenia.kyocera

enum class Orientation {
    TOP_EDGE_TOP, TOP_EDGE_LEFT
}
