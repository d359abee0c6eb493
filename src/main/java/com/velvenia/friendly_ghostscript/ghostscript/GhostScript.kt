package com.velvenia.friendly_ghostscript.ghostscript

import com.velvenia.friendly_ghostscript.exceptions.GhostScriptException
import com.velvenia.friendly_ghostscript.ghostscript.arguments.Argument
import com.velvenia.friendly_ghostscript.ghostscript.arguments.ColorConversionStrategy
import com.velvenia.friendly_ghostscript.ghostscript.arguments.CompatibilityLevel
import com.velvenia.friendly_ghostscript.ghostscript.arguments.Copies
import com.velvenia.friendly_ghostscript.ghostscript.arguments.Device
import com.velvenia.friendly_ghostscript.ghostscript.arguments.HEADLESS_MODE_ARGS
import com.velvenia.friendly_ghostscript.ghostscript.arguments.NO_CANCEL
import com.velvenia.friendly_ghostscript.ghostscript.arguments.OutputFile
import com.velvenia.friendly_ghostscript.ghostscript.arguments.PDF_PROCESSING_ARGS
import com.velvenia.friendly_ghostscript.ghostscript.arguments.PaperSize
import com.velvenia.friendly_ghostscript.ghostscript.arguments.ProcessColorModel
import com.velvenia.friendly_ghostscript.util.TempFilePath
import com.velvenia.friendly_ghostscript.util.closeOnException
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit

/**
 * A class that provides a Kotlin API for interacting with the Ghostscript executable.
 *
 * This class allows you to process PDF files using the Ghostscript command-line tool.
 *
 * @property executable The path to the Ghostscript executable.
 * @property auxiliaryDirectory The path to a directory containing auxiliary files required by Ghostscript.
 */
class GhostScript(private var executable: String, private val auxiliaryDirectory: String?) {
    private companion object {
        private val CRITICAL_ERRORS = arrayOf(
            "This file requires a password for access."
        )
        private val GRAYSCALE_ARGS = arrayOf<Argument>(
            ProcessColorModel("DeviceGray"),
            ColorConversionStrategy("Gray")
        )
        private const val DEFAULT_TIMEOUT_SECONDS = 60L
    }

    /**
     * Retrieves the version of the Ghostscript executable being used.
     *
     * @return The Ghostscript version string.
     */
    fun version(): String {
        val command = buildGhostScriptCommand("--version")
        val process = ProcessBuilder(*command)
            .redirectOutput(ProcessBuilder.Redirect.PIPE)
            .redirectError(ProcessBuilder.Redirect.PIPE)
            .start()

        return awaitProcess(process, DEFAULT_TIMEOUT_SECONDS).trim()
    }

    /**
     * Processes a PDF file using Ghostscript and saves the output to a temporary file.
     *
     * @param path The path to the input PDF file.
     * @param device The Ghostscript output device to use.
     * @param paperSize An optional paper size to use for the output.
     * @param pdfVersion An optional PDF version to use for the output.
     * @param grayscale Whether to process the PDF as grayscale.
     * @param timeoutSeconds The maximum time to wait for the Ghostscript process to complete, in seconds.
     * @return A [TempFilePath] object pointing to the temporary output file.
     * @throws InterruptedException if Ghostscript doesn't complete within the timeout.
     * @throws GhostScriptException if Ghostscript exits with a non-zero code or reports a critical error.
     */
    fun process(
        path: Path,
        device: Device,
        paperSize: PaperSize? = null,
        pdfVersion: String? = null,
        grayscale: Boolean = false,
        timeoutSeconds: Long = DEFAULT_TIMEOUT_SECONDS,
    ): TempFilePath {
        // Setup output file; Ghostscript runs in its parent directory
        val outputFilePath = TempFilePath()
        // A null version adds no compatibility argument, and filterNotNull drops it.
        val compatibility = pdfVersion?.let { CompatibilityLevel(it) }
        val extraArgs = if (grayscale) GRAYSCALE_ARGS else emptyArray()
        // If Ghostscript fails or times out, the temporary output file is closed before the
        // exception propagates. On success, the caller owns it.
        outputFilePath.closeOnException {
            // Run Ghostscript
            val args = filterNotNull(
                *HEADLESS_MODE_ARGS,
                device,
                *PDF_PROCESSING_ARGS,
                paperSize,
                compatibility,
                *extraArgs,
                OutputFile("${outputFilePath.path.fileName}")
            )
            execute(path, outputFilePath.path.parent, args, timeoutSeconds)
        }
        return outputFilePath
    }

    /**
     * Prints a PDF file to a Windows printer queue using Ghostscript.
     *
     * @param path The path to the input PDF file.
     * @param queueName The name of the Windows printer queue to print to.
     * @param paperSize The paper size to use for printing.
     * @param copies The number of copies to print.
     * @param timeoutSeconds The maximum time to wait for the Ghostscript process to complete, in seconds.
     * @throws InterruptedException if Ghostscript doesn't complete within the timeout.
     * @throws GhostScriptException if Ghostscript exits with a non-zero code or reports a critical error.
     */
    fun windowsPrint(
        path: Path,
        queueName: String,
        paperSize: PaperSize,
        copies: Int,
        timeoutSeconds: Long = DEFAULT_TIMEOUT_SECONDS
    ) {
        val device = Device.WINDOWS_PRINT
        // Run Ghostscript
        val args = filterNotNull(
            *HEADLESS_MODE_ARGS,
            NO_CANCEL,
            Copies(copies),
            device,
            *PDF_PROCESSING_ARGS,
            paperSize,
            OutputFile("%printer%$queueName")
        )
        execute(path, null, args, timeoutSeconds)
    }

    private fun execute(
        path: Path,
        directory: Path? = null,
        args: Array<Argument> = emptyArray(),
        timeoutSeconds: Long = DEFAULT_TIMEOUT_SECONDS
    ): String {
        // Passed to Ghostscript as the environment variable 'TMPDIR' so its
        // temporary files go to a private directory that is removed afterwards.
        val temporaryDirectory = Files.createTempDirectory(null)
        try {
            val stringArguments = args.map { it.toString() }.toTypedArray()
            // The input path must come last, after every option, because Ghostscript applies only
            // the options that precede a file.
            val command = buildGhostScriptCommand(*stringArguments, path.toString())

            val processBuilder = ProcessBuilder(*command)
                .redirectOutput(ProcessBuilder.Redirect.PIPE)
                .redirectError(ProcessBuilder.Redirect.PIPE)

            // A null directory leaves the child in the JVM's current working directory. Printing
            // writes no file, so that case passes null.
            directory?.let { processBuilder.directory(it.toFile()) }
            val environment = mapOf<String, String>(
                "TMPDIR" to temporaryDirectory.toAbsolutePath().toString()
            )
            processBuilder.environment().putAll(environment)

            val process = processBuilder.start()

            return awaitProcess(process, timeoutSeconds)
        } finally {
            // Runs on success, failure and timeout alike. Ghostscript's scratch files never
            // outlive the call.
            temporaryDirectory.toFile().deleteRecursively()
        }
    }

    private fun awaitProcess(
        process: Process,
        timeoutSeconds: Long,
    ): String {
        // Both pipes are read while the process runs, so output that fills a pipe buffer cannot
        // block Ghostscript.
        val output = FutureTask { process.inputReader().readText() }.also { Thread(it).start() }
        val error = FutureTask { process.errorReader().readText() }.also { Thread(it).start() }
        // A timeout forcibly kills the process and throws InterruptedException, even though no
        // thread was interrupted.
        val processTerminated = process.waitFor(timeoutSeconds, TimeUnit.SECONDS)
        if (!processTerminated) {
            process.destroyForcibly()
            throw InterruptedException("Process didn't terminate within $timeoutSeconds seconds.")
        }
        val exitCode = process.exitValue()
        val errorMsg = error.get()
        if (exitCode != 0) throw GhostScriptException(exitCode, errorMsg)
        // Ghostscript can exit with code zero yet refuse a password-protected file, so stderr is
        // also scanned for known fatal messages.
        if (isCriticalGhostscriptError(errorMsg)) throw GhostScriptException(exitCode, errorMsg)

        return output.get()
    }

    private fun isCriticalGhostscriptError(error: String): Boolean {
        for (criticalError in CRITICAL_ERRORS) {
            // Plain substring match, so a message counts wherever it appears in stderr.
            if (error.contains(criticalError)) return true
        }
        return false
    }

    private fun buildGhostScriptCommand(vararg args: String): Array<String> {
        // With an auxiliary directory, "-I" comes right after the executable so it applies before
        // any other argument, including "--version".
        if (this.auxiliaryDirectory == null) return arrayOf(executable, *args)
        return arrayOf(executable, "-I$auxiliaryDirectory", *args)
    }


    private fun filterNotNull(vararg args: Argument?): Array<Argument> {
        // Drops the optional arguments that were not given, so null never reaches the command
        // line.
        return args.filterNotNull().toTypedArray()
    }
}
