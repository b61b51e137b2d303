// Stand-in for the IDE platform's PostfixTemplate: a template typed after an expression (".if", ".not") that rewrites the expression.
package com.intellij.codeInsight.template.postfix.templates;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PostfixTemplate {
  private final String myId;
  private final String myPresentableName;
  private final String myKey;
  private final String myExample;
  private final PostfixTemplateProvider myProvider;

  protected PostfixTemplate(@Nullable String id, @NotNull String name, @NotNull String example, @Nullable PostfixTemplateProvider provider) {
    this(id, name, "." + name, example, provider);
  }

  protected PostfixTemplate(@Nullable String id, @NotNull String name, @NotNull String key, @NotNull String example,
                            @Nullable PostfixTemplateProvider provider) {
    myId = id != null ? id : getClass().getName() + "#" + key;
    myPresentableName = name;
    myKey = key;
    myExample = example;
    myProvider = provider;
  }

  protected PostfixTemplate(@NotNull String name, @NotNull String example) {
    this(null, name, example, null);
  }

  public @NotNull String getId() { return myId; }

  /** What is typed after the expression, with its dot. */
  public @NotNull String getKey() { return myKey; }

  public @NotNull String getPresentableName() { return myPresentableName; }

  public @NotNull String getExample() { return myExample; }

  public @Nullable PostfixTemplateProvider getProvider() { return myProvider; }

  public boolean startInWriteAction() { return true; }

  public boolean isBuiltin() { return true; }

  public boolean isEditable() { return true; }

  public abstract boolean isApplicable(@NotNull PsiElement context, @NotNull Document copyDocument, int newOffset);

  public abstract void expand(@NotNull PsiElement context, @NotNull Editor editor);

  @Override
  public String toString() { return myKey; }
}
