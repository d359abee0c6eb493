package com.velvenia.friendly_ghostscript.ghostscript.arguments

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * One Ghostscript command-line argument; [toString] is its text on the command line.
 */
abstract class Argument {
    abstract override fun toString(): String
}

/** A switch written as given, e.g. "-dNOPAUSE". */
open class Switch(private val text: String) : Argument() {
    override fun toString() = text
}

/**
 * The boolean is written as true or false, e.g. -dShowAnnots=false.
 */
class ShowAnnotations(show: Boolean) : Switch("-dShowAnnots=$show")

class PreserveAnnotations(preserve: Boolean) : Switch("-dPreserveAnnots=$preserve")

class EmbedFonts(embed: Boolean) : Switch("-dEmbedAllFonts=$embed")

class ColorConversionStrategy(strategy: String) : Switch("-sColorConversionStrategy=$strategy")

class ProcessColorModel(model: String) : Switch("-sProcessColorModel=$model")

class CompatibilityLevel(level: String) : Switch("-dCompatibilityLevel=$level")

class Copies(copies: Int) : Switch("-dNumCopies=$copies")

class OutputFile(path: String) : Switch("-sOutputFile=$path")

/** The output device Ghostscript renders to. */
class Device private constructor(name: String) : Switch("-sDEVICE=$name") {
    companion object {
        @JvmField
        val POSTSCRIPT = Device("ps2write")
        @JvmField
        val WINDOWS_PRINT = Device("mswinpr2")
    }
}

/** A paper size by its Ghostscript name, e.g. "-sPAPERSIZE=a4". */
class PaperSize(name: String) : Switch("-sPAPERSIZE=$name") {
    companion object {
        /**
         * About 352.78 microns per point: 25400 microns per inch divided by 72 points per inch.
         */
        private const val MICRONS_PER_POINT = 25400.0 / 72
        // Ghostscript's names with their short and long sides in points.
        private val NAMED_SIZES = listOf(
            Triple("a5", 420, 595),
            Triple("a4", 595, 842),
            Triple("a3", 842, 1191),
            Triple("executive", 522, 756),
            Triple("letter", 612, 792),
            Triple("legal", 612, 1008),
            Triple("11x17", 792, 1224),
        )

        /** The named size nearest to the given size, in either orientation. */
        fun fromMicrons(widthMicrons: Int, heightMicrons: Int): PaperSize {
            // Sorting the sides makes orientation irrelevant. For example, 210000 x 297000 microns
            // gives about 595.3 x 841.9 points, which is nearest to a4.
            val short = min(widthMicrons, heightMicrons) / MICRONS_PER_POINT
            val long = max(widthMicrons, heightMicrons) / MICRONS_PER_POINT
            // The distance is the sum of both side differences in points. On a tie, minBy keeps
            // the earlier entry, and the list is never empty.
            val nearest = NAMED_SIZES.minBy { (_, s, l) -> abs(s - short) + abs(l - long) }
            return PaperSize(nearest.first)
        }
    }
}
