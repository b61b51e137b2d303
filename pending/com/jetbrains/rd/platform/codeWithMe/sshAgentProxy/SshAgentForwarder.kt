/*
 * Runs a local Unix-domain socket server that answers a subset of SSH agent requests by forwarding
 * them to an SshAgentConnection. A background thread binds the socket and serves one client
 * connection at a time. Each connection is read as a sequence of length-prefixed frames until the
 * client closes it. Terminating the lifetime, or calling close(), closes the server socket, which
 * unblocks accept and ends the loop; both cleanup branches then delete the socket file. Log and
 * thread-name text come from EncodedStrings tables, which decode an entry on first lookup and
 * cache it.
 */
package com.jetbrains.rd.platform.codeWithMe.sshAgentProxy

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.getOrLogException
import com.jetbrains.codeWithMe.model.FailureSignRequestResult
import com.jetbrains.codeWithMe.model.SignRequestArg
import com.jetbrains.codeWithMe.model.SuccessSignRequestResult
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.EOFException
import java.io.File
import java.io.IOException
import java.net.SocketException
import org.newsclub.net.unix.AFUNIXServerSocket
import org.newsclub.net.unix.AFUNIXSocket
import org.newsclub.net.unix.AFUNIXSocketAddress

/**
 * Call start() once after construction; socketPath is resolved lazily by the forwarding thread, or
 * earlier by any caller that reads it.
 */
class SshAgentForwarder(val lifetime: Lifetime,
                        private val sshRemoteAgentProxy: SshAgentConnection,
                        private val socketPathToReuse: String?) {
  companion object {
    /**
     * Built when the companion is initialised; supplies the thread name and the log text for the
     * per-client protocol handling.
     */
    private val strings = EncodedStrings(
      20, intArrayOf(100, 47, 61, 59, 105, 35, 70),
      "", 43, 16,
      "", 44, 34,
      0xffffad7c.toInt(),
      intArrayOf(
        72, 22, 78, 118, 168, 27, 158, 86, 47, 243,
        49, 229, 169, 191, 39, 130, 61, 140, 135, 2,
        46, 29, 51, 3, 216, 173, 245, 197, 18, 81,
        133, 125, 36, 246, 8, 6, 189, 75, 80, 238,
        244, 132, 89, 23, 119, 35, 187, 108, 13, 124,
        76, 181, 188, 120, 106, 183, 64, 122, 163, 54,
        209, 92, 14, 79, 208, 134, 153, 240, 218, 220,
        129, 77, 156, 235, 7, 90, 179, 207, 213, 217,
        4, 10, 144, 192, 85, 63, 100, 17, 103, 180,
        105, 126, 199, 157, 32, 164, 170, 150, 174, 201,
        101, 87, 225, 198, 20, 228, 166, 143, 11, 110,
        251, 99, 194, 249, 67, 139, 111, 151, 253, 227,
        38, 41, 178, 52, 222, 186, 176, 42, 40, 215,
        226, 0, 248, 242, 203, 107, 255, 214, 57, 202,
        55, 138, 93, 172, 121, 123, 96, 37, 149, 70,
        56, 206, 82, 211, 53, 159, 241, 154, 254, 113,
        224, 50, 161, 184, 233, 175, 137, 21, 94, 48,
        127, 84, 83, 190, 98, 155, 230, 147, 102, 12,
        1, 148, 109, 160, 69, 62, 237, 28, 195, 114,
        9, 19, 136, 65, 95, 116, 88, 128, 33, 231,
        24, 43, 250, 219, 60, 234, 91, 252, 5, 212,
        247, 66, 112, 34, 97, 200, 196, 15, 104, 74,
        45, 171, 182, 71, 58, 141, 115, 117, 205, 30,
        26, 44, 59, 239, 73, 177, 221, 142, 146, 162,
        145, 193, 223, 232, 152, 204, 131, 31, 68, 16,
        165, 185, 167, 210, 236, 25
      )
    )

    // Loaded on first use by the forwarding thread
    private val threadStrings: EncodedStrings by lazy {
      EncodedStrings(
        14, intArrayOf(66, 75, 120, 41, 49, 74, 54),
        "", 45, 31,
        "", 97, 21,
        0xffff9d85.toInt(),
        intArrayOf(
          151, 248, 27, 156, 54, 1, 74, 149, 82, 219,
          224, 237, 8, 169, 221, 137, 53, 59, 196, 231,
          91, 80, 70, 117, 104, 123, 38, 160, 236, 140,
          128, 78, 150, 241, 251, 129, 75, 111, 245, 17,
          122, 165, 222, 247, 76, 94, 176, 218, 20, 190,
          41, 178, 99, 166, 141, 134, 207, 16, 89, 107,
          14, 125, 136, 185, 148, 206, 216, 172, 252, 197,
          132, 113, 22, 19, 200, 183, 238, 193, 112, 253,
          102, 110, 109, 246, 142, 130, 124, 173, 51, 225,
          100, 212, 15, 227, 199, 32, 203, 139, 194, 153,
          3, 175, 96, 250, 170, 116, 105, 254, 114, 155,
          26, 36, 181, 29, 145, 192, 25, 106, 64, 69,
          143, 204, 159, 198, 121, 108, 228, 86, 152, 72,
          158, 37, 98, 40, 133, 167, 84, 180, 11, 164,
          226, 215, 10, 174, 119, 168, 163, 81, 18, 65,
          68, 57, 240, 208, 97, 43, 92, 28, 115, 157,
          55, 56, 39, 66, 179, 233, 255, 235, 195, 223,
          46, 23, 187, 52, 210, 0, 31, 191, 201, 202,
          186, 127, 77, 213, 120, 144, 79, 243, 4, 42,
          47, 230, 71, 50, 88, 171, 154, 182, 35, 2,
          177, 21, 48, 138, 161, 217, 205, 189, 214, 242,
          6, 118, 61, 67, 85, 103, 135, 34, 90, 244,
          87, 146, 45, 13, 147, 49, 95, 33, 162, 83,
          44, 30, 184, 60, 229, 220, 209, 63, 5, 9,
          7, 126, 188, 239, 232, 58, 131, 73, 62, 24,
          211, 93, 234, 12, 249, 101
        )
      )
    }

    private val logger: Logger = Logger.getInstance(SshAgentForwarder::class.java)

    /**
     * Only the isSuppressed and isEnabled getters read this flag; nothing else in the class reads
     * it, so any effect depends on callers.
     */
    private var suppressed = false

    @JvmStatic
    fun setSuppressed(value: Boolean) {
      suppressed = value
    }

    @JvmStatic
    val isSuppressed: Boolean
      get() = suppressed

    @JvmStatic
    val isEnabled: Boolean
      get() = !isSuppressed
  }

  /**
   * This only registers the callback; close() runs when the lifetime terminates, and any exception
   * it throws is logged instead of propagating into the lifetime. Deleting the socket file is left
   * to the forwarding thread's finally block.
   */
  init {
    lifetime.onTermination {
      runCatching {
        close()
      }.getOrLogException(logger)
    }
  }

  /**
   * A path is reused only when it is given and no file exists there yet; a null path or an
   * existing file both lead to a freshly generated path. For example, a leftover socket file at
   * the reused path causes a new path to be generated.
   */
  val socketPath: String by lazy {
    if (socketPathToReuse == null || File(socketPathToReuse).exists()) {
      generateAgentUnixSocketPath()
    } else {
      socketPathToReuse
    }
  }
  /**
   * Created on first access, by either the forwarding thread or close(), whichever touches it
   * first.
   */
  private val socket: AFUNIXServerSocket by lazy {
    AFUNIXServerSocket.newInstance()
  }
  /**
   * Bind, accept and per-client processing all run on this one thread, so a second client waits
   * until the current one disconnects.
   */
  private val thread: Thread = Thread(Runnable {
    val seed = 108508228957777L.toInt()
    val socketFile = File(socketPath)
    // The cleanup after a normal exit logs through its own string entries
    var failed = true

    try {
      val socketAddress = AFUNIXSocketAddress(socketFile)
      logger.info(threadStrings.decode(-175199276, 175181854, seed) + socketAddress)
      socket.bind(socketAddress)

      if (logger.isTraceEnabled) {
        logger.trace(threadStrings.decode(-175199275, 175178036, seed))
      }

      // Both conditions are checked only between clients; a thread blocked in accept is released
      // by the SocketException that follows close().
      while (lifetime.isAlive && !socket.isClosed) {
        try {
          // use closes the accepted client socket after processing, even when processing throws.
          socket.accept().use { socket ->
            logger.info(threadStrings.decode(-175199274, -175191189, seed))

            try {
              // Failures in one client session are logged here, so the loop goes on to accept the
              // next client.
              processAcceptedSocket(socket)
            } catch (t: Throwable) {
              logger.error(threadStrings.decode(-175199280, -175207907, seed), t)
            }
          }
        } catch (e: SocketException) {
          if (logger.isDebugEnabled) {
            logger.debug(threadStrings.decode(-175199279, 175185588, seed) + socketPath +
                         threadStrings.decode(-175199278, -175191595, seed), null)
          }
          break
        }
      }
      failed = false
    } catch (e: IOException) {
      logger.error(threadStrings.decode(-175199266, -175205631, seed), e)
    } finally {
      if (failed) {
        try {
          socket.close()
        } catch (e: IOException) {
          logger.error(threadStrings.decode(-175199265, 175197848, seed), e)
        }

        if (logger.isTraceEnabled) {
          logger.trace(threadStrings.decode(-175199272, -175198072, seed) + socketPath)
        }

        runCatching {
          socketFile.delete()
        }.getOrElse { e ->
          logger.warn(threadStrings.decode(-175199271, -175196457, seed) + e.message)
        }
      } else {
        try {
          socket.close()
        } catch (e: IOException) {
          logger.error(threadStrings.decode(-175199277, 175188890, seed), e)
        }

        if (logger.isTraceEnabled) {
          logger.trace(threadStrings.decode(-175199268, -175195838, seed) + socketPath)
        }

        runCatching {
          socketFile.delete()
        }.getOrElse { e ->
          logger.warn(threadStrings.decode(-175199267, -175184501, seed) + e.message)
        }
      }
    }
  }, strings.decode(-1856365730, 1856354670, 49037497972272L.toInt()))

  /**
   * Each frame is a 4-byte big-endian length followed by that many bytes, the first of which is
   * the command code. Each request frame gets exactly one reply frame of the same shape. The loop
   * ends on EOFException, which is the normal exit when the client disconnects, or on any other
   * Throwable.
   */
  private fun processAcceptedSocket(socket: AFUNIXSocket) {
    val seed = 13926412123433L.toInt()
    socket.inputStream.use { stdin ->
      socket.outputStream.use { stdout ->
        DataInputStream(stdin).use { dataInputStream ->
          DataOutputStream(stdout).use { dataOutputStream ->
            try {
              while (true) {
                val len = dataInputStream.readInt()
                if (logger.isTraceEnabled) {
                  logger.trace(strings.decode(-2128129963, 2128146251, seed) + len)
                }
                // readNBytes returns fewer bytes if the stream ends early, and readByte on an
                // empty payload then throws EOFException. A negative length makes readNBytes
                // throw, which reaches the Throwable catch.
                val bytes = dataInputStream.readNBytes(len)
                DataInputStream(bytes.inputStream()).use { dis ->
                  val cmd = dis.readByte()

                  val bos = ByteArrayOutputStream()
                  val dos = DataOutputStream(bos)

                  when (cmd) {
                    // The extension name is read with readUTF (a 2-byte length followed by
                    // modified UTF-8) only for logging; the reply is always a single failure byte.
                    SSH_AGENT_COMMAND.SSH_AGENTC_EXTENSION.value -> {
                      if (logger.isTraceEnabled) {
                        logger.trace(strings.decode(-2128129964, 2128147365, seed))
                      }
                      val str = dis.readUTF()
                      if (logger.isTraceEnabled) {
                        logger.trace(strings.decode(-2128129961, 2128140025, seed) + str)
                      }
                      dos.writeByte(SSH_AGENT_COMMAND.SSH_AGENT_FAILURE.value.toInt())
                    }

                    SSH_AGENT_COMMAND.SSH_AGENTC_REQUEST_IDENTITIES.value -> {
                      if (logger.isTraceEnabled) {
                        logger.trace(strings.decode(-2128129962, 2128121040, seed))
                      }
                      // A failure in the remote call is logged and answered as zero identities.
                      // The reply is then 5 bytes: the answer code and a count of 0.
                      val identities = try {
                        sshRemoteAgentProxy.requestIdentities()
                      } catch (t: Throwable) {
                        logger.warn(strings.decode(-2128129967, 2128146160, seed), t)
                        emptyList()
                      }
                      if (logger.isTraceEnabled) {
                        val joined = identities.joinToString(strings.decode(-2128129968, 2128131604, seed))
                        logger.trace(strings.decode(-2128129965, 2128137160, seed) + joined)
                      }

                      // Layout: answer code, identity count, then for each identity the key bytes
                      // and the comment bytes, each preceded by a 4-byte length.
                      dos.writeByte(SSH_AGENT_COMMAND.SSH_AGENT_IDENTITIES_ANSWER.value.toInt())
                      dos.writeInt(identities.size)
                      for ((keyData, comment) in identities) {
                        dos.writeInt(keyData.size)
                        dos.write(keyData)
                        dos.writeInt(comment.size)
                        dos.write(comment)
                      }
                    }

                    SSH_AGENT_COMMAND.SSH_AGENTC_SIGN_REQUEST.value -> {
                      if (logger.isTraceEnabled) {
                        logger.trace(strings.decode(-2128129966, -2128144548, seed))
                      }
                      // The payload holds the key blob and the data to sign, each preceded by a
                      // 4-byte length, followed by a 4-byte flags word. toUInt keeps the flags'
                      // bit pattern unchanged.
                      val publicKeyBlobLen = dis.readInt()
                      val publicKeyBlob = dis.readNBytes(publicKeyBlobLen)
                      val dataLen = dis.readInt()
                      val data = dis.readNBytes(dataLen)
                      val flags = dis.readInt()
                      // Unlike requestIdentities, this call is not guarded. If it throws, the
                      // Throwable catch ends the session and the client gets no reply frame.
                      val result = sshRemoteAgentProxy.sign(SignRequestArg(publicKeyBlob, data, flags.toUInt()))
                      if (logger.isTraceEnabled) {
                        logger.trace(strings.decode(-2128129953, 2128124046, seed) + result)
                      }
                      when (result) {
                        is SuccessSignRequestResult -> {
                          if (logger.isTraceEnabled) {
                            logger.trace(strings.decode(-2128129954, -2128127908, seed))
                          }
                          // Reply layout: response code, signature length, then the signature
                          // bytes.
                          dos.writeByte(SSH_AGENT_COMMAND.SSH_AGENT_SIGN_RESPONSE.value.toInt())
                          dos.writeInt(result.signature.size)
                          dos.write(result.signature)
                        }

                        is FailureSignRequestResult -> {
                          if (logger.isTraceEnabled) {
                            logger.trace(strings.decode(-2128129959, -2128125132, seed))
                          }
                          dos.writeByte(SSH_AGENT_COMMAND.SSH_AGENT_FAILURE.value.toInt())
                        }
                      }
                    }

                    else -> {
                      // Unknown commands write nothing into bos, so the reply is a zero-length
                      // frame: four zero bytes.
                      if (logger.isTraceEnabled) {
                        logger.trace(strings.decode(-2128129960, 2128128310, seed) + cmd)
                      }
                    }
                  }
                  // The reply is built in a buffer first, so its length is known before the length
                  // prefix is written.
                  val resp = bos.toByteArray()
                  dataOutputStream.writeInt(resp.size)
                  dataOutputStream.write(resp)
                }
              }
            } catch (e: EOFException) {
              // Reached when the client closes the connection between frames or inside one.
              if (logger.isTraceEnabled) {
                logger.trace(strings.decode(-2128129957, -2128145392, seed))
              }
            } catch (e: Throwable) {
              // Only the message is logged, not the exception itself.
              logger.error(strings.decode(-2128129958, 2128136107, seed))
            }
          }
        }
      }
    }
  }

  /**
   * A Thread can be started only once; a second call throws IllegalThreadStateException.
   */
  fun start() {
    thread.start()
  }

  fun waitFor(timeoutMs: Long) {
    // As with Thread.join, a timeout of 0 waits until the thread ends.
    thread.join(timeoutMs)
  }

  fun isAlive(): Boolean {
    return thread.isAlive
  }

  fun close() {
    // Closing the server socket makes a blocked accept throw SocketException, which ends the
    // forwarding loop.
    socket.close()
  }
}

/**
 * String constants kept in two blobs of length-prefixed masked chunks; each entry is decoded on first lookup.
 */
private class EncodedStrings(size: Int,
                             chunkMask: IntArray,
                             firstBlob: String, firstKey: Int, firstLength: Int,
                             secondBlob: String, secondKey: Int, secondLength: Int,
                             private val indexMask: Int,
                             private val keyTable: IntArray) {
  /**
   * Entries from both blobs go into this array in load order, so the second blob's indexes follow
   * those of the first.
   */
  private val encoded = arrayOfNulls<String>(size)
  /**
   * Cache of decoded values, filled by decode at the same index as the encoded entry.
   */
  private val decoded = arrayOfNulls<String>(size)
  /**
   * Next free slot in encoded; if the blobs hold more chunks than size, the store throws
   * ArrayIndexOutOfBoundsException.
   */
  private var count = 0

  init {
    load(firstBlob, firstKey, firstLength, chunkMask)
    load(secondBlob, secondKey, secondLength, chunkMask)
  }

  private fun load(blob: String, key: Int, firstLength: Int, chunkMask: IntArray) {
    var start = 0
    var length = firstLength
    while (true) {
      // Each chunk is XORed character by character with the blob key combined with chunkMask,
      // cycling through the mask by position. With a mask of length 7, character 9 uses mask
      // element 2.
      val chars = blob.substring(start, start + length).toCharArray()
      for (i in chars.indices) {
        chars[i] = (chars[i].code xor (key xor chunkMask[i % chunkMask.size])).toChar()
      }
      encoded[count++] = String(chars).intern()
      val end = start + length
      // Loading stops once a chunk reaches the end of the blob, so the last chunk has no trailing
      // length character.
      if (end >= blob.length) break
      // the character after each chunk holds the length of the next one
      length = blob[end].code
      start = end + 1
    }
  }

  fun decode(first: Int, second: Int, seed: Int): String {
    // Only the low 16 bits of the combined value select the entry. Callers must pass a first value
    // that, together with the seed, maps to a loaded index.
    val index = (first xor seed xor indexMask) and 0xffff
    decoded[index]?.let { return it }

    val chars = encoded[index]!!.toCharArray()
    // The first encoded character selects a shift from keyTable, and the shift is subtracted from
    // both key bytes.
    val shift = keyTable[chars[0].code and 0xff]
    val key = second xor seed
    // The byte difference is wrapped into 0..255. For example, a low byte of 10 with shift 30
    // gives -20 + 256 = 236.
    var evenKey = (key and 0xff) - shift
    if (evenKey < 0) {
      evenKey += 256
    }
    var oddKey = ((key and 0xffff) ushr 8) - shift
    if (oddKey < 0) {
      oddKey += 256
    }
    // Even and odd positions use separate key streams. After each character, its key is rotated
    // right by 3 within 8 bits and XORed with the decoded character. For example, key 0x01 rotates
    // to 0x20, which is then XORed with the decoded character.
    for (i in chars.indices) {
      if (i % 2 == 0) {
        chars[i] = (chars[i].code xor evenKey).toChar()
        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
      } else {
        chars[i] = (chars[i].code xor oddKey).toChar()
        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
      }
    }
    val value = String(chars).intern()
    decoded[index] = value
    return value
  }
}
