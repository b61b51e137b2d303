package com.jetbrains.php.lang.psi.elements;


import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;
import com.intellij.util.ArrayFactory;

/**
 * A property or a class constant (isConstant tells which), with its type declaration and default value.
 */
public interface Field extends PhpClassMember, PhpAttributesOwner, PhpTypeDeclarationOwner<PhpTypeDeclaration> {
  /**
   * Lets generic helpers create Field arrays of the right runtime type.
   */
  ArrayFactory<Field> ARRAY_FACTORY = Field[]::new;
  /**
   * True for any Field and false for null.
   */
  Condition<PsiElement> INSTANCEOF = element -> element instanceof Field;

  boolean isConstant();
  boolean isReadonly();

  /**
   * Whether the field's modifiers say abstract.
   */
  default boolean isAbstract() {
    // Taken from the modifier by default; implementations may override it.
    return getModifier().isAbstract();
  }
  boolean isWriteAccess();

  /**
   * The initializer after "=", or null without one.
   */
  @Nullable PsiElement getDefaultValue();

  @Nullable String getDefaultValuePresentation();

  /**
   * The declaration list the field stands in, with its modifiers and type.
   */
  @Nullable PhpClassFieldsList getParentList();
}
