/*
 * Override variant of the generator: it offers only concrete methods from non-interface parents,
 * so abstract and interface methods are left to the implement action. It refuses enums, supplies
 * no doc comment for reference scanning, and takes its texts from the bundle.
 */
package com.jetbrains.php.lang.actions.generation;

import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpOverrideMethodsHandler extends PhpOverrideImplementMethodsHandlerBase {
  @Override
  protected boolean canOverrideOrImplement(PhpClass baseClass, Method method) {
    // Methods of an interface or abstract methods are rejected before the base rules apply.
    if (baseClass.isInterface() || method.isAbstract()) {
      return false;
    }

    return super.canOverrideOrImplement(baseClass, method);
  }

  @Override
  protected boolean isValidClass(@NotNull PhpClass phpClass) {
    return super.isValidClass(phpClass) && !phpClass.isEnum();
  }

  @Nullable
  @Override
  protected PhpDocComment createChildPhpDocComment(@NotNull Method method) {
    return null;
  }

  @Nls
  @Override
  protected String getNoCandidatesHintMessage() {
    return PhpBundle.message("no.candidate.methods.to.override");
  }

  @Nls
  @Override
  protected String getDialogTitle() {
    return PhpBundle.message("choose.methods.to.override");
  }
}
