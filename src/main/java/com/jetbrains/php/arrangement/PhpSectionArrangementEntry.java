package com.jetbrains.php.arrangement;

import com.intellij.psi.codeStyle.arrangement.ArrangementEntry;
import com.intellij.psi.codeStyle.arrangement.TextAwareArrangementEntry;
import com.intellij.psi.codeStyle.arrangement.std.ArrangementSettingsToken;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Arrangement entry of a comment that starts or ends a section of the arrangement rules. Its type is the
 * section token, and it keeps the comment's text so the section can be matched by it.
 */
public class PhpSectionArrangementEntry extends PhpElementArrangementEntryBase implements TextAwareArrangementEntry {
  /**
   * The comment text as given; getText() returns it unchanged for the section rules to match
   * against.
   */
  private final String myText;

  public PhpSectionArrangementEntry(@Nullable ArrangementEntry parent,
                                    @NotNull ArrangementSettingsToken type,
                                    @NotNull String text,
                                    int startOffset,
                                    int endOffset,
                                    boolean canBeMatched) {
    // Whether the entry takes part in matching is decided by the caller and passed through.
    super(parent, type, startOffset, endOffset, canBeMatched);
    myText = text;
  }

  @NotNull
  @Override
  public String getText() {
    return myText;
  }

  @Override
  public String toString() {
    // A half-open offset range and the text: start 10, end 42 and text "// region" print "[10;
    // 42): // region".
    return String.format("[%d; %d): %s", getStartOffset(), getEndOffset(), myText);
  }
}
