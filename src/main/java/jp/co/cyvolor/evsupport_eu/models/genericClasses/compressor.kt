/*
 * Compresses and decompresses byte arrays and UTF-8 strings in memory with the zlib Deflater and
 * Inflater. The string helpers only encode or decode UTF-8 around the byte helpers. Errors are
 * caught and turned into an empty array or an empty string instead of being thrown. Every
 * successful call logs the input and output sizes.
 */
package jp.co.cyvolor.evsupport_eu.models.genericClasses

import java.io.ByteArrayOutputStream
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.util.zip.DataFormatException
import java.util.zip.Deflater
import java.util.zip.Inflater

import jp.co.cyvolor.evsupport_eu.other.utilities

object compressor{
    fun compress(input: ByteArray): ByteArray {
        try {
            var data = input

            // Compress the bytes
            val output = ByteArray(1024)
            val compresser = Deflater()
            compresser.setInput(data)
            val baos = ByteArrayOutputStream(data.size)
            // finish() marks the input as complete, so deflate() keeps emitting output until
            // finished() turns true and the loop can end.
            compresser.finish()
            while (!compresser.finished()) {
                val compressedDataLength = compresser.deflate(output)
                // The 1024-byte buffer is reused on each pass, so only the count deflate() just
                // produced is copied out.
                baos.write(output, 0, compressedDataLength)
            }
            compresser.end()
            baos.close()

            data = baos.toByteArray()

            // Sizes use integer division, so 1500 bytes logs as 1 kB and anything under 1024 bytes
            // logs as 0.
            utilities.msg("compress byteArray:", input.size/1024, "kB -> ", data.size/1024, "kB")

            return data
        } catch (e: DataFormatException) {
            e.printStackTrace()
        }
        return ByteArray(0)
    }

    fun decompress(input: ByteArray): ByteArray {
        // The Inflater is created outside the try so that the finally block can always call end()
        // and free its native memory, including when inflating fails.
        val decompress=Inflater()
        try {
            var data = input

            decompress.setInput(data, 0, data.size)
            val baos = ByteArrayOutputStream(data.size)
                val buffer = ByteArray(2048)

            while (!decompress.finished()) {
                val compressedDataLength = decompress.inflate(buffer)
                // If inflate() yields nothing, the stream is unfinished and it needs more input or
                // a dictionary, a truncated stream would spin forever; throwing here leads to the
                // empty-array return instead.
                if (compressedDataLength == 0 && !decompress.finished() && (decompress.needsInput() || decompress.needsDictionary())) {
                    throw DataFormatException("zlib stream ended early")
                }
                baos.write(buffer, 0, compressedDataLength)
            }
            baos.close()

            data = baos.toByteArray()

            utilities.msg("decompress byteArray:", input.size/1024, "kB -> ", data.size/1024, "kB")

            return data
        } catch (e: DataFormatException) {
            e.printStackTrace()
        } finally {
            decompress.end()
        }
        // Failure returns an empty array, which cannot be told apart from a successful
        // decompression of empty data.
        return ByteArray(0)
    }

    fun compressString(str: String): ByteArray {
        try {
            // string to ByteArray
            val charset = Charset.forName("UTF-8")
            val byteArray = str.toByteArray(charset)
            return compress(byteArray)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        return ByteArray(0)
    }

    fun decompressString(data: ByteArray): String {
        try {
            // ByteArray to string
            val decompressData = decompress(data)
            val charset = Charset.forName("UTF-8")
            // If decompression failed, the empty array decodes to an empty string here.
            return String(decompressData, charset)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        return ""
    }
}
