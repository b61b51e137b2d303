package com.jetbrains.rdserver.daemon.syntax

import com.intellij.openapi.editor.colors.TextAttributesKey

/**
 * Walks a document's highlighters (each given as a [T]) in the order of their ranges: the current one's range and text attributes
 * keys, until [atEnd]; [dispose] frees what the walk holds.
 */
interface THighlighterIterator<T> {
  val start: Int

  val end: Int

  val textAttributesKeys: Array<TextAttributesKey>?

  val current: T

  fun atEnd(): Boolean

  fun advance()

  /**
   * Call this once the walk is done, whether or not atEnd was reached.
   */
  fun dispose()
}
