// Stand-in for the IDE platform's Annotation: one reported problem or highlighting over a range of a file.
package com.intellij.lang.annotation;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Annotation {
  private final int myStartOffset;
  private final int myEndOffset;
  private final HighlightSeverity mySeverity;
  private final String myMessage;
  private String myTooltip;
  private TextAttributesKey myTextAttributes;
  private TextAttributes myEnforcedAttributes;
  private boolean myAfterEndOfLine;
  private boolean myFileLevel;
  private boolean myNeedsUpdateOnTyping;
  private final List<IntentionAction> myFixes = new ArrayList<>();

  public Annotation(int startOffset, int endOffset, @NotNull HighlightSeverity severity, @Nullable String message, @Nullable String tooltip) {
    myStartOffset = startOffset;
    myEndOffset = endOffset;
    mySeverity = severity;
    myMessage = message;
    myTooltip = tooltip;
  }

  public int getStartOffset() { return myStartOffset; }

  public int getEndOffset() { return myEndOffset; }

  public @NotNull TextRange getTextRange() { return new TextRange(myStartOffset, myEndOffset); }

  public @NotNull HighlightSeverity getSeverity() { return mySeverity; }

  public @Nullable String getMessage() { return myMessage; }

  public @Nullable String getTooltip() { return myTooltip; }

  public void setTooltip(@Nullable String tooltip) { myTooltip = tooltip; }

  public @Nullable TextAttributesKey getTextAttributes() { return myTextAttributes; }

  public void setTextAttributes(@Nullable TextAttributesKey key) { myTextAttributes = key; }

  public @Nullable TextAttributes getEnforcedTextAttributes() { return myEnforcedAttributes; }

  public void setEnforcedTextAttributes(@Nullable TextAttributes attributes) { myEnforcedAttributes = attributes; }

  public boolean isAfterEndOfLine() { return myAfterEndOfLine; }

  public void setAfterEndOfLine(boolean afterEndOfLine) { myAfterEndOfLine = afterEndOfLine; }

  public boolean isFileLevelAnnotation() { return myFileLevel; }

  public void setFileLevelAnnotation(boolean fileLevel) { myFileLevel = fileLevel; }

  public boolean needsUpdateOnTyping() { return myNeedsUpdateOnTyping; }

  public void setNeedsUpdateOnTyping(boolean b) { myNeedsUpdateOnTyping = b; }

  public void registerFix(@NotNull IntentionAction fix) { myFixes.add(fix); }

  /**
   * Empty list when no fix was registered; the platform's getQuickFixes gives null then.
   */
  public @NotNull List<IntentionAction> getFixes() { return Collections.unmodifiableList(myFixes); }

  @Override
  public String toString() {
    return mySeverity + " " + getTextRange() + ": " + myMessage;
  }
}
