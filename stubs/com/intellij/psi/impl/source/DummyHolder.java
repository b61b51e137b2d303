// Stand-in for the IDE platform's DummyHolder: the file-like holder of PSI parsed out of context (its context is the real place).
package com.intellij.psi.impl.source;

import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.TokenType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DummyHolder extends PsiFileImpl {
  private final @Nullable PsiElement myContext;

  protected DummyHolder(@NotNull FileViewProvider viewProvider, @Nullable PsiElement context) {
    super(TokenType.DUMMY_HOLDER, viewProvider);
    myContext = context;
  }

  @Override
  public @Nullable PsiElement getContext() {
    return myContext != null ? myContext : super.getContext();
  }
}
