/*
 * Enumerates six result values: SUCCESS, IMAGE_CREATING_NOW, ALL_GET_COMPLETE and three named
 * errors.
 */
package com.velvenia.kyocera

enum class Result {
    SUCCESS,
    IMAGE_CREATING_NOW,
    ALL_GET_COMPLETE,
    SYSTEM_BUSY_ERROR,
    INVALID_SCAN_CONFIG_ERROR,
    INTERNAL_ERROR,
}
