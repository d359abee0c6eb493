/*
 * Supplies an access token string; UniversalPrintPrinter passes its supplier into Api.
 */
package com.velvenia.print.microsoftup

interface AccessTokenSupplier {
    fun getAccessToken(): String
}
