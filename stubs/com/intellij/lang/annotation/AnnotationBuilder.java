// Stand-in for the IDE platform's AnnotationBuilder: sets up one annotation (range, fixes, attributes) and creates it.
package com.intellij.lang.annotation;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public interface AnnotationBuilder {
  @NotNull AnnotationBuilder range(@NotNull TextRange range);

  @NotNull AnnotationBuilder range(@NotNull ASTNode element);

  @NotNull AnnotationBuilder range(@NotNull PsiElement element);

  @NotNull AnnotationBuilder withFix(@NotNull IntentionAction fix);

  @NotNull AnnotationBuilder textAttributes(@NotNull TextAttributesKey key);

  @NotNull AnnotationBuilder enforcedTextAttributes(@NotNull TextAttributes attributes);

  @NotNull AnnotationBuilder tooltip(@NotNull @Nls String tooltip);

  @NotNull AnnotationBuilder needsUpdateOnTyping();

  @NotNull AnnotationBuilder afterEndOfLine();

  @NotNull AnnotationBuilder fileLevel();

  void create();
}
