/*
 * Serializable wrapper that holds UploadSessionProperties under the key "properties".
 */
package com.velvenia.print.microsoftup.api

import kotlinx.serialization.Serializable

@Serializable
internal data class CreateUploadSessionRequest(
	val properties: UploadSessionProperties,
)
