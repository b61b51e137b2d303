/*
 * Quick fix that changes a typed property's declared type to match its default value. The shared
 * base class does the change; this subclass supplies the property wording and finds the enclosing
 * Field from the start element.
 */
package com.jetbrains.php.lang.annotator;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclaration;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclarationOwner;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpChangeFieldTypeToMatchDefaultValueFix extends PhpChangeTypeToMatchDefaultValueFix {
  public PhpChangeFieldTypeToMatchDefaultValueFix(@Nullable PsiElement element,
                                                  @NotNull PhpType oldType,
                                                  @NotNull PhpType type) {
    super(element, oldType, type);
  }

  @Override
  @NotNull
  public @Nls(capitalization = Nls.Capitalization.Sentence) String getText() {
    // Only when the new type is nullable and the old one is not does the text offer to make the
    // property nullable. For example, a non-nullable old type with a nullable new one picks the
    // nullable message. Every other case names the new type.
    return myType.isNullable() && !myOldType.isNullable() ?
           PhpBundle.message("php.annotator.typed.property.type.mismatch.fix.nullable") :
           PhpBundle.message("php.annotator.typed.property.type.mismatch.fix.change", myType);
  }

  @NotNull
  @Override
  public @Nls(capitalization = Nls.Capitalization.Sentence) String getFamilyName() {
    return PhpBundle.message("php.annotator.typed.property.type.mismatch.fix.family");
  }

  @Override
  @Nullable
  protected PhpTypeDeclarationOwner<PhpTypeDeclaration> getTypeDeclarationOwner(@NotNull PsiElement startElement) {
    //noinspection unchecked
    return (PhpTypeDeclarationOwner<PhpTypeDeclaration>)PhpPsiUtil.getParentByCondition(startElement, Field.INSTANCEOF);
  }
}
