// Stand-in for the IDE platform's TemplateContextType: an extension that tells whether a place in a file is a context where live templates of a kind apply.
package com.intellij.codeInsight.template;

import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TemplateContextType {
  private final String myContextId;
  private final String myPresentableName;
  private final Class<? extends TemplateContextType> myBaseContextType;

  protected TemplateContextType(@NotNull String id, @NotNull String presentableName,
                                @Nullable Class<? extends TemplateContextType> baseContextType) {
    myContextId = id;
    myPresentableName = presentableName;
    myBaseContextType = baseContextType;
  }

  protected TemplateContextType(@NotNull String id, @NotNull String presentableName) {
    this(id, presentableName, EverywhereContextType.class);
  }

  public @NotNull String getContextId() { return myContextId; }

  public @NotNull String getPresentableName() { return myPresentableName; }

  public @Nullable Class<? extends TemplateContextType> getBaseContextTypeClass() { return myBaseContextType; }

  public abstract boolean isInContext(@NotNull PsiFile file, int offset);

  public @Nullable SyntaxHighlighter createHighlighter() { return null; }
}
