/*
 * Holds a path, by default a fresh temp file, and deletes whatever file it points to when closed.
 */
package com.velvenia.friendly_ghostscript.util

import java.io.Closeable
import java.nio.file.Files
import java.nio.file.Path

data class TempFilePath(var path: Path) : Closeable {
	constructor() : this(Files.createTempFile(null, null))

	override fun close() {
		Files.deleteIfExists(path)
	}
}
