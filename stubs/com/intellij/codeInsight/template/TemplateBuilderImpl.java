// Stand-in for the IDE platform's TemplateBuilderImpl: turns parts of a PSI element's text into live-template variables.
package com.intellij.codeInsight.template;

import com.intellij.codeInsight.template.impl.TemplateImpl;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class TemplateBuilderImpl {
  private record Replacement(TextRange range, String name, @Nullable Expression expression, @Nullable String dependsOn, boolean alwaysStopAt) { }

  private final PsiElement myContainer;
  private final List<Replacement> myReplacements = new ArrayList<>();
  private Integer myEndOffset;
  private int myVariableCount;

  public TemplateBuilderImpl(@NotNull PsiElement element) {
    myContainer = element;
  }

  public void replaceElement(@NotNull PsiElement element, @NotNull Expression expression) {
    replaceElement(element, expression, true);
  }

  public void replaceElement(@NotNull PsiElement element, @NotNull Expression expression, boolean alwaysStopAt) {
    replaceRange(element.getTextRange(), "__Variable" + myVariableCount++, expression, null, alwaysStopAt);
  }

  public void replaceElement(@NotNull PsiElement element, @NotNull String varName, @NotNull Expression expression, boolean alwaysStopAt) {
    replaceRange(element.getTextRange(), varName, expression, null, alwaysStopAt);
  }

  /** The element repeats the value of the variable dependantVariableName. */
  public void replaceElement(@NotNull PsiElement element, @NotNull String varName, @NotNull String dependantVariableName, boolean alwaysStopAt) {
    replaceRange(element.getTextRange(), varName, null, dependantVariableName, alwaysStopAt);
  }

  public void replaceElement(@NotNull PsiElement element, @NotNull String replacementText) {
    replaceElement(element, new com.intellij.codeInsight.template.impl.ConstantNode(replacementText));
  }

  public void replaceElement(@NotNull PsiElement element, @NotNull TextRange rangeWithinElement, @NotNull Expression expression) {
    replaceRange(rangeWithinElement.shiftRight(element.getTextRange().getStartOffset()), "__Variable" + myVariableCount++, expression, null, true);
  }

  /** The range is relative to the container. */
  public void replaceRange(@NotNull TextRange rangeWithinElement, @NotNull Expression expression) {
    replaceRange(rangeWithinElement.shiftRight(myContainer.getTextRange().getStartOffset()), "__Variable" + myVariableCount++, expression, null, true);
  }

  public void replaceRange(@NotNull TextRange rangeWithinElement, @NotNull String replacementText) {
    replaceRange(rangeWithinElement, new com.intellij.codeInsight.template.impl.ConstantNode(replacementText));
  }

  private void replaceRange(TextRange absoluteRange, String name, Expression expression, String dependsOn, boolean alwaysStopAt) {
    myReplacements.add(new Replacement(absoluteRange, name, expression, dependsOn, alwaysStopAt));
  }

  public void setEndVariableAfter(@NotNull PsiElement element) {
    myEndOffset = element.getTextRange().getEndOffset();
  }

  public void setEndVariableBefore(@NotNull PsiElement element) {
    myEndOffset = element.getTextRange().getStartOffset();
  }

  /** The container's text as a template, the replaced ranges as variables. */
  public @NotNull Template buildTemplate() {
    TemplateImpl template = new TemplateImpl("", "");
    String text = myContainer.getText();
    int base = myContainer.getTextRange().getStartOffset();
    List<Replacement> sorted = new ArrayList<>(myReplacements);
    sorted.sort(Comparator.comparingInt(r -> r.range().getStartOffset()));
    int position = 0;
    for (Replacement replacement : sorted) {
      int start = replacement.range().getStartOffset() - base;
      int end = replacement.range().getEndOffset() - base;
      addText(template, text, position, start);
      if (replacement.dependsOn() != null) template.addVariableSegment(replacement.dependsOn());
      else template.addVariable(replacement.name(), replacement.expression(), replacement.expression(), replacement.alwaysStopAt());
      position = end;
    }
    addText(template, text, position, text.length());
    return template;
  }

  private void addText(TemplateImpl template, String text, int from, int to) {
    int base = myContainer.getTextRange().getStartOffset();
    if (myEndOffset != null && myEndOffset - base >= from && myEndOffset - base <= to) {
      if (myEndOffset - base > from) template.addTextSegment(text.substring(from, myEndOffset - base));
      template.addEndVariable();
      from = myEndOffset - base;
    }
    if (to > from) template.addTextSegment(text.substring(from, to));
  }

  /** A template that replaces the container's text in place when started. */
  public @NotNull Template buildInlineTemplate() {
    Template template = buildTemplate();
    template.setInline(true);
    return new InlineTemplate((TemplateImpl)template, myContainer.getTextRange());
  }

  /** Replaces the container's text with the template, in the editor. */
  public void run(@NotNull Editor editor, boolean inline) {
    // The inline argument is ignored here: the container's text is always deleted and a plain
    // template started, where the platform starts the inline template when inline is true.
    Template template = buildTemplate();
    TextRange range = myContainer.getTextRange();
    editor.getDocument().deleteString(range.getStartOffset(), range.getEndOffset());
    editor.getCaretModel().moveToOffset(range.getStartOffset());
    TemplateManager.getInstance(myContainer.getProject()).startTemplate(editor, template);
  }

  /** An inline template remembers the range it replaces; starting it removes that text first. */
  static final class InlineTemplate extends TemplateImpl {
    final TextRange myRange;

    InlineTemplate(TemplateImpl template, TextRange range) {
      super(template.getKey(), template.getGroupName());
      myRange = range;
      setInline(true);
      for (Segment segment : template.getSegments()) {
        if (segment.text() != null) addTextSegment(segment.text());
        else addVariableSegment(segment.variable());
      }
      getVariables().addAll(template.getVariables());
    }
  }
}
