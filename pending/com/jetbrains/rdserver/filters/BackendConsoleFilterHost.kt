/*
 * Connects a guest project session's console-filter protocol model to the IDE's console and
 * stack-trace filters. On creation it launches a closure on the UI thread, bound to the service
 * lifetime. bindWithModel attaches handlers to the model's navigate signal and applyFilter call.
 * calculateItems runs a composite filter built by createFilter over the given text, and
 * createModel turns each result item into a hyperlink or highlighter model tagged with the
 * caller's id. The companion holds the logger and decodes the logger's message text lazily from
 * packed tables.
 */
package com.jetbrains.rdserver.filters

import com.intellij.execution.filters.CompositeFilter
import com.intellij.execution.filters.ConsoleFilterProvider
import com.intellij.execution.filters.Filter
import com.intellij.execution.impl.EditorHyperlinkSupport
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.colors.CodeInsightColors
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.rd.util.launchOnUi
import com.intellij.unscramble.AnalyzeStacktraceUtil
import com.jetbrains.rd.ide.model.FilterHighlighterModel
import com.jetbrains.rd.ide.model.FilterHighlighterModelBase
import com.jetbrains.rd.ide.model.FilterHyperlinkModel
import com.jetbrains.rd.ide.model.FilterKind
import com.jetbrains.rd.ide.model.filterProviderModel
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rdserver.core.GuestProjectSession
import com.jetbrains.rdserver.daemon.BackendHighlighterRegistrationsHost

class BackendConsoleFilterHost(internal val session: GuestProjectSession) : LifetimedService() {
    /**
     * Mutable counter shared with the closures that receive this host; nothing in this class reads
     * or changes it.
     */
    internal var idCounter: Long = 0

    init {
        // The action runs later on the UI thread and is cancelled when serviceLifetime ends.
        serviceLifetime.launchOnUi(action = BackendConsoleFilterHostClosure(this))
    }

    internal fun bindWithModel() {
        with(session.solution.filterProviderModel) {
            // Both closures receive this host, so any work they do goes through its methods and
            // the shared idCounter.
            navigate.advise(serviceLifetime, BackendConsoleFilterHostBindWithModelClosure(this@BackendConsoleFilterHost))
            applyFilter.set(handler = BackendConsoleFilterHostBindWithModelClosure2(this@BackendConsoleFilterHost))
        }
    }

    internal fun calculateItems(text: String, filterKind: FilterKind): List<Filter.ResultItem> {
        // The text is wrapped in a read-only document so filters can resolve line offsets the same
        // way they would in a real console.
        val document = DocumentImpl(text, true).apply { setReadOnly(true) }
        val filter = createFilter(filterKind)
        var result = arrayListOf<Filter.ResultItem>()
        for (i in 0 until document.lineCount) {
            var lineStart = document.getLineStartOffset(i)
            val line = EditorHyperlinkSupport.getLineText(document, i, true)
            val filterResult = filter.applyFilter(line, lineStart + line.length) ?: continue
            result.addAll(filterResult.resultItems)
        }
        if (filter.shouldRunHeavy()) {
            filter.applyHeavyFilter(document, 0, 0, BackendConsoleFilterHostCalculateItemsClosure(result))
        }
        return result
    }

    private fun createFilter(filterKind: FilterKind): CompositeFilter {
        val project = session.project
        // All selects both filter families, StackTrace and Console each select one, and any other
        // kind yields an empty composite filter.
        val includeStack = (filterKind == FilterKind.StackTrace || filterKind == FilterKind.All)
        val includeConsole = (filterKind == FilterKind.Console || filterKind == FilterKind.All)

        val stackPredefinedFilters = if (includeStack) AnalyzeStacktraceUtil.EP_NAME.getExtensions(project) else emptyList<Filter>()
        // Default filters from every registered console filter provider are flattened into a
        // single list.
        val consolePredefinedFilters = if (includeConsole) ConsoleFilterProvider.FILTER_PROVIDERS.extensionList.flatMap { it.getDefaultFilters(project).toList() } else emptyList<Filter>()

        return CompositeFilter(project, stackPredefinedFilters + consolePredefinedFilters)
    }

    internal fun createModel(item: Filter.ResultItem, id: Long): FilterHighlighterModelBase? {
        val attributes = EditorColorsManager.getInstance().globalScheme.let {
            // A followed-hyperlink style takes priority over whatever key tryRecoverKey could
            // recover from the plain highlight attributes.
            val hyperlink = item.followedHyperlinkAttributes != null
            val key = if (hyperlink) CodeInsightColors.FOLLOWED_HYPERLINK_ATTRIBUTES else tryRecoverKey(it, item.highlightAttributes)

            val info = item.hyperlinkInfo
            // Items with hyperlink info always produce a model, falling back to the standard
            // hyperlink attribute key when no key was found.
            if (info != null) {
                FilterHyperlinkModel(
                        info.includeInOccurenceNavigation(),
                        BackendHighlighterRegistrationsHost.getTextAttributesKeyModel(key ?: CodeInsightColors.HYPERLINK_ATTRIBUTES),
                        id,
                        BackendHighlighterRegistrationsHost.createDefaultProperties(key ?: CodeInsightColors.HYPERLINK_ATTRIBUTES),
                        item.highlightStartOffset,
                        item.highlightEndOffset
                )
            } else {
                // A plain highlight with no recoverable key cannot be described to the client. It
                // is logged, and the let block yields null, so the caller receives null for this
                // item.
                if (key == null) {
                    LOG.warn(decryptString(-428297863, -428291644, 44822706999649L.toInt()) + item.highlightAttributes)
                    return@let null
                }
                FilterHighlighterModel(
                        BackendHighlighterRegistrationsHost.getTextAttributesKeyModel(key),
                        id,
                        BackendHighlighterRegistrationsHost.createDefaultProperties(key),
                        item.highlightStartOffset,
                        item.highlightEndOffset
                )
            }
        }
        return attributes
    }

    companion object {
        /**
         * Table of 256 values indexed by the low byte of a packed string's first character. It
         * supplies the seed subtracted from both running keys in decryptString.
         */
        private val STRING_KEYS = intArrayOf(
                196, 214, 84, 240, 159, 150, 245, 80, 52, 228,
                146, 188, 64, 56, 117, 86, 93, 40, 251, 88,
                244, 99, 116, 108, 170, 72, 171, 172, 37, 85,
                60, 203, 118, 179, 124, 21, 45, 36, 55, 195,
                218, 151, 252, 255, 95, 153, 204, 140, 111, 206,
                91, 192, 133, 142, 183, 137, 184, 175, 232, 90,
                46, 89, 217, 213, 156, 2, 234, 248, 110, 141,
                17, 58, 187, 197, 201, 122, 26, 125, 34, 23,
                61, 59, 160, 1, 198, 121, 35, 200, 96, 29,
                190, 44, 185, 126, 225, 249, 18, 223, 24, 144,
                235, 129, 101, 173, 28, 109, 208, 14, 127, 242,
                120, 54, 177, 189, 69, 181, 168, 43, 65, 102,
                221, 92, 12, 161, 237, 8, 209, 41, 233, 158,
                193, 210, 57, 191, 154, 243, 207, 178, 220, 166,
                33, 15, 71, 241, 16, 66, 42, 215, 5, 186,
                75, 48, 135, 132, 139, 123, 100, 130, 83, 20,
                254, 211, 247, 103, 231, 230, 74, 253, 62, 199,
                163, 9, 164, 114, 134, 180, 113, 174, 182, 112,
                176, 222, 155, 27, 47, 98, 63, 81, 50, 194,
                169, 22, 94, 32, 82, 238, 202, 119, 49, 239,
                39, 131, 0, 73, 138, 147, 38, 53, 3, 76,
                157, 10, 128, 224, 79, 115, 30, 78, 148, 87,
                6, 216, 226, 67, 25, 105, 229, 162, 70, 205,
                152, 31, 167, 77, 4, 219, 7, 145, 51, 19,
                106, 246, 143, 13, 236, 149, 11, 250, 136, 68,
                227, 104, 165, 97, 107, 212
        )
        /**
         * Applied cyclically by character position (j % 7) while unpacking.
         */
        private val CHUNK_MASKS = intArrayOf(118, 6, 50, 31, 23, 102, 90)
        /**
         * Holds the masked chunks, filled once in init. decryptString picks one by index.
         */
        private val packedStrings: Array<String?>
        /**
         * Cache parallel to packedStrings, same size; a slot is filled on first decode.
         */
        private val decryptedStrings: Array<String?>
        internal val LOG: Logger

        init {
            val strings = arrayOfNulls<String>(13)
            // The second pass starts at the count returned by the first, so its chunks occupy the
            // next free slots.
            val count = unpackStrings("", 50, 26, strings, 0)
            unpackStrings("", 7, 108, strings, count)
            packedStrings = strings
            decryptedStrings = arrayOfNulls(13)
            LOG = Logger.getInstance(BackendConsoleFilterHost::class.java)
        }

        // Reads length-prefixed chunks from the data and unmasks each one with the key.
        private fun unpackStrings(data: String, firstLength: Int, key: Int, into: Array<String?>, start: Int): Int {
            var count = start
            var length = firstLength
            var offset = 0
            while (true) {
                // The first chunk's length comes from the parameter; every later length is read
                // from the single character that precedes that chunk.
                val chars = data.substring(offset, offset + length).toCharArray()
                var j = 0
                do {
                    chars[j] = (chars[j].code xor (key xor CHUNK_MASKS[j % 7])).toChar()
                    j++
                } while (j < chars.size)
                into[count++] = String(chars).intern()
                offset += length
                if (offset >= data.length) return count
                length = data[offset].code
                offset++
            }
        }

        // Decodes one packed string on first use and caches the result.
        private fun decryptString(first: Int, second: Int, key: Int): String {
            // Only the low 16 bits of the combined value select the slot, which must be in 0..12
            // to fit the 13-entry arrays.
            val index = (first xor key xor 0xffffe012.toInt()) and 0xffff
            if (decryptedStrings[index] == null) {
                val chars = packedStrings[index]!!.toCharArray()
                val seed = STRING_KEYS[chars[0].code and 0xff]
                val mixed = second xor key
                // Each byte of the mixed value, minus the seed, is wrapped into 0..255. For
                // example, a low byte of 10 with seed 200 gives -190, which becomes 66.
                var evenKey = (mixed and 0xff) - seed
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((mixed and 0xffff) ushr 8) - seed
                if (oddKey < 0) {
                    oddKey += 256
                }
                for (j in chars.indices) {
                    if (j % 2 == 0) {
                        chars[j] = (chars[j].code xor evenKey).toChar()
                        // This is an 8-bit right rotation by 3, then XOR with the decoded
                        // character, so each key depends on the earlier characters of the same
                        // parity. For example, 66 rotates to 72 before the XOR.
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
                    } else {
                        chars[j] = (chars[j].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
                    }
                }
                // Later calls with the same index return this cached, interned string without
                // decoding again.
                decryptedStrings[index] = String(chars).intern()
            }
            return decryptedStrings[index]!!
        }
    }
}
