/*
 * Packs the backend's logs into a zip and, when asked, also pulls log archives from every
 * connected guest client over the protocol model. The action is shown only when a project has at
 * least one user. Client collection runs in two phases. First it waits for each client's log task
 * result in turn. Then it downloads all transmitted files concurrently and blocks until every
 * download ends. Per-client problems are gathered as status strings and shown together in one
 * dialog, and display strings come from a lazily filled cache in the companion object.
 */
package com.jetbrains.rdserver.diagnostics

import com.intellij.ide.actions.CollectZippedLogsAction
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.launchLongBackground
import com.intellij.openapi.ui.Messages
import com.intellij.util.application
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.ide.model.FileTransmissionRequest
import com.jetbrains.rd.platform.codeWithMe.CodeWithMePlatformBundle
import com.jetbrains.rd.platform.codeWithMe.diagnostics.CodeWithMeCollectZippedLogsActionBase
import com.jetbrains.rd.platform.codeWithMe.users.UserManager
import com.jetbrains.rd.platform.codeWithMe.users.clientId
import com.jetbrains.rd.platform.util.lifetime
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.hasValue
import com.jetbrains.rd.util.threading.SpinWait
import com.jetbrains.rdserver.CodeWithMePluginBundle
import com.jetbrains.rdserver.core.GuestProjectSession
import com.jetbrains.rdserver.unattendedHost.UnattendedHostManager
import java.io.File
import java.io.FileOutputStream
import java.nio.file.Files
import java.util.Collections
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.future.asCompletableFuture

class BackendCollectZippedLogsAction : CodeWithMeCollectZippedLogsActionBase(), DumbAware {
  companion object {
    // Per-position masks used when unpacking the string blobs.
    private val BLOB_MASK = intArrayOf(71, 32, 10, 112, 77, 67, 95)

    // Maps the first char of an encrypted entry to its key offset.
    private val KEY_TABLE = intArrayOf(
      252, 76, 137, 123, 237, 174, 201, 63, 49, 12,
      192, 19, 226, 132, 4, 79, 184, 91, 97, 176,
      229, 231, 167, 197, 85, 224, 251, 115, 36, 195,
      198, 140, 193, 101, 179, 234, 99, 87, 6, 100,
      122, 190, 170, 62, 141, 30, 221, 213, 34, 246,
      136, 8, 67, 38, 216, 116, 134, 250, 254, 133,
      222, 209, 156, 106, 178, 57, 50, 69, 242, 180,
      65, 56, 228, 205, 175, 163, 64, 145, 104, 16,
      230, 160, 121, 125, 215, 74, 78, 128, 244, 165,
      61, 248, 25, 143, 181, 60, 169, 88, 59, 124,
      235, 148, 81, 142, 223, 157, 182, 83, 39, 33,
      7, 95, 119, 203, 146, 18, 28, 70, 206, 153,
      112, 253, 168, 202, 107, 1, 212, 185, 14, 55,
      22, 52, 10, 199, 155, 150, 48, 218, 31, 238,
      158, 139, 24, 147, 187, 177, 5, 208, 130, 32,
      89, 47, 219, 51, 45, 66, 149, 75, 126, 98,
      13, 92, 233, 214, 189, 21, 164, 171, 2, 183,
      243, 135, 41, 68, 77, 162, 117, 161, 188, 211,
      210, 114, 173, 102, 80, 40, 72, 27, 240, 0,
      247, 245, 29, 227, 151, 15, 191, 9, 207, 239,
      196, 90, 35, 200, 82, 111, 53, 232, 103, 84,
      129, 127, 217, 86, 43, 204, 225, 159, 42, 236,
      46, 17, 44, 113, 166, 172, 154, 93, 20, 241,
      26, 194, 220, 138, 94, 58, 71, 144, 3, 118,
      120, 73, 105, 186, 54, 131, 23, 109, 255, 37,
      152, 249, 108, 110, 96, 11
    )

    /**
     * Filled once when the companion is initialised; decodedStrings has the same 22 slots, so
     * every slot computed by decode must fall in 0..21.
     */
    private val encryptedStrings: Array<String?> = unpackStrings()
    private val decodedStrings = arrayOfNulls<String>(22)

    private val LOG = logger<BackendCollectZippedLogsAction>()

    private fun unpackStrings(): Array<String?> {
      // The two blobs are unpacked in sequence, and the index returned by the first call is where
      // the second starts writing, which keeps entries contiguous.
      val strings = arrayOfNulls<String>(22)
      val next = unpackBlob("", 14, 90, strings, 0)
      unpackBlob("", 8, 99, strings, next)
      return strings
    }

    // Splits a packed blob into length-prefixed entries and unmasks each of them.
    private fun unpackBlob(blob: String, firstLength: Int, key: Int, into: Array<String?>, start: Int): Int {
      var count = start
      var length = firstLength
      var position = 0
      while (true) {
        // Each entry is cut at the current length; from the second entry on, that length was read
        // from the single char just before the entry.
        val chars = blob.substring(position, position + length).toCharArray()
        for (i in chars.indices) {
          // The mask for each char is key xor BLOB_MASK[i % 7], so it repeats every seven chars
          // within an entry and restarts at every entry.
          chars[i] = (chars[i].code xor (key xor BLOB_MASK[i % 7])).toChar()
        }
        into[count++] = String(chars).intern()
        position += length
        // Reaching the end of the blob ends unpacking, and the next free index is returned for the
        // caller to continue from.
        if (position >= blob.length) return count
        length = blob[position].code
        position++
      }
    }

    // Decrypts an entry of the string table on first use and caches the result.
    private fun decode(id: Int, seed: Int, key: Int): String {
      // Xoring id with key and a fixed constant, then keeping 16 bits, yields the slot used for
      // both the encrypted and the cached array.
      val slot = (id xor key xor 0x40bb) and 0xffff
      // A cached slot is returned directly, so each entry normally runs through the key schedule
      // only once.
      decodedStrings[slot]?.let { return it }
      val chars = encryptedStrings[slot]!!.toCharArray()
      // The low byte of the first encrypted char selects an offset from KEY_TABLE; the offset is
      // subtracted from both starting keys.
      val offset = KEY_TABLE[chars[0].code and 0xff]
      val mixed = seed xor key
      // Even positions start from the low byte of seed xor key, odd positions from the next byte;
      // for example a byte of 10 with offset 30 gives -20, which wraps to 236.
      var evenKey = (mixed and 0xff) - offset
      if (evenKey < 0) evenKey += 256
      var oddKey = ((mixed and 0xffff) ushr 8) - offset
      if (oddKey < 0) oddKey += 256
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          // The key is rotated right by three bits within a byte and mixed with the char just
          // produced, so each char depends on all earlier chars of the same parity and decoding
          // must run from index 0 forward.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
        } else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }
      val decoded = String(chars).intern()
      decodedStrings[slot] = decoded
      return decoded
    }
  }

  /**
   * update runs on a background thread, so it may query UserManager away from the UI thread.
   */
  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    val project = e.project
    e.presentation.setEnabledAndVisible(project != null && UserManager.getInstance(project).users.isNotEmpty())
  }

  override fun getProductName(project: Project?): String {
    // The message key for the product name depends on whether the host runs in unattended mode.
    return when (UnattendedHostManager.getInstance().isUnattendedMode) {
      true -> CodeWithMePlatformBundle.getMessage(decode(234575336, -234561473, 234558802))
      else -> CodeWithMePlatformBundle.getMessage(decode(234575338, 234559691, 234558802))
    }
  }

  override fun collectLogs(project: Project?, indicator: ProgressIndicator, collectClientLogs: Boolean): File {
    // Only client collection requires a project; host-only collection passes project through to
    // packLogs even when it is null.
    val clientsLogs = if (collectClientLogs) collectClientLogs(project!!, indicator) else emptyList()
    return CollectZippedLogsAction.packLogs(project) { clientsLogs }.toFile()
  }

  private fun collectClientLogs(project: Project, indicator: ProgressIndicator): List<Pair<RdUserModel, File>> {
    // Synchronized because download coroutines add to it concurrently; clientsTransmitions is only
    // touched on the calling thread.
    val clientsLogs: MutableList<Pair<RdUserModel, File>> = Collections.synchronizedList(ArrayList())
    val clientsTransmitions = ArrayList<Pair<RdUserModel, FileTransmissionRequest>>()
    val statusToShow = Collections.synchronizedList(mutableListOf<String>())

    fun addStatus(user: RdUserModel, status: String) {
      // The user is not recorded, so each status text must identify its client itself.
      statusToShow.add(status)
    }

    val clients = project.let { UserManager.getInstance(it) }.users.toList()
    for (client in clients) {
      indicator.text = CodeWithMePluginBundle.message(decode(1652137350 + 23046, -1652137350 - 1939, 1652143920), client.name)
      // The cast fails with ClassCastException if a user's project session is not a
      // GuestProjectSession.
      val session = ClientSessionsManager.getProjectSession(project, client.clientId) as GuestProjectSession
      val logResult = BackendDiagnosticsHost.getInstance(session).log
      // Waits up to 60000 ms per client, one client after another, so the worst case grows by a
      // minute for each unresponsive client; Lifetime.Eternal means no lifetime cuts the wait
      // short.
      val received = SpinWait.spinUntil(Lifetime.Eternal, 60000L) { logResult.hasValue }
      if (!received) {
        addStatus(client, decode(1652137350 + 23035, -1652137350 - 11463, 1652143920))
        continue
      }
      val result = logResult.valueOrNull
      if (result == null) {
        addStatus(client, decode(1652137350 + 23034, 1652137350 - 1554, 1652143920))
      } else {
        when(result) {
          is RdTaskResult.Success -> {
            val value = result.value
            if (value == null) {
              addStatus(client, decode(1652137350 + 23041, 1652137350 - 4188, 1652143920))
            } else {
              // Only successful results with a non-null value go on to the download phase.
              clientsTransmitions.add(client to value)
            }
          }
          is RdTaskResult.Cancelled -> addStatus(client, decode(1652137350 + 23040, 1652137350 - 3405, 1652143920))
          is RdTaskResult.Fault -> {
            // A fault is logged as an error with its cause and also reported to the user with its
            // message appended.
            LOG.error(decode(1652137350 + 23039, 1652137350 + 11526, 1652143920) + client.name +
                      decode(1652137350 + 23038, 1652137350 + 13730, 1652143920) + result.error.message,
                      result.error.cause)
            addStatus(client, decode(1652137350 + 23061, -1652137350 + 2996, 1652143920) + result.error.message)
          }
        }
      }
    }

    indicator.text = CodeWithMePluginBundle.message(decode(1652137350 + 23060, -1652137350 - 7936, 1652143920))
    // Each transmission becomes a long background coroutine on the project lifetime, and get()
    // blocks the calling thread until all of them finish. Errors are caught by runCatching, so a
    // failed download still completes its future normally.
    CompletableFuture.allOf(*clientsTransmitions.map { clientTransmition ->
      val (client, transmition) = clientTransmition
      project.lifetime.launchLongBackground {
        kotlin.runCatching {
          RemoteFile(transmition).read()
        }.mapCatching {
          // The temp file is not deleted here; it is returned to the caller through clientsLogs.
          val file = Files.createTempFile("CodeWithMe-", ".zip").toFile()
          // The result of read() is closed once copying ends, while the bytes themselves are taken
          // from transmition.file.inputStream.
          it.use {
            FileOutputStream(file).use {
              transmition.file.inputStream.copyToLossy(it)
            }
          }
          return@mapCatching file
        }.onSuccess { file ->
          clientsLogs.add(client to file)
        }.onFailure {
          // Failures from either reading or copying reach this branch.
          addStatus(client, CodeWithMePluginBundle.message("collecting.logs.on.error.0", it.message))
        }
      }.asCompletableFuture()
    }.toTypedArray()).get()

    // Statuses are joined with no separator, so each text must carry its own spacing;
    // invokeAndWait keeps this thread waiting until the modal dialog is closed.
    if (statusToShow.isNotEmpty()) {
      application.invokeAndWait {
        Messages.showInfoMessage(
          project,
          statusToShow.joinToString(separator = ""),
          getProductName(null)
        )
      }
    }
    // Holds only files that were written successfully, in the order downloads finished rather than
    // the order of clients.
    return clientsLogs
  }
}
