/*
 * Documentation settings for guest clients that turn off signature, code block, semantic link and
 * inline code highlighting in quick documentation.
 */
package com.jetbrains.rdserver.quickDoc

import com.intellij.lang.documentation.ClientDocumentationSettings
import com.intellij.lang.documentation.DocumentationSettings.InlineCodeHighlightingMode

class GuestDocumentationSettings : ClientDocumentationSettings {
  override fun isHighlightingOfQuickDocSignaturesEnabled() = false
  override fun isHighlightingOfCodeBlocksEnabled() = false
  override fun isSemanticHighlightingOfLinksEnabled() = false
  override fun getInlineCodeHighlightingMode() = InlineCodeHighlightingMode.NO_HIGHLIGHTING
}
