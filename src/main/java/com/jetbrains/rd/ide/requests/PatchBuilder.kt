/*
 * Collects the steps of one edit into an RdPatch and tracks, for each document, editor and the
 * clipboard, the version expected before the patch and the version reached after it. Callers push
 * steps in order: editor, document and clipboard steps record versions and then append to the
 * change list, while feature steps go to a separate list. pushInitialSelectionHintAndEditorVersion
 * sets the primary editor that later document steps read. build packs everything into a patch, or
 * returns null if no step was pushed. The companion object turns encoded table entries into the
 * messages used by the require checks.
 */
package com.jetbrains.rd.ide.requests

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorImpl
import com.jetbrains.rd.ide.editor.createModelCaretState
import com.jetbrains.rd.ide.model.RdCaretStateSnapshot
import com.jetbrains.rd.ide.model.RdClipboardChange
import com.jetbrains.rd.ide.model.RdDocumentChangeBase
import com.jetbrains.rd.ide.model.RdDocumentId
import com.jetbrains.rd.ide.model.RdDocumentVersion
import com.jetbrains.rd.ide.model.RdEditorChange
import com.jetbrains.rd.ide.model.RdEditorVersion
import com.jetbrains.rd.ide.model.RdFeatureStep
import com.jetbrains.rd.ide.model.RdPatch
import com.jetbrains.rd.ide.model.RdPatchStep
import com.jetbrains.rd.ide.model.RdTransparentEditorChange
import com.jetbrains.rd.ide.model.TextControlId

internal class PatchBuilder {
  /**
   * Editor steps that are RdFeatureStep, and anything passed to pushFeatureStep, go to features;
   * all other steps go here.
   */
  private val changes: MutableList<RdPatchStep> = mutableListOf()
  private val features: MutableList<RdPatchStep> = mutableListOf()
  /**
   * putIfAbsent keeps the first old version seen for an id. Editor E pushed as 3→4 and then 4→5
   * expects 3. Linked maps keep insertion order, so the key and value lists in build stay paired
   * by index.
   */
  private val expectedDocumentVersions = linkedMapOf<RdDocumentId, RdDocumentVersion>()
  private val expectedEditorVersions = linkedMapOf<TextControlId, RdEditorVersion>()

  //Only updated versions
  private val updatedEditorVersions = linkedMapOf<TextControlId, RdEditorVersion>()
  private val updatedDocumentVersions = linkedMapOf<RdDocumentId, RdDocumentVersion>()

  /**
   * Replaced on every call to pushInitialSelectionHintAndEditorVersion, so the patch carries only
   * the latest caret snapshot.
   */
  private var initialCaretStateHint: RdCaretStateSnapshot? = null

  /**
   * Stays null in the patch when no clipboard change was pushed.
   */
  private var expectedClipboardVersion: Int? = null
  private var updatedClipboardVersion: Int? = null
  private var primaryEditor: Editor? = null
  private var disableCaretShiftOnWhitespace: Boolean = false

  /**
   * Versions use putIfAbsent, so a later call does not move an already recorded expected version.
   * The primary editor and caret hint are replaced each time.
   */
  fun pushInitialSelectionHintAndEditorVersion(editorId: TextControlId, editor: Editor, editorVersion: RdEditorVersion, documentVersion: RdDocumentVersion) {
    primaryEditor = editor
    with(editor) {
      val caretState = createModelCaretState(caretModel)
      expectedEditorVersions.putIfAbsent(editorId, editorVersion)
      expectedDocumentVersions.putIfAbsent(editorId.documentId, documentVersion)
      initialCaretStateHint = RdCaretStateSnapshot(caretState, editorId)
    }
  }

  /*
  * Push non transparent editor change
  * */
  fun pushEditorStep(step: RdEditorChange, oldVersion: RdEditorVersion, newVersion: RdEditorVersion, documentVersion: RdDocumentVersion): PatchBuilder {
    val editorId = step.editorId
    // The expected document version is keyed by the document behind the editor id.
    expectedEditorVersions.putIfAbsent(editorId, oldVersion)
    expectedDocumentVersions.putIfAbsent(editorId.documentId, documentVersion)
    if (oldVersion != newVersion) {
      // A transparent change must keep the editor version as it is; changing it throws
      // IllegalArgumentException.
      require(step !is RdTransparentEditorChange) { decodeString(-1554490200 + 56232, -1554359130 - 57347, 57477992883243L.toInt()) }
      updatedEditorVersions[editorId] = newVersion
    }
    // Equal versions still record expected versions but leave the updated map untouched.
    if (step is RdFeatureStep) {
      pushFeatureStep(step)
      return this
    }
    pushChangeStep(step)
    return this
  }

  fun pushDocumentStep(step: RdDocumentChangeBase, oldVersion: RdDocumentVersion, newVersion: RdDocumentVersion): PatchBuilder {
    // Each document step must advance the version, otherwise IllegalArgumentException is thrown.
    require(oldVersion != newVersion) { decodeString(893897400 + 9108, 893897400 - 559, 91251769078323L.toInt()) }

    //we are interesting only at the end value
    disableCaretShiftOnWhitespace = primaryEditor?.getUserData(EditorImpl.DISABLE_CARET_SHIFT_ON_WHITESPACE_INSERTION) ?: false

    val documentId = step.documentId
    expectedDocumentVersions.putIfAbsent(documentId, oldVersion)
    updatedDocumentVersions[documentId] = newVersion
    pushChangeStep(step)
    return this
  }

  fun pushClipboardChange(change: RdClipboardChange, oldVersion: Int, newVersion: Int): PatchBuilder {
    if (expectedClipboardVersion == null) {
      // Only the first clipboard change sets the expected version.
      expectedClipboardVersion = oldVersion
    }
    if (oldVersion != newVersion) {
      // A later change with equal versions does not reset an earlier updated version.
      updatedClipboardVersion = newVersion
    }
    pushChangeStep(change)
    return this
  }

  fun build(): RdPatch? {
    // Version maps alone do not produce a patch; at least one step is needed.
    return if (changes.isEmpty() && features.isEmpty()) {
      null
    } else {
      // Features become null when empty, while changes are passed even when empty and only
      // features exist.
      val featuresList = features.takeIf { it.isNotEmpty() }
      RdPatch(
        changes,
        featuresList,
        initialCaretStateHint,
        disableCaretShiftOnWhitespace,
        expectedDocumentVersions.keys.toList(),
        updatedDocumentVersions.keys.toList(),
        expectedDocumentVersions.values.toList(),
        updatedDocumentVersions.values.toList(),
        expectedEditorVersions.keys.toList(),
        updatedEditorVersions.keys.toList(),
        expectedEditorVersions.values.toList(),
        updatedEditorVersions.values.toList(),
        expectedClipboardVersion,
        updatedClipboardVersion)
    }
  }

  /**
   * Appends without recording any versions.
   */
  fun pushFeatureStep(change: RdPatchStep) {
    features.add(change)
  }

  fun pushChangeStep(step: RdPatchStep) {
    changes.add(step)
  }

  companion object {
    private val CHUNK_MASKS = intArrayOf(39, 67, 2, 108, 98, 43, 72)

    private val DECODE_SHIFTS = intArrayOf(
      118, 229, 137, 20, 84, 111, 239, 138, 219, 121,
      149, 223, 215, 97, 92, 197, 240, 134, 182, 1,
      167, 80, 110, 57, 113, 70, 108, 183, 2, 249,
      12, 55, 218, 43, 203, 93, 175, 195, 169, 28,
      41, 66, 180, 211, 8, 129, 150, 117, 237, 32,
      75, 4, 94, 89, 221, 255, 73, 56, 234, 54,
      216, 154, 227, 96, 236, 248, 18, 238, 139, 198,
      186, 22, 124, 98, 252, 59, 205, 38, 114, 224,
      165, 53, 58, 91, 222, 202, 3, 103, 51, 69,
      140, 207, 188, 81, 210, 164, 87, 29, 143, 146,
      185, 119, 244, 100, 181, 10, 85, 212, 127, 14,
      109, 157, 27, 61, 251, 15, 86, 25, 26, 112,
      168, 64, 220, 200, 253, 47, 71, 35, 42, 128,
      201, 194, 37, 166, 178, 19, 155, 235, 95, 144,
      153, 192, 162, 176, 145, 204, 247, 254, 199, 243,
      142, 232, 11, 45, 6, 13, 132, 141, 214, 151,
      16, 177, 242, 163, 99, 21, 226, 77, 158, 196,
      33, 174, 228, 107, 173, 156, 101, 184, 9, 161,
      65, 170, 131, 208, 246, 125, 76, 5, 179, 104,
      231, 126, 68, 120, 245, 63, 17, 44, 136, 88,
      72, 24, 82, 40, 0, 83, 230, 23, 160, 233,
      171, 147, 122, 36, 52, 39, 209, 152, 106, 49,
      190, 31, 187, 250, 115, 105, 189, 90, 148, 116,
      48, 7, 159, 79, 60, 30, 62, 123, 217, 193,
      74, 67, 172, 213, 78, 34, 135, 241, 102, 50,
      191, 225, 46, 133, 206, 130)

    /**
     * Both arrays are indexed by slot; decodedStrings caches results filled lazily by
     * decodeString.
     */
    private val encodedStrings: Array<String?>
    private val decodedStrings: Array<String?>

    init {
      val table = arrayOfNulls<String>(16)
      val count = unpackStrings(table, 0, "", 8, 42)
      unpackStrings(table, count, "", 6, 91)
      encodedStrings = table
      decodedStrings = arrayOfNulls(16)
    }

    // Splits length-prefixed entries out of the data and unmasks each into the table
    private fun unpackStrings(table: Array<String?>, start: Int, data: String, firstLength: Int, mask: Int): Int {
      var count = start
      var length = firstLength
      var offset = 0
      while (true) {
        val chars = data.substring(offset, offset + length).toCharArray()
        var position = 0
        do {
          // The XOR key mixes the call's mask with CHUNK_MASKS, cycling every 7 positions.
          chars[position] = (chars[position].code xor (mask xor CHUNK_MASKS[position % 7])).toChar()
          position++
        } while (position < chars.size)
        table[count++] = String(chars).intern()
        offset += length
        if (offset >= data.length) return count
        // After an entry ends, the next char gives the length of the following entry.
        length = data[offset].code
        offset++
      }
    }

    // Decodes a table entry once and caches the result
    private fun decodeString(index: Int, seed: Int, key: Int): String {
      // The slot is built from index and key, masked to 16 bits.
      val slot = (index xor key xor 0x1c72) and 0xffff
      if (decodedStrings[slot] == null) {
        val chars = encodedStrings[slot]!!.toCharArray()
        // Start keys come from the low byte and second byte of seed xor key, minus a DECODE_SHIFTS
        // value picked by the first char, wrapped into 0..255.
        val shift = DECODE_SHIFTS[chars[0].code and 0xff]
        val mixed = seed xor key
        var evenKey = (mixed and 0xff) - shift
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
          oddKey += 256
        }
        for (position in chars.indices) {
          if (position % 2 == 0) {
            chars[position] = (chars[position].code xor evenKey).toChar()
            // The key is rotated right by 3 bits within a byte and mixed with the decoded char, so
            // each char feeds the next key of the same parity.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xff
          } else {
            chars[position] = (chars[position].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xff
          }
        }
        // Later calls with the same slot return this cached string without decoding again,
        // whatever seed they pass.
        decodedStrings[slot] = String(chars).intern()
      }
      return decodedStrings[slot]!!
    }
  }
}
