/*
 * Finds the public address a UDP socket has as seen by STUN/TURN servers, and keeps an exchange
 * with each server running in the background. maintainStunServerConnection starts one daemon
 * thread per server and returns a future that the thread's closure is handed. The thread is tied
 * to the lifetime's termination. getStunnedAddress runs this for every server under a nested
 * lifetime, passes one shared future to all the completion callbacks, and waits up to a timeout.
 * Text for logs and thread names comes from a string pool that is unpacked when the object starts
 * up and decrypted on first use, then cached by slot.
 */
package com.jetbrains.rd.platform.codeWithMe.network.quic

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.jetbrains.rd.platform.codeWithMe.network.IDatagramSocketWrapper
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.usingNested
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.time.withTimeout
import kotlin.concurrent.thread

/**
 * As a single object, the pool and cache below are built once and shared by every caller.
 */
@Suppress("EXPERIMENTAL_API_USAGE")
object StunConnector {
  // Per-position masks used while unpacking the string pool
  private val SEGMENT_MASK = intArrayOf(69, 44, 13, 46, 64, 106, 32)

  // Key shift chosen by the first character of a pooled string
  private val KEY_TABLE = intArrayOf(
    109, 254, 167, 190, 33, 204, 168, 32, 179, 133, 23, 30, 153, 76, 208, 184,
    66, 240, 2, 123, 173, 140, 222, 144, 241, 147, 40, 205, 252, 161, 186, 15,
    130, 178, 253, 54, 84, 201, 58, 26, 149, 50, 255, 230, 45, 251, 36, 188,
    104, 12, 86, 236, 47, 68, 181, 119, 148, 202, 166, 42, 70, 4, 248, 156,
    46, 49, 185, 52, 112, 187, 61, 227, 160, 214, 129, 206, 121, 128, 99, 83,
    215, 164, 56, 1, 175, 199, 100, 150, 195, 44, 80, 229, 246, 98, 8, 120,
    165, 193, 73, 31, 132, 101, 29, 115, 233, 127, 97, 155, 162, 189, 232, 24,
    88, 203, 81, 65, 159, 57, 74, 82, 0, 172, 228, 85, 89, 196, 53, 51,
    25, 55, 39, 87, 77, 10, 192, 116, 118, 135, 110, 220, 75, 143, 37, 171,
    69, 35, 90, 244, 131, 59, 146, 62, 92, 207, 126, 63, 141, 79, 211, 3,
    138, 210, 107, 213, 216, 242, 124, 48, 16, 249, 134, 237, 108, 34, 72, 177,
    91, 11, 5, 14, 231, 219, 142, 169, 71, 38, 234, 163, 247, 122, 103, 243,
    22, 174, 176, 78, 223, 139, 200, 136, 191, 95, 6, 238, 182, 21, 212, 111,
    170, 41, 125, 151, 145, 64, 154, 102, 113, 19, 224, 13, 194, 94, 197, 239,
    60, 157, 43, 245, 152, 96, 105, 209, 17, 28, 183, 117, 250, 198, 158, 27,
    218, 217, 180, 18, 20, 9, 67, 225, 106, 235, 137, 221, 7, 114, 226, 93,
  )

  /**
   * Built while the object initializes, so it must stay declared after SEGMENT_MASK and KEY_TABLE;
   * declared above them, it would read arrays not yet assigned.
   */
  private val encryptedStrings: Array<String?> = decodeStringPool()
  /**
   * Indexed by the same slot as the pool, and both hold 13 entries, so every slot that
   * decryptString computes must fall in 0..12.
   */
  private val decryptedStrings = arrayOfNulls<String>(13)

  internal val logger: Logger = Logger.getInstance(javaClass)

  fun maintainStunServerConnection(
    lifetime: Lifetime,
    socket: IDatagramSocketWrapper,
    stunTurnUrl: StunTurnUrl,
    pingDelay: Duration = Duration.ofSeconds(1)
  ): CompletableFuture<InetSocketAddress> {
    // Only the low 32 bits of this key reach decryptString, through toInt().
    val key = 129566178177252L
    val future = CompletableFuture<InetSocketAddress>()
    val localAddress = socket.localAddress
    val threadName = decryptString(-100268550 + 30910, -100268550 + 11921, key.toInt()) + localAddress
    // A daemon thread never keeps the JVM alive, and this closure is the only code here that is
    // given the future to complete.
    val stunThread = thread(isDaemon = true, name = threadName,
                            block = StunConnectorMaintainStunServerConnectionThreadClosure(stunTurnUrl, lifetime, threadName, socket, future, pingDelay))
    // Registered after the thread starts; ending the lifetime reaches the thread through this
    // closure.
    lifetime.onTermination(StunConnectorMaintainStunServerConnectionClosure(stunThread))
    return future
  }

  /**
   * Returns null if no address arrives in time; when the block returns, the nested lifetime ends,
   * which also ends every per-server thread started inside it.
   */
  suspend fun getStunnedAddress(lifetime: Lifetime, servers: List<StunTurnUrl>, socket: IDatagramSocketWrapper, timeout: Duration = Duration.ofSeconds(2)): InetSocketAddress? {
    val key = 1737757413126L
    val future = CompletableFuture<InetSocketAddress>()
    // Passed to every callback together with the timeout and the shared future.
    val currentTimeMillis = System.currentTimeMillis()
    return lifetime.usingNested { nested ->
      val nestedLifetime = nested.lifetime
      val futures = servers.map { url ->
        logger.debug { decryptString(-1704303210 - 42046, -1704303210 - 32052, key.toInt()) + url }
        // Each server gets its own thread and future, bound to the nested lifetime rather than the
        // caller's.
        maintainStunServerConnection(nestedLifetime, socket, url)
          .whenComplete(StunConnectorGetStunnedAddressInlinedUsingNestedLambda1(url, nestedLifetime, servers, socket, currentTimeMillis, future, timeout))
      }

      // allOf completes only after every per-server future is done, and completes exceptionally if
      // any of them failed.
      CompletableFuture.allOf(*futures.toTypedArray())
        .whenComplete(StunConnectorGetStunnedAddressInlinedUsingNestedLambda2(servers, socket, currentTimeMillis, future, timeout))

      val address: InetSocketAddress? = try {
        // After the timeout, withTimeout cancels the block and throws
        // TimeoutCancellationException, which becomes null below.
        withTimeout(timeout, StunConnectorGetStunnedAddressInlinedUsingNestedLambda3(servers, socket, currentTimeMillis, future, timeout))
      }
      catch (e: TimeoutCancellationException) {
        logger.info(decryptString(-1704303210 - 42048, -1704303210 - 55489, key.toInt()) + timeout)
        null
      }

      // Covers both a timeout and a block that itself returned null.
      if (address == null) {
        logger.info(decryptString(-1704303210 - 42047, 1704303210 + 38769, key.toInt()) + servers)
      }

      address
    }
  }

  internal fun addStunPacketsHandler(lifetime: Lifetime, socketWrapper: IDatagramSocketWrapper, stunTurnUrl: StunTurnUrl, handler: (InetSocketAddress) -> Unit) {
    val handledFlag = AtomicReference<Boolean?>(false)
    // getByName can block on DNS and throws UnknownHostException if the host does not resolve; the
    // flag, starting at false, is shared only with the handler closure.
    socketWrapper.adviseOnSpecificAddressPackets(lifetime, InetSocketAddress(InetAddress.getByName(stunTurnUrl.host), stunTurnUrl.portNotNull),
                                                 StunConnectorAddStunPacketsHandlerClosure(stunTurnUrl, handledFlag, handler))
  }

  // Unpacks the two packed segments into the string pool
  private fun decodeStringPool(): Array<String?> {
    val pool = arrayOfNulls<String>(13)
    val count = decodeSegment(pool, 0, "", 8, 93)
    // The second segment starts at the count the first one returned, so its entries follow the
    // first segment's in the pool.
    decodeSegment(pool, count, "", 21, 102)
    return pool
  }

  /**
   * Each record is length chars, each XORed with key xor SEGMENT_MASK[j % 7], so the mask repeats
   * every 7 chars; with key 93 and j = 0 the XOR value is 93 xor 69 = 24. Returns the next free
   * pool index.
   */
  private fun decodeSegment(pool: Array<String?>, start: Int, data: String, firstLength: Int, key: Int): Int {
    var count = start
    var length = firstLength
    var index = -1
    while (true) {
      // index starts at -1, so the first record starts at 0; later passes skip the length char
      // read at the end of the loop.
      index++
      val chars = data.substring(index, index + length).toCharArray()
      for (j in chars.indices) {
        chars[j] = (chars[j].code xor (key xor SEGMENT_MASK[j % 7])).toChar()
      }
      pool[count++] = String(chars).intern()
      index += length
      if (index >= data.length) {
        break
      }
      // The char that follows a record gives the length of the next record.
      length = data[index].code
    }
    return count
  }

  // Decrypts a pooled string once and caches it
  private fun decryptString(id: Int, salt: Int, key: Int): String {
    // The slot is 16 bits of id xor key xor 0xe58, and callers pick id and key so that it lands on
    // an existing entry.
    val slot = (id xor key xor 0xe58) and 0xffff
    if (decryptedStrings[slot] == null) {
      val chars = encryptedStrings[slot]!!.toCharArray()
      // The low byte of the first char selects the shift.
      val shift = KEY_TABLE[chars[0].code and 0xff]
      val mixed = salt xor key
      // The low byte of mixed seeds the even positions and the second byte seeds the odd ones,
      // each minus shift and wrapped into range: 10 minus a shift of 20 gives -10, then 246.
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) {
        evenKey += 256
      }
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) {
        oddKey += 256
      }
      for (j in chars.indices) {
        if (j % 2 == 0) {
          chars[j] = (chars[j].code xor evenKey).toChar()
          // The key rotates right by 3 within 8 bits, then XORs with the char just decrypted; key
          // 1 gives 0 or 32, which is 32, then 32 xor that char.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
        }
        else {
          chars[j] = (chars[j].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
        }
      }
      // Decryption runs once per slot, and later calls read this cache.
      decryptedStrings[slot] = String(chars).intern()
    }
    return decryptedStrings[slot]!!
  }
}
