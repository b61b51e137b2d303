/*
 * Removes an unused PHP parameter and, optionally, parameters of other private methods in the same
 * class that exist only to be forwarded into it. applyFix finds the flagged parameter and asks
 * getParametersSafeToDeleteAfterRemovalOfParameter for candidates. In unit-test mode it takes them
 * all; otherwise the user picks them in a caller-chooser tree whose nodes find their children with
 * the same search, so the choice can follow a chain of forwarding calls. A candidate must be
 * passed as a plain variable at the same argument position in calls to the method, and a
 * control-flow walk must show it is read nowhere else in its own method. The chosen parameters are
 * then removed one at a time.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.changeSignature.CallerChooserBase;
import com.intellij.refactoring.changeSignature.MemberNodeBase;
import com.intellij.ui.ColoredTreeCellRenderer;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.tree.TreeUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpWorkaroundUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.quickfix.PhpRemoveParametersQuickFix;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.refactoring.PhpFunctionCodeGenerator;
import com.jetbrains.php.refactoring.changeSignature.PhpMethodNode;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import one.util.streamex.EntryStream;
import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

class PhpRemoveParameterWithPropagationQuickFix implements LocalQuickFix {

  @Override
  @NotNull
  public String getFamilyName() {
    return PhpUnusedParameterInspection.REMOVE_PARAMETER.getFamilyName();
  }

  @Override
  @NotNull
  public String getName() {
    return PhpUnusedParameterInspection.REMOVE_PARAMETER.getName();
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    Parameter parameter = PsiTreeUtil.getParentOfType(descriptor.getPsiElement(), Parameter.class);
    Collection<Parameter> additionalParametersToRemove = getParametersSafeToDeleteAfterRemovalOfParameter(parameter);
    // Insertion order keeps the flagged parameter first, and the set ignores a parameter added
    // twice.
    Collection<Parameter> parametersToDelete = new LinkedHashSet<>();
    parametersToDelete.add(parameter);
    if (!additionalParametersToRemove.isEmpty()) {
      // Tests cannot answer a dialog, so every candidate is taken without asking.
      if (ApplicationManager.getApplication().isUnitTestMode()) {
        parametersToDelete.addAll(additionalParametersToRemove);
      }
      else {
        // The chooser's callback is children::addAll on this same set, so confirming the dialog
        // adds the selected parameters to parametersToDelete.
        CallerChooserBase<Parameter> callerChooser = createCallerChooser(project, parameter, parametersToDelete);
        TreeUtil.expand(callerChooser.getTree(), 2);
        // Cancelling removes nothing, not even the flagged parameter.
        if (!callerChooser.showAndGet()) return;
      }
    }
    // Each parameter is removed through its own enclosing function, since the candidates belong to
    // different methods.
    parametersToDelete.forEach(PhpRemoveParameterWithPropagationQuickFix::removeParameter);
  }

  private static void removeParameter(Parameter p) {
    Function function = (Function)PhpPsiUtil.getParentByCondition(p, Function.INSTANCEOF);
    if (function == null) return;
    PhpRemoveParametersQuickFix.removeParameters(function, Collections.singleton(p));
  }

  private static CallerChooserBase<Parameter> createCallerChooser(Project project,
                                                                  Parameter parameter,
                                                                  Collection<Parameter> children) {
    return new PhpSafeDeleteCallerChooserBase<Parameter>(parameter, project, PhpBundle.message("dialog.title.select.parameters.to.propagate.safe.delete"),
                                                         children::addAll) {
      @Override
      protected MemberNodeBase<Parameter> createNode(Parameter caller, HashSet<Parameter> called, Runnable cancelCallback) {
        return new PhpSafeDeleteParameterNode(project, caller, called, cancelCallback);
      }

      // Returns no super members, so the chooser walks no inheritance hierarchy for parameters.
      @Override
      protected Parameter[] findDeepestSuperMethods(Parameter method) {
        //implemented in different way
        return Parameter.EMPTY_ARRAY;
      }
    };
  }

  /**
   * Yields the parameters of calling methods that become dead once this parameter is gone, or an
   * empty list when the parameter is not in a class method.
   */
  private static List<Parameter> getParametersSafeToDeleteAfterRemovalOfParameter(Parameter parameter) {
    Method method = (Method)PhpPsiUtil.getParentByCondition(parameter, Method.INSTANCEOF);
    if (method == null) {
      return Collections.emptyList();
    }
    PhpClass containingClass = method.getContainingClass();
    if (containingClass == null) {
      return Collections.emptyList();
    }
    // Only private methods other than the method itself are searched, and the LinkedHashSet keeps
    // each found call once, in the class's method order.
    Collection<FunctionReference> usedMethodReferencesInClassMethods = Arrays
      .stream(containingClass.getOwnMethods())
      .filter((m)->method != m && m.getAccess().isPrivate())
      .flatMap((m)-> methodUsages(method, m))
      .collect(Collectors.toCollection(LinkedHashSet::new));

    // For each calling method, keep the parameters it only forwards into this position, then
    // flatten the lists and drop duplicates across callers.
    return EntryStream.of(groupByContainingMethods(usedMethodReferencesInClassMethods))
      .mapToValue((containingMethod, calls) -> collectParametersUsedOnlyInCalls(containingMethod, getParametersUsages(parameter, calls)))
      .filterValues(parameters -> !parameters.isEmpty())
      .flatMapValues(Collection::stream)
      .values()
      .distinct()
      .collect(Collectors.toList())
      ;
  }

  private static Map<Method, List<FunctionReference>> groupByContainingMethods(Collection<FunctionReference> functionReferences) {
    return StreamEx.of(functionReferences.stream())
      .groupingBy((f)->(Method)PhpPsiUtil.getParentByCondition(f, Method.INSTANCEOF));
  }

  private static Stream<FunctionReference> methodUsages(Method method, Method methodToFindUsagesIn) {
    Collection<FunctionReference> res = new LinkedHashSet<>();
    PhpRemoveMethodWithPropagationQuickFix.PhpSafeDeleteMemberNode.processCandidatesUsagesInMethod(methodToFindUsagesIn, Collections.singleton(method), (e)->{
      if (e instanceof FunctionReference) {
        res.add((FunctionReference) e);
      }
    });

    return res.stream();
  }

  private static Collection<Variable> getParametersUsages(Parameter parameter, Collection<FunctionReference> calls) {
    Function function = (Function)PhpPsiUtil.getParentByCondition(parameter, Function.INSTANCEOF);
    assert function != null;
    // ArrayUtil.indexOf gives -1 when the parameter is not found. For example, removing $b from
    // f($a, $b) gives index 1, so in a call f($x, $y) only $y is kept; an argument that is an
    // expression such as $y + 1 is not a Variable and is skipped.
    int parameterIndex = ArrayUtil.indexOf(function.getParameters(), parameter);
    return StreamEx.of(calls)
      .flatMap((f)-> Arrays.stream(f.getParameters()))
      .select(Variable.class)
      .filter((v)-> PhpWorkaroundUtil.resolveMappedParameterIndex(v) == parameterIndex)
      .distinct()
      .collect(Collectors.toList());
  }

  private static Collection<Parameter> collectParametersUsedOnlyInCalls(Function method, Collection<Variable> usagesInCalls) {
    // Matching is by name: in g($y) { f($x, $y); } the parameter $y of g qualifies because a
    // forwarded variable is named y.
    Set<String> usedVariableNames = ContainerUtil.map2Set(usagesInCalls, variable->variable.getName());
    return Arrays
      .stream(method.getParameters())
      .filter((p)-> usedVariableNames.contains(p.getName()))
      .filter((p)-> usedOnlyInCalls(p, method, usagesInCalls))
      .collect(Collectors.toList());
  }

  /**
   * Walks the method's control flow from its entry. It reports true only if at least one read of
   * the parameter is one of the collected argument variables and no other read was reached.
   */
  private static boolean usedOnlyInCalls(Parameter p, Function method, Collection<Variable> calls) {
    Ref<Boolean> usedInCalls = new Ref<>(false);
    Ref<Boolean> usedOutsideCalls = new Ref<>(false);
    PhpControlFlowUtil.processSuccessors(method.getControlFlow().getEntryPoint(), false, new PhpControlFlowUtil.PhpClosureVisitingInstructionProcessor() {
      @Override
      public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
        if (PhpLangUtil.equalsVariableNames(instruction.getVariableName(), p.getName())) {
          PhpAccessInstruction.Access access = instruction.getAccess();
          //skip on writes
          if (access.isWrite() || access.isWriteRef()) {
            // A write returns before any flag is set, so it counts as neither kind of use.
            return false;
          }
          // A by-reference read counts as an outside use, even at a call site.
          if (calls.contains(instruction.getAnchor()) && !access.isReadRef()){
            usedInCalls.set(true);
          } else {
            usedOutsideCalls.set(true);
            return false;
          }
        }
        return super.processAccessVariableInstruction(instruction);
      }
    });
    return usedInCalls.get() && !usedOutsideCalls.get();
  }

  @Override
  public boolean startInWriteAction() {
    return false;
  }

  /**
   * Tree node for one parameter in the chooser; its children are the parameters that become
   * removable once it is removed.
   */
  private static class PhpSafeDeleteParameterNode extends MemberNodeBase<Parameter> {
    private PhpSafeDeleteParameterNode(Project project, Parameter parameter, HashSet<Parameter> called, Runnable callback) {
      super(parameter, called, project, callback);
    }

    @Override
    protected MemberNodeBase<Parameter> createNode(Parameter caller, HashSet<Parameter> called) {
      return new PhpSafeDeleteParameterNode(myProject, caller, called, myCancelCallback);
    }

    @Override
    protected List<Parameter> computeCallers() {
     // Reuses the same search on this node's parameter, so expanding a node follows the forwarding
     // chain one more level.
     return getParametersSafeToDeleteAfterRemovalOfParameter(getMember());
    }

    @Override
    protected void customizeRendererText(ColoredTreeCellRenderer renderer) {
      Function function = (Function)PhpPsiUtil.getParentByCondition(getMember(), Function.INSTANCEOF);
      // Renders the parameter's enclosing function as a declaration that lists only this node's
      // parameter.
      PhpMethodNode.doRenderMethod(renderer, function, isEnabled(), new PhpFunctionCodeGenerator.PhpFunctionDeclarationGenerator() {
        @Override
        protected Parameter[] getParameters(@NotNull Function function) {
          //filter out parameters
          return new Parameter[] {PhpSafeDeleteParameterNode.this.getMember()};
        }
      });
    }
  }
}
