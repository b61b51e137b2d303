// Stand-in for the IDE platform's HighlightInfo: one highlighted range of a file with its kind, severity and message.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HighlightInfo {
  public final HighlightInfoType type;
  public final int startOffset;
  public final int endOffset;
  private final HighlightSeverity mySeverity;
  private final String myDescription;
  private final String myToolTip;
  private final TextAttributesKey myForcedTextAttributesKey;

  protected HighlightInfo(@NotNull HighlightInfoType type, int startOffset, int endOffset, @NotNull HighlightSeverity severity,
                          @Nullable String description, @Nullable String toolTip, @Nullable TextAttributesKey forcedTextAttributesKey) {
    this.type = type;
    this.startOffset = startOffset;
    this.endOffset = endOffset;
    mySeverity = severity;
    myDescription = description;
    myToolTip = toolTip;
    myForcedTextAttributesKey = forcedTextAttributesKey;
  }

  public static @NotNull Builder newHighlightInfo(@NotNull HighlightInfoType type) { return new Builder(type); }

  public @NotNull HighlightSeverity getSeverity() { return mySeverity; }

  public @Nullable String getDescription() { return myDescription; }

  public @Nullable String getToolTip() { return myToolTip; }

  public int getStartOffset() { return startOffset; }

  public int getEndOffset() { return endOffset; }

  public @Nullable TextAttributesKey getForcedTextAttributesKey() { return myForcedTextAttributesKey; }

  public @NotNull TextAttributesKey getTextAttributesKey() {
    return myForcedTextAttributesKey != null ? myForcedTextAttributesKey : type.getAttributesKey();
  }

  @Override
  public String toString() { return "(" + startOffset + "," + endOffset + ") " + mySeverity + ": " + myDescription; }

  /** Collects a highlight's range, texts and severity. */
  public static final class Builder {
    private final HighlightInfoType myType;
    private int myStart = -1;
    private int myEnd = -1;
    private HighlightSeverity mySeverity;
    private String myDescription;
    private String myToolTip;
    private TextAttributesKey myTextAttributes;

    private Builder(@NotNull HighlightInfoType type) { myType = type; }

    public @NotNull Builder range(@NotNull PsiElement element) { return range(element.getTextRange()); }

    public @NotNull Builder range(@NotNull TextRange range) { return range(range.getStartOffset(), range.getEndOffset()); }

    public @NotNull Builder range(int start, int end) {
      myStart = start;
      myEnd = end;
      return this;
    }

    public @NotNull Builder description(@NotNull String description) {
      myDescription = description;
      return this;
    }

    public @NotNull Builder descriptionAndTooltip(@NotNull String description) {
      myDescription = description;
      myToolTip = description;
      return this;
    }

    public @NotNull Builder severity(@NotNull HighlightSeverity severity) {
      mySeverity = severity;
      return this;
    }

    public @NotNull Builder textAttributes(@NotNull TextAttributesKey key) {
      myTextAttributes = key;
      return this;
    }

    /** The highlight, or null when no range was given. */
    public @Nullable HighlightInfo create() {
      // Filters are never asked here; the platform's create() also gives null when a
      // HighlightInfoFilter rejects the highlight.
      if (myStart < 0 || myEnd < myStart) return null;
      return new HighlightInfo(myType, myStart, myEnd, mySeverity != null ? mySeverity : myType.getSeverity(), myDescription, myToolTip,
                               myTextAttributes);
    }
  }
}
