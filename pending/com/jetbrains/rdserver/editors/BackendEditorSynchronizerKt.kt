/*
 * Provides a shared logger keyed to BackendEditorSynchronizer and a mapping from editor scroll
 * types to protocol scroll kinds.
 */
package com.jetbrains.rdserver.editors

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.ScrollType
import com.jetbrains.rd.ide.model.ScrollKind

internal val logger: Logger = Logger.getInstance(BackendEditorSynchronizer::class.java)

/**
 * The when is exhaustive over ScrollType, so adding an enum constant stops compilation until it is
 * mapped.
 */
internal fun ScrollType.toScrollKind(): ScrollKind {
  return when (this) {
    ScrollType.RELATIVE -> ScrollKind.Relative
    ScrollType.CENTER -> ScrollKind.Center
    ScrollType.MAKE_VISIBLE -> ScrollKind.Smart
    ScrollType.CENTER_UP -> ScrollKind.UpperHalf
    ScrollType.CENTER_DOWN -> ScrollKind.LowerHalf
  }
}
