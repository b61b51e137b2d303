/*
 * Quick fix that replaces a function's return type with a given type. applyFix climbs from the
 * flagged element to the enclosing Function, stopping at class or namespace boundaries.
 * changeReturnType then rewrites the native return type declaration and the doc comment's @return,
 * each only where present. The display strings are computed once in the constructor. Both static
 * helpers are public and can be used without an instance.
 */
package com.jetbrains.php.lang.inspections.quickfix.type;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.inspections.quickfix.PhpQuickFixBase;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpReturnType;
import com.jetbrains.php.lang.psi.elements.impl.PhpTypeDeclarationImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpChangeReturnTypeQuickFix extends PhpQuickFixBase {
  @NotNull private final PhpType myNewType;
  @NotNull private final String myTypePresentation;
  @NotNull private final String myCurrentTypePresentation;

  public PhpChangeReturnTypeQuickFix(Project project, @NotNull PhpType currentType, @NotNull PhpType newType) {
    myNewType = newType;
    // notNullize turns a null presentation into an empty string, so both label fields keep their
    // @NotNull contract.
    myCurrentTypePresentation = StringUtil.notNullize(PhpChangeFieldTypeToMatchSuperQuickFix.getDeclaredTypeString(project, currentType, null));
    myTypePresentation = StringUtil.notNullize(PhpChangeFieldTypeToMatchSuperQuickFix.getDeclaredTypeString(project, newType, null));
  }

  @Nls
  @NotNull
  @Override
  public String getName() {
    return PhpBundle.message("quickfix.strict.type.checking.change.return.type.name", myCurrentTypePresentation, myTypePresentation);
  }

  @Nls
  @NotNull
  @Override
  public String getFamilyName() {
    return PhpBundle.message("quickfix.strict.type.checking.change.return.type.family");
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    Function function = getFunctionByReturnStatement(descriptor.getPsiElement());
    // If no enclosing function is found before a class or namespace boundary, the fix does
    // nothing.
    if (function == null) {
      return;
    }
    changeReturnType(function, myNewType);
  }

  /**
   * The native declaration and the doc comment are updated independently; a function with neither
   * is left unchanged.
   */
  public static void changeReturnType(@NotNull Function function, @NotNull PhpType newType) {
    PhpReturnType returnTypeDeclaration = function.getTypeDeclaration();

    if (returnTypeDeclaration != null) {
      returnTypeDeclaration.update(newType);
    }

    PhpDocComment phpDoc = function.getDocComment();
    if (phpDoc != null) {
      PhpTypeDeclarationImpl.update(phpDoc.getReturnTag(), newType);
    }
  }

  @Nullable
  public static Function getFunctionByReturnStatement(@Nullable PsiElement element) {
    // Stopping at PhpClass or PhpNamespace keeps the search inside one declaration, so an element
    // in a class body outside any method yields null.
    final Condition<PsiElement> STOP_AT = Conditions.or(PhpClass.INSTANCEOF, PhpNamespace.INSTANCEOF);
    return PhpPsiUtil.getParentByCondition(element, true, Function.INSTANCEOF, STOP_AT);
  }
}
