/*
 * Builds a connection link for a remote-development host and decides whether a client id is the
 * controller one. remoteDevDirectLink joins the host address, a single-use token, the product
 * code, the short product name, the build number and, when available, a runtime build read by
 * getJreBuild. The fixed text between those parts comes from decryptString. decryptString reads a
 * string pool filled once at class initialisation, decodes the chosen entry, and caches the result
 * in decodedStrings.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.codeWithMe.ClientId
import com.intellij.ide.plugins.PluginManager
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.application.ApplicationInfo
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.project.Project
import com.intellij.util.io.inputStream
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.threading.SpinWait
import com.jetbrains.rdserver.product.ProductInfoProvider
import java.nio.file.Path
import java.util.Properties

/**
 * True only when the manager is in unattended mode and it also recognises the given id as the
 * controller.
 */
fun isControllerClientId(clientId: ClientId): Boolean {
  val manager = UnattendedHostManager.getInstance()
  return manager.isUnattendedMode && manager.isControllerClientId(clientId)
}

/**
 * This is a getter, so it is evaluated again on each access against whichever ClientId is current
 * at that moment.
 */
val isUnderControllerClientId: Boolean get() = isControllerClientId(ClientId.current)

fun Project.remoteDevDirectLink(): String? {
  // toInt() keeps only the low 32 bits of the literal, and that value is passed to every
  // decryptString call below.
  val key = 66390874365116L.toInt()
  val manager = UnattendedHostManager.getInstance()
  if (!manager.isConnectibleViaDirectOnly) return null

  // The token is requested before the address check, so it is created even when the function later
  // returns null.
  val directLink = UnattendedHostProjectService.getInstance(this).createOrGetSingleUseConnectionToken()

  // Give the connection address a short time to appear; the outcome is checked below.
  SpinWait.spinUntil(Lifetime.Eternal, 500) { manager.remoteDevConnectionAddress != null }
  val address = manager.remoteDevConnectionAddress ?: return null

  val shortProductName = ProductInfoProvider.instance.productInfo().shortProductName()
  // Leading letters and hyphens are dropped, so a build written as "AB-123.4" becomes "123.4".
  val buildNumber = ApplicationInfo.getInstance().build.toString().trimStart { it.isLetter() || it == '-' }
  val productCode = ApplicationInfo.getInstance().build.productCode
  val jbrBuild = getJreBuild()
  val jbrSuffix = if (jbrBuild != null) decryptString(-730101247, 730076730, key) + jbrBuild else ""

  return decryptString(-730101248, -730075327, key) + address.first.hostAddress + "" + address.second +
         decryptString(-730101241, 730097195, key) + directLink +
         decryptString(-730101242, 730076546, key) + productCode +
         decryptString(-730101243, -730080748, key) + shortProductName +
         decryptString(-730101244, -730089792, key) + buildNumber + jbrSuffix
}

/**
 * Reads a properties file under the community home when running from sources. Otherwise it reads a
 * file inside the plugin that contains UnattendedHostManager, and fails with an error if no such
 * plugin is found.
 */
fun getJreBuild(): String {
  val key = 94101457677898L.toInt()
  return if (PluginManagerCore.isRunningFromSources()) {
    val prefixpath = Path.of(PathManager.getCommunityHomePath())
    val jrePropertiesFile = prefixpath.resolve(decryptString(-1275774747, 1275780852, key))
      .resolve(decryptString(-1275774748, 1275758913, key))
      .resolve(decryptString(-1275774745, 1275769746, key))
    // The use block closes the stream once the properties are loaded, and before the property is
    // looked up.
    jrePropertiesFile.inputStream().use { stream ->
      Properties().apply { load(stream) }
    }.getProperty(decryptString(-1275774751, 1275785619, key))
  }
  else {
    val cls = UnattendedHostManager::class.java
    val plugin = PluginManager.getPluginByClass(cls)
                 ?: error(decryptString(-1275774749, -1275778428, key) + cls.name)
    plugin.pluginPath.resolve(decryptString(-1275774739, 1275757906, key)).inputStream().readAllBytes().decodeToString()
  }
}

private fun asThrowable(it: Throwable?): Throwable? = it

private const val SEED = 0x16AF

private val decryptTable = intArrayOf(
    124, 159, 21, 147, 126, 148, 18, 221, 63, 175, 74, 95, 23, 129, 58, 161,
    71, 79, 6, 121, 131, 173, 230, 52, 184, 200, 40, 142, 80, 245, 67, 86,
    251, 102, 3, 108, 202, 77, 19, 194, 224, 36, 139, 217, 2, 28, 151, 242,
    54, 208, 186, 133, 236, 163, 199, 191, 143, 239, 201, 155, 183, 68, 84, 42, 87,
    106, 66, 57, 244, 59, 119, 10, 31, 132, 60, 219, 73, 243, 117, 220,90, 5, 82,
    83,112, 193, 146, 37,197,153, 215, 158, 14, 254, 255, 25,168, 176, 46, 246, 9,
    214, 211, 134, 206,234, 226, 241, 195, 24, 149, 1,115, 100, 89, 125, 49, 171,
    205, 97, 101, 178, 233, 238, 61, 164, 98, 192,44, 33, 7, 109, 29, 105, 156, 32,
    110, 169, 15, 64, 30, 34, 253, 128, 72, 188, 76, 16, 247, 203, 172, 104, 94,
    198, 122, 249,187, 20, 157, 228, 92, 141, 162, 53, 144, 209, 91, 212, 13, 135,
    170, 167, 8, 190, 145, 160, 137, 210, 69,150, 114, 50, 237, 120, 185, 51, 216,
    240, 207, 123, 75, 189,70, 180, 250, 99, 231, 0, 166, 62,165, 4, 196, 179, 138,
    116, 182, 140, 85, 11, 136, 111, 56, 45, 213, 248, 127, 235, 88, 204,
    55, 22, 17, 174, 177, 229, 43, 223, 118, 218, 65, 38, 93, 154, 232, 152, 48, 96,
    113, 130, 181, 103, 81, 252, 26, 39, 12, 222, 107, 227, 27, 78, 41, 225, 35
)

// Per-position keys used when unpacking the encoded string pool.
private val poolKeys = intArrayOf(109, 82, 22, 114, 40, 35, 32)

/**
 * Per-slot cache of decoded results, with one slot per pool entry.
 */
private val decodedStrings = Array<String?>(25) {null}

private val encodedStrings: Array<String?> = arrayOfNulls<String>(25).also { pool ->
  var count = 0
  // A block is a run of entries, each preceded by a length character except the first one.
  fun readBlock(block: String, firstLength: Int, seed: Int) {
    var position = -1
    var length = firstLength
    while (true) {
      position++
      pool[count++] = decodePoolEntry(block.substring(position, position + length), seed)
      position += length
      if (position >= block.length) return
      length = block[position].code
    }
  }
  readBlock("", 5, 29)
  readBlock("", 4, 68)
}

private fun decodePoolEntry(entry: String, seed: Int): String {
  val chars = entry.toCharArray()
  var index = 0
  do {
    // Each character is XORed with the seed combined with a key that repeats every seven
    // positions.
    chars[index] = (chars[index].code xor (seed xor poolKeys[index % 7])).toChar()
    index++
  } while (index < chars.size)
  return String(chars).intern()
}

// Decodes a pooled string once and caches the result.
private fun decryptString(num1: Int, num2: Int, num3: Int): String {
  // Selects the pool slot. The same three arguments always map to the same slot, so the cache
  // below is filled once per slot.
  val str_offset = (num1 xor num3 xor SEED) and 0xFFFF
  if (decodedStrings[str_offset] == null) {
    val encodedArr = encodedStrings[str_offset]!!.toCharArray()
    val ptrCode = (num2 xor num3) and 0xFFFF
    val code_1 = (encodedArr[0].code) and 0xFF
    // The low byte of ptrCode minus a table value, wrapped into 0..255. For example, 10 - 30 = -20
    // becomes 236.
    var key1 = (ptrCode and 0xFF) - if(code_1 == 0xFF) 0x2F else decryptTable[code_1]
    if (key1 < 0) {
      key1 += 0x100
    }
    var key2 = (ptrCode ushr 0x08) - if(code_1 == 0xFF) 0x2F else decryptTable[code_1]
    if (key2 < 0) {
      key2 += 0x100
    }
    for (idx in encodedArr.indices) {
      val c = encodedArr[idx]
      val isFirstOrder: Boolean = ((idx % 2) == 0)
      val code: Int = c.code
      encodedArr[idx] = if(isFirstOrder)
        (code xor key1).toChar().also {
          // The key is rotated within the byte and mixed with the character just decoded, so each
          // output depends on the one before it at the same parity. For example, key 0x81 gives
          // 4144, which masks to 48, and 48 xor 65 gives 113.
          key1 = ((key1 shl 0x05) or (key1 ushr 0x03)) xor it.code and 0xFF
        }
      else
        (code xor key2).toChar().also {
          key2 = (key2 shl 0x05 or (key2 ushr 0x03)) xor it.code and 0xFF
        }
    }
    // The decoded text is interned before it is cached, so later calls return that same instance.
    decodedStrings[str_offset] = String(encodedArr).intern()
  }
  return decodedStrings[str_offset]!!
}
