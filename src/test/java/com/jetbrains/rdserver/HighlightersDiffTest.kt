package com.jetbrains.rdserver

import com.intellij.diff.fragments.LineFragment
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.jetbrains.rd.ide.model.DiffMarkerType
import com.jetbrains.rdserver.daemon.syntax.THighlighterIterator
import com.jetbrains.rdserver.daemon.syntax.calculateDiff
import com.jetbrains.rdserver.daemon.syntax.textAttributesKeys
import com.jetbrains.rdserver.daemon.syntax.toList
import com.jetbrains.rdserver.vcs.lineFragmentType
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.lang.reflect.Proxy

class HighlightersDiffTest {
    private data class H(val start: Int, val end: Int, val key: TextAttributesKey, val name: String)

    private class ListIterator(private val items: List<H>) : THighlighterIterator<String> {
        private var index = 0
        var disposed = false
        override val start get() = items[index].start
        override val end get() = items[index].end
        override val textAttributesKeys get() = arrayOf(items[index].key)
        override val current get() = items[index].name
        override fun atEnd() = index >= items.size
        override fun advance() { index++ }
        override fun dispose() { disposed = true }
    }

    private val keyword = TextAttributesKey.createTextAttributesKey("TEST_KEYWORD")
    private val string = TextAttributesKey.createTextAttributesKey("TEST_STRING")

    @Test
    fun onlyChangedHighlightersAreRemovedAndAdded() {
        val old = ListIterator(listOf(H(0, 5, keyword, "a"), H(6, 9, keyword, "b"), H(12, 14, string, "x")))
        val new = ListIterator(listOf(H(0, 5, keyword, "a2"), H(6, 9, string, "c"), H(10, 11, keyword, "d"), H(12, 14, string, "x2")))

        val (removed, added) = calculateDiff(old, new)

        // the same range with the same keys stays; another key, or a highlighter on one side only, is replaced
        assertEquals(listOf("b"), removed)
        assertEquals(listOf("c", "d"), added)
    }

    @Test
    fun aWideNewHighlighterBeforeAnUnchangedOneIsOnlyAdded() {
        val old = ListIterator(listOf(H(5, 10, keyword, "a")))
        val new = ListIterator(listOf(H(0, 20, string, "wide"), H(5, 10, keyword, "a2")))

        val (removed, added) = calculateDiff(old, new)

        assertEquals(emptyList<String>(), removed)
        assertEquals(listOf("wide"), added)
    }

    @Test
    fun everythingIsNewAgainstNothing() {
        val (removed, added) = calculateDiff(ListIterator(emptyList()), ListIterator(listOf(H(0, 1, keyword, "a"), H(2, 3, string, "b"))))
        assertEquals(emptyList<String>(), removed)
        assertEquals(listOf("a", "b"), added)
        val iterator = ListIterator(listOf(H(0, 1, keyword, "a")))
        assertEquals(listOf("a"), iterator.toList())
        assertTrue(iterator.disposed)
    }

    private fun lines(start1: Int, end1: Int, start2: Int, end2: Int) = object : LineFragment {
        override fun getStartLine1() = start1
        override fun getEndLine1() = end1
        override fun getStartLine2() = start2
        override fun getEndLine2() = end2
        override fun getInnerFragments() = null
        override fun getStartOffset1() = 0
        override fun getEndOffset1() = 0
        override fun getStartOffset2() = 0
        override fun getEndOffset2() = 0
    }

    @Test
    fun lineFragmentsAreInsertedDeletedOrModified() {
        assertEquals(DiffMarkerType.INSERTED, lines(3, 3, 3, 5).lineFragmentType)
        assertEquals(DiffMarkerType.DELETED, lines(3, 5, 3, 3).lineFragmentType)
        assertEquals(DiffMarkerType.MODIFIED, lines(3, 5, 3, 4).lineFragmentType)
    }

    @Test
    fun highlighterKeepsItsTextAttributesKeys() {
        val highlighter = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(RangeHighlighter::class.java)) { proxy, method, args ->
            when (method.name) {
                "hashCode" -> System.identityHashCode(proxy)
                "equals" -> proxy === args[0]
                else -> throw UnsupportedOperationException(method.name)
            }
        } as RangeHighlighter
        assertNull(highlighter.textAttributesKeys)
        highlighter.textAttributesKeys = arrayOf(keyword)
        assertArrayEquals(arrayOf(keyword), highlighter.textAttributesKeys)
        highlighter.textAttributesKeys = null
        assertNull(highlighter.textAttributesKeys)
    }
}
