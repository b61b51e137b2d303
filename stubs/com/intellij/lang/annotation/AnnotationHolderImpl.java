// Stand-in for the IDE platform's annotation holder implementation: collects what annotators report on one file.
package com.intellij.lang.annotation;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class AnnotationHolderImpl extends ArrayList<Annotation> implements AnnotationHolder {
  private final AnnotationSession mySession;
  private final boolean myBatchMode;
  private PsiElement myCurrentElement;

  public AnnotationHolderImpl(@NotNull AnnotationSession session, boolean batchMode) {
    mySession = session;
    myBatchMode = batchMode;
  }

  /** Runs the annotator on the element; annotations without a range of their own cover the element. */
  public void runAnnotatorWithContext(@NotNull PsiElement element, @NotNull Annotator annotator) {
    myCurrentElement = element;
    try {
      annotator.annotate(element, this);
    }
    finally {
      myCurrentElement = null;
    }
  }

  @Override
  public @NotNull AnnotationBuilder newAnnotation(@NotNull HighlightSeverity severity, @NotNull String message) {
    return new Builder(severity, message);
  }

  @Override
  public @NotNull AnnotationBuilder newSilentAnnotation(@NotNull HighlightSeverity severity) {
    return new Builder(severity, null);
  }

  @Override
  public @NotNull AnnotationSession getCurrentAnnotationSession() { return mySession; }

  @Override
  public boolean isBatchMode() { return myBatchMode; }

  private final class Builder implements AnnotationBuilder {
    private final HighlightSeverity mySeverity;
    private final String myMessage;
    private TextRange myRange;
    private String myTooltip;
    private TextAttributesKey myKey;
    private TextAttributes myAttributes;
    private boolean myAfterEndOfLine;
    private boolean myFileLevel;
    private boolean myNeedsUpdate;
    private final List<IntentionAction> myFixes = new ArrayList<>();
    private boolean myCreated;

    Builder(@NotNull HighlightSeverity severity, @Nullable String message) {
      mySeverity = severity;
      myMessage = message;
    }

    @Override public @NotNull AnnotationBuilder range(@NotNull TextRange range) { myRange = range; return this; }
    @Override public @NotNull AnnotationBuilder range(@NotNull ASTNode element) { myRange = element.getTextRange(); return this; }
    @Override public @NotNull AnnotationBuilder range(@NotNull PsiElement element) { myRange = element.getTextRange(); return this; }
    @Override public @NotNull AnnotationBuilder withFix(@NotNull IntentionAction fix) { myFixes.add(fix); return this; }
    @Override public @NotNull AnnotationBuilder textAttributes(@NotNull TextAttributesKey key) { myKey = key; return this; }
    @Override public @NotNull AnnotationBuilder enforcedTextAttributes(@NotNull TextAttributes attributes) { myAttributes = attributes; return this; }
    @Override public @NotNull AnnotationBuilder tooltip(@NotNull String tooltip) { myTooltip = tooltip; return this; }
    @Override public @NotNull AnnotationBuilder needsUpdateOnTyping() { myNeedsUpdate = true; return this; }
    @Override public @NotNull AnnotationBuilder afterEndOfLine() { myAfterEndOfLine = true; return this; }
    @Override public @NotNull AnnotationBuilder fileLevel() { myFileLevel = true; return this; }

    @Override
    public void create() {
      if (myCreated) throw new IllegalStateException("annotation already created: " + myMessage);
      myCreated = true;
      TextRange range = myRange;
      if (range == null) {
        if (myCurrentElement == null) throw new IllegalStateException("no range given and no element being annotated");
        range = myCurrentElement.getTextRange();
      }
      // Tooltip falls back to the raw message; the platform wraps the escaped message in HTML.
      Annotation annotation = new Annotation(range.getStartOffset(), range.getEndOffset(), mySeverity, myMessage,
                                             myTooltip != null ? myTooltip : myMessage);
      annotation.setTextAttributes(myKey);
      annotation.setEnforcedTextAttributes(myAttributes);
      annotation.setAfterEndOfLine(myAfterEndOfLine);
      annotation.setFileLevelAnnotation(myFileLevel);
      annotation.setNeedsUpdateOnTyping(myNeedsUpdate);
      for (IntentionAction fix : myFixes) annotation.registerFix(fix);
      add(annotation);
    }
  }
}
