package com.jetbrains.rdserver.daemon.syntax

import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.jetbrains.rd.platform.util.userData

var RangeHighlighter.textAttributesKeys: Array<TextAttributesKey>? by userData()

/**
 * Walks both highlighter sequences in order and collects the entries that exist only in the old one
 * and only in the new one. Entries at the same range with equal text attributes are skipped.
 */
fun <TOld, TNew> calculateDiff(old: THighlighterIterator<TOld>, iterator: THighlighterIterator<TNew>): Pair<List<TOld>, List<TNew>> {
  val removed = ArrayList<TOld>()
  val added = ArrayList<TNew>()
  while (!old.atEnd() || !iterator.atEnd()) {
    while (!old.atEnd() && (iterator.atEnd() || old.start < iterator.start)) {
      removed.add(old.current)
      old.advance()
    }
    while (!iterator.atEnd() && (old.atEnd() || old.start > iterator.start)) {
      added.add(iterator.current)
      iterator.advance()
    }
    if (!old.atEnd() && !iterator.atEnd()) {
      if (old.start != iterator.start || old.end != iterator.end || !old.textAttributesKeys.contentEquals(iterator.textAttributesKeys)) {
        removed.add(old.current)
        added.add(iterator.current)
      }
      iterator.advance()
      old.advance()
    }
  }
  assert(old.atEnd() && iterator.atEnd())
  return Pair(removed, added)
}

fun <T> THighlighterIterator<T>.toList(): List<T> {
  val list = ArrayList<T>()
  try {
    while (!atEnd()) {
      list.add(current)
      advance()
    }
  }
  finally {
    dispose()
  }
  return list
}
