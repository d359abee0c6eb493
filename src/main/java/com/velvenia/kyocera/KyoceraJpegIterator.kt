/*
 * Pulls the images of one scan operation from the api one at a time. Each image comes back as an
 * InputStream over its own in-memory buffer. While an image is still being created, the iterator
 * polls again. Closing the iterator releases every buffer it made.
 */
package com.velvenia.kyocera

import com.velvenia.scanner.ScannerException
import com.velvenia.utils.AutoCloseableIterator
import com.velvenia.utils.IteratorWithoutPeeking
import java.io.InputStream
import java.util.Optional
import okio.Buffer

class KyoceraJpegIterator(
    private val api: Api,
    private val operationId: String
) : IteratorWithoutPeeking<InputStream>(), AutoCloseableIterator<InputStream> {
    /**
     * Keeps every buffer, even those from polls that returned no image, so close can release them.
     */
    private val buffers = mutableListOf<Buffer>()

    override fun remove() {
        throw UnsupportedOperationException("remove")
    }

    override fun nextIfMore(): Optional<InputStream> {
        while (true) {
            val buffer = Buffer()
            buffers.add(buffer)

            val result = api.retrieveImage(operationId, buffer)
            when (result) {
                Result.SUCCESS -> {
                    return Optional.of(buffer.inputStream())
                }
                Result.ALL_GET_COMPLETE -> {
                    return Optional.empty()
                }
                Result.IMAGE_CREATING_NOW -> {
                    // Retries after 100 ms with a fresh buffer.
                    Thread.sleep(100)
                }
                else -> throw ScannerException("Unexpected retrieve image result: $result")
            }
        }
    }

    override fun close() {
        buffers.forEach { it.close() }
    }
}
