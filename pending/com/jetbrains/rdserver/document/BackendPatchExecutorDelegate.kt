/*
 * Applies a patch of document, selection and clipboard changes received with a RdApplyPathRequest
 * for a GuestProjectSession, guarded by version checks on both sides. The delegate looks up the
 * session's document host, editor host and copy-paste manager, and hands them to applyClientPatch.
 * That method first compares the patch's expected versions with the current ones; on any mismatch
 * it answers with a retry and applies nothing. Otherwise it applies every change in order, then
 * compares the updated versions and answers success. Message texts come from a table in the
 * companion that is decoded on first use and cached.
 */
package com.jetbrains.rdserver.document

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.impl.EditorImpl
import com.jetbrains.rd.ide.model.RdApplyPathRequest
import com.jetbrains.rd.ide.model.RdClipboardChange
import com.jetbrains.rd.ide.model.RdDocumentChangeBase
import com.jetbrains.rd.ide.model.RdDocumentId
import com.jetbrains.rd.ide.model.RdDocumentVersion
import com.jetbrains.rd.ide.model.RdEditorVersion
import com.jetbrains.rd.ide.model.RdPatch
import com.jetbrains.rd.ide.model.RdResponse
import com.jetbrains.rd.ide.model.RdRetryResponse
import com.jetbrains.rd.ide.model.RdSelectionChangeBase
import com.jetbrains.rd.ide.model.RdSuccessResponse
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rdserver.clipboard.GuestCopyPasteManager
import com.jetbrains.rdserver.core.GuestProjectSession
import com.jetbrains.rdserver.editors.BackendEditorHost
import com.jetbrains.rdserver.requests.BackendAsyncRequestDelegate

internal class BackendPatchExecutorDelegate : BackendAsyncRequestDelegate<RdApplyPathRequest> {
    /**
     * The consumer is called exactly once, with either a retry or a success response; if
     * applyClientPatch throws, the exception leaves execute and the consumer is not called.
     */
    override suspend fun execute(session: GuestProjectSession, request: RdApplyPathRequest, consumer: (RdResponse) -> Unit) {
      val patch = request.patch;

      val documentHost = BackendDocumentHost.getInstance(session);
      val editorHost = BackendEditorHost.getInstance(session);
      val copyPasteManager = GuestCopyPasteManager.getInstance(session.appSession);

      consumer(applyClientPatch(patch, request.id, documentHost, editorHost, copyPasteManager));
    }

  private fun applyClientPatch(
    patch: RdPatch,
    requestId: Int,
    documentHost: BackendDocumentHost,
    editorHost: BackendEditorHost,
    copyPasteManager: GuestCopyPasteManager
  ): RdResponse {
    val stringKey = 82279206752997L;
    // A patch with non-null features fails with IllegalArgumentException here, before any version
    // check or change is made.
    require(patch.features == null) { decodeString(518250780 + 25871, 518250780 + 14359, stringKey.toInt()) }
    // A stale patch is refused as a whole, so a partly applied patch cannot come from a version
    // mismatch.
    if (!checkExpectedVersions(patch, documentHost, editorHost, copyPasteManager)) {
      return RdRetryResponse(decodeString(518250780 + 25870, 518250780 + 11928, stringKey.toInt()), requestId);
    }

    try {
      // The flag is set only on editors that tryGetOwnRemoteEditor finds; any id it cannot resolve
      // is skipped silently.
      if (patch.disableCaretShiftOnWhitespace) {
        patch.expectedEditorIds.forEach { data ->
          val editor = editorHost.tryGetOwnRemoteEditor(data) ?: return@forEach;
          editor.putUserData(EditorImpl.DISABLE_CARET_SHIFT_ON_WHITESPACE_INSERTION, true);
        }
      }

      // Changes are applied strictly in list order, so a later change sees the result of the
      // earlier ones in the same patch.
      for (step in patch.changes) {
        // Each step goes to the host that owns its kind, and any other kind is logged and skipped.
        // For example, a selection change after a document change acts on the already edited text.
        when (step) {
          is RdDocumentChangeBase -> documentHost.applyChange(step);
          is RdSelectionChangeBase -> editorHost.applyChange(step);
          is RdClipboardChange -> copyPasteManager.applyChange(step);
          else ->
            logger.error(decodeString(518250780 + 25869, 518250780 + 34105, stringKey.toInt()) + step::class.simpleName);
        }
      }
    } finally {
      // Running in finally clears the flag even when a change throws, so editors do not keep the
      // disabled caret shift after this patch.
      if (patch.disableCaretShiftOnWhitespace) {
        patch.expectedEditorIds.forEach { data ->
          val editor = editorHost.tryGetOwnRemoteEditor(data) ?: return@forEach;
          editor.putUserData(EditorImpl.DISABLE_CARET_SHIFT_ON_WHITESPACE_INSERTION, null);
        }
      }
    }

    // A mismatch after applying is only logged and still yields success, because the changes are
    // already in place and cannot be retried.
    if (!checkUpdatedVersions(patch, documentHost, editorHost, copyPasteManager)) {
      logger.error(decodeString(518250780 + 25868, 518250780 + 14155, stringKey.toInt()));
    }
    return RdSuccessResponse(requestId);
  }

  private fun checkExpectedVersions(patch: RdPatch,
                                    documentHost: BackendDocumentHost,
                                    editorHost: BackendEditorHost,
                                    copyPasteManager: GuestCopyPasteManager) =
    checkVersions(patch.expectedDocIds, patch.expectedDocVersions,
                  patch.expectedEditorIds, patch.expectedEditorVersions,
                  patch.expectedClipboardVersion,
                  documentHost, editorHost, copyPasteManager);

  private fun checkUpdatedVersions(patch: RdPatch,
                                   documentHost: BackendDocumentHost,
                                   editorHost: BackendEditorHost,
                                   copyPasteManager: GuestCopyPasteManager) =
    checkVersions(patch.updatedDocIds, patch.updatedDocVersions,
                  patch.updatedEditorIds, patch.updatedEditorVersions,
                  patch.updatedClipboardVersion,
                  documentHost, editorHost, copyPasteManager);

  /**
   * Doc and editor ids are paired with versions by index, so each versions list must be at least
   * as long as its ids list, or indexing throws. Empty id lists pass the doc and editor loops,
   * leaving only the clipboard check.
   */
  private fun checkVersions(expectedDocIds: List<RdDocumentId>, expectedDocVersions: List<RdDocumentVersion>,
                            expectedEditorIds: List<TextControlId>, expectedEditorVersions: List<RdEditorVersion>,
                            expectedClipboardVersion: Int?,
                            documentHost: BackendDocumentHost,
                            editorHost: BackendEditorHost,
                            copyPasteManager: GuestCopyPasteManager
  ): Boolean {

    for ((index, data) in expectedDocIds.withIndex()) {
      // An id with no synchronizer, or a synchronizer whose version is still null, counts as a
      // mismatch.
      val synchronizer = documentHost.tryGetSynchronizer(data);
      if (synchronizer == null) {
        return false;
      }
      val version = synchronizer.version ?: return false;
      // Example: ids [a, b] with versions [v1, v2] fail if b's synchronizer reports v3, even
      // though a matches.
      if (version != expectedDocVersions[index]) {
        return false;
      }
    }

    for ((index, data) in expectedEditorIds.withIndex()) {
      val synchronizer = editorHost.tryGetSynchronizer(data);
      if (synchronizer == null) {
        return false;
      }
      val version = synchronizer.version ?: return false;
      if (version != expectedEditorVersions[index]) {
        return false;
      }
    }

    // A null clipboard version means the patch makes no claim about the clipboard, so the check
    // passes.
    if (expectedClipboardVersion == null) return true;
    return expectedClipboardVersion == copyPasteManager.version;
  }

  companion object {
    // Per-position masks applied while unpacking the encoded string table.
    private val ROUND_MASKS = intArrayOf(32, 31, 84, 126, 123, 60, 76);

    // Substitution table selected by the first character of an encoded string.
    private val SHIFT_TABLE = intArrayOf(
      164, 186, 137, 73, 180, 162, 167, 139, 206, 169, 55, 16, 197, 193, 252, 249,
      165, 246, 204, 127, 25, 88, 96, 230, 49, 125, 31, 210, 199, 90, 189, 216,
      0, 243, 115, 119, 135, 42, 234, 159, 40, 124, 11, 148, 176, 144, 54, 58,
      86, 173, 79, 107, 116, 48, 20, 104, 171, 196, 18, 178, 83, 95, 94, 51,
      24, 12, 74, 161, 61, 21, 6, 84, 29, 36, 64, 87, 185, 170, 66, 182,
      93, 251, 254, 37, 1, 71, 44, 111, 138, 32, 10, 174, 46, 123, 92, 98,
      76, 248, 129, 229, 45, 8, 118, 109, 130, 222, 60, 69, 114, 220, 47, 27,
      128, 190, 39, 3, 143, 7, 134, 142, 34, 158, 208, 238, 133, 227, 85, 184,
      147, 99, 160, 242, 240, 131, 4, 181, 14, 149, 26, 33, 132, 57, 113, 5,
      2, 38, 200, 68, 179, 192, 224, 23, 237, 187, 214, 121, 225, 232, 65, 62,
      17, 101, 150, 195, 102, 100, 233, 215, 155, 75, 217, 106, 163, 244, 52, 72,
      209, 9, 194, 91, 235, 56, 236, 231, 59, 157, 19, 30, 78, 191, 177, 212,
      50, 213, 198, 156, 77, 53, 168, 151, 22, 146, 255, 205, 211, 70, 219, 228,
      108, 172, 154, 89, 126, 247, 145, 43, 122, 183, 202, 250, 112, 226, 140, 41,
      253, 97, 81, 166, 15, 241, 203, 218, 136, 63, 221, 13, 80, 28, 153, 120,
      188, 110, 245, 141, 207, 67, 175, 201, 105, 103, 152, 35, 239, 82, 117, 223
    );

    /**
     * Holds the encoded entries, indexed by the slot that decodeString computes.
     */
    private val encryptedStrings: Array<String?>
    /**
     * Per-slot cache of decoded text, filled lazily by decodeString.
     */
    private val decryptedStrings: Array<String?>

    init {
      val strings = arrayOfNulls<String>(4)
      var count = 0
      var data = ""
      var segmentLength = '\u0013'.code
      var position = -1
      var mask = 122
      var secondPart = false
      while (true) {
        position++
        val chars = data.substring(position, position + segmentLength).toCharArray()
        var index = 0
        do {
          chars[index] = (chars[index].code xor (mask xor ROUND_MASKS[index % 7])).toChar()
          index++
        } while (index < chars.size)
        strings[count++] = String(chars).intern()
        position += segmentLength
        if (position < data.length) {
          segmentLength = data[position].code
          continue
        }
        if (secondPart) break
        data = ""
        segmentLength = '$'.code
        position = -1
        mask = 115
        secondPart = true
      }
      encryptedStrings = strings
      decryptedStrings = arrayOfNulls(4)
    }

    // Decodes an entry of the string table on first use and caches the result.
    private fun decodeString(id: Int, seed: Int, key: Int): String {
      // Masking with 0xffff keeps the slot non-negative; it must also fall inside the four-entry
      // arrays, or indexing throws.
      val slot = (id xor key xor 0x54ce) and 0xffff
      if (decryptedStrings[slot] == null) {
        val chars = encryptedStrings[slot]!!.toCharArray()
        // The first encoded character picks the shift that both starting keys are lowered by.
        val shift = SHIFT_TABLE[chars[0].code and 0xff]
        // The low byte of mixed seeds the key for even positions and the next byte seeds the key
        // for odd positions.
        val mixed = seed xor key
        var evenKey = (mixed and 0xff) - shift
        // Wraps the difference back into 0..255; for example a low byte of 10 with a shift of 30
        // gives -20, which becomes 236.
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
          oddKey += 256
        }
        // Even and odd positions each keep their own rolling key, so a character's result depends
        // on every earlier character at the same parity.
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            // The key is rotated right by three bits within a byte, then XORed with the character
            // just decoded, and masked back to 0..255.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
          } else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        // Caching means the decoding runs at most once per slot; later calls return the stored
        // string.
        decryptedStrings[slot] = String(chars).intern()
      }
      return decryptedStrings[slot]!!
    }
  }
}

/**
 * A file-level logger shared by every instance of the delegate, used both for unknown change kinds
 * and for mismatches after a patch is applied.
 */
private val logger = Logger.getInstance("BackendPatchExecutorDelegate");
