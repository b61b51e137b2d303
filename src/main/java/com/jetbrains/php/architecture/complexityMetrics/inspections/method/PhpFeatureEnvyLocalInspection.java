/*
 * Reports instance methods that use members reached through one parameter or field more than
 * members of their own class, and offers a quick fix that moves the method toward that element.
 * findFeatureEnvy first rejects methods through shouldSkipMethod and then gates on the
 * accesses-to-data metric. It then collects candidate parameters and fields, and through
 * getClassStatistics and addAccessedClassData it tallies which distinct members are reached
 * through each candidate by walking the control flow. The candidate with the most members wins. As
 * a side effect the caller's list is filled with the candidates, and the same list is later handed
 * to the quick fix.
 */
package com.jetbrains.php.architecture.complexityMetrics.inspections.method;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.roots.impl.LibraryScopeCache;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.architecture.complexityMetrics.PhpArchitectureBundle;
import com.jetbrains.php.architecture.complexityMetrics.inspections.method.metrics.PhpAccessesToDataMetric;
import com.jetbrains.php.architecture.complexityMetrics.quickFixes.moveMethod.PhpMoveMethodQuickFix;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessFieldByVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessFieldInObjectContextInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCallInstruction;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.codeStyle.PhpMethodMayBeStaticInspection;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.FieldReferenceImpl;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.phpunit.PhpUnitUtil;
import com.jetbrains.php.refactoring.changeSignature.PhpChangeSignatureUsageSearcher;
import com.jetbrains.php.refactoring.move.member.instance.PhpMoveInstanceMethodHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reports methods that use members of another class more than those of their own class.
 * The method can be used in other inspections if needed.
 */
public class PhpFeatureEnvyLocalInspection extends PhpInspection {

  /**
   * Accesses whose receiver resolves to the containing class itself are keyed by that class; 3 or
   * more distinct such members make getClassStatistics return an empty map.
   */
  public static final int MAX_NUMBER_OF_SOURCE_CLASS_MEMBERS_ACCESSED = 2;
  /**
   * Exclusive upper bound for the locality-of-attribute-accesses value in findFeatureEnvy.
   */
  public static final double ONE_THIRD = 1.0 / 3.0;

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpMethod(Method method) {
        // A fresh list for each method, because findFeatureEnvy appends to it; the quick fix then
        // receives exactly the candidates that were analysed.
        final ArrayList<PhpNamedElement> parametersAndFieldsCandidates = new ArrayList<>();
        PhpNamedElement featureEnvy = findFeatureEnvy(method, parametersAndFieldsCandidates);

        if (featureEnvy != null) {
          PsiElement nameIdentifier = method.getNameIdentifier();

          if (nameIdentifier != null) {
            holder.registerProblem(nameIdentifier,
                                   PhpArchitectureBundle.message("inspection.php.feature.envy.method.has.feature.envy.on",
                                                                 featureEnvy.getName()),
                                   new LocalQuickFix[]{createMoveMethodQuickFixWithDialog(method, featureEnvy, parametersAndFieldsCandidates)});
          }
        }

        super.visitPhpMethod(method);
      }
    };
  }

  @Nullable
  public static PhpNamedElement findFeatureEnvy(Method method, List<PhpNamedElement> parametersAndFieldsCandidates) {
    if (shouldSkipMethod(method)) return null;

    final PhpAccessesToDataMetric accessesToDataMetric = new PhpAccessesToDataMetric(method);
    // All three gates must hold. For example, values 5, 2 and 0.25 pass, while 5, 2 and 0.34 fail
    // on the last one, and 4 foreign accesses fail on the first.
    if (accessesToDataMetric.getAccessToForeignDataMetric() > 4 &&
        accessesToDataMetric.getForeignDataProviders() <= 2 &&
        accessesToDataMetric.getLocalityOfAttributeAccesses() < ONE_THIRD) {

      // Candidates are appended, not assigned, so anything already in the caller's list stays
      // there and is also matched in addAccessedClassData.
      parametersAndFieldsCandidates.addAll(PhpMoveInstanceMethodHandler.getParametersAndFieldsCandidate(method));
      if (parametersAndFieldsCandidates.isEmpty()) return null;

      final MultiMap<PhpNamedElement, PhpClassMember> statistics = getClassStatistics(method, parametersAndFieldsCandidates);
      Collection<PhpNamedElement> variableCandidates = getVariableCandidates(statistics);

      // Null means no statistics at all (for example the map was emptied in getClassStatistics);
      // an empty collection means a tie involved the method's own class.
      if (variableCandidates == null) return null;
      if (variableCandidates.isEmpty()) return null;

      // When several candidates tie, the first item of an unordered set is taken, so which one
      // wins does not follow source order.
      PhpNamedElement mostUsedVariable = ContainerUtil.getFirstItem(variableCandidates);

      if (mostUsedVariable != null && mostUsedVariable != method.getContainingClass()) return mostUsedVariable;
    }

    return null;
  }

  @Nullable
  private static Collection<PhpNamedElement> getVariableCandidates(MultiMap<PhpNamedElement, PhpClassMember> statistics) {
    // Finds the largest number of distinct members reached through any one key. For example, {$a:
    // 3, $b: 3, $c: 1} gives 3, and the filter below keeps {$a, $b}.
    Optional<Map.Entry<PhpNamedElement, Collection<PhpClassMember>>> mostUsedVariableCandidate = statistics.entrySet().stream()
      .max(Comparator.comparingInt((o) -> o.getValue().size()));
    if (mostUsedVariableCandidate.isEmpty()) return null;

    int maxUsagesOfOneVariable = mostUsedVariableCandidate.get().getValue().size();
    final Set<PhpNamedElement> variableCandidates = statistics.entrySet()
      .stream()
      .filter(item -> item.getValue().size() == maxUsagesOfOneVariable)
      .map(item -> item.getKey())
      .collect(Collectors.toSet());

    // A PhpClass key stands for accesses through the method's own class; if it ties for the most
    // usages, no foreign element is preferred, so an empty set is returned.
    if (candidatesHasThisReference(variableCandidates)) return Collections.<PhpNamedElement>emptySet();

    return variableCandidates;
  }
  private static boolean candidatesHasThisReference(Set<PhpNamedElement> variableCandidates) {
    return variableCandidates.stream().anyMatch((o) -> o instanceof PhpClass);
  }

  @SuppressWarnings("RedundantIfStatement")
  public static boolean shouldSkipMethod(Method method) {
    if (method.isStatic()) return true;
    if (method.getMethodType(true) == Method.MethodType.CONSTRUCTOR) return true;
    // Any result size other than exactly 1 from getOverridingMembers, or the presence of a deepest
    // super method, excludes the method.
    if (PhpChangeSignatureUsageSearcher.getOverridingMembers(method, false).size() != 1) return true;
    if (PhpChangeSignatureUsageSearcher.findDeepestSuperMethod(method, false) != null) return true;
    if (isTestMethod(method)) return true;
    return false;
  }

  @NotNull
  public static  MultiMap<PhpNamedElement, PhpClassMember> getClassStatistics(@NotNull Method method,
                                                                                                  List<PhpNamedElement> parametersAndFieldsCandidates) {
    // Set-valued, so a member accessed several times counts once; every tally is a count of
    // distinct members.
    MultiMap<PhpNamedElement, PhpClassMember> accessedClassesStatistics = MultiMap.createSet();

    PhpClass sourceClass = method.getContainingClass();
    // Without a containing class there is nothing to compare against; the empty map makes
    // getVariableCandidates return null.
    if (sourceClass == null) return MultiMap.empty();
    Ref<Boolean> hasThisReferenceInMethodCall = new Ref<>(false);

    // Visits every field access, whether by variable or in object context, and every call
    // instruction in the method's control flow, recording each into the shared map.
    PhpControlFlowUtil.processFlow(method.getControlFlow(), new PhpInstructionProcessor() {
      @Override
      public boolean processAccessFieldByVariableInstruction(PhpAccessFieldByVariableInstruction instruction) {
        // The anchor is cast directly, on the assumption that field-access instructions are
        // anchored on a FieldReference.
        FieldReference fieldReference = (FieldReference)instruction.getAnchor();
        addAccessedClassData(method, fieldReference, accessedClassesStatistics, parametersAndFieldsCandidates);

        return super.processAccessFieldByVariableInstruction(instruction);
      }

      @Override
      public boolean processAccessFieldInObjectContextInstruction(PhpAccessFieldInObjectContextInstruction instruction) {
        FieldReference fieldReference = (FieldReference)instruction.getAnchor();
        addAccessedClassData(method, fieldReference, accessedClassesStatistics, parametersAndFieldsCandidates);

        return super.processAccessFieldInObjectContextInstruction(instruction);
      }

      @Override
      public boolean processPhpCallInstruction(PhpCallInstruction instruction) {
        final PsiElement instructionAnchor = instruction.getAnchor();
        if (instructionAnchor instanceof MethodReference) {
          MethodReference methodReference = (MethodReference)instructionAnchor;
          addAccessedClassData(method, methodReference, accessedClassesStatistics, parametersAndFieldsCandidates);

          // The flag is assigned on each method call rather than accumulated, so the value left
          // after the walk is the one checked below.
          hasThisReferenceInMethodCall.set(ContainerUtil.exists(methodReference.getParameters(), PhpLangUtil::isThisReference));
        }

        return super.processPhpCallInstruction(instruction);
      }
    });

    // For example, 3 distinct own-class members exceed the limit of 2, so the whole map is
    // discarded and no envy is reported.
    final int numberOfSourceClassMemberAccessed = accessedClassesStatistics.get(sourceClass).size();
    if (hasThisReferenceInMethodCall.get() || numberOfSourceClassMemberAccessed > MAX_NUMBER_OF_SOURCE_CLASS_MEMBERS_ACCESSED) {
      return MultiMap.empty();
    }

    return accessedClassesStatistics;
  }

  public static boolean isTestMethod(Method method) {
    // A method also counts as a test when its doc comment carries a @test tag.
    return PhpUnitUtil.isTestMethod(method) || hasTestDocAnnotation(method);
  }

  private static boolean hasTestDocAnnotation(Method method) {
    final PhpDocComment docComment = method.getDocComment();
    return docComment != null && docComment.getTagElementsByName("@test").length != 0;
  }

  public static @Nullable PhpMoveMethodQuickFix createMoveMethodQuickFixWithDialog(@NotNull Method method,
                                                                                   PhpNamedElement variable,
                                                                                   List<PhpNamedElement> parametersAndFieldsCandidates) {
    PhpClass containingClass = method.getContainingClass();
    // No fix is built for a method outside a class.
    if (containingClass == null) return null;

    return new PhpMoveMethodQuickFix(method, variable, parametersAndFieldsCandidates);
  }

  private static void addAccessedClassData(Method method,
                                           MemberReference memberReference,
                                           MultiMap<PhpNamedElement, PhpClassMember> accessedClassesCounter,
                                           @NotNull List<PhpNamedElement> parametersAndFieldsCandidates) {
    // Only receivers that are plain variables count. For example, in $a->b()->c() the receiver of
    // c is a method call, so that access is skipped.
    PsiElement resolve = memberReference.resolve();
    PhpExpression classReference = memberReference.getClassReference();

    if (classReference instanceof Variable) {
      Variable variable = (Variable)classReference;
      PsiElement resolvedElement = variable.resolve();

      PhpNamedElement resolvedVariable = (PhpNamedElement)resolvedElement;
      // An unresolved variable is null here; it is neither a candidate nor the containing class,
      // so it returns early. The same happens for locals that are not candidates.
      if (!parametersAndFieldsCandidates.contains(resolvedVariable) && resolvedVariable != method.getContainingClass()) return;

      // Fields created dynamically at runtime are not declared members and are ignored.
      if (resolve instanceof FieldReferenceImpl.DynamicallyDeclaredField) return;
      if (resolve instanceof PhpClassMember) {
        PhpClassMember member = (PhpClassMember)resolve;
        PhpClass containingClass = method.getContainingClass();
        if (containingClass != null && shouldBeConsidered(containingClass, member) && resolvedVariable != null) {
          // The variable's type must hold exactly one type that maps to exactly one indexed class;
          // otherwise getOnlyItem yields null and nothing is recorded. The key is still the
          // variable, not the class.
          final PhpClass accessedClass = ContainerUtil.getOnlyItem(PhpIndex.getInstance(method.getProject())
                                                                     .getClassesByFQN(ContainerUtil.getOnlyItem(resolvedVariable.getType().getTypes())));

          if (accessedClass != null) {
            accessedClassesCounter.putValue(resolvedVariable, member);
          }
        }
      }
    }
  }

  /**
   * A member counts only if it is outside library code, its class is neither a superclass of the
   * source class nor a trait the source class uses, it is not static, and, if it is a method, it
   * is not one that may be static.
   */
  private static boolean shouldBeConsidered(@NotNull PhpClass sourceClass, @NotNull PhpClassMember referencedMember) {
    GlobalSearchScope librariesOnlyScope = LibraryScopeCache.getInstance(referencedMember.getProject()).getLibrariesOnlyScope();
    PhpClass containingClass = referencedMember.getContainingClass();

    return !librariesOnlyScope.contains(referencedMember.getContainingFile().getVirtualFile()) &&
           (containingClass == null ||
            (!PhpClassHierarchyUtils.isSuperClass(containingClass, sourceClass, true) &&
             !PhpClassHierarchyUtils.isMyTrait(sourceClass, containingClass, null))) &&
           !referencedMember.getModifier().isStatic() &&
           (!(referencedMember instanceof Method) || !PhpMethodMayBeStaticInspection.methodMayBeStatic((Method)referencedMember));
  }

}
