// Stand-in for the IDE platform's WordOccurrence: a word found in a file, with the kind of text it is in.
package com.intellij.lang.cacheBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WordOccurrence {
  /** The kind of text a word was found in. */
  public enum Kind { CODE, COMMENTS, LITERALS, FOREIGN_LANGUAGE }

  private CharSequence myText;
  private int myStart;
  private int myEnd;
  private Kind myKind;

  public WordOccurrence(@NotNull CharSequence text, int start, int end, @Nullable Kind kind) { init(text, start, end, kind); }

  public void init(@NotNull CharSequence text, int start, int end, @Nullable Kind kind) {
    myText = text;
    myStart = start;
    myEnd = end;
    myKind = kind;
  }

  public @Nullable Kind getKind() { return myKind; }

  public @NotNull CharSequence getBaseText() { return myText; }

  public int getStart() { return myStart; }

  public int getEnd() { return myEnd; }

  @Override
  public String toString() { return myText.subSequence(myStart, myEnd) + " (" + myKind + ")"; }
}
