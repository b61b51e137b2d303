/*
 * Collects every usage a PHP signature change must rewrite: call sites, doc references, trait use
 * rules and declarations. findUsages searches the changed function as ordinary usages, then each
 * propagation target as propagation usages, and removes duplicates from the merged list. The
 * per-function search goes through processAllUsages, which hands each reference to an anonymous
 * FindProcessor that turns it into the matching usage info. A named function or method is searched
 * project-wide together with its overriding methods. An anonymous function is instead followed
 * through the reads of the variable it is assigned to.
 */
package com.jetbrains.php.refactoring.changeSignature;

import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.usageView.UsageInfo;
import com.intellij.usageView.UsageViewUtil;
import com.intellij.util.CommonProcessors;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlow;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.lang.PhpDocRefReferenceContributor;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.MultiassignmentExpression;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.ParameterListOwner;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpTraitUseRule;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.Variable;

import gnu.trove.THashSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpChangeSignatureUsageSearcher {
  /**
   * Used both to find the array element that encloses a closure and to list its sibling elements,
   * so the index taken from one list is valid in the other.
   */
  private static final Condition<PsiElement> ARRAY_VALUE = element -> PhpPsiUtil.isOfType(element, PhpElementTypes.ARRAY_VALUE);

  /**
   * Supplies the changed function, the propagation targets and the constructor flag to every
   * search, including the finder built in findUsages.
   */
  private final PhpChangeInfo myChangeInfo;

  public PhpChangeSignatureUsageSearcher(PhpChangeInfo changeInfo) {
    myChangeInfo = changeInfo;
  }

  /**
   * Collects the usages of the changed function and of the functions the change is propagated to.
   * @return the usages without duplicates
   */
  public UsageInfo @NotNull [] findUsages() {
    Function method = myChangeInfo.getMethod();
    if (method == null) {
      UsageInfo[] infos = UsageInfo.EMPTY_ARRAY;
      return infos;
    }
    List<UsageInfo> result = findUsages(method, false);
    Set<Function> propagation = myChangeInfo.getFunctionsToPropagation();
    for (Function function : propagation) {
      // For a non-constructor, a target that is the changed method or one of its overriders is
      // skipped, because the first search already returned it and its callers as ordinary usages
      // through getOverridingMembers.
      if (!myChangeInfo.isConstructor()) {
        if (isReferenceFromGoalMethod(function, method)) {
          continue;
        }
      }
      result.addAll(findUsages(function, true));
    }
    UsageInfo[] usageInfos = result.toArray(UsageInfo.EMPTY_ARRAY);
    // A reference can be reached from more than one root, for example two propagation targets that
    // share an overrider, so identical usages are collapsed here.
    UsageInfo[] infos = UsageViewUtil.removeDuplicatedUsages(usageInfos);
    return infos;
  }

  /**
   * Builds the usages for one root function. Call usages come first, in search order, and a
   * declaration usage for each searched function follows them. The flag selects the propagation
   * kind of every usage info.
   */
  @NotNull
  private List<UsageInfo> findUsages(@NotNull Function function, final boolean isPropagationUsage) {
    final List<UsageInfo> usages = new ArrayList<>();
    CommonProcessors.FindProcessor<PsiReference> finder = new CommonProcessors.FindProcessor<>() {
      @Override
      protected boolean accept(PsiReference reference) {
        // This check is not part of the else-if chain, so a doc reference is still tested against
        // the branches below.
        if (reference instanceof PhpDocRefReferenceContributor.PhpDocElementReference) {
          usages.add(constructDocUsageInfo((PhpDocRefReferenceContributor.PhpDocElementReference) reference));
        }
        // A method named in a trait use rule is handled by searching the references to the rule
        // itself and recording each one that is a MethodReference as a trait rule usage.
        if (reference instanceof MethodReference && ((MethodReference) reference).getParent() instanceof PhpTraitUseRule) {
          ReferencesSearch.search(((MethodReference) reference).getParent())
            .filtering(MethodReference.class::isInstance)
            .forEach((Consumer<PsiReference>)r -> usages.add(
              new PhpChangeSignatureUsageProcessor.PhpTraitUseRuleUsage((MethodReference)r, myChangeInfo)));
        }

        if (reference instanceof FunctionReference) {
          usages.add(constructCallUsageInfo((FunctionReference)reference, myChangeInfo, isPropagationUsage));
        }
        else if (reference instanceof ClassReference) {
          PsiElement parent = ((ClassReference)reference).getParent();
          // A class reference counts only as the class of a new expression or an attribute, that
          // is, a constructor call whose argument list must change.
          if (parent instanceof NewExpression || parent instanceof PhpAttribute) {
            usages.add(constructCallUsageInfo((ParameterListOwner) parent, myChangeInfo, isPropagationUsage));
          }
        }
        else if (reference instanceof Variable) {
          PsiElement parent = ((Variable)reference).getParent();
          // The variable is being called directly, as in $f(1), so the enclosing call is the
          // usage.
          if (parent instanceof FunctionReference) {
            usages.add(constructCallUsageInfo((FunctionReference)parent, myChangeInfo, isPropagationUsage));
          }
          // When the closure variable is captured in a use list, the closure's own control flow is
          // walked, and every read of that variable that is being called becomes a call usage.
          if (parent instanceof PhpUseList) {
            PsiElement grandParent = parent.getParent();
            if (grandParent instanceof Function) {
              PhpControlFlow phpControlFlow = ((Function)grandParent).getControlFlow();
              PhpControlFlowUtil.processFlow(phpControlFlow, createReadAccessProcessorForClosure((Variable)reference, (instruction) -> {
                PhpPsiElement anchor = instruction.getAnchor();
                PsiElement anchorParent = anchor.getParent();
                if (anchorParent instanceof FunctionReference) {
                  usages.add(constructCallUsageInfo((FunctionReference)anchorParent, myChangeInfo, isPropagationUsage));
                }
              }));
            }
          }
        }

        // Returning false means nothing is ever "found", so the search visits every reference and
        // the processor is used only to fill the usages list.
        return false;
      }
    };
    // The returned functions are exactly the ones that were searched, so each of them gets a
    // declaration usage.
    Collection<Function> allFunctions = processAllUsages(function, myChangeInfo.isConstructor(), finder);
    for (Function curFunction : allFunctions) {
      usages.add(constructDeclarationUsageInfo(curFunction, isPropagationUsage));
    }
    return usages;
  }

  /**
   * Reports each read of a variable with the same name, compared by PHP variable-name rules. It
   * returns false at the first write, which stops the walk at that point, so reads after the
   * variable is reassigned are not reported as calls of the closure.
   */
  @NotNull
  private static PhpInstructionProcessor createReadAccessProcessorForClosure(Variable reference,
                                                                             Consumer<PhpAccessVariableInstruction> readUsagesConsumer) {
    return new PhpInstructionProcessor() {
      @Override
      public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
        if (PhpLangUtil.equalsVariableNames(reference.getNameCS(), instruction.getVariableName())) {
          if (instruction.getAccess().isWrite()) {
            return false;
          }
          readUsagesConsumer.accept(instruction);
        }
        return true;
      }
    };
  }

  @NotNull
  private PhpChangeSignatureUsageProcessor.PhpChangeSignatureUsageInfo constructDeclarationUsageInfo(@NotNull Function function, boolean isPropagationUsage) {
    // Propagated functions get a propagation declaration whether or not they are abstract.
    if (isPropagationUsage) {
      return new PhpChangeSignatureUsageProcessor.FunctionPropagationDeclarationUsageInfo(function);
    }
    // An abstract method of an abstract class gets a declaration-only usage. Every other function
    // also has its body updated.
    if (function instanceof Method) {
      PhpClass clazz = ((Method) function).getContainingClass();
      if (clazz != null && clazz.isAbstract() && ((Method) function).isAbstract()) {
        return new PhpChangeSignatureUsageProcessor.FunctionDeclarationUsageInfo(function);
      }
    }
    return new PhpChangeSignatureUsageProcessor.FunctionBodyUsageInfo(function, myChangeInfo);
  }

  /**
   * The flag alone picks the usage kind. The same $f() call becomes a FunctionCallUsageInfo when
   * found for the changed function and a FunctionPropagationCallUsageInfo when found for a
   * propagation target.
   */
  @NotNull
  public static PhpChangeSignatureUsageProcessor.PhpChangeSignatureUsageInfo constructCallUsageInfo(
    @NotNull ParameterListOwner parameterOwner,
    @NotNull PhpChangeInfo changeInfo,
    boolean isPropagationUsage) {
    if (isPropagationUsage) {
      return new PhpChangeSignatureUsageProcessor.FunctionPropagationCallUsageInfo(parameterOwner, changeInfo);
    }
    return new PhpChangeSignatureUsageProcessor.FunctionCallUsageInfo(parameterOwner, changeInfo);
  }

  @NotNull
  public static PhpChangeSignatureUsageProcessor.PhpChangeSignatureUsageInfo constructDocUsageInfo(@NotNull PhpDocRefReferenceContributor.PhpDocElementReference seeTag) {
    return new PhpChangeSignatureUsageProcessor.PhpSeeTagInfo(seeTag);
  }

  /**
   * Feeds every reference of the root, and of its overriding methods unless it is a constructor,
   * to the finder. It returns the functions whose references were searched.
   */
  @NotNull
  public static Collection<Function> processAllUsages(
    @NotNull Function rootFunction,
    boolean isConstructor,
    @NotNull CommonProcessors.FindProcessor<? super PsiReference> finder) {

    // an anonymous function is followed through the reads of the variable it is assigned to
    if (StringUtil.isEmpty(rootFunction.getName())) {
      // Finds the variable receiving the closure, including a slot of a multi-assignment.
      PhpPsiElement variable = getVariableFromAssignment(rootFunction);
      if (variable instanceof Variable) {
        PhpAccessVariableInstruction assignmentInstruction = PhpControlFlowUtil.getAccessInstruction(variable, PhpAccessVariableInstruction.class);
        // A Variable found on the left of an assignment is expected to have an access instruction
        // in the control flow.
        assert assignmentInstruction != null;
        // The walk goes forward from the assignment. Each read anchor is handed to the finder as a
        // reference, so it reaches the Variable branch of the finder.
        PhpControlFlowUtil.processSuccessors(assignmentInstruction, false, createReadAccessProcessorForClosure((Variable)variable, (instruction) -> {
          finder.process((PsiReference) instruction.getAnchor());
        }));
      }
      // An anonymous function has no overriders, so only it is returned and later given a
      // declaration usage.
      Set<Function> set = Collections.singleton(rootFunction);
      return set;
    }

    // References outside the project, such as those in libraries, are not visited.
    GlobalSearchScope scope = GlobalSearchScope.projectScope(rootFunction.getProject());

    Collection<Function> overridingFunctions = getOverridingMembers(rootFunction, isConstructor);
    for (Function function : overridingFunctions) {
      ReferencesSearch.SearchParameters searchParameters = new ReferencesSearch.SearchParameters(function, scope, false);
      ReferencesSearch.search(searchParameters).forEach(finder);
    }
    return overridingFunctions;
  }

  /**
   * Returns the variable that receives the element through its nearest enclosing assignment, or
   * null when there is no assignment.
   */
  @Nullable
  public static PhpPsiElement getVariableFromAssignment(@NotNull PsiElement element) {
    AssignmentExpression assignment =
      (AssignmentExpression)PhpPsiUtil.getParentByCondition(element, true, AssignmentExpression.INSTANCEOF);
    // For list($a, $b) = [function(){}, function(){}], the second closure sits at index 1 among
    // the array values and maps to $b. If there are 2 variables but 3 values, null is returned. If
    // no array value encloses the element, the code falls through to the plain assignment
    // variable.
    if (assignment instanceof MultiassignmentExpression) {
      PsiElement value = PhpPsiUtil.getParentByCondition(element, ARRAY_VALUE);
      if (value != null) {
        PsiElement arrayCreation = value.getParent();
        if (arrayCreation instanceof ArrayCreationExpression) {
          List<PsiElement> values = PhpPsiUtil.getChildren(arrayCreation, PhpChangeSignatureUsageSearcher.ARRAY_VALUE);
          int index = values.indexOf(value);
          if (index != -1) {
            List<PhpPsiElement> variables = ((MultiassignmentExpression)assignment).getVariables();
            return variables.size() == values.size() ? variables.get(index) : null;
          }
        }
      }
    }
    return assignment == null ? null : assignment.getVariable();
  }

  /**
   * Returns null for a constructor. Otherwise it keeps the last base-class method and the last
   * interface method that the hierarchy walk visits. A base-class result is climbed further
   * through getDeepestInterfaceMethod; without one, the interface method is returned, which may be
   * null.
   */
  @Nullable
  public static Method findDeepestSuperMethod(@NotNull Method method, final boolean isConstructor) {
    if (isConstructor) return null;
    final Ref<Method> refBaseClass = new Ref<>();
    final Ref<Method> refInterface = new Ref<>();
    PhpClassHierarchyUtils.HierarchyMethodProcessor collect = (classMember, subClass, baseClass) -> {
      boolean isInterface = baseClass.isInterface();
      if (isInterface && !isConstructor) {
        refInterface.set(classMember);
      }
      if (!isInterface) {
        refBaseClass.set(classMember);
      }
      return true;
    };
    PhpClassHierarchyUtils.processSuperMethods(method, collect);
    if (!refBaseClass.isNull() && !isConstructor) {
      return getDeepestInterfaceMethod(refBaseClass.get());
    }
    return refBaseClass.isNull() ? refInterface.get() : refBaseClass.get();
  }

  /**
   * Returns the last super method visited for baseMethod, or baseMethod itself when the walk
   * visits none.
   */
  @NotNull
  private static Method getDeepestInterfaceMethod(@NotNull Method baseMethod) {
    final Ref<Method> refBaseInterface = new Ref<>();
    PhpClassHierarchyUtils.processSuperMethods(baseMethod, (classMember, subClass, baseClass) -> {
      refBaseInterface.set(classMember);
      return true;
    });
    Method method = refBaseInterface.isNull() ? baseMethod : refBaseInterface.get();
    return method;
  }

  @NotNull
  public static Collection<Function> getOverridingMembers(@Nullable Function function, boolean isConstructor) {
    // Constructors and plain functions are searched on their own, without any overriders.
    if (isConstructor || !(function instanceof Method)) {
      Set<Function> set = Collections.singleton(function);
      return set;
    }
    Method method = (Method)function;
    // A set, so an overrider reported twice is searched only once.
    Set<Function> list = new THashSet<>();

    PhpClassHierarchyUtils.processOverridingMethods(method, (classMember, subClass, baseClass) -> {
      list.add(classMember);
      return true;
    });
    // The root itself is added so that its own references and declaration are included.
    list.add(function);
    return list;
  }

  /**
   * True when parent is the goal method or a method overriding it. A constructor on either side
   * never counts.
   */
  public static boolean isReferenceFromGoalMethod(@Nullable Function parent, @NotNull Function goalMethod) {
    if (goalMethod.equals(parent)) return true;
    if (parent instanceof Method && goalMethod instanceof Method) {
      if (((Method)goalMethod).getMethodType(false) == Method.MethodType.CONSTRUCTOR ||
          ((Method)parent).getMethodType(false) == Method.MethodType.CONSTRUCTOR) return false;
      Ref<Boolean> isChild = new Ref<>(false);
      PhpClassHierarchyUtils.processOverridingMethods((Method)goalMethod, (classMember, subClass, baseClass) -> {
        if (classMember.equals(parent)) {
          isChild.set(true);
          // Returning false ends the overriding-method walk as soon as a match is found.
          return false;
        }
        return true;
      });
      return isChild.get();
    }
    return false;
  }
}
