/*
 * Resolves PHP class member references such as self::m(), Class::m() and $obj->m() into the named
 * elements they point to. resolveGlobalDescriptors collects matches through the class hierarchy,
 * using a caller-supplied class-reference type provider that can be widened with dynamically
 * inferred class names. It then falls back to a subclass search when resolveInSubclasses allows
 * it, and tags each result with whether it was found only in a subclass. multiResolve sends IDE
 * resolution through that path, and isReferenceTo compares a member against its valid results.
 * Concrete subclasses supply resolveMember and may change the subclass fallback rule.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpDefine;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.resolve.PhpMemberResolveResult;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpBaseMemberReference extends PhpReferenceImpl implements PhpExpression {

  /**
   * Shared zero-length template, so toArray returns a PhpMemberResolveResult[] without allocating
   * a new template on each call.
   */
  private static final PhpMemberResolveResult[] EMPTY_RESOLVE_RESULTS = {};

  protected PhpBaseMemberReference(ASTNode node) {
    super(node);
  }

  /**
   * Only direct children are checked for the '::' token, so a scope resolution nested inside the
   * class expression does not count.
   */
  public boolean isStatic() {
    // is self::method() or Class::method() and not $class->method()
    return findChildByType(PhpTokenTypes.SCOPE_RESOLUTION) != null;
  }

  @Nullable
  public PhpExpression getClassReference() {
    // The first PSI child is taken as the class expression, and a PhpDefine is unwrapped to its
    // own first PSI child; null is returned when what remains is not an expression, including when
    // there is no child at all.
    PhpPsiElement clsRef = getFirstPsiChild();
    if (clsRef instanceof PhpDefine) clsRef = clsRef.getFirstPsiChild();
    return clsRef instanceof PhpExpression ? (PhpExpression)clsRef : null;
  }

  /**
   * Keeps the descriptors' elements and drops their subclass flag.
   */
  public @NotNull Collection<? extends PhpNamedElement> resolveGlobal(Function<PhpExpression, PhpType> classReferenceTypeProvider) {
    return ContainerUtil.map(resolveGlobalDescriptors(classReferenceTypeProvider), d -> d.getElement());
  }

  protected @NotNull Collection<PhpMemberResolveResult> resolveGlobalDescriptors(Function<PhpExpression, PhpType> classReferenceTypeProvider) {
    // The set removes duplicate elements; resultFromSubclasses records which entries were first
    // added by the subclass search, so each result's flag can be set at the end.
    Set<PhpNamedElement> result = new HashSet<>();
    Set<PhpNamedElement> resultFromSubclasses = new HashSet<>();

    PhpExpression classReference = getClassReference();
    if (classReference != null) {
      Function<PhpExpression, PhpType> fullClassReferenceTypeProvider = getFullClassReferenceTypeProvider(classReferenceTypeProvider, classReference);

      // Returns an empty result when the member-access chain is judged too deep, before any
      // hierarchy lookup is done.
      if (MemberReferenceImpl.chainIsTooDeep(classReference)) return Collections.emptySet();

      Project project = getProject();
      result.addAll(MemberReferenceImpl.resolveInHierarchy(this, fullClassReferenceTypeProvider));
      // The subclass fallback never runs for a ConstantReference class expression; otherwise
      // resolveInSubclasses decides, and by default it asks only whether nothing was found.
      if (!(getClassReference() instanceof ConstantReference) && resolveInSubclasses(result)) {
        boolean resultsIsEmpty = result.isEmpty();
        // With no results, the subclass search starts from the class reference's own types;
        // otherwise it starts from the FQNs of the classes containing the found methods, so
        // non-method results do not widen the search.
        Collection<@NlsSafe String> fqns = resultsIsEmpty
                                    ? fullClassReferenceTypeProvider.apply(classReference).getTypes()
                                    : StreamEx.of(result)
                                        .select(Method.class)
                                        .map(Method::getContainingClass)
                                        .nonNull()
                                        .map(ns -> ns.getFQN())
                                        .toSet();

        for (String fqn : fqns) {
          MemberReferenceImpl.lookInSubclasses(project, this, fqn).forEach((e) -> {
            // add returns false for elements already found in the hierarchy, so only elements new
            // to the result are marked as coming from subclasses.
            if (result.add(e)) {
              resultFromSubclasses.add(e);
            }
          });
        }
      }
    }
    // With a null class reference the set is empty here; each element from extendedResolve2 is
    // wrapped with a flag that is true only if the subclass search first added it.
    return ContainerUtil.map(extendedResolve2(this, result), e -> new PhpMemberResolveResult(e, resultFromSubclasses.contains(e)));
  }

  @Override
  protected ResolveResult @NotNull [] multiResolve(@NotNull PhpReference expression, boolean incompleteCode) {
    // Member references take the descriptor path with the default class type provider and ignore
    // incompleteCode; any other reference uses the parent's resolution.
    if (expression instanceof PhpBaseMemberReference) {
      return ((PhpBaseMemberReference)expression).resolveGlobalDescriptors(MemberReferenceImpl.CLASS_REFERENCE_TYPE_PROVIDER).toArray(EMPTY_RESOLVE_RESULTS);
    }
    else {
      return super.multiResolve(expression, incompleteCode);
    }
  }

  private Function<PhpExpression, PhpType> getFullClassReferenceTypeProvider(Function<PhpExpression, PhpType> classReferenceTypeProvider,
                                                                             PhpExpression classReference) {
    // For a class that may be named dynamically, the returned provider merges FQNs inferred from
    // the class reference (cast to Variable) with the original provider's types; otherwise the
    // original provider is returned unchanged.
    if (MemberReferenceImpl.mayHaveDynamicClassFQN(this)) {
      return e -> {
        PhpType res = new PhpType();
        ClassReferenceImpl.inferDynamicClassReferenceFQNs((Variable)classReference).forEach(res::add);

        res.add(classReferenceTypeProvider.apply(e));
        return res;
      };
    }
    return classReferenceTypeProvider;
  }

  /**
   * Returns the candidates for this member in phpClass; localOnly limits the lookup to phpClass's
   * own declarations, as the method implementation does.
   */
  public abstract @NotNull Set<? extends PhpNamedElement> resolveMember(@NotNull PhpClass phpClass, boolean localOnly);

  /**
   * If no resolve results up to this moment, search should fall back to subclasses.
   *
   * @param result resolved elements up to this moment
   * @return flag indicating that a fall back to subclasses is needed
   */
  protected boolean resolveInSubclasses(Set<PhpNamedElement> result) {
    return result.isEmpty();
  }

  @Override
  public boolean isReferenceTo(@NotNull PsiElement element) {
    // Only class members can match, and the element must equal one of the valid results of a
    // non-incomplete multiResolve.
    return element instanceof PhpClassMember &&
           Arrays.stream(multiResolve(false))
           .filter(ResolveResult::isValidResult)
           .map(ResolveResult::getElement)
           .anyMatch(element::equals);
  }
}
