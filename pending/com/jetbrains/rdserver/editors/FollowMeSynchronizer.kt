/*
 * Keeps one client's ("who") text editor following the file another client ("whom") has open. The
 * constructor syncs with whom's current text editor, and the listener callbacks sync again when
 * whom opens or selects a file. For each lead editor, syncFollower opens the same file for who and
 * installs an EditorToEditorSynchronizer whose lifetime ends with either editor or the outer
 * lifetime. The synchronizedEditors map is shared by these paths and tracks live pairs. If who's
 * own navigation moves off whom's file outside full sync, followerBreaksFollowing unregisters who
 * from FollowMeManager.
 */
package com.jetbrains.rdserver.editors

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileEditorManagerEvent
import com.intellij.openapi.fileEditor.FileEditorManagerListener
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.fileEditor.ex.FileEditorWithProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createLifetime
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.testFramework.LightVirtualFile
import com.jetbrains.rd.ide.document.isLocalFile
import com.jetbrains.rd.util.SwitchLogger
import com.jetbrains.rd.util.getLogger
import com.jetbrains.rd.util.info
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.intersect
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rdserver.document.BackendDocumentHost
import com.jetbrains.rdserver.followMe.FollowMeManager

/**
 * who is the follower client and whom the lead; every editor lookup is wrapped in
 * ClientId.withClientId so it reads that client's editor state.
 */
class FollowMeSynchronizer(
    private val lifetime: Lifetime,
    private val who: ClientId,
    private val whom: ClientId,
    private val project: Project
) : FileEditorManagerListener {
    /**
     * Keyed by lead editor, so one lead editor never gets two synchronizers; entries are removed
     * when their synchronizer's lifetime ends.
     */
    private val synchronizedEditors = hashMapOf<Editor, EditorToEditorSynchronizer>()

    /**
     * The logger name is decoded text joined with both client ids, so each follower/lead pair logs
     * under its own name.
     */
    private val logger: SwitchLogger = getLogger(
        "${decryptString(-268038150 - 18515, -268038150 - 23488, 108839034321038L.toInt())}$who" +
            "${decryptString(-268038150 - 18516, 268038150 + 23020, 108839034321038L.toInt())}$whom"
    )

    /**
     * Runs once at construction; if whom has no selected text editor, or it is not an EditorImpl,
     * nothing is synced until a later open or selection event.
     */
    init {
        // text editor for the lead
        ClientId.withClientId(whom) {
            FileEditorManager.getInstance(project).selectedTextEditor as? EditorImpl
        }?.let { editorImpl ->
            syncFollower(editorImpl)
        }
    }

    /**
     * Opens the lead's file for the follower, then pairs the two editors; a file with no
     * VirtualFile, or one that shouldIgnore rejects, stops the method without opening anything.
     */
    private fun syncFollower(leadEditor: EditorImpl) {
        val followerEditor = ClientId.withClientId(who) {
            // The return inside the withClientId block exits syncFollower itself, not just the
            // block.
            val file = FileDocumentManager.getInstance().getFile(leadEditor.document) ?: return
            if (shouldIgnore(file, leadEditor)) return
            // Opening the file happens before the duplicate check below, so a repeated event still
            // focuses the follower on the file even when the pair already exists.
            val openedEditors = FileEditorManager.getInstance(project).openFile(file, true)
            (openedEditors.firstOrNull() as? TextEditor)?.editor as? EditorImpl
        } ?: return

        if (leadEditor in synchronizedEditors) return

        // if at some point either leadEditor/followerEditor are killed, kill the synchronizer as well.
        val intersectedLifetime =
            lifetime.intersect(leadEditor.disposable.createLifetime()).intersect(followerEditor.disposable.createLifetime())
        val editorToEditorSynchronizer =
            EditorToEditorSynchronizer(leadEditor, followerEditor, intersectedLifetime)
        // Installed before it is recorded, so the map only holds synchronizers that have been
        // installed.
        editorToEditorSynchronizer.install()
        synchronizedEditors[leadEditor] = editorToEditorSynchronizer

        // Removing the entry on termination lets a later event for the same lead editor build a
        // fresh synchronizer instead of being skipped by the check above.
        intersectedLifetime.onTerminationIfAlive {
            synchronizedEditors.remove(leadEditor)
        }
    }

    /**
     * Light files are always ignored; when the caller is not under the local client id, a document
     * whose backend synchronizer reports a non-local document id is ignored too.
     */
    private fun shouldIgnore(leadFile: VirtualFile, leadEditor: EditorImpl): Boolean {
        if (leadFile is LightVirtualFile) return true
        if (!ClientId.isCurrentlyUnderLocalId) {
            val synchronizer = BackendDocumentHost.getInstance(project).tryGetSynchronizer(leadEditor.document)
            if (synchronizer != null && !synchronizer.documentId.isLocalFile()) return true
        }
        return false
    }

    /**
     * Picks the opened editor whose file is the opened file; a follower event may end following
     * here, and only events raised under whom lead to a sync.
     */
    override fun fileOpenedSync(source: FileEditorManager, file: VirtualFile, editorsWithProviders: List<FileEditorWithProvider>) {
        val editorWithProvider = editorsWithProviders.find { (fileEditor, _) -> fileEditor.file == file }
        val newEditor = editorWithProvider?.fileEditor
        if (followerBreaksFollowing(newEditor)) return
        if (ClientId.current != whom) return

        // Non-text or non-EditorImpl editors are skipped after the follow check, so a follower
        // opening one can still break following.
        val editorImpl = (newEditor as? TextEditor)?.editor as? EditorImpl ?: return
        syncFollower(editorImpl)
    }

    override fun selectionChanged(event: FileEditorManagerEvent) {
        // Unlike fileOpenedSync, a selection of a non-text editor returns before the follow check,
        // so it never breaks following.
        val editorImpl = (event.newEditor as? TextEditor)?.editor as? EditorImpl ?: return

        if (followerBreaksFollowing(event.newEditor)) return
        if (ClientId.current != whom) return
        syncFollower(editorImpl)
    }

    /**
     * If the File which synchronized view is open by the follower differs from the File currently open, we consider that follow mode is aborted
     *
     * @return true if following was broken, false otherwise.
     */
    private fun followerBreaksFollowing(fileEditor: FileEditor?): Boolean {
        // Only the follower's own actions can break following; events from whom or other clients
        // return false.
        if (ClientId.current != who) return false
        // In full sync the follower may move freely without leaving follow mode.
        if (FollowMeManager.getInstance(project).isFullSyncBetween(who, whom)) return false

        val leaderEditor = ClientId.withClientId(whom) {
            FileEditorManager.getInstance(project).selectedEditor
        }
        val leaderFile = leaderEditor?.file
        val followerFile = fileEditor?.file

        // Both files being null also counts as a match, so no break is reported.
        if (leaderFile == followerFile) return false

        val key = 129805986069613L.toInt()
        logger.info { "${decryptString(810536880 - 3132, -810536880 + 9887, key)}$fileEditor${decryptString(810536880 - 3131, -810536880 + 11968, key)}$leaderEditor" }
        logger.info { "${decryptString(810536880 - 3134, -810536880 - 2948, key)}$who${decryptString(810536880 - 3133, -810536880 - 7034, key)}$whom" }
        // Unregistering is the side effect that ends following; callers then return without
        // syncing.
        FollowMeManager.getInstance(project).unregisterFollower(who)
        return true
    }

    /**
     * Builds a multi-line text snapshot: decoded labels with who, whom and whether the lifetime is
     * alive, then one dump per live synchronizer.
     */
    fun dump(): String {
        val sb = StringBuilder()
        val key = 60375601730583L.toInt()

        sb.append(decryptString(-1246434550, 1246432410, key)).append(System.lineSeparator())
        sb.append("${decryptString(-1246434556, -1246433083, key)}$who").append(System.lineSeparator())
        sb.append("${decryptString(-1246434554, -1246430512, key)}$whom").append(System.lineSeparator())
        sb.append("${decryptString(-1246434553, 1246434634, key)}${lifetime.isAlive}").append(System.lineSeparator())
        sb.append(decryptString(-1246434560, -1246451995, key)).append(System.lineSeparator())
        for (entry in synchronizedEditors) {
            sb.append(entry.value.dump()).append(System.lineSeparator())
        }

        return sb.toString()
    }

    // Strings of this class are stored encoded and decoded on first use.
    companion object {
        /**
         * Holds the unpacked but still keyed strings; filled once in the companion init and
         * indexed by decryptString.
         */
        private val encryptedStrings: Array<String?>
        /**
         * Per-index cache of decoded results, sized to the same 36 slots as encryptedStrings.
         */
        private val decryptedStrings = arrayOfNulls<String>(36)

        init {
            val strings = arrayOfNulls<String>(36)
            // The second batch starts at the count returned by the first, so its strings follow
            // the first batch in the array.
            val count = unpackStrings("", 50, 1, strings, 0)
            unpackStrings("", 25, 113, strings, count)
            encryptedStrings = strings
        }

        // Splits a blob into length-prefixed segments (the first length is given) and unmasks each one.
        private fun unpackStrings(blob: String, firstLength: Int, keyBase: Int, out: Array<String?>, start: Int): Int {
            // Each segment is unmasked char by char with keyBase xor segmentKey(j % 7), so the
            // mask repeats every seven characters.
            var index = start
            var length = firstLength
            var position = 0
            while (true) {
                val chars = blob.substring(position, position + length).toCharArray()
                var j = 0
                // A do-while runs before it tests the size, so every segment must have at least
                // one character.
                do {
                    chars[j] = (chars[j].code xor (keyBase xor segmentKey(j % 7))).toChar()
                    j++
                } while (j < chars.size)
                out[index++] = String(chars).intern()
                position += length
                if (position >= blob.length) return index
                // The char after each segment gives the next segment's length; e.g. after a 2-char
                // segment at 0, a char with code 3 at position 2 means the next segment is
                // positions 3 to 5.
                length = blob[position].code
                position++
            }
        }

        /**
         * Callers pass j % 7, so positions 0 to 6 are the only inputs and the else branch serves
         * 6.
         */
        private fun segmentKey(position: Int): Int = when (position) {
            0 -> 120
            1 -> 55
            2 -> 10
            3 -> 27
            4 -> 59
            5 -> 83
            else -> 95
        }

        private fun decryptString(id: Int, seed: Int, key: Int): String {
            // Only the low 16 bits are kept; the result must fall in 0..35 or the array access
            // fails.
            val index = (id xor key xor 0xffffbf0b.toInt()) and 0xffff
            decryptedStrings[index]?.let { return it }
            val chars = encryptedStrings[index]!!.toCharArray()
            // The shift comes from the low byte of the first stored char, mapped through the
            // substitution table.
            val shift = substitution(chars[0].code and 0xff)
            val mixed = seed xor key
            // Both keys wrap into 0..255; e.g. a low byte of 10 with shift 30 gives -20, then 236.
            var evenKey = (mixed and 0xff) - shift
            if (evenKey < 0) {
                evenKey += 256
            }
            var oddKey = ((mixed and 0xffff) ushr 8) - shift
            if (oddKey < 0) {
                oddKey += 256
            }
            // Even and odd positions use separate keys; after each char its key is rotated right
            // by 3 within 8 bits and mixed with the decoded char, so e.g. key 1 becomes 32 before
            // the xor.
            for (i in chars.indices) {
                if (i % 2 == 0) {
                    chars[i] = (chars[i].code xor evenKey).toChar()
                    evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
                } else {
                    chars[i] = (chars[i].code xor oddKey).toChar()
                    oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
                }
            }
            // The decoded result is cached, so later calls with the same index skip the decoding.
            val result = String(chars).intern()
            decryptedStrings[index] = result
            return result
        }

        /**
         * Maps a byte to another byte value; since the caller masks its input with 0xff, the else
         * branch is only reached for 255.
         */
        private fun substitution(value: Int): Int = when (value) {
            0 -> 2; 1 -> 64; 2 -> 246; 3 -> 100; 4 -> 51; 5 -> 98; 6 -> 143; 7 -> 230
            8 -> 127; 9 -> 190; 10 -> 84; 11 -> 174; 12 -> 244; 13 -> 220; 14 -> 139; 15 -> 62
            16 -> 212; 17 -> 103; 18 -> 144; 19 -> 166; 20 -> 7; 21 -> 164; 22 -> 9; 23 -> 116
            24 -> 210; 25 -> 169; 26 -> 11; 27 -> 134; 28 -> 141; 29 -> 214; 30 -> 14; 31 -> 165
            32 -> 66; 33 -> 140; 34 -> 97; 35 -> 36; 36 -> 76; 37 -> 42; 38 -> 112; 39 -> 107
            40 -> 129; 41 -> 109; 42 -> 121; 43 -> 229; 44 -> 47; 45 -> 204; 46 -> 126; 47 -> 43
            48 -> 128; 49 -> 194; 50 -> 115; 51 -> 125; 52 -> 173; 53 -> 206; 54 -> 81; 55 -> 0
            56 -> 74; 57 -> 59; 58 -> 10; 59 -> 31; 60 -> 73; 61 -> 5; 62 -> 41; 63 -> 221
            64 -> 39; 65 -> 29; 66 -> 45; 67 -> 171; 68 -> 27; 69 -> 222; 70 -> 1; 71 -> 233
            72 -> 44; 73 -> 61; 74 -> 155; 75 -> 96; 76 -> 93; 77 -> 249; 78 -> 78; 79 -> 145
            80 -> 239; 81 -> 216; 82 -> 196; 83 -> 185; 84 -> 226; 85 -> 188; 86 -> 234; 87 -> 254
            88 -> 138; 89 -> 133; 90 -> 146; 91 -> 156; 92 -> 242; 93 -> 33; 94 -> 118; 95 -> 101
            96 -> 243; 97 -> 58; 98 -> 13; 99 -> 86; 100 -> 150; 101 -> 218; 102 -> 20; 103 -> 149
            104 -> 248; 105 -> 205; 106 -> 28; 107 -> 179; 108 -> 193; 109 -> 69; 110 -> 4; 111 -> 187
            112 -> 12; 113 -> 202; 114 -> 80; 115 -> 19; 116 -> 162; 117 -> 147; 118 -> 253; 119 -> 200
            120 -> 122; 121 -> 37; 122 -> 55; 123 -> 95; 124 -> 192; 125 -> 189; 126 -> 79; 127 -> 211
            128 -> 172; 129 -> 26; 130 -> 182; 131 -> 57; 132 -> 90; 133 -> 3; 134 -> 102; 135 -> 24
            136 -> 183; 137 -> 124; 138 -> 123; 139 -> 180; 140 -> 65; 141 -> 131; 142 -> 238; 143 -> 236
            144 -> 235; 145 -> 160; 146 -> 219; 147 -> 175; 148 -> 153; 149 -> 142; 150 -> 130; 151 -> 18
            152 -> 223; 153 -> 163; 154 -> 52; 155 -> 53; 156 -> 225; 157 -> 60; 158 -> 181; 159 -> 198
            160 -> 88; 161 -> 75; 162 -> 217; 163 -> 197; 164 -> 237; 165 -> 6; 166 -> 137; 167 -> 240
            168 -> 104; 169 -> 21; 170 -> 228; 171 -> 113; 172 -> 170; 173 -> 231; 174 -> 106; 175 -> 247
            176 -> 207; 177 -> 71; 178 -> 94; 179 -> 135; 180 -> 227; 181 -> 87; 182 -> 91; 183 -> 201
            184 -> 199; 185 -> 34; 186 -> 191; 187 -> 119; 188 -> 148; 189 -> 255; 190 -> 157; 191 -> 195
            192 -> 49; 193 -> 151; 194 -> 177; 195 -> 54; 196 -> 40; 197 -> 8; 198 -> 63; 199 -> 154
            200 -> 251; 201 -> 105; 202 -> 117; 203 -> 111; 204 -> 158; 205 -> 92; 206 -> 252; 207 -> 161
            208 -> 108; 209 -> 25; 210 -> 99; 211 -> 30; 212 -> 35; 213 -> 77; 214 -> 68; 215 -> 72
            216 -> 89; 217 -> 23; 218 -> 224; 219 -> 70; 220 -> 38; 221 -> 83; 222 -> 114; 223 -> 167
            224 -> 48; 225 -> 250; 226 -> 16; 227 -> 176; 228 -> 213; 229 -> 132; 230 -> 168; 231 -> 17
            232 -> 215; 233 -> 184; 234 -> 245; 235 -> 15; 236 -> 136; 237 -> 110; 238 -> 186; 239 -> 32
            240 -> 232; 241 -> 209; 242 -> 85; 243 -> 67; 244 -> 178; 245 -> 50; 246 -> 46; 247 -> 82
            248 -> 159; 249 -> 152; 250 -> 120; 251 -> 22; 252 -> 208; 253 -> 203; 254 -> 241
            else -> 56
        }
    }
}
