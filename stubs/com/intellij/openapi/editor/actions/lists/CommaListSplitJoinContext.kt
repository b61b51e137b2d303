// Stand-in for the IDE platform's CommaListSplitJoinContext: splits a comma-separated list onto separate lines or joins it onto one, at its breaks.
package com.intellij.openapi.editor.actions.lists

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.codeStyle.CodeStyleManager

abstract class CommaListSplitJoinContext : ListSplitJoinContext {
  /** A place for a line break: the white space [start, end) of the document, and what it becomes on join. */
  private class Gap(val start: Int, val end: Int, val joined: String)

  /** Elements that may stand between an item and its break without ending the list. */
  open fun isValidIntermediateElement(data: ListWithElements<PsiElement>, element: PsiElement): Boolean =
    element is PsiWhiteSpace || element is PsiComment

  /** The separator after the element, or what closes the list; null when nothing follows it. */
  open fun nextBreak(data: ListWithElements<PsiElement>, element: PsiElement): PsiElement? = neighbour(data, element) { it.nextSibling }

  /** The separator before the element, or what opens the list; null when nothing precedes it. */
  open fun prevBreak(data: ListWithElements<PsiElement>, element: PsiElement): PsiElement? = neighbour(data, element) { it.prevSibling }

  /** Whether the last item gets a break after it: on split yes, on join none is kept. */
  open fun needTailBreak(data: ListWithElements<PsiElement>, lastElement: PsiElement, mode: JoinOrSplit): Boolean =
    mode == JoinOrSplit.SPLIT

  /** Lays out the changed list by the code style. */
  open fun reformatRange(file: PsiFile, rangeToAdjust: TextRange, split: JoinOrSplit) {
    CodeStyleManager.getInstance(file.project).reformatText(file, rangeToAdjust.startOffset, rangeToAdjust.endOffset)
  }

  fun hasSeparatorAfter(data: ListWithElements<PsiElement>, element: PsiElement): Boolean = isSeparator(nextBreak(data, element))

  private fun isSeparator(element: PsiElement?) = element != null && element.text == ","

  private fun neighbour(data: ListWithElements<PsiElement>, element: PsiElement, step: (PsiElement) -> PsiElement?): PsiElement? {
    var next = step(element)
    while (next != null && isValidIntermediateElement(data, next)) next = step(next)
    return next
  }

  /** The list's gaps that the mode changes: after the opening, after each separator, and at the tail; null when it is no comma list. */
  private fun gaps(text: CharSequence, data: ListWithElements<PsiElement>, mode: JoinOrSplit): List<Gap>? {
    val elements = data.elements
    if (elements.isEmpty()) return null
    val gaps = mutableListOf<Gap>()
    prevBreak(data, elements.first())?.let { gaps.add(after(text, it.textRange.endOffset, "")) }
    for (element in elements.dropLast(1)) {
      val separator = nextBreak(data, element)
      if (!isSeparator(separator)) return null
      gaps.add(after(text, separator!!.textRange.endOffset, " "))
    }
    val last = elements.last()
    val tail = nextBreak(data, last)
    if (tail != null && needTailBreak(data, last, mode) == (mode == JoinOrSplit.SPLIT)) {
      gaps.add(if (isSeparator(tail)) after(text, tail.textRange.endOffset, "") else before(text, tail.textRange.startOffset))
    }
    return gaps
  }

  private fun after(text: CharSequence, offset: Int, joined: String): Gap {
    var end = offset
    while (end < text.length && text[end].isWhitespace()) end++
    return Gap(offset, end, joined)
  }

  private fun before(text: CharSequence, offset: Int): Gap {
    var start = offset
    while (start > 0 && text[start - 1].isWhitespace()) start--
    return Gap(start, offset, "")
  }

  private fun broken(text: CharSequence, gap: Gap) = text.subSequence(gap.start, gap.end).contains('\n')

  override fun isAvailable(data: ListWithElements<PsiElement>, mode: JoinOrSplit): Boolean {
    val text = data.list.containingFile.text
    val gaps = gaps(text, data, mode) ?: return false
    return gaps.any { broken(text, it) != (mode == JoinOrSplit.SPLIT) }
  }

  override fun apply(file: PsiFile, data: ListWithElements<PsiElement>, mode: JoinOrSplit) {
    val documents = PsiDocumentManager.getInstance(file.project)
    val document = documents.getDocument(file) ?: return
    val gaps = gaps(document.charsSequence, data, mode) ?: return
    var start = data.list.textRange.startOffset
    var end = data.list.textRange.endOffset
    for (gap in gaps.asReversed()) {
      if (broken(document.charsSequence, gap) == (mode == JoinOrSplit.SPLIT)) continue
      val replacement = if (mode == JoinOrSplit.SPLIT) "\n" else gap.joined
      val delta = replacement.length - (gap.end - gap.start)
      document.replaceString(gap.start, gap.end, replacement)
      if (gap.end <= start) start += delta
      if (gap.end <= end) end += delta
    }
    documents.commitDocument(document)
    reformatRange(file, TextRange(start, end), mode)
  }
}
