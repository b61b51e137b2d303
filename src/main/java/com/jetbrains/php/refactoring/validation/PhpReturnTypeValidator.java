package com.jetbrains.php.refactoring.validation;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.PhpReturnType;
import com.jetbrains.php.refactoring.PhpRefactoringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Checks a return type typed for a changed signature: empty means none; otherwise it must parse as
 * a PHP return type, and constructors take none.
 */
public final class PhpReturnTypeValidator {
  private PhpReturnTypeValidator() {
  }

  @Nullable
  public static ValidationInfo validate(@NotNull Project project, @Nullable String returnType, @Nullable Function function) {
    // Null or blank means the signature gets no return type, which is always accepted.
    if (StringUtil.isEmptyOrSpaces(returnType)) return null;
    String type = returnType.trim();
    // This is checked before parsing, so any non-blank type on a constructor is refused, even a
    // valid one.
    if (PhpRefactoringUtil.isElementConstructor(function)) {
      return new ValidationInfo(PhpBundle.message("change.signature.constructor.return.type"), null);
    }
    // The text is parsed as the return type of a sample declaration.
    Function sample = PhpPsiElementFactory.createFromText(project, Function.class, "<?php\nfunction f(): " + type + " {}");
    PhpReturnType parsed = sample == null ? null : sample.getReturnType();
    // The parsed type must match the whole trimmed text. If the parser takes only part of it, the
    // texts differ and the input is rejected.
    if (parsed == null || PsiTreeUtil.hasErrorElements(sample) || !type.equals(parsed.getText().trim())) {
      return new ValidationInfo(PhpBundle.message("change.signature.invalid.return.type", type), null);
    }
    return null;
  }
}
