/*
 * PSI node for a callable method reference, resolved through PhpBaseMemberReference's hierarchy
 * and subclass search. It finds its name node by MethodReferenceImpl.NN, looks up methods by name
 * on a class either own-only or through findMethodsByName, and hands single resolve and the
 * subclass fallback rule to MethodReferenceImpl. Its type is Closure, as for
 * PhpCallableFunctionImpl.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.PhpCallableMethod;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpTraitUseRule;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpCallableMethodImpl extends PhpBaseMemberReference implements PhpCallableMethod {
  public PhpCallableMethodImpl(ASTNode node) {
    super(node);
  }

  @Override
  protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
    phpElementVisitor.visitPhpCallableMethod(this);
  }

  @Override
  public @Nullable ASTNode getNameNode() {
    return getNode().findChildByType(MethodReferenceImpl.NN);
  }

  @Override
  public @NotNull Collection<? extends PhpNamedElement> resolveLocal() {
    return MemberReferenceImpl.resolveLocal(this);
  }

  @Override
  public @NotNull PhpType resolveLocalType() {
    return PhpType.CLOSURE;
  }

  @Override
  public @NotNull Collection<? extends PhpNamedElement> resolveGlobal(final boolean incompleteCode) {
    // incompleteCode is ignored; the default class type provider is used.
    return resolveGlobal(MemberReferenceImpl.CLASS_REFERENCE_TYPE_PROVIDER);
  }

  @Override
  public @NotNull Set<? extends PhpNamedElement> resolveMember(@NotNull PhpClass phpClass, boolean localOnly) {
    PhpClass.PhpOverloadedMethods o;
    // localOnly searches only methods declared on phpClass itself; otherwise findMethodsByName
    // runs with a new processedClasses set on each call.
    if (localOnly) {
      o = phpClass.findOwnMethodsByName(getName());
    }
    else {
      HashSet<PhpClass> processedClasses = new HashSet<>();
      o = PhpClassImpl.findMethodsByName(phpClass, getName(), processedClasses);
    }
    // The overloaded methods are copied into a new set.
    return new HashSet<>(o.getMethods());
  }

  @Override
  protected boolean resolveInSubclasses(Set<PhpNamedElement> result) {
    // Replaces the base rule, which checks only for an empty result, with MethodReferenceImpl's
    // rule, which also receives the class reference.
    return MethodReferenceImpl.resolveInSubclasses(result, getClassReference());
  }

  @Override
  public @Nullable PsiElement resolve() {
    return MethodReferenceImpl.resolve(this);
  }

  @Override
  public @NotNull Collection<String> getSignatureParts() {
    return PhpCallableFunctionImpl.SIGNATURE_PARTS;
  }

  @Override
  public boolean isReferenceTo(@NotNull PsiElement element) {
    // Trait use rules are matched by a dedicated check; every other element goes through the base
    // class-member comparison.
    if (element instanceof PhpTraitUseRule) {
      return MethodReferenceImpl.isReferenceToTraitUseRule(this, (PhpTraitUseRule)element);
    }
    return super.isReferenceTo(element);
  }
}
