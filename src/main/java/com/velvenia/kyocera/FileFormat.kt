/*
 * Lists the file formats; JPEG is the only one.
 */
package com.velvenia.kyocera

enum class FileFormat {
    JPEG
}
