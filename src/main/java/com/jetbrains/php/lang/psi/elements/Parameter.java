package com.jetbrains.php.lang.psi.elements;

import java.util.List;
import org.jetbrains.annotations.NotNull;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocParamTag;
import org.jetbrains.annotations.Nullable;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.intellij.psi.PsiElement;
import com.intellij.openapi.util.Condition;
import com.intellij.util.ArrayFactory;

/**
 * A parameter of a function or method; a promoted constructor parameter is also a field.
 */
public interface Parameter extends PhpNamedElement, PhpAttributesOwner, PhpTypeDeclarationOwner<PhpTypeDeclaration>, RWAccess {
  /**
   * A shared zero-length array, safe to return from many calls.
   */
  Parameter[] EMPTY_ARRAY = new Parameter[0];
  /**
   * Lets generic helpers create Parameter arrays of the right runtime type.
   */
  ArrayFactory<Parameter> ARRAY_FACTORY = Parameter[]::new;
  /**
   * True for any Parameter and false for null.
   */
  Condition<PsiElement> INSTANCEOF = element -> element instanceof Parameter;

  boolean isPromotedField();

  /**
   * The access of the field a promoted constructor parameter declares.
   */
  PhpModifier.@NotNull Access getPromotedFieldAccess();

  boolean isVariadic();

  boolean isPassByRef();

  /**
   * Null when the parameter has no default value.
   */
  @Nullable PsiElement getDefaultValue();

  @Nullable PhpDocParamTag getDocTag();
  boolean isOptional(List<PsiElement> arguments);
  boolean isOptional();
  @NotNull PhpType getLocalType();
  @Nullable String getDefaultValuePresentation();
}
