/*
 * Copies an input stream into an output stream in 64 KiB chunks. After each write it reports the
 * running byte total, and at the end it flushes and closes the target.
 */
package com.jetbrains.gateway.ssh.deploy.impl

import java.io.InputStream
import java.io.OutputStream

internal class SshPipeFileAccessorStreamCopy(
  private val sourceStream: InputStream,
  private val targetStream: OutputStream,
  private val bytesConsumedSink: (Long) -> Unit
) : () -> Unit {
  override operator fun invoke() {
    var bytesCopied = 0L
    val buffer = ByteArray(64 * 1024)
    var bytes = sourceStream.read(buffer)
    while (bytes >= 0) {
      targetStream.write(buffer, 0, bytes)
      bytesCopied += bytes
      // The sink gets the cumulative total rather than the chunk size, for example 65536 and then
      // 131072.
      bytesConsumedSink(bytesCopied)
      bytes = sourceStream.read(buffer)
    }
    targetStream.flush()
    targetStream.close()
  }
}
