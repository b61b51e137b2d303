/*
 * Provides an "fe" postfix template that wraps the topmost expression in a foreach loop, with a
 * field for the loop variable and the caret ending inside the body.
 */
package com.jetbrains.php.postfixCompletion;

import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.impl.MacroCallNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.liveTemplates.macro.PhpVar;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpForeachPostfixTemplate extends PhpStringBasedPostfixTemplate {

  public PhpForeachPostfixTemplate() {
    super("fe", "foreach(expr as $it)", PhpPostfixUtils.selectorTopmost());
  }

  @Nullable
  @Override
  public String getTemplateString(@NotNull PsiElement element) {
    return "foreach ($expr$ as $name$) {\n$END$\n}";
  }

  @Override
  public void setVariables(@NotNull Template template, @NotNull PsiElement element) {
    // One PhpVar macro node serves as both the expression and the default value. The final true
    // makes the caret always stop at $name$ before it reaches $END$.
    MacroCallNode phpVar = new MacroCallNode(new PhpVar());
    template.addVariable("name", phpVar, phpVar, true);
  }

}
