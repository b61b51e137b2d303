// Stand-in for the IDE platform's TokenList: the tokens of a text, by index.
package com.intellij.lexer;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public final class TokenList {
  private final List<IElementType> myTypes;
  private final List<TextRange> myRanges;

  public TokenList(@NotNull List<IElementType> types, @NotNull List<TextRange> ranges) {
    myTypes = types;
    myRanges = ranges;
  }

  public int getTokenCount() { return myTypes.size(); }

  public @Nullable IElementType getTokenType(int index) { return index >= 0 && index < myTypes.size() ? myTypes.get(index) : null; }

  public boolean hasType(int index, @NotNull IElementType type) { return getTokenType(index) == type; }

  public @NotNull TextRange getTokenRange(int index) { return myRanges.get(index); }

  public int getTokenStart(int index) { return myRanges.get(index).getStartOffset(); }

  public int getTokenEnd(int index) { return myRanges.get(index).getEndOffset(); }
}
