/*
 * Produces unpredictable string tokens from one shared SecureRandom, and each call draws fresh
 * bytes.
 */
package com.jetbrains.rd.platform.util

import com.intellij.openapi.util.text.StringUtil
import java.security.SecureRandom
import java.util.Base64

object SecureRandomString {
  private val random = SecureRandom()
  private val encoder: Base64.Encoder = Base64.getUrlEncoder().withoutPadding()

  fun generate(): String {
    val bytes = ByteArray(16)
    random.nextBytes(bytes)
    // Hex uses two characters per byte, so 16 bytes give a 32-character string.
    return StringUtil.toHexString(bytes)
  }
}
