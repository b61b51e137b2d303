package com.jetbrains.rd.ide.editor.markup

import com.intellij.openapi.util.Segment
import java.util.TreeMap

/**
 * Helper object to test highlighting info.
 * It converts a list of [Segment] ranges into a textual representation based on the specified [rangeTagNamePrinter] function.
 * If there are multiple ranges at one position then the range which has been specified first in the list will be closed last.
 */
object HighlighterTextAnnotator {


    private fun updateOffset(offsets: TreeMap<Int, Int>, index: Int, offset: Int) {
        val currentValue = offsets[index] ?: 0
        offsets[index] = currentValue + offset
    }

    // Shifts the offset by the length of all tags already inserted up to it; end tags ignore tags inserted at their own position.
    private fun calculateAbsoluteOffset(offsets: TreeMap<Int, Int>, currentOffset: Int, isStart: Boolean): Int {
        return offsets.map { it.key to it.value }
                .foldIndexed(currentOffset) { index, offset, (key, value) ->
                    if (key > if (isStart) currentOffset else currentOffset - 1) return@foldIndexed offset

                    offset + value
                }
    }


    /** Returns [text] with the tags of the sorted [ranges] inserted.
     * The tag name itself is provided by [rangeTagNamePrinter] function,
     * additional text can be printed using [additionalTextProvider] function. */
    fun <TRange: Segment> annotateWithTags(text: String,
                                ranges: Iterable<TRange>,
                                comparator: Comparator<TRange>,
                                rangeTagNamePrinter: (TRange) -> String,
                                additionalTextProvider: (TRange) -> String): String {
        val sortedRanges = ranges.sortedWith(comparator)

        val absoluteOffsets = TreeMap<Int, Int>()
        val sb = StringBuilder(text)

        sortedRanges.forEach {
            val startTagName = rangeTagNamePrinter(it)
            val additionalText = additionalTextProvider(it).let { v -> if (v.isBlank()) "" else " $v" }
            var rowOffset = calculateAbsoluteOffset(absoluteOffsets, it.startOffset, true)
            val startTag = "" + startTagName + additionalText + ""
            sb.insert(rowOffset, startTag)
            updateOffset(absoluteOffsets, it.startOffset, startTag.length)

            if (it.startOffset == it.endOffset) return@forEach

            rowOffset = calculateAbsoluteOffset(absoluteOffsets, it.endOffset, false)
            val endTag = "" + startTagName + ""
            sb.insert(rowOffset, endTag)
            updateOffset(absoluteOffsets, it.endOffset, endTag.length)
        }


        return sb.toString()
    }


}
