/*
 * Serializable response body that carries only the uploadUrl string of an upload session.
 */
package com.velvenia.print.microsoftup.api

import kotlinx.serialization.Serializable

@Serializable
internal data class CreateUploadSessionResponse(val uploadUrl: String)
