// Stand-in for the IDE platform's CodeInsightSettings: the editor's code-insight options, held for the application.
package com.intellij.codeInsight;

import org.jetbrains.annotations.NotNull;

public class CodeInsightSettings {
  public static final int ALL = 1;
  public static final int NONE = 2;
  public static final int FIRST_LETTER = 3;

  /**
   * One unsaved instance; the platform loads and persists these options.
   */
  private static final CodeInsightSettings ourInstance = new CodeInsightSettings();

  public int COMPLETION_CASE_SENSITIVE = FIRST_LETTER;
  public boolean AUTOINSERT_PAIR_BRACKET = true;
  public boolean AUTOINSERT_PAIR_QUOTE = true;
  public boolean AUTO_POPUP_PARAMETER_INFO = true;
  public boolean AUTO_POPUP_COMPLETION_LOOKUP = true;
  public boolean SHOW_FULL_SIGNATURES_IN_PARAMETER_INFO = false;
  public boolean SELECT_AUTOPOPUP_SUGGESTIONS_BY_CHARS = false;
  public boolean SMART_INDENT_ON_ENTER = true;
  public boolean INSERT_BRACE_ON_ENTER = true;
  public boolean SURROUND_SELECTION_ON_QUOTE_TYPED = true;

  public static @NotNull CodeInsightSettings getInstance() {
    return ourInstance;
  }

  public boolean isSelectAutopopupSuggestionsByChars() {
    return SELECT_AUTOPOPUP_SUGGESTIONS_BY_CHARS;
  }

  public void setSelectAutopopupSuggestionsByChars(boolean value) {
    SELECT_AUTOPOPUP_SUGGESTIONS_BY_CHARS = value;
  }
}
