// Stand-in for the IDE platform's documentation settings.
package com.intellij.lang.documentation;

public final class DocumentationSettings {
  private DocumentationSettings() { }

  /** How code inside documentation text is highlighted. */
  public enum InlineCodeHighlightingMode { NO_HIGHLIGHTING, AS_DEFAULT_CODE, SEMANTIC_HIGHLIGHTING }
}
