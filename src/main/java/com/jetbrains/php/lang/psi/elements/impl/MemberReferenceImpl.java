package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A reference to a member of a class: "$o->field", "$o->method()", "A::CONST", "static::$f". The
 * member is looked up in the classes the class reference's type names and their parents, then,
 * when nothing is found there, in their subclasses.
 */
public abstract class MemberReferenceImpl extends PhpBaseMemberReference implements MemberReference {
  /**
   * The classes the object or class before "->" or "::" stands for: its type, with names made global.
   */
  public static final Function<PhpExpression, PhpType> CLASS_REFERENCE_TYPE_PROVIDER =
    expression -> expression.getType().global(expression.getProject());

  protected MemberReferenceImpl(ASTNode node) {
    super(node);
  }

  /**
   * STATIC after "::" (PARENT for "parent::"), DYNAMIC after "->" or "?->".
   */
  @Override
  public @NotNull PhpModifier.State getReferenceType() {
    // "->" and "?->" are both dynamic.
    if (!isStatic()) return PhpModifier.State.DYNAMIC;
    // "parent::" is told apart from other "::" references, so the static state is not used for it.
    return PhpLangUtil.isParentReference(getClassReference()) ? PhpModifier.State.PARENT : PhpModifier.State.STATIC;
  }

  /**
   * Whether the member is reached with "?->".
   */
  @Override
  public boolean hasNullSafeDereference() {
    ASTNode arrow = getNode().findChildByType(PhpTokenTypes.ARROW);
    // Null-safe only when the token just before the arrow is "?". Only the first arrow child is
    // examined.
    return arrow != null && arrow.getTreePrev() != null && arrow.getTreePrev().getElementType() == PhpTokenTypes.opQUEST;
  }

  public boolean isNullSafeDereference() {
    return hasNullSafeDereference();
  }

  /**
   * The kind of member in the signature: field, method or class constant.
   */
  protected @Nullable PhpTypeSignatureKey getTypeSignatureKey() {
    // Kinds that return null here have no signature parts at all.
    return null;
  }

  /**
   * "#K<class>.<name>" for each class the class reference may stand for, K being the member kind.
   */
  @Override
  public @NotNull Collection<String> getSignatureParts() {
    PhpTypeSignatureKey key = getTypeSignatureKey();
    String name = getName();
    PhpExpression classReference = getClassReference();
    if (key == null || name == null || classReference == null) return Collections.emptyList();
    List<String> parts = new ArrayList<>();
    // The type is used as it stands, not made global. For class types "\A" and "\B" and name "m",
    // the parts sign "\A.m" and "\B.m".
    for (String type : classReference.getType().getTypes()) {
      parts.add(key.sign(type + "." + name));
    }
    return parts;
  }

  /**
   * The type a resolved member gives the reference.
   */
  protected @NotNull PhpType getResolvedElementType(PhpNamedElement resolvedElement) {
    return resolvedElement.getType();
  }

  @Override
  public @NotNull Collection<? extends PhpNamedElement> resolveLocal() {
    return resolveLocal(this);
  }

  @Override
  public @NotNull Collection<? extends PhpNamedElement> resolveGlobal(boolean incompleteCode) {
    return resolveGlobal(CLASS_REFERENCE_TYPE_PROVIDER);
  }

  /**
   * "$this->m()", "self::m()", "static::m()" and "Own::m()" name the members of the class the code is in; other member
   * references resolve through the class hierarchy.
   */
  public static @NotNull Collection<? extends PhpNamedElement> resolveLocal(@NotNull PhpBaseMemberReference reference) {
    PhpClass containingClass = PhpPsiUtil.getParentByCondition(reference, true, PhpClass.INSTANCEOF);
    PhpExpression classReference = reference.getClassReference();
    // static:: stands for the polymorphic signature of the class; only the class's own members are local (an inherited
    // member's static return type is the called class, which its signature resolves)
    boolean own = containingClass != null && (PhpLangUtil.isThisReference(classReference) || classReference instanceof ClassReference &&
                                              ((ClassReference)classReference).resolveLocalType().getTypes().stream()
                                                .anyMatch(t -> containingClass.getFQN().equals(PhpTypeSignatureKey.POLYMORPHIC_CLASS.isSigned(t) ? t.substring(2) : t)));
    // Any other reference has no local targets and is left to the global resolve.
    return own ? reference.resolveMember(containingClass, true) : Collections.emptyList();
  }

  /**
   * The members named by the reference in the classes the class reference stands for, each class's
   * own members and those it inherits.
   */
  public static @NotNull Collection<? extends PhpNamedElement> resolveInHierarchy(@NotNull PhpBaseMemberReference reference) {
    return resolveInHierarchy(reference, CLASS_REFERENCE_TYPE_PROVIDER);
  }

  public static @NotNull Collection<? extends PhpNamedElement> resolveInHierarchy(@NotNull PhpBaseMemberReference reference,
                                                                                  @NotNull Function<PhpExpression, PhpType> classReferenceTypeProvider) {
    PhpExpression classReference = reference.getClassReference();
    if (classReference == null) return Collections.emptyList();
    Set<PhpNamedElement> result = new LinkedHashSet<>();
    PhpIndex index = PhpIndex.getInstance(reference.getProject());
    for (String fqn : classReferenceTypeProvider.apply(classReference).getTypes()) {
      // Primitive types have no members to look up.
      if (PhpType.isPrimitiveType(fqn)) continue;
      for (PhpClass phpClass : index.getAnyByFQN(fqn)) {
        // The set merges a member reached through several types and keeps the first order.
        result.addAll(reference.resolveMember(phpClass, false));
      }
    }
    return result;
  }

  /**
   * The members named by the reference in the subclasses of the class, nearest first.
   */
  public static @NotNull Stream<? extends PhpNamedElement> lookInSubclasses(@NotNull Project project, @NotNull PhpBaseMemberReference reference,
                                                                          @NotNull String fqn) {
    // The stream is lazy: resolveMember runs for a subclass only when a caller consumes that far.
    return PhpIndex.getInstance(project).getAllSubclasses(fqn).stream()
      .flatMap(subclass -> reference.resolveMember(subclass, true).stream());
  }

  /**
   * "$this->m()": the methods of that name in the class the code is in, or null outside a class.
   */
  public static @Nullable Set<? extends PhpNamedElement> resolveThisReference(@NotNull MethodReferenceImpl reference) {
    PhpClass containingClass = PhpPsiUtil.getParentByCondition(reference, true, PhpClass.INSTANCEOF);
    // Null is kept apart from an empty set: null means the code is outside any class.
    return containingClass == null ? null : reference.resolveMember(containingClass, false);
  }

  /**
   * Whether the class part is a variable whose value is a class name, as in "$class::create()".
   */
  public static boolean mayHaveDynamicClassFQN(@NotNull PhpBaseMemberReference reference) {
    // Only a "::" reference counts. "$obj->m()" is not a dynamic class name even though its class
    // part is a variable.
    return reference.isStatic() && reference.getClassReference() instanceof Variable;
  }

  /**
   * How many member references are chained before this one, as 2 for the last in "$a->b()->c()->d".
   */
  public static int getDepth(@Nullable PsiElement expression) {
    int depth = 0;
    PsiElement current = expression;
    // Counting stops at the first class part that is not a member reference, such as a variable.
    // It never goes past MAX_CHAIN_DEPTH, so long chains are not walked in full.
    while (current instanceof MemberReference && depth < MAX_CHAIN_DEPTH) {
      depth++;
      current = ((MemberReference)current).getClassReference();
    }
    return depth;
  }

  public static boolean chainIsTooDeep(@Nullable PsiElement expression) {
    // Since getDepth is capped at MAX_CHAIN_DEPTH, a chain is too deep exactly when the cap is
    // reached.
    return getDepth(expression) >= MAX_CHAIN_DEPTH;
  }
}
