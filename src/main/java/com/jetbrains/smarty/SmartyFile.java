package com.jetbrains.smarty;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Processor;
import com.jetbrains.smarty.lang.psi.SmartyConfigVariable;

import org.jetbrains.annotations.NotNull;

public class SmartyFile extends PsiFileBase {
  public SmartyFile(@NotNull FileViewProvider viewProvider) {
    super(viewProvider, SmartyLanguage.INSTANCE);
  }

  @Override
  public @NotNull FileType getFileType() {
    return SmartyFileType.INSTANCE;
  }

  /** Hands each config variable declared in this file to the processor until it returns false. */
  public void visitAllConfigVariables(@NotNull Processor<? super SmartyConfigVariable> processor) {
    // All descendants are gathered in document order before the first call, so a false result
    // stops the processing, not the tree walk.
    for (SmartyConfigVariable variable : PsiTreeUtil.findChildrenOfType(this, SmartyConfigVariable.class)) {
      if (!processor.process(variable)) return;
    }
  }

  @Override
  public String toString() {
    // Debug text, as "SmartyFile:index.tpl".
    return "SmartyFile:" + getName();
  }
}
