// Stand-in for the IDE platform's per-client documentation settings.
package com.intellij.lang.documentation;

public interface ClientDocumentationSettings {
  boolean isHighlightingOfQuickDocSignaturesEnabled();

  boolean isHighlightingOfCodeBlocksEnabled();

  boolean isSemanticHighlightingOfLinksEnabled();

  DocumentationSettings.InlineCodeHighlightingMode getInlineCodeHighlightingMode();
}
