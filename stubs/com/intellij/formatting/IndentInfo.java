// Stand-in for the IDE platform's IndentInfo: line feeds, indent and spaces that make up a piece of white space.
package com.intellij.formatting;

import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import org.jetbrains.annotations.NotNull;

public class IndentInfo {
  private final int myLineFeeds;
  private final int myIndentSpaces;
  private final int mySpaces;

  public IndentInfo(int lineFeeds, int indentSpaces, int spaces) {
    myLineFeeds = lineFeeds;
    myIndentSpaces = indentSpaces;
    mySpaces = spaces;
  }

  public int getLineFeeds() { return myLineFeeds; }

  public int getIndentSpaces() { return myIndentSpaces; }

  public int getSpaces() { return mySpaces; }

  /** The white space text: the line feeds, then the indent (tabs where the options ask), then the spaces. */
  public @NotNull String generateNewWhiteSpace(@NotNull CommonCodeStyleSettings.IndentOptions options) {
    StringBuilder buffer = new StringBuilder();
    buffer.append("\n".repeat(myLineFeeds));
    if (options.USE_TAB_CHARACTER && options.TAB_SIZE > 0) {
      buffer.append("\t".repeat(myIndentSpaces / options.TAB_SIZE)).append(" ".repeat(myIndentSpaces % options.TAB_SIZE));
    }
    else {
      buffer.append(" ".repeat(myIndentSpaces));
    }
    buffer.append(" ".repeat(mySpaces));
    return buffer.toString();
  }
}
