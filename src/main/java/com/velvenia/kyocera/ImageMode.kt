/*
 * Lists image modes, with TEXT_AND_PHOTO as the only entry.
 */
package com.velvenia.kyocera

@Suppress("EnumEntryName")
enum class ImageMode {
    TEXT_AND_PHOTO
}
