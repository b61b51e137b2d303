// Stand-in for the IDE platform's ProblemDescriptorBase: a problem over a range of elements with its fixes.
package com.intellij.codeInspection;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProblemDescriptorBase implements ProblemDescriptor {
  private final PsiElement myStartElement;
  private final PsiElement myEndElement;
  private final String myDescriptionTemplate;
  private final LocalQuickFix[] myFixes;
  private final ProblemHighlightType myHighlightType;
  private final boolean myAfterEndOfLine;
  private final TextRange myTextRangeInElement;
  private final boolean myShowTooltip;
  private final boolean myOnTheFly;
  private TextAttributesKey myTextAttributes;

  public ProblemDescriptorBase(@NotNull PsiElement startElement,
                               @NotNull PsiElement endElement,
                               @NotNull String descriptionTemplate,
                               LocalQuickFix @Nullable [] fixes,
                               @NotNull ProblemHighlightType highlightType,
                               boolean isAfterEndOfLine,
                               @Nullable TextRange rangeInElement,
                               boolean showTooltip,
                               boolean onTheFly) {
    if (rangeInElement != null && startElement == endElement) {
      int length = startElement.getTextLength();
      if (rangeInElement.getStartOffset() < 0 || rangeInElement.getEndOffset() > length) {
        throw new IllegalArgumentException("Range " + rangeInElement + " is out of the element's range (0," + length + ")");
      }
    }
    myStartElement = startElement;
    myEndElement = endElement;
    myDescriptionTemplate = descriptionTemplate;
    myFixes = fixes == null ? LocalQuickFix.EMPTY_ARRAY : dropNulls(fixes);
    myHighlightType = highlightType;
    myAfterEndOfLine = isAfterEndOfLine;
    myTextRangeInElement = rangeInElement;
    myShowTooltip = showTooltip;
    myOnTheFly = onTheFly;
  }

  private static LocalQuickFix[] dropNulls(LocalQuickFix[] fixes) {
    return java.util.Arrays.stream(fixes).filter(java.util.Objects::nonNull).toArray(LocalQuickFix[]::new);
  }

  @Override
  public PsiElement getPsiElement() { return myStartElement; }

  @Override
  public PsiElement getStartElement() { return myStartElement; }

  @Override
  public PsiElement getEndElement() { return myEndElement; }

  @Override
  public @Nullable TextRange getTextRangeInElement() { return myTextRangeInElement; }

  /** The problem's range in the file. */
  public @Nullable TextRange getTextRange() {
    if (myStartElement == null || !myStartElement.isValid() || myEndElement == null || !myEndElement.isValid()) return null;
    TextRange start = myStartElement.getTextRange();
    if (myStartElement == myEndElement && myTextRangeInElement != null) return myTextRangeInElement.shiftRight(start.getStartOffset());
    return new TextRange(start.getStartOffset(), myEndElement.getTextRange().getEndOffset());
  }

  @Override
  public int getLineNumber() {
    TextRange range = getTextRange();
    PsiFile file = myStartElement == null ? null : myStartElement.getContainingFile();
    if (range == null || file == null) return -1;
    Document document = PsiDocumentManager.getInstance(file.getProject()).getDocument(file);
    if (document != null) return document.getLineNumber(range.getStartOffset());
    String text = file.getText();
    int line = 0;
    for (int i = 0; i < range.getStartOffset() && i < text.length(); i++) if (text.charAt(i) == '\n') line++;
    return line;
  }

  public @Nullable PsiFile getContainingFile() { return myStartElement == null ? null : myStartElement.getContainingFile(); }

  @Override
  public @NotNull ProblemHighlightType getHighlightType() { return myHighlightType; }

  @Override
  public boolean isAfterEndOfLine() { return myAfterEndOfLine; }

  @Override
  public void setTextAttributes(TextAttributesKey key) { myTextAttributes = key; }

  public @Nullable TextAttributesKey getEnforcedTextAttributes() { return myTextAttributes; }

  @Override
  public boolean showTooltip() { return myShowTooltip; }

  public boolean isOnTheFly() { return myOnTheFly; }

  @Override
  public @NotNull String getDescriptionTemplate() { return myDescriptionTemplate; }

  @Override
  public LocalQuickFix @Nullable [] getFixes() { return myFixes; }

  @Override
  public String toString() { return myDescriptionTemplate; }
}
