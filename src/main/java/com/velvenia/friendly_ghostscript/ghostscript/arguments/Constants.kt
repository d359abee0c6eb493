/*
 * Shared Ghostscript command-line switches, grouped into arrays for non-interactive runs and for
 * PDF processing.
 */
package com.velvenia.friendly_ghostscript.ghostscript.arguments

val NO_PAUSE = Switch("-dNOPAUSE")
val QUIET = Switch("-dQUIET")
val BATCH = Switch("-dBATCH")

val PRINTED = Switch("-dPrinted")
val NO_CANCEL = Switch("-dNoCancel")

/**
 * No pause between pages, less console output, and exit after the last input.
 */
val HEADLESS_MODE_ARGS: Array<Argument> = arrayOf(NO_PAUSE, QUIET, BATCH)

val PDF_PROCESSING_ARGS: Array<Argument> = arrayOf(
        PRINTED,
        ShowAnnotations(true),
        PreserveAnnotations(false),
        EmbedFonts(true)
)
