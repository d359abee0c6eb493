/*
 * Serializable data class holding a document's name, content type and size for an upload.
 */
package com.velvenia.print.microsoftup.api

import kotlinx.serialization.Serializable

@Serializable
data class UploadSessionProperties(
    val documentName: String,
    val contentType: String,
    val size: Int,
)
