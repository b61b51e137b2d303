/*
 * A constructor parameter that also acts as a class field. Its readonly flag and visibility are
 * read from the stub when one is loaded, and otherwise from the parameter's keyword tokens. The
 * field-side answers are fixed: never a constant, no field list, and a modifier that is always
 * implemented and dynamic, carrying the promoted access.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.ResolveScopeManager;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassFieldsList;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.stubs.PhpParameterStub;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpPromotedFieldParameterImpl extends ParameterImpl implements Field {

  public PhpPromotedFieldParameterImpl(ASTNode node) {
    super(node);
  }

  public PhpPromotedFieldParameterImpl(PhpParameterStub stub) {
    super(stub, PhpStubElementTypes.PROMOTED_FIELD_PARAMETER);
  }

  @Override
  public boolean isConstant() {
    return false;
  }

  @Override
  public boolean isReadonly() {
    // A loaded stub answers without parsing the AST. Without one, the readonly keyword is looked
    // up in the tree.
    PhpParameterStub stub = getGreenStub();
    if (stub != null) {
      return stub.isReadonly();
    }
    return FieldImpl.getReadonlyKeyword(this) != null;
  }

  @Override
  public @Nullable PhpClassFieldsList getParentList() {
    // The field is declared in a parameter list, not in a class field list, so there is no list to
    // return.
    return null;
  }

  @Override
  public @Nullable PhpClass getContainingClass() {
    // Nearest enclosing PhpClass. The result is null when the parameter is not inside a class.
    return (PhpClass)PhpPsiUtil.getParentByCondition(this, PhpClass.INSTANCEOF);
  }

  @Override
  public @NotNull PhpModifier getModifier() {
    return PhpModifier.instance(getPromotedFieldAccess(), PhpModifier.Abstractness.IMPLEMENTED, PhpModifier.State.DYNAMIC);
  }

  @Override
  public boolean isPromotedField() {
    return true;
  }

  @Override
  public PhpModifier.@NotNull Access getPromotedFieldAccess() {
    PhpParameterStub stub = getGreenStub();
    if (stub != null) {
      // The stub stores the Access ordinal. Reordering the Access constants would change what
      // existing stub indexes decode to.
      return PhpModifier.Access.values()[stub.getPromotedFieldAccessIndex()];
    }

    // With no visibility keyword, both checks fail and the access is public. For example,
    // `protected int $x` gives PROTECTED.
    final PsiElement visibility = PhpPsiUtil.getChildOfType(this, PhpTokenTypes.tsVISIBILITY_MODIFIERS);
    if (PhpPsiUtil.isOfType(visibility, PhpTokenTypes.kwPRIVATE)) {
      return PhpModifier.Access.PRIVATE;
    }
    if (PhpPsiUtil.isOfType(visibility, PhpTokenTypes.kwPROTECTED)) {
      return PhpModifier.Access.PROTECTED;
    }
    return PhpModifier.Access.PUBLIC;
  }

  @Override
  public @NotNull SearchScope getUseScope() {
    // The use scope is computed by ResolveScopeManager for this element rather than inherited from
    // the parameter logic.
    return ResolveScopeManager.getElementUseScope(this);
  }
}
