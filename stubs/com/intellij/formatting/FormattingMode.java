// Stand-in for the IDE platform's FormattingMode: why the formatter runs.
package com.intellij.formatting;

public enum FormattingMode {
  ADJUST_INDENT, ADJUST_INDENT_ON_ENTER, REFORMAT
}
