/*
 * Quick fix that widens a function's return type by moving it into the doc comment. It finds the
 * enclosing function the same way as the return-type fix. When that function has a doc comment
 * with a @return tag, the fix deletes the native return type declaration and replaces the tag with
 * one holding the new type. Without such a tag nothing changes.
 */
package com.jetbrains.php.lang.inspections.quickfix.type;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.documentation.phpdoc.PhpDocUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocReturnTag;
import com.jetbrains.php.lang.inspections.quickfix.PhpQuickFixBase;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpExtendReturnTypeQuickFix extends PhpQuickFixBase {
  private final PhpType myCurrentType;
  private final PhpType myNewType;

  public PhpExtendReturnTypeQuickFix(@NotNull PhpType currentType, @NotNull PhpType newType) {
    super();
    myCurrentType = currentType;
    myNewType = newType;
  }

  @Nls
  @NotNull
  @Override
  public String getName() {
    // The PhpType objects are passed as message arguments, so the label shows their string forms
    // rather than declared-type strings.
    return PhpBundle.message("quickfix.strict.type.checking.extend.return.type.name", myCurrentType, myNewType);
  }

  @Nls
  @NotNull
  @Override
  public String getFamilyName() {
    return PhpBundle.message("quickfix.strict.type.checking.extend.return.type.family");
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    PsiElement element = descriptor.getPsiElement();
    final Condition<PsiElement> STOP_AT = Conditions.or(PhpClass.INSTANCEOF, PhpNamespace.INSTANCEOF);
    Function function = PhpPsiUtil.getParentByCondition(element, true, Function.INSTANCEOF, STOP_AT);
    // The assert requires the flagged element to lie inside a function, because the search halts
    // at class or namespace boundaries.
    assert function != null;
    PhpDocComment phpDoc = function.getDocComment();
    // Both edits run only when a doc comment with a return tag exists; without one the native
    // declaration is kept, so the return type is never lost entirely.
    if (phpDoc != null && phpDoc.getReturnTag() != null) {
      PsiElement typeDeclaration = function.getTypeDeclaration();
      if (typeDeclaration != null) {
        // For function f(): int, the colon is found and the range from the colon to int is
        // deleted, leaving function f().
        PsiElement colon = PhpPsiUtil.findPrevSiblingOfAnyType(typeDeclaration, PhpTokenTypes.opCOLON);

        if (colon != null) {
          // remove also the colon right before the typeDeclaration
          typeDeclaration.getParent().deleteChildRange(colon, typeDeclaration);
        } else {
          typeDeclaration.delete();
        }
      }
      // The tag is read again after the declaration was deleted, and null is checked again before
      // it is replaced.
      PhpDocReturnTag returnTag = phpDoc.getReturnTag();
      if (returnTag != null) {
        // The use-scope lets the type presentation use names imported into the function's scope.
        PhpPsiElement useScope = PhpCodeInsightUtil.findScopeForUseOperator(function);
        String typePresentation = PhpDocUtil.getTypePresentation(project, myNewType, useScope);
        String methodTemplate = "/** @return " + typePresentation + " */";
        PhpDocReturnTag tmpTag = PhpPsiElementFactory.createPhpPsiFromText(project, PhpDocReturnTag.class, methodTemplate);
        // Replacing only the tag keeps the rest of the existing doc comment and the tag's
        // position.
        returnTag.replace(tmpTag);
      }
    }
  }

}
