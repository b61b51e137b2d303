/*
 * Quick fix that inserts the abstract keyword into a PHP class declaration. The class is kept as
 * the fix's start element. The fix's text names the class while it still is a PhpClass. invoke
 * checks that the class is writable and then inserts the keyword inside a write action that it
 * starts itself.
 */
package com.jetbrains.php.lang.inspections.classes;

import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpMakeClassAbstractQuickFix extends LocalQuickFixOnPsiElement {
  public PhpMakeClassAbstractQuickFix(PhpClass clazz) {
    super(clazz);
  }

  @Override
  public @NotNull String getText() {
    // If the start element is no longer a PhpClass, tryCast yields null and the family name is
    // shown instead.
    final PhpClass element = ObjectUtils.tryCast(getStartElement(), PhpClass.class);
    String s = element != null
               ? PhpBundle.message("intention.name.make.abstract", element.getName())
               : getFamilyName();
    return s;
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    final PhpClass phpClass = ObjectUtils.tryCast(getStartElement(), PhpClass.class);
    if (phpClass == null) {
      return;
    }
    if (!CommonRefactoringUtil.checkReadOnlyStatus(phpClass)) {
      return;
    }

    // The keyword token is obtained by parsing a small PHP snippet and extracting its kwABSTRACT
    // element; the rest of the snippet is not used.
    final PsiElement text = PhpPsiElementFactory.createFromText(project, PhpTokenTypes.kwABSTRACT,
                                                                "<?php abstract class A{}");

    // The keyword is placed before the class keyword; only this insertion runs in a write action,
    // after the read-only check.
    WriteAction.run(() -> phpClass.addBefore(text, PhpPsiUtil.getChildOfType(phpClass, PhpTokenTypes.kwCLASS)));
  }

  @Override
  public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getFamilyName() {
    String s = PhpBundle.message("php.make.class.abstract.quick.fix.family.name");
    return s;
  }

  @Override
  public boolean startInWriteAction() {
    return false;
  }
}
