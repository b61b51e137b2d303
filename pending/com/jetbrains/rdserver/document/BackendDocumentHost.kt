/*
 * Binds IDE documents to protocol document models for one guest project session, in both
 * directions. When a model appears in the session's operation model, synchronizeDocument takes
 * either the document currently being bound by bindDocument or one supplied by a
 * BackendDocumentProvider extension. It wraps that document in a ProtocolDocumentSynchronizer and
 * records it by document and by id for the entry's lifetime. bindDocument goes the other way: it
 * sets currentlyBindingDocument, then publishes a new model so the view callback attaches that
 * same document. applyChange routes incoming changes to the synchronizer registered for their id.
 */
package com.jetbrains.rdserver.document

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.rd.util.launchOnUi
import com.intellij.openapi.util.Disposer
import com.intellij.util.application
import com.jetbrains.rd.ide.document.DocumentVersionHolder
import com.jetbrains.rd.ide.document.ProtocolDocumentHost
import com.jetbrains.rd.ide.document.ProtocolDocumentSynchronizer
import com.jetbrains.rd.ide.document.initialDocVersion
import com.jetbrains.rd.ide.document.toDebugString
import com.jetbrains.rd.ide.model.RdDocumentChangeBase
import com.jetbrains.rd.ide.model.RdDocumentId
import com.jetbrains.rd.ide.model.RdDocumentIdWithFileId
import com.jetbrains.rd.ide.model.RdDocumentModel
import com.jetbrains.rd.platform.codeWithMe.tests.isDistributedTestMode
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.util.addUnique
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rdserver.core.GuestProjectSession
import com.jetbrains.rdserver.permissions.ClientPermissionManager
import com.jetbrains.rdserver.requests.BackendPatchEngine
import com.jetbrains.rdserver.vfs.BackendVirtualFileSystemHost
import org.jetbrains.annotations.ApiStatus

/**
 * One instance per session; the init block starts listening for document models, and all
 * per-document state lives in the two synchronizer maps.
 */
class BackendDocumentHost(private val session: GuestProjectSession) : LifetimedService(), ProtocolDocumentHost {
  companion object {
    // Per-position mask used when unpacking the string table
    private val STRING_MASKS = intArrayOf(85, 25, 114, 101, 59, 6, 19)

    // Start shift of a table entry, selected by the low byte of its first character
    private val DECRYPTION_SHIFTS = intArrayOf(
      216, 192, 240, 185, 173, 106, 254, 73, 146, 166,
      70, 136, 79, 122, 55, 157, 202, 37, 69, 234,
      226, 42, 131, 191, 222, 225, 168, 140, 249, 30,
      107, 17, 181, 101, 117, 52, 85, 47, 9, 252,
      82, 135, 116, 96, 18, 31, 130, 193, 233, 40,
      129, 59, 93, 161, 94, 203, 56, 182, 220, 230,
      170, 212, 10, 8, 98, 238, 176, 248, 105, 80,
      83, 109, 142, 54, 148, 134, 5, 51, 45, 211,
      214, 58, 91, 92, 61, 145, 208, 198, 172, 1,
      239, 221, 66, 44, 102, 12, 201, 251, 204, 246,
      199, 114, 7, 43, 77, 99, 205, 89, 132, 237,
      187, 0, 118, 25, 165, 112, 183, 81, 86, 160,
      141, 19, 206, 151, 68, 159, 138, 244, 49, 60,
      235, 175, 90, 207, 213, 232, 137, 38, 133, 179,
      236, 155, 34, 87, 67, 158, 100, 21, 209, 162,
      95, 163, 13, 108, 71, 14, 88, 177, 23, 41,
      210, 186, 190, 26, 150, 104, 103, 149, 241, 97,
      227, 229, 27, 218, 121, 217, 128, 219, 119, 2,
      164, 127, 253, 123, 143, 63, 115, 224, 72, 245,
      152, 111, 180, 153, 200, 139, 78, 167, 50, 11,
      125, 28, 195, 20, 184, 33, 188, 194, 57, 24,
      113, 46, 242, 36, 3, 110, 53, 215, 231, 16,
      62, 255, 124, 223, 247, 120, 196, 154, 65, 169,
      29, 75, 35, 197, 144, 64, 147, 171, 243, 174,
      84, 39, 126, 15, 76, 32, 178, 74, 250, 22,
      228, 48, 6, 189, 156, 4)

    /**
     * Filled once when the companion is initialised; decryptString reads entries from it by index.
     */
    private val encryptedStrings: Array<String?> = unpackStrings()
    /**
     * Lazily filled cache of decoded entries, one slot per table entry, so each entry is decoded
     * at most once.
     */
    private val decryptedStrings = arrayOfNulls<String>(19)

    private val LOG = Logger.getInstance(BackendDocumentHost::class.java)

    @Deprecated("Use an overload accepting session")
    @ApiStatus.ScheduledForRemoval
    fun getInstance(project: Project): BackendDocumentHost = project.getService(BackendDocumentHost::class.java)

    /**
     * Preferred lookup, resolving the service from the session rather than the project.
     */
    fun getInstance(session: GuestProjectSession): BackendDocumentHost = session.getService(BackendDocumentHost::class.java)

    // Both sources are sequences of length-prefixed chunks; each chunk is masked by position
    private fun unpackStrings(): Array<String?> {
      val strings = arrayOfNulls<String>(19)
      var count = 0
      // Each source carries its own first chunk length and its own mask, which is combined with
      // STRING_MASKS.
      for ((source, firstLength, mask) in listOf(Triple("", 50, 23), Triple("", 7, 90))) {
        var position = 0
        var length = firstLength
        while (true) {
          val chars = source.substring(position, position + length).toCharArray()
          for (k in chars.indices) {
            // The per-character mask cycles through STRING_MASKS every 7 characters, so character
            // 9 uses STRING_MASKS[2].
            chars[k] = (chars[k].code xor (mask xor STRING_MASKS[k % 7])).toChar()
          }
          strings[count++] = String(chars).intern()
          position += length
          if (position >= source.length) break
          // The character right after a chunk gives the next chunk's length and is skipped, not
          // copied into any entry.
          length = source[position].code
          position++
        }
      }
      return strings
    }

    // Decodes a table entry once and caches it; even and odd positions use separate rolling keys
    private fun decryptString(selector: Int, seed: Int, key: Int): String {
      // The result must fall in 0 until 19, or the cache and table accesses below throw.
      val index = (selector xor key xor 0x39b) and 0xffff
      decryptedStrings[index]?.let { return it }
      // The !! requires the table entry at this index to be present.
      val chars = encryptedStrings[index]!!.toCharArray()
      val shift = DECRYPTION_SHIFTS[chars[0].code and 0xff]
      val mixed = seed xor key
      // Keys are reduced into 0..255 by adding 256 when negative; for example, a low byte of 10
      // with a shift of 216 gives -206, which becomes 50.
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) evenKey += 256
      // The odd-position key comes from the second byte of the mixed value, while the even key
      // uses the low byte.
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) oddKey += 256
      for (k in chars.indices) {
        if (k % 2 == 0) {
          chars[k] = (chars[k].code xor evenKey).toChar()
          // Each key is rotated right by 3 within 8 bits and then xored with the character just
          // decoded, so every character depends on all earlier characters of the same parity.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[k].code) and 0xff
        }
        else {
          chars[k] = (chars[k].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[k].code) and 0xff
        }
      }
      val decrypted = String(chars).intern()
      // Caching the interned result makes later calls with the same index return the same
      // instance.
      decryptedStrings[index] = decrypted
      return decrypted
    }
  }

  private val documentVersions = BackendDocumentVersions()
  private val documentLogManager = BackendDocumentLogManager()

  /**
   * Both maps point at the same synchronizer for a bound document, so either key finds it.
   */
  private val idToSynchronizersMap = hashMapOf<RdDocumentId, ProtocolDocumentSynchronizer>()
  private val documentToSynchronizersMap = hashMapOf<Document, ProtocolDocumentSynchronizer>()
  /**
   * A getter, so the operation model is read from the session on every access.
   */
  private val operationModel get() = session.solution.documentsOperationModel

  init {
    // The view is started on the UI thread and calls synchronizeDocument for every existing and
    // later entry, each with a lifetime that ends when the entry goes away.
    serviceLifetime.launchOnUi {
      operationModel.documents.view(serviceLifetime) { documentLifetime, documentId, documentModel ->
        synchronizeDocument(documentLifetime, documentId, documentModel)
      }
    }
  }

  private fun synchronizeDocument(documentLifetime: Lifetime, documentId: RdDocumentId, documentModel: RdDocumentModel) {
    // The document being bound wins, so a model written by bindDocument attaches to the caller's
    // document instead of asking providers.
    val document = currentlyBindingDocument ?: findOrCreateDocument(documentId, documentModel)
    if (document == null) {
      // The removal is deferred and skipped if the entry's lifetime has already ended, so an entry
      // already gone is not removed again.
      application.invokeLater {
        if (documentLifetime.isNotAlive) return@invokeLater
        operationModel.documents.remove(documentId)
      }
      return
    }

    // The log starts at initialDocVersion, matching a freshly registered document.
    val documentLog = documentLogManager.register(documentLifetime, session.clientId, documentId, initialDocVersion)
    val documentVersionHolder: DocumentVersionHolder = documentVersions.createDocumentVersionHolder(documentLifetime, documentId)

    val synchronizer: ProtocolDocumentSynchronizer = ProtocolDocumentSynchronizer(
      document,
      documentModel,
      documentId,
      documentVersionHolder,
      documentLog,
      BackendPatchEngine.getInstance(session.appSession),
      isDistributedTestMode(application),
      false)
    // The initial text is sent before the synchronizer is registered or announced.
    synchronizer.sendInitialTextChange()
    // Disposing on the nested disposable ties the synchronizer's teardown to the entry's lifetime.
    Disposer.register(documentLifetime.createNestedDisposable(), synchronizer)

    // addUnique keeps each key registered only while documentLifetime is alive.
    documentToSynchronizersMap.addUnique(documentLifetime, document, synchronizer)
    idToSynchronizersMap.addUnique(documentLifetime, documentId, synchronizer)

    // Listeners are notified after both maps are filled, so they can already look up the
    // synchronizer.
    session.project.messageBus.syncPublisher(BackendDocumentHostListener.TOPIC).documentBound(
      documentLifetime = documentLifetime,
      session = session,
      documentId = documentId,
      documentModel = documentModel,
      document = document
    )
  }

  /**
   * Non-null only while bindDocument is writing a model.
   */
  private var currentlyBindingDocument: Document? = null

  fun applyChange(change: RdDocumentChangeBase) {
    val docId = change.documentId
    // Fails with IllegalStateException when no synchronizer is registered for the change's
    // document id.
    checkNotNull(tryGetSynchronizer(docId)) { decryptString(1330753710 + 1095, 1330753710 + 14274, 101925199656812L.toInt()) }
      .receiveDocumentChange(change)
  }

  /**
   * Both lookups return null for documents that are not currently bound.
   */
  fun tryGetSynchronizer(document: Document): ProtocolDocumentSynchronizer? = documentToSynchronizersMap[document]
  fun tryGetSynchronizer(documentId: RdDocumentId): ProtocolDocumentSynchronizer? = idToSynchronizersMap[documentId]

  /**
   * The !! throws NullPointerException if the id is not bound.
   */
  fun getDocument(documentId: RdDocumentId): Document = tryGetSynchronizer(documentId)!!.document

  private fun findOrCreateDocument(documentId: RdDocumentId, documentModel: RdDocumentModel): Document? {
    val stringKey = 21673576804452L.toInt()
    // The first provider that accepts decides the outcome, even when the document it returns is
    // null.
    val (document, provider) = BackendDocumentProvider.EP_NAME.computeSafeIfAny { provider ->
      if (provider.accept(session, documentId, documentModel))
        provider.document(session, documentId, documentModel) to provider
      else null
    } ?: run {
      LOG.warn(decryptString(1171829753, -1171826047, stringKey) + documentId.toDebugString())
      return null
    }
    // A provider that accepted but produced no document is only logged at debug level.
    if (document == null) {
      LOG.debug(decryptString(1171829752, -1171823596, stringKey) + provider +
                decryptString(1171829751, 1171841773, stringKey) + documentId.toDebugString())
      return null
    }
    val permissionManager = ClientPermissionManager.getInstance(session)
    // A document the client may not see is logged as an error and dropped, which makes
    // synchronizeDocument remove the model entry.
    if (!permissionManager.isVisible(document)) {
      LOG.error(decryptString(1171829750, 1171823084, stringKey) + session +
                decryptString(1171829749, 1171829362, stringKey) + documentId.toDebugString())
      return null
    }
    return document
  }

  override fun createId(document: Document): RdDocumentId {
    val file = FileDocumentManager.getInstance().getFile(document)
    if (file != null) {
      // A file the VFS host cannot bind makes id creation fail with IllegalArgumentException
      // instead of falling back.
      val id = BackendVirtualFileSystemHost.getInstance(session).bindFile(file)
               ?: throw IllegalArgumentException(decryptString(-1423201234, 1423158060 + 30313, 108931832328121L.toInt()) + file.name)
      return RdDocumentIdWithFileId(id)
    }
    // Documents without a backing file get the default ProtocolDocumentHost id.
    return super.createId(document)
  }

  fun bindDocument(document: Document): RdDocumentId {
    val stringKey = 41881309212570L.toInt()
    val synchronizer = tryGetSynchronizer(document)
    // Binding an already bound document just returns its existing id.
    if (synchronizer != null) return synchronizer.documentId

    val id = createId(document)
    // Visibility is checked after the id is created, so a file-backed document may already be
    // bound in the VFS host when this throws.
    require(ClientPermissionManager.getInstance(session).isVisible(document)) {
      decryptString(1083108364, -1083098017, stringKey) + session +
      decryptString(1083108367, -1083090470, stringKey) + id.toDebugString()
    }

    // synchronizeDocument picks this document up while its model is being registered
    require(currentlyBindingDocument == null) { decryptString(1083108366, 1083085667, stringKey) }
    currentlyBindingDocument = document
    try {
      val extensions = BackendDocumentExtensionsProvider.EP_NAME.extensions.flatMap { it.getExtensions(session, document) }
      // Documents that are not DocumentImpl are treated as write-thread-only.
      val model = RdDocumentModel(null, extensions, (document as? DocumentImpl)?.isWriteThreadOnly ?: true)
      val file = FileDocumentManager.getInstance().getFile(document)
      if (file != null) {
        BackendVirtualFileSystemHost.getInstance(session).bindFile(file, true, true)
      }
      // Publishing the model triggers synchronizeDocument, which reads currentlyBindingDocument.
      operationModel.documents[id] = model
    }
    finally {
      // Reset even when publishing throws, so a later bind is not blocked by the require above.
      currentlyBindingDocument = null
    }
    return id
  }
}
