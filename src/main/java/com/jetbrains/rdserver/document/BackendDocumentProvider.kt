/*
 * Declares an extension point for providers that map a guest session's remote document id and
 * model to a platform Document. accept reports whether a provider handles them, and document
 * returns the Document or null.
 */
package com.jetbrains.rdserver.document

import com.intellij.openapi.editor.Document
import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.rd.ide.model.RdDocumentId
import com.jetbrains.rd.ide.model.RdDocumentModel
import com.jetbrains.rdserver.core.GuestProjectSession

interface BackendDocumentProvider {
  companion object {
    /**
     * The name is unmasked with this companion's own seven keys, which differ from the keys of the
     * other decode function.
     */
    val EP_NAME = ExtensionPointName<BackendDocumentProvider>(decode(""))

    /** Reverses the XOR masking applied to the stored extension point name. */
    private fun decode(text: String): String {
      val chars = text.toCharArray()
      for (i in chars.indices) {
        val key = when (i % 7) {
          0 -> 28
          1 -> 104
          2 -> 24
          3 -> 65
          4 -> 116
          5 -> 45
          else -> 117
        }
        // Index 0 uses the mask 80 xor 28 = 76.
        chars[i] = (chars[i].code xor (80 xor key)).toChar()
      }
      return String(chars).intern()
    }
  }

  fun accept(
    session: GuestProjectSession,
    documentId: RdDocumentId,
    documentModel: RdDocumentModel,
  ): Boolean

  fun document(
    session: GuestProjectSession,
    documentId: RdDocumentId,
    documentModel: RdDocumentModel,
  ): Document?
}
