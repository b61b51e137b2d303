/*
 * Quick fix that changes a parameter's declared type to match its default value. The shared base
 * class performs the change, while this subclass gives the parameter wording and locates the
 * enclosing Parameter from the start element.
 */
package com.jetbrains.php.lang.annotator;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclaration;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclarationOwner;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpChangeParameterTypeToMatchDefaultValueFix extends PhpChangeTypeToMatchDefaultValueFix {
  public PhpChangeParameterTypeToMatchDefaultValueFix(@Nullable PsiElement element,
                                                      @NotNull PhpType oldType,
                                                      @NotNull PhpType type) {
    super(element, oldType, type);
  }

  @Override
  @NotNull
  public @Nls(capitalization = Nls.Capitalization.Sentence) String getText() {
    // The nullable wording is chosen only when the new type is nullable and the old one is not, as
    // when only nullability differs; otherwise the message shows the new type.
    return myType.isNullable() && !myOldType.isNullable() ?
           PhpBundle.message("php.annotator.typed.parameter.type.mismatch.fix.nullable") :
           PhpBundle.message("php.annotator.typed.parameter.type.mismatch.fix.change", myType);
  }

  @NotNull
  @Override
  public @Nls(capitalization = Nls.Capitalization.Sentence) String getFamilyName() {
    return PhpBundle.message("php.annotator.typed.parameter.type.mismatch.fix.family");
  }

  @Override
  @Nullable
  protected PhpTypeDeclarationOwner<PhpTypeDeclaration> getTypeDeclarationOwner(@NotNull PsiElement startElement) {
    //noinspection unchecked
    return (PhpTypeDeclarationOwner<PhpTypeDeclaration>)PhpPsiUtil.getParentByCondition(startElement, Parameter.INSTANCEOF);
  }
}
