/*
 * Returns the Solution's extension under this name, creating it on first use.
 */
package com.jetbrains.rd.ide.model

val Solution.hyperlinkHighlightingModel : HyperlinkHighlightingModel get() = getOrCreateExtension("hyperlinkHighlightingModel", ::HyperlinkHighlightingModel)
