/*
 * Adapts an IntelliJ LookupImpl completion popup to the LookupWrapper interface. It turns prefix
 * edits, selection, focus degree and visibility into calls on the underlying lookup. When
 * hasAllItems is set, indices shown to callers count from the first visible row, so the
 * selectedIndex getter and setter shift by the same offset. Items arrive through
 * setVisibleItemsAsync, which bumps updateCounter; after that, UI refreshes, selection moves and
 * rendering of the lookup's dummy row queue item queries through a MergingUpdateQueue. Listeners
 * added through addListener receive shown, selection, visible-item, focus and prefix events, and
 * most mutators return early once the lookup is disposed.
 */
package com.jetbrains.rd.ide.completion

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupEvent
import com.intellij.codeInsight.lookup.LookupFocusDegree
import com.intellij.codeInsight.lookup.LookupListener
import com.intellij.codeInsight.lookup.impl.LookupImpl
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.util.Disposer
import com.intellij.util.ui.update.MergingUpdateQueue
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import javax.swing.JList

class LookupImplWrapper(internal val lookup: LookupImpl, private val hasAllItems: Boolean) : LookupWrapper {

    /**
     * Set only while the prefix setter edits the lookup, so a nested assignment made from lookup
     * callbacks fails the require instead of interleaving edits.
     */
    private var isChangingPrefix: Boolean = false
    private val listeners = mutableListOf<LookupWrapperListener>()
    /**
     * Stored by setMissingItemHandler; takes an index range and returns a promise of the elements
     * for it.
     */
    internal var itemHandler: ((IntRange) -> Promise<List<LookupElement>>)? = null
    /**
     * Requests queued within its 250 ms merging span are batched; the queue starts active and has
     * no modality component.
     */
    private val queue: MergingUpdateQueue =
        MergingUpdateQueue(decodeString(2145490756, -2145500219, 70860519916884L.toInt()), 250, true, null)

    init {
        // A UI refresh or a change of the current item each schedules an item query, and
        // scheduleItemQuery drops the request until items have been set at least once.
        lookup.addLookupListener(object : LookupListener {
            override fun uiRefreshed() {
                scheduleItemQuery()
            }

            override fun currentItemChanged(event: LookupEvent) {
                scheduleItemQuery()
            }
        })
        // Query more items once the placeholder row gets rendered
        lookup.list.addCellRendererListener { item ->
            if (item == lookup.dummyItem) scheduleItemQuery()
        }
    }

    /**
     * Offset between lookup indices and caller indices. It is the list's first visible index only
     * when hasAllItems is true and that index is non-negative (JList reports -1 when nothing is
     * visible). Otherwise it is 0 and indices pass through unchanged.
     */
    private val firstVisibleIndexOrZero: Int
        get() {
            val list = lookup.list
            val index = list.firstVisibleIndex
            val visible = index >= 0 && hasAllItems
            return if (visible) index else 0
        }

    override var prefix: String
        get() = lookup.prefix
        set(value) {
            val prefix = lookup.prefix
            // Assigning the current text does nothing, and a disposed lookup is never edited.
            if (prefix == value || lookup.isLookupDisposed) return

            require(!isChangingPrefix) { decodeString(-1385480445, -1385467732, 78749610863900L.toInt()) }
            isChangingPrefix = true
            try {
                // Only the differing tail is rewritten: going from "foo" to "fob" gives a common
                // length of 2, so one character is truncated and 'b' is appended.
                val prefixLength = getCommonPrefixLength(prefix, value)

                repeat(prefix.length - prefixLength) { lookup.truncatePrefix(true, 0, false) }
                for (i in prefixLength until value.length) lookup.appendPrefix(value[i], false)

                // The UI is refreshed once, after all truncations and appends.
                lookup.refreshUi(false, true)
            } finally {
                // Clearing the guard in finally keeps later assignments working even if an edit
                // throws.
                isChangingPrefix = false
            }

            // Listeners are told after the guard is cleared and get the lookup's resulting prefix,
            // so a listener that assigns prefix again does not trip the require.
            for (listener in listeners)
                listener.prefixChanged(lookup.prefix)
        }

    /**
     * With hasAllItems set and a first visible index of 10, lookup index 13 reads as 3, and
     * assigning 3 selects lookup index 13.
     */
    override var selectedIndex: Int
        get() = lookup.selectedIndex - firstVisibleIndexOrZero
        set(value) {
            if (lookup.isLookupDisposed) return
            lookup.selectedIndex = value + firstVisibleIndexOrZero
        }

    override var lookupFocusDegree: LookupFocusDegree
        get() = lookup.lookupFocusDegree
        set(value) {
            if (lookup.isLookupDisposed) return

            // An unchanged value skips both the assignment and the refresh.
            if (lookup.lookupFocusDegree == value) return
            lookup.lookupFocusDegree = value

            val application = ApplicationManager.getApplication()
            // The degree itself is set on whatever thread calls. The selection-touch and refresh
            // steps run directly on the event dispatch thread; otherwise the new value goes to a
            // closure posted with invokeLater in the default modality state.
            if (application.isDispatchThread) {
                // Only FOCUSED marks the selection as touched.
                if (value == LookupFocusDegree.FOCUSED) lookup.markSelectionTouched()
                lookup.refreshUi(true, false)
            } else {
                ApplicationManager.getApplication().invokeLater(
                    LookupImplWrapperLookupFocusDegreeInlinedRunInEdtClosure(this, value),
                    ModalityState.defaultModalityState()
                )
            }
        }

    /**
     * Only stores the handler; nothing in this class invokes it.
     */
    override fun setMissingItemHandler(handler: (IntRange) -> Promise<List<LookupElement>>) {
        itemHandler = handler
    }

    override fun addListener(listener: LookupWrapperListener) {
        if (lookup.isLookupDisposed) return

        // The closure holding the listener is registered as a child of the lookup, so it is
        // disposed together with the lookup.
        Disposer.register(lookup as Disposable, LookupImplWrapperAddListenerClosure(listener))
        lookup.addLookupListener(object : LookupListener {
            override fun lookupShown(event: LookupEvent) {
                listener.shown()
            }

            override fun currentItemChanged(event: LookupEvent) {
                // Reports the wrapper's caller-relative selectedIndex, not the raw lookup index.
                listener.selectedIndexChanged(selectedIndex)
            }

            override fun uiRefreshed() {
                // Refreshes of a popup that is not shown are not reported.
                if (!lookup.isShown) return
                val items = lookup.items
                if (items.isEmpty()) {
                    listener.visibleItemsChanged(emptyList(), 0)
                } else {
                    val visibleItems = lookup.visibleItems
                    if (visibleItems.isNotEmpty()) {
                        listener.visibleItemsChanged(visibleItems, visibleItems.size)
                    } else {
                        // With no visible items, only the head is sent along with the full count:
                        // 40 items yield the first 25 (HEAD_COUNT) and a count of 40, while 10
                        // items are sent whole.
                        listener.visibleItemsChanged(if (items.size > HEAD_COUNT) items.subList(0, HEAD_COUNT) else items, items.size)
                    }
                }
            }

            override fun focusDegreeChanged() {
                listener.focusDegreeChanged(lookupFocusDegree)
            }
        })
        // The prefix-change listener is tied to the lookup's lifetime through its disposable.
        lookup.addPrefixChangeListener(LookupImplWrapperAddListenerClosure3(this, listener), lookup as Disposable)
        // The prefix setter walks this list to announce programmatic edits.
        listeners.add(listener)
    }

    /**
     * Counts setVisibleItemsAsync calls; scheduleItemQuery reads it and hands the value to each
     * queued query.
     */
    internal val updateCounter = AtomicInteger(0)
    internal val isUpdating = AtomicBoolean(false)
    override fun setVisibleItemsAsync(items: List<LookupElement>, itemCount: Int): Promise<Unit> {
        if (lookup.isLookupDisposed) return Promises.cancelledPromise()

        // The counter rises before the items are applied. The promise is already resolved when
        // returned, and a cancelled promise signals a disposed lookup instead.
        updateCounter.incrementAndGet()
        lookup.setItems(items, itemCount)
        return Promises.resolvedPromise()
    }

    override fun queryItems(indices: IntRange): Promise<List<LookupElement>> {
        val items = lookup.items
        // An out-of-range request yields an empty list instead of throwing. With 4 items, 3..5
        // returns empty, while 1..2 returns items 1 and 2 as a new list detached from the lookup's
        // own.
        if (indices.first < 0 || indices.last >= items.size) {
            return Promises.resolvedPromise(emptyList())
        }
        return Promises.resolvedPromise(items.subList(indices.first, indices.last + 1).toList())
    }

    override fun hide() {
        if (lookup.isLookupDisposed) return

        lookup.hide()
    }

    override fun show() {
        if (lookup.isLookupDisposed) return

        lookup.showLookup()
    }

    internal fun scheduleItemQuery() {
        // The counter is read once as a snapshot; zero means setVisibleItemsAsync has never run,
        // so nothing is queued.
        val updateCounter = this.updateCounter.get()
        if (updateCounter == 0) return

        // The queued closure gets this wrapper and the counter snapshot.
        queue.queue(
            LookupImplWrapperScheduleItemQueryClosure(
                this, updateCounter, decodeString(1710536350, -1710546229, 123796426810504L.toInt())
            )
        )
    }

    companion object {
        /**
         * Maximum number of leading items reported when the lookup has no visible items.
         */
        private const val HEAD_COUNT = 25
        private const val PRELOAD_THRESHOLD = 12

        private val BLOCK_MASK = intArrayOf(67, 12, 16, 111, 33, 22, 60)

        private val STRING_KEYS = intArrayOf(
            90, 26, 38, 162, 111, 8, 115, 72, 145, 122, 100, 194, 17, 188, 202, 232,
            184, 83, 199, 220, 255, 136, 51, 27, 3, 190, 13, 61, 180, 216, 43, 186,
            183, 75, 140, 116, 48, 225, 86, 67, 109, 151, 157, 206, 174, 134, 20, 159,
            245, 71, 129, 248, 73, 114, 235, 28, 148, 240, 178, 226, 5, 125, 150, 169,
            221, 6, 179, 130, 9, 191, 118, 182, 78, 82, 195, 45, 208, 44, 158, 227,
            108, 144, 21, 106, 204, 99, 110, 212, 141, 167, 175, 96, 37, 181, 58, 229,
            84, 213, 176, 46, 91, 177, 40, 243, 161, 166, 203, 238, 7, 254, 23, 123,
            234, 201, 223, 80, 62, 131, 124, 163, 233, 251, 77, 31, 35, 246, 207, 219,
            154, 242, 113, 237, 222, 193, 252, 253, 173, 126, 127, 143, 76, 155, 92, 105,
            189, 49, 36, 112, 137, 97, 33, 55, 210, 187, 69, 14, 217, 10, 52, 117,
            128, 95, 85, 236, 139, 196, 160, 79, 198, 24, 211, 147, 249, 239, 11, 149,
            209, 107, 218, 32, 12, 205, 215, 63, 68, 34, 0, 165, 142, 25, 101, 153,
            146, 56, 241, 53, 152, 168, 65, 22, 50, 230, 119, 103, 132, 54, 164, 47,
            214, 224, 42, 138, 88, 2, 4, 60, 29, 135, 156, 1, 81, 57, 87, 104,
            197, 170, 172, 247, 15, 98, 200, 64, 231, 102, 120, 133, 16, 121, 250, 19,
            59, 30, 66, 244, 185, 89, 93, 74, 18, 94, 70, 228, 192, 39, 171, 41
        )

        private val encryptedStrings: Array<String?> = loadEncryptedStrings()
        /**
         * Cache parallel to encryptedStrings, one slot per entry, filled on first use.
         */
        private val decodedStrings = arrayOfNulls<String>(17)

        // Two packed blocks; every entry after the first of a block is prefixed by its length
        private fun loadEncryptedStrings(): Array<String?> {
            val result = arrayOfNulls<String>(17)
            var count = 0
            for ((block, firstLength, blockKey) in listOf(Triple("", 11, 101), Triple("", 7, 3))) {
                var length = firstLength
                var offset = 0
                while (true) {
                    val chars = block.substring(offset, offset + length).toCharArray()
                    for (j in chars.indices) {
                        chars[j] = (chars[j].code xor (blockKey xor BLOCK_MASK[j % 7])).toChar()
                    }
                    result[count++] = String(chars).intern()
                    offset += length
                    if (offset >= block.length) break
                    length = block[offset].code
                    offset++
                }
            }
            return result
        }

        // Strings are stored masked and decoded lazily, cached per slot
        private fun decodeString(slotKey: Int, streamKey: Int, siteKey: Int): String {
            // The slot is the low 16 bits of slotKey xor siteKey xor a fixed constant, and it must
            // land within the 17 slots.
            val index = (slotKey xor siteKey xor 0xffffd21d.toInt()) and 0xffff
            if (decodedStrings[index] == null) {
                val charArray: CharArray = encryptedStrings[index]!!.toCharArray()
                // Even and odd positions use separate keys. Each starts from one byte of streamKey
                // xor siteKey minus a table seed chosen by the first character, wrapped into
                // 0..255.
                val seed = STRING_KEYS[charArray[0].code and 0xff]
                val mixed = streamKey xor siteKey
                var evenKey = (mixed and 0xff) - seed
                if (evenKey < 0) evenKey += 256
                var oddKey = ((mixed and 0xffff) ushr 8) - seed
                if (oddKey < 0) oddKey += 256
                for (position in charArray.indices) {
                    if (position % 2 == 0) {
                        charArray[position] = (charArray[position].code xor evenKey).toChar()
                        // After each character, its key is rotated right by three bits within a
                        // byte and mixed with the character just produced.
                        evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor charArray[position].code) and 0xff
                    } else {
                        charArray[position] = (charArray[position].code xor oddKey).toChar()
                        oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor charArray[position].code) and 0xff
                    }
                }
                // The result is cached, so later calls for the same slot skip the loop.
                decodedStrings[index] = String(charArray).intern()
            }
            return decodedStrings[index]!!
        }

        /**
         * Rounds value up to a multiple of step: ceilBy(13, 12) is 24 and ceilBy(24, 12) stays 24.
         * The step must be non-zero.
         */
        internal fun ceilBy(value: Int, step: Int) = (value + step - 1) / step * step

        /**
         * "abc" and "abd" give 2; when one string starts the other, the shorter length is
         * returned.
         */
        private fun getCommonPrefixLength(a: String, b: String): Int {
            val length = minOf(a.length, b.length)
            for (i in 0 until length) {
                if (a[i] != b[i]) return i
            }
            return length
        }

        private fun JList<LookupElement>.addCellRendererListener(listener: (LookupElement) -> Unit) {
            val renderer = cellRenderer
            // Replaces the list's renderer with a closure holding the listener and the previous
            // renderer; init installs it on the lookup list.
            cellRenderer = LookupImplWrapperCompanionAddCellRendererListenerClosure(listener, renderer)
        }
    }
}
