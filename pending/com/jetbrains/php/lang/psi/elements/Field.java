package com.jetbrains.php.lang.psi.elements;


import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.util.ArrayFactory;

/**
 * A property or a class constant (isConstant tells which), with its type declaration and default value.
 */
public interface Field extends PhpClassMember, PhpTypeDeclarationOwner<PhpFieldType> {
  ArrayFactory<Field> ARRAY_FACTORY = Field[]::new;
  Condition<PsiElement> INSTANCEOF = element -> element instanceof Field;

  boolean isConstant();
  boolean isReadonly();
  boolean isWriteAccess();
}
