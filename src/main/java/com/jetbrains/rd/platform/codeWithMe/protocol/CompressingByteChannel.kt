/*
 * Wraps a byte channel so that bytes written are raw-deflate compressed and bytes read are
 * inflated, both over the same underlying channel. Writes copy at most 64 KiB per call into a
 * deflater stream, and reads pull at most 64 KiB from an inflater stream. Two counters track
 * uncompressed traffic. Closing finishes the compressed stream before releasing the deflater and
 * the channel.
 */
package com.jetbrains.rd.platform.codeWithMe.protocol

import com.intellij.openapi.diagnostic.Logger
import java.io.EOFException
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.channels.ByteChannel
import java.nio.channels.Channels
import java.nio.channels.GatheringByteChannel
import java.util.concurrent.ExecutionException
import java.util.zip.Deflater
import java.util.zip.DeflaterOutputStream
import java.util.zip.Inflater
import java.util.zip.InflaterInputStream
import kotlin.math.min

class CompressingByteChannel(
  private val underlying: ByteChannel,
  compressionLevel: Int = Deflater.BEST_SPEED
) : ByteChannel, GatheringByteChannel {
  private val inflateStream = InflaterInputStream(Channels.newInputStream(underlying), Inflater(true), 65536)
  private val deflater = Deflater(compressionLevel, true)
  /**
   * Sync flush makes each flush() push all pending compressed data out, so the peer can inflate it
   * without waiting for more input.
   */
  private val deflateStream = DeflaterOutputStream(Channels.newOutputStream(underlying), deflater, 65536, true)

  private val readBuffer = ByteArray(65536)
  private val writeBuffer = ByteArray(65536)

  /**
   * Both counters count uncompressed bytes, not bytes on the wire.
   */
  var rawBytesWritten: Long = 0; private set
  var rawBytesRead: Long = 0; private set

  override fun close() {
    try {
      // Must run before deflater.end(), which releases the deflater's native state.
      deflateStream.finish()
    } catch (ioe: IOException) {
      logger.debug(ioe)
    } catch (e: ExecutionException) {
      val exc = e.cause
      if (exc is IOException) {
        logger.debug(e)
      }
      else {
        throw e
      }
    }
    deflater.end()
    underlying.close()
  }

  override fun isOpen(): Boolean = underlying.isOpen

  override fun read(dst: ByteBuffer?): Int {
    try {
      if (dst == null)
        return 0

      // With 100000 bytes remaining in dst, at most 65536 are read.
      val toRead = min(dst.remaining(), readBuffer.size)
      val read = inflateStream.read(readBuffer, 0, toRead)
      if (read >= 0) {
        dst.put(readBuffer, 0, read)
        rawBytesRead += read
      }
      return read
    }
    catch (e: EOFException) {
      logger.debug(e)
      return -1
    }
  }

  override fun write(srcs: Array<out ByteBuffer>, offset: Int, length: Int): Long {
    var totalWritten: Long = 0
    // Stops at the first buffer not fully drained; a 70000-byte buffer writes 65536, leaves 4464
    // and ends the loop.
    for (i in offset..offset + length - 1) {
      totalWritten += doWrite(srcs[i], false)

      if (srcs[i].hasRemaining())
        break // can not continue further
    }

    // A single flush covers the whole batch.
    deflateStream.flush() // commit all bytes pushed into the stream in the previous loop

    return totalWritten
  }

  override fun write(srcs: Array<out ByteBuffer>): Long = write(srcs, 0, srcs.count())

  override fun write(src: ByteBuffer?): Int = doWrite(src, true)

  private fun doWrite(src: ByteBuffer?, flush: Boolean): Int {
    if (src == null)
      return 0

    val toWrite = min(src.remaining(), writeBuffer.size)
    src.get(writeBuffer, 0, toWrite)
    deflateStream.write(writeBuffer, 0, toWrite)
    rawBytesWritten += toWrite
    if (flush)
      deflateStream.flush()

    return toWrite
  }

  companion object {
    private val logger = Logger.getInstance(CompressingByteChannel::class.java)
  }
}
