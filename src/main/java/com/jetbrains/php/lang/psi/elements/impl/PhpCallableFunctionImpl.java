/*
 * PSI node for a callable-function expression whose type is always Closure. A string-literal child
 * supplies the name, and global resolution, reference matching and the FQN are handled by
 * FunctionReferenceImpl helpers. Local resolution collects closures assigned to a variable when
 * there is no name, and local definitions when there is one.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.PhpCallableFunction;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import gnu.trove.THashSet;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpCallableFunctionImpl extends PhpReferenceImpl implements PhpCallableFunction {
  /**
   * The one signature part, the class \Closure, which PhpCallableMethodImpl also uses.
   */
  static final List<String> SIGNATURE_PARTS = Collections.singletonList(PhpTypeSignatureKey.CLASS.sign("\\Closure"));

  public PhpCallableFunctionImpl(ASTNode node) {
    super(node);
  }

  @Override
  protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
    phpElementVisitor.visitPhpCallableFunction(this);
  }

  @Override
  public @Nullable String getName() {
    PhpPsiElement child = getFirstPsiChild();
    // A string literal's contents become the name; any other child falls back to the reference's
    // usual name.
    if (child instanceof StringLiteralExpression) return ((StringLiteralExpression) child).getContents();
    return super.getName();
  }

  @Override
  public @NotNull Collection<? extends PhpNamedElement> resolveGlobal(final boolean incompleteCode) {
    return FunctionReferenceImpl.resolveGlobal(this);
  }

  @Override
  public @NotNull Collection<String> getSignatureParts() {
    return SIGNATURE_PARTS;
  }

  @Override
  public @NotNull PhpType resolveLocalType() {
    // Always Closure whatever the target is, consistent with SIGNATURE_PARTS.
    return PhpType.CLOSURE;
  }

  @Override
  public @NotNull Collection<? extends PhpNamedElement> resolveLocal() {
    // The set removes duplicate definitions that several lookups may add.
    Set<PhpNamedElement> result = new THashSet<PhpNamedElement>();
    // A null or empty name means the callee is an expression: parentheses are stripped, and if it
    // reduces to a variable, the closures assigned to that variable are collected.
    if (StringUtil.isEmpty(getName())) {
      PhpReference reference = FunctionReferenceImpl.getReference(FunctionReferenceImpl.unparenthesize(getFirstPsiChild()));
      if (reference instanceof Variable) {
        FunctionReferenceImpl.addAssignedClosures((Variable) reference, result);
      }
    }
    else {
      FunctionReferenceImpl.addLocalDefinitions(this, result);
    }
    return result;
  }

  @Override
  public boolean isReferenceTo(@NotNull PsiElement element) {
    return FunctionReferenceImpl.isReferenceTo(this, element);
  }

  @Override
  public @Nullable String getFQN() {
    return FunctionReferenceImpl.getFunctionReferenceFqn(this);
  }
}
