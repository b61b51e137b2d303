/*
 * PSI element for a PHP method call reference: it finds the method name and argument list among
 * its children and resolves the call to method declarations. Resolution looks first at local
 * results and then at the traits of the enclosing class when the reference sits in a trait use
 * rule. When several classes declare same-named methods, overloads are narrowed by matching call
 * arguments against each signature. resolve() runs multiResolve and keeps a single target,
 * choosing a base method in the class hierarchy when any result came from a subclass.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.CollectionFactory;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.type.PhpParamsInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.ParameterListOwner;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpTraitUseRule;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.resolve.PhpMemberResolveResult;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MethodReferenceImpl extends MemberReferenceImpl implements MethodReference {

  /**
   * The name node may be an identifier or any keyword token, so a method whose name is spelled
   * like a keyword still yields a name node.
   */
  static final TokenSet NN = TokenSet.orSet(PhpTokenTypes.tsKEYWORDS, TokenSet.create(PhpTokenTypes.IDENTIFIER));

  /**
   * Grouping key in findBaseMethodInHierarchy for resolved elements that are not class members or
   * have no containing class; if this key is present, that method returns null.
   */
  private static final String EMPTY_CLASS_FQN = "";

  public MethodReferenceImpl(ASTNode ast) {
    super(ast);
  }

  @Override
  protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
    phpElementVisitor.visitPhpMethodReference(this);
  }

  /**
   * Retrieve the reference parameter list.
   *
   * @return     current reference parameter list
   */
  @Override
  public ParameterList getParameterList() {
    // First child that is a ParameterList, or null when there is none.
    return PhpPsiUtil.getChildByCondition(this, ParameterList.INSTANCEOF);
  }

  @Override
  @Nullable
  public ASTNode getNameNode() {
    return getNode().findChildByType(NN);
  }

  @Override
  public PsiElement @NotNull [] getParameters() {
    final ParameterList list = getParameterList();
    // A missing argument list yields an empty array, so callers never receive null.
    final PsiElement[] elements = list != null ? list.getParameters() : PsiElement.EMPTY_ARRAY;
    return elements;
  }

  @Override
  @Nullable
  public PhpExpression getClassReference() {
    PhpExpression classRef = super.getClassReference();
    if (classRef != null) {
      return classRef;
    }

    // With no explicit class qualifier, walk up to an enclosing trait use rule, stopping at the
    // first Statement.
    PhpTraitUseRule traitUseRule = PhpPsiUtil.getParentByCondition(this, true, PhpTraitUseRule.INSTANCEOF, Statement.INSTANCEOF);
    if (traitUseRule != null) {
      PhpUse[] declarations = ((PhpUseList)traitUseRule.getParent()).getDeclarations();
      final int lastUseDeclaration = 0; // use Aa::method1;
      // Index 0 is used only when there is exactly one trait declaration, since that trait must
      // then own the method. With two or more traits the owner is ambiguous, and the method falls
      // through to return null.
      if (declarations.length == 1) {
        return (PhpExpression)declarations[lastUseDeclaration].getTargetReference();
      }
    }

    return null;
  }

  @Override
  @NotNull
  public Collection<? extends PhpNamedElement> resolveLocal() {
    Collection<? extends PhpNamedElement> result = super.resolveLocal();
    if (!result.isEmpty()) {
      return result;
    }
    // Only when ordinary local resolution finds nothing are the enclosing class's traits searched,
    // restricted to each trait's own methods.
    return resolveTraitUseRule(true);
  }

  @Override
  public @NotNull PhpType resolveLocalType() {
    Collection<? extends PhpNamedElement> targets = resolveLocal();
    // Targets are split by the FunctionReferenceImpl helpers so that recursive calls are handled
    // apart from the rest. The recursive part is typed from the targets, then the local type from
    // the non-recursive targets is added.
    final Collection<PhpNamedElement> targetsWithNonRecursiveCalls = FunctionReferenceImpl.getNonRecursiveTargets(this, targets);
    PhpType res = FunctionReferenceImpl.getTypeFromRecursiveTargets(targets, targetsWithNonRecursiveCalls);

    PhpType type = res.add(PhpCodeInsightUtil.getLocalType(this, targetsWithNonRecursiveCalls));
    return type;
  }

  @Override
  @NotNull
  protected Collection<PhpMemberResolveResult> resolveGlobalDescriptors(Function<PhpExpression, PhpType> classReferenceTypeProvider) {
    // Inside a trait use rule without a leading ClassReference, the traits of the enclosing class
    // are searched, this time including inherited members, instead of the usual class-based
    // lookup.
    if (getParent() instanceof PhpTraitUseRule && !(getFirstPsiChild() instanceof ClassReference)) {
      final List<PhpMemberResolveResult> list = ContainerUtil
        .map(resolveTraitUseRule(false), (element) -> new PhpMemberResolveResult(element, false));
      return list;
    }
    else {
      final Collection<PhpMemberResolveResult> collection = super.resolveGlobalDescriptors(classReferenceTypeProvider);
      return collection;
    }
  }

  @Override
  protected boolean resolveInSubclasses(Set<PhpNamedElement> result) {
    return resolveInSubclasses(result, getClassReference());
  }

  /**
   * True when nothing was found; or when the qualifier is not self/parent and every result is a
   * method of an abstract class; or when the qualifier allows subclass lookup and every result is
   * a trait method.
   */
  static boolean resolveInSubclasses(Set<PhpNamedElement> result, PhpExpression classReference) {
    return result.isEmpty()
           || (!isSelfOrParentReference(classReference) &&
               ContainerUtil.all(result, member -> isAbstractMemberReference(member)))
           || (PhpLangUtil.canBeResolvedInSubclasses(classReference) && ContainerUtil.all(result, member -> isInsideTrait(member)));
  }

  private static boolean isInsideTrait(PhpNamedElement element) {
    // Non-method elements return false, so a single non-method result makes the "all" check above
    // fail.
    if (element instanceof Method) {
      final PhpClass containingClass = ((Method)element).getContainingClass();
      return containingClass != null && containingClass.isTrait();
    }
    return false;
  }

  public static boolean isSelfOrParentReference(@Nullable PhpExpression classReference) {
    return classReference instanceof ClassReference && (PhpLangUtil.isSelfReference((ClassReference)classReference) || PhpLangUtil.isParentReference(classReference));
  }

  private static boolean isAbstractMemberReference(PhpNamedElement element) {
    if (element instanceof Method) {
      final PhpClass containingClass = ((PhpClassMember)element).getContainingClass();
      return containingClass != null && containingClass.isAbstract();
    }
    return false;
  }

  @Override
  @Nullable
  public PsiElement resolve() {
    return resolve(this);
  }

  @Nullable
  static PsiElement resolve(@NotNull PhpReference reference) {
    ResolveResult[] elements = reference.multiResolve(false);
    // If any result came from a subclass lookup, a base method is picked from the hierarchy.
    // Otherwise a target is returned only when exactly one result exists.
    if (ContainerUtil.exists(elements, element -> element instanceof PhpMemberResolveResult && ((PhpMemberResolveResult)element).isFromSubclass())) {
      return findBaseMethodInHierarchy(elements, reference);
    }
    else {
      return elements.length == 1 ? elements[0].getElement() : null; // don't resolve the ambiguous reference
    }
  }

  private static PsiElement findBaseMethodInHierarchy(ResolveResult[] elements, PhpReference methodReference) {
    if (elements.length == 0) return null;
    if (elements.length == 1) return elements[0].getElement();

    // Keys are compared case-insensitively, matching PHP's case-insensitive class names.
    var membersByClass = StreamEx.of(elements).map(ResolveResult::getElement)
      .groupingBy(MethodReferenceImpl::getContainingClassFQN, CollectionFactory::createCaseInsensitiveStringMap, Collectors.toList());

    if (membersByClass.containsKey(EMPTY_CLASS_FQN)) return null; // some elements have no containing class

    PhpClass containingClass = PhpPsiUtil.getParentByCondition(methodReference, PhpClass.INSTANCEOF);

    // A member of the class that contains the call takes priority. getOnlyItem yields null when
    // that class contributes more than one member.
    if (containingClass != null && membersByClass.containsKey(containingClass.getFQN())) {
      return ContainerUtil.getOnlyItem(membersByClass.get(containingClass.getFQN()));
    }

    List<String> classes = new ArrayList<>(membersByClass.keySet());
    if (classes.isEmpty()) return null;

    Comparator<String> comparator = createComparator(methodReference.getProject());
    // The base class is the minimum under the superclass comparator. It is accepted only if it is
    // a strict super of every other class. For example, with A, B extends A and C extends A, A
    // compares below both and A's method is returned. With unrelated B and C, compare gives 0 and
    // the result is null.
    var baseClassFQN = classes.stream().min(comparator).orElse(null);

    if (ContainerUtil.and(classes, __ -> __.equals(baseClassFQN) || comparator.compare(baseClassFQN, __) < 0)) {
      return ContainerUtil.getOnlyItem(membersByClass.get(baseClassFQN));
    }

    return null;
  }

  @NotNull
  private static Comparator<String> createComparator(@NotNull Project project) {
    final PhpIndex index = PhpIndex.getInstance(project);
    // Returns -1 when findSuper holds for (o1, o2) but not for (o2, o1), and 1 for the reverse. It
    // returns 0 when both hold or neither does, so unrelated classes compare as equal.
    final Comparator<String> comparator = (o1, o2) -> {
      boolean isSuper = PhpType.findSuper(o1, o2, index);
      boolean isReverseSuper = PhpType.findSuper(o2, o1, index);
      if (isSuper && !isReverseSuper) {
        return -1;
      }
      else if (isReverseSuper && !isSuper) {
        return 1;
      }
      else {
        return 0;
      }
    };
    return comparator;
  }

  @NotNull
  private static String getContainingClassFQN(PsiElement c) {
    // Members without a containing class, and non-members, map to EMPTY_CLASS_FQN.
    if (c instanceof PhpClassMember) {
      PhpClass containingClass = ((PhpClassMember)c).getContainingClass();
      return containingClass != null ? containingClass.getFQN() : EMPTY_CLASS_FQN;
    }
    return EMPTY_CLASS_FQN;
  }

  @NotNull
  private Collection<? extends PhpNamedElement> resolveTraitUseRule(boolean localOnly) {
    // Outside a trait use rule there is nothing to search, so an immutable empty list is returned.
    if (!(getParent() instanceof PhpTraitUseRule)) {
      final List<PhpNamedElement> list = Collections.emptyList();
      return list;
    }
    // The set drops methods found through more than one trait.
    Collection<PhpNamedElement> res = new LinkedHashSet<>(); // keeps insertion order
    // A strict ancestor search finds the class whose traits are scanned in declaration order.
    PhpClass containingClass = PhpPsiUtil.getParentByCondition(this, true, PhpClass.INSTANCEOF);
    if (containingClass != null) {
      for (PhpClass trait : containingClass.getTraits()) {
        res.addAll(resolveMember(trait, localOnly));
      }
    }

    return res;
  }

  @NotNull
  @Override
  public Set<PhpNamedElement> resolveMember(@NotNull PhpClass klass, boolean localOnly) {
    // Local mode looks only at methods declared directly in klass, with no overload filtering.
    if (localOnly) {
      PhpClass.PhpOverloadedMethods methods = klass.findOwnMethodsByName(getName());
      return new HashSet<>(methods.getMethods());
    }

    final String methodName = getName();

    // A fresh visited set is passed for each hierarchy search. The containing class of an
    // arbitrary match decides whether the result is kept.
    final PhpClass.PhpOverloadedMethods allMethods = PhpClassImpl.findMethodsByName(klass, methodName, new HashSet<>());
    final PhpClass containingClass = allMethods.isEmpty() ? null : allMethods.getAny().getContainingClass();

    // No match, or a match declared on the root object class, gives an empty result.
    if (containingClass == null ||
        PhpLangUtil.isObject(containingClass)) {
      final Set<PhpNamedElement> set = Collections.emptySet();
      return set;
    }
    else {
      final Set<PhpNamedElement> set = chooseOverloadedMethods(this, allMethods);
      return set;
    }
  }

  public static Set<PhpNamedElement> chooseOverloadedMethods(ParameterListOwner reference,
                                                              PhpClass.PhpOverloadedMethods overloadedMethods) {
    // Methods are grouped by declaring class, and overloads are chosen within each group. The
    // union of the chosen methods is returned.
    return StreamEx.of(overloadedMethods.getMethods())
      .groupingBy(PhpClassMember::getContainingClass)
      .values().stream()
      .flatMap(m -> chooseOverloadedMethods(reference, m).stream())
      .collect(Collectors.toSet());
  }

  @NotNull
  private static Set<PhpNamedElement> chooseOverloadedMethods(ParameterListOwner reference, Collection<Method> methods) {
    // A single candidate is kept without checking its signature.
    if (methods.size() == 1) {
      return new HashSet<>(methods);
    }

    final Method firstMatch = ContainerUtil.find(methods, method -> signatureMatches(reference, method));
    // The first method whose signature accepts the call wins. If none matches, every candidate is
    // kept so that resolution stays ambiguous instead of empty.
    return firstMatch != null ? Collections.singleton(firstMatch) : new HashSet<>(methods);
  }

  private static boolean signatureMatches(ParameterListOwner call, final Method method) {
    HashMap<PsiElement, ProblemDescriptor> problems = new HashMap<>();

    PsiElement[] arguments = call.getParameters();
    Parameter[] parameters = method.getParameters();

    // Extra arguments are allowed only when the last parameter is variadic. For example, three
    // arguments match (a, ...rest) but fail (a, b) here.
    if (arguments.length > parameters.length) {

      if (parameters.length <= 0 || !ArrayUtil.getLastElement(parameters).isVariadic()) return false;
    }

    // The inspection helpers record problems in the map. Any missing-parameter or type problem
    // rejects this method.
    PhpParamsInspection.checkMissingParameter(call, Arrays.asList(arguments), Arrays.asList(parameters), problems, true, true);
    if (!problems.isEmpty()) return false;

    PhpParamsInspection.checkParametersTypes(PhpParamsInspection.createCachedTypeFunc(arguments), call, Arrays.asList(arguments), Arrays.asList(parameters), problems, true);
    if (!problems.isEmpty()) return false;

    // Even a passing signature is rejected if any argument's type cannot be pinned down, so
    // overloads are never chosen on guesswork.
    return !ContainerUtil.exists(arguments, MethodReferenceImpl::isTypeAmbiguous);
  }

  private static boolean isTypeAmbiguous(PsiElement argument) {
    PhpType t = new PhpType().add(argument).global(argument.getProject());
    // An empty type or one containing unknown parts counts as ambiguous.
    if (t.isEmpty() || t.hasUnknown()) return true;
    return false;
  }

  @Override
  public boolean isReferenceTo(@NotNull PsiElement element) {
    if (element instanceof PhpTraitUseRule) {
      // A trait use rule counts as referenced when any multiResolve target is one of the methods
      // that rule lists.
      return isReferenceToTraitUseRule(this, (PhpTraitUseRule)element);
    }
    return super.isReferenceTo(element);
  }

  static boolean isReferenceToTraitUseRule(PhpReference reference, PhpTraitUseRule element) {
    List<? extends PsiElement> methods = element.getMethods();
    return Arrays.stream(reference.multiResolve(false)).map(ResolveResult::getElement).anyMatch(methods::contains);
  }

  @Override
  protected PhpTypeSignatureKey getTypeSignatureKey() {
    // Type signatures of this reference are built with the method kind.
    return PhpTypeSignatureKey.METHOD;
  }
}
