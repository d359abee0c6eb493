/*
 * Enumerates seven paper size constants that carry no fields or behaviour.
 */
package com.velvenia.kyocera

enum class Size {
	A3, A4, A4_R, LETTER, LETTER_R, LEGAL, LEDGER
}
