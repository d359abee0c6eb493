/*
 * Defines two binding values, TOP and LEFT_RIGHT, as a closed set.
 */
package com.velvenia.kyocera

enum class Binding { TOP, LEFT_RIGHT }
