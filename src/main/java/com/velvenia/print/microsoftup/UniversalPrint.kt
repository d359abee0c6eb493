/*
 * Finds the one AccessTokenSupplier registered through ServiceLoader and shares it lazily, and
 * defines the URI scheme and the id pattern that printer URIs use.
 */
package com.velvenia.print.microsoftup

import java.util.ServiceLoader

// Requires exactly one AccessTokenSupplier registered through ServiceLoader.
fun getAccessTokenSupplier(): AccessTokenSupplier {
    val providers = ServiceLoader.load(AccessTokenSupplier::class.java).toList()

    val provider = providers.firstOrNull()
        ?: throw RuntimeException("No AuthenticationProvider implementations found")
    if (providers.size > 1) {
        throw RuntimeException("Multiple AuthenticationProvider implementations found: ${providers.map { it.javaClass }}")
    }
    return provider
}

/**
 * The lookup runs on first access, so registration errors surface there rather than at load.
 */
val ACCESS_TOKEN_SUPPLIER by lazy {
    getAccessTokenSupplier()
}

val SCHEME = "microsoft-up"

val ID_REGEX = Regex("^[0-9a-z-]+$")
