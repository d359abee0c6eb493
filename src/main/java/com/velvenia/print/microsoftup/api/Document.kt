/*
 * Serializable model holding a single id string for a document.
 */
package com.velvenia.print.microsoftup.api

import kotlinx.serialization.Serializable

@Serializable
internal data class Document(val id: String)
