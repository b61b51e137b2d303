/*
 * Reports local variables whose assigned value is never read, analyzing each function, method and
 * namespace (and the whole file when enabled), and offers quick fixes that remove, rename or
 * rewrite the variable. The visitor hands each scope to analyzeScope, which walks the scope's
 * control flow from its entry point; for every write it asks
 * getFollowingVariableAssignmentsWithDifferentAnchors for the nearest same-named accesses on each
 * path, and variableWriteIsUnused with writeInstructionIsUnused decides whether any of them reads
 * the value, following closures that capture it through a use list. Public option fields, edited
 * through OptionsPanel, suppress reports for foreach values, catch variables, list targets, null
 * assignments and scopes that call get_defined_vars. The quick-fix classes edit the PSI inside
 * write actions, each guarded by a check that the file can be made writable.
 */
package com.jetbrains.php.lang.inspections.controlFlow;

import com.intellij.DynamicBundle;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.ReadonlyStatusHandler;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlow;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpArrayAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCallInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpFinallyEndInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpIncludeInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInterruptibleToFinallyInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpExitPointInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpFinallyHostInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpInstructionImpl;
import com.jetbrains.php.codeInsight.typeInference.PhpVariableInferredTypeAnalyzerProcessor;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.annotator.PhpAnnotatorVisitor;
import com.jetbrains.php.lang.annotator.PhpDeleteElementQuickFix;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocParamTag;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.classes.PhpArgumentWithoutNamedIdentifierInspection;
import com.jetbrains.php.lang.inspections.quickfix.PhpQuickFixBase;
import com.jetbrains.php.lang.inspections.type.PhpParamsInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.ArrayHashElement;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.Catch;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.MultiassignmentExpression;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpStaticStatement;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.SelfAssignmentExpression;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.StatementWithArgument;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.ParameterListImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpUseImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.refactoring.PhpNameUtil;
import com.jetbrains.php.refactoring.inline.PhpInlineVariableHandler;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceBaseHandler;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceContext;
import com.jetbrains.php.refactoring.introduce.introduceVariable.PhpIntroduceVariableHandler;

import it.unimi.dsi.fastutil.ints.IntArraySet;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Inspection state is only the option fields below; all per-scope analysis state lives in locals
 * of analyzeScope, so one instance can analyze many scopes.
 */
public class PhpUnusedLocalVariableInspection extends PhpInspection {
  /**
   * A call to this function after a write makes the write count as possibly read while
   * DONT_REPORT_INDIRECT_ACCESS is on, because the call exposes every local variable by name.
   */
  private static final String VARIABLE_ACCESS_FUNCTION = "get_defined_vars";
  /**
   * Recursion cap for variableWriteIsUnused; once depth reaches 200 the write is treated as used
   * (false), so very deep closure chains are left unreported instead of recursing further.
   */
  private static final int DEPTH_LIMIT = 200;
  /**
   * Name prefixes of foreach value variables that are never reported, matched case-insensitively
   * with startsWith, so ignored, ignoredValue and IGNORED2 are all skipped; also the base name the
   * rename quick fix offers.
   */
  private static final Collection<String> IGNORED_FOREACH_VALUES_NAMES = Collections.singletonList("ignored");
  /**
   * Sentinel from getStaticAccessInstructionNumber meaning no earlier static declaration of the
   * variable was found on the walked paths.
   */
  public static final int NO_STATIC_ACCESS = -1;

  /**
   * When false, top-level file code is not analyzed as a scope of its own; functions, methods and
   * namespaces are analyzed either way.
   */
  @SuppressWarnings("WeakerAccess") public boolean ENABLE_IN_FILE_SCOPE = false;
  /**
   * When true, an unused foreach value is skipped if the foreach also declares a key.
   */
  @SuppressWarnings("WeakerAccess") public boolean DONT_REPORT_FOREACH_VALUE = true;
  /**
   * Read through isDontReportUnusedCatchException, which ignores it once the language level
   * supports catches without a variable.
   */
  @SuppressWarnings("WeakerAccess") public boolean DONT_REPORT_CATCH_EXCEPTION = true;
  /**
   * When true, targets of a list or short-array destructuring assignment are never reported.
   */
  @SuppressWarnings("WeakerAccess") public boolean DONT_REPORT_INSIDE_LIST = false;
  /**
   * When true, an assignment of null is skipped if earlier writes gave the variable a
   * non-primitive or ambiguous type.
   */
  @SuppressWarnings("WeakerAccess") public boolean DONT_REPORT_ASSIGNMENT_TO_NULL = true;
  /**
   * When true, writes followed by a get_defined_vars call are not reported.
   */
  @SuppressWarnings("WeakerAccess") public boolean DONT_REPORT_INDIRECT_ACCESS = true;

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    // Each function, method and namespace is analyzed as an independent scope with its own control
    // flow.
    return new PhpElementVisitor() {
      @Override
      public void visitPhpFunction(Function function) {
        analyzeScope(function, holder, isOnTheFly);
      }

      @Override
      public void visitPhpMethod(Method method) {
        analyzeScope(method, holder, isOnTheFly);
      }

      @Override
      public void visitPhpNamespace(PhpNamespace namespace) {
        analyzeScope(namespace, holder, isOnTheFly);
      }

      @Override
      public void visitPhpFile(PhpFile PhpFile) {
        // With the option off the default visit runs instead and no file-level control flow is
        // analyzed here.
        if (ENABLE_IN_FILE_SCOPE) {
          analyzeScope(PhpFile, holder, isOnTheFly);
        }
        else {
          super.visitPhpFile(PhpFile);
        }
      }
    };
  }

  /**
   * Runs one processor over the scope's control flow. Shared state: usedVariablesNames holds
   * parameter names, closure use names and names already written, so an array write like $a['k'] =
   * 1 is only checked when it is the first sighting of $a; unusedStatic and haveIndirectAccess are
   * filled lazily as the walk reaches the relevant instructions, so results depend on walk order.
   */
  private void analyzeScope(@NotNull PhpScopeHolder scopeHolder, @NotNull ProblemsHolder holder, boolean isOnTheFly) {
    final PhpControlFlow controlFlow = scopeHolder.getControlFlow();
    // Instruction numbers of static declarations whose own write was found unused; later writes to
    // that static variable are reported only if their declaration is in this set.
    final IntArraySet unusedStatic = new IntArraySet();
    // Null until haveIndirectAccess first runs; then it holds the get_defined_vars call
    // instruction found after that point, or a fresh exit-point instruction used only for its
    // number when none is found.
    final Ref<PhpInstructionImpl> haveIndirectAccess = new Ref<>(null);
    final Collection<CharSequence> usedVariablesNames = new HashSet<>();
    // Parameters start as known names so that writes into their elements, such as $param['x'] = 1,
    // are not treated as creating a new array.
    if (scopeHolder instanceof Function) {
      for (Parameter parameter: ((Function)scopeHolder).getParameters()) {
        usedVariablesNames.add(parameter.getName());
      }
      // Variables imported into a closure through its use list are known names for the same
      // reason.
      if (((Function)scopeHolder).isClosure()) {
        for (Variable variable: PhpPsiUtil.getUsedVariables(((Function)scopeHolder))) {
          usedVariablesNames.add(variable.getName());
        }
      }
    }

    // Computed before the walk because both processor callbacks consult it to skip anything an
    // included file might read.
    final Collection<PsiElement> variablesBeforeInclude = getVariablesBeforeIncludeStatements(controlFlow);

    // Every callback returns true so the walk covers all reachable instructions of the scope.
    PhpControlFlowUtil.processSuccessors(controlFlow.getEntryPoint(), false, new PhpInstructionProcessor() {
      @Override
      public boolean processArrayAccessInstruction(PhpArrayAccessInstruction instruction) {
        CharSequence variableName = PhpVariableInferredTypeAnalyzerProcessor.getBaseVariableName(instruction);
        if (variableName != null && instruction.getAccess().isWrite()) {
          // add returns false for a name already seen, so only the first write that implicitly
          // creates the array is checked; anchors visible to an include are skipped as possibly
          // read there.
          if (!usedVariablesNames.add(variableName) || variablesBeforeInclude.contains(instruction.getAnchor())) {
            return true;
          }
          // Reported only when no same-named access follows at all; passing null as the variable
          // means no anchor is excluded from the search.
          if (getFollowingVariableAssignmentsWithDifferentAnchors(instruction, variableName, null).length == 0) {
            registerProblemIfEffectivelyUnused(instruction, variableName);
          }
        }
        return true;
      }

      // Unwraps nested element accesses to the base variable, so for $a['x']['y'] = 1 the problem
      // is placed on $a and the removal quick fix is judged on the whole access expression.
      private void registerProblemIfEffectivelyUnused(PhpArrayAccessInstruction instruction, CharSequence variableName) {
        ArrayAccessExpression accessExpression = (ArrayAccessExpression)instruction.getAnchor();
        PhpPsiElement variable = accessExpression.getValue();
        while (variable instanceof ArrayAccessExpression) {
          variable = ((ArrayAccessExpression)variable).getValue();
        }
        if (variable == null) {
          return;
        }
        PhpAccessVariableInstruction variableAccessInstruction = PhpControlFlowUtil.getAccessInstruction(variable, PhpAccessVariableInstruction.class);
        // Bases without a variable access instruction are left alone.
        if (variableAccessInstruction == null) {
          // mostly we don't track non-variables, e.g. $_SERVER['foo']['bar']
          return;
        }
        // The read-reference collection is a throwaway set here; use-list reads are only reported
        // on the plain-variable path below.
        if (isEffectivelyUnused(instruction, variableAccessInstruction, variableName, new HashSet<>())) {
          registerProblem(variableAccessInstruction, variable, PhpBundle.message("inspection.unused.local.variable.problem.case1"), isOnTheFly,
                          holder, canSafelyRemoveVariable(accessExpression));
        }
      }

      // Two branches: non-writes, where only by-reference writes are examined, and plain writes. A
      // by-reference read that is the last optional by-reference argument of a global function is
      // moved to the write branch, since such output arguments are commonly written and then
      // ignored.
      @Override
      public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
        final Variable variable = ObjectUtils.tryCast(instruction.getAnchor(), Variable.class);
        if (!instruction.getAccess().isWrite() &&
            !(instruction.getAccess().isReadRef() && isResolvedToLastOptionalParameterInStdLibFunction(variable))) {
          // A by-reference write such as passing $x to a by-ref parameter is unused when nothing
          // follows (case3) or when every following access is another by-reference write not
          // nested in an element access (case4).
          if (instruction.getAccess().isWriteRef()) {
            if (variable == null) return true;
            CharSequence variableName = instruction.getVariableName();
            PhpAccessVariableInstruction[] followingVariableAccessInstructions =
              getFollowingVariableAssignmentsWithDifferentAnchors(instruction, variableName, variable);

            boolean unused = true;
            String caseDescription = "";
            // Labelled block: break find leaves unused false and skips the case4 message once any
            // following access could read the value.
            find:
            if (followingVariableAccessInstructions.length != 0) {
              for (PhpAccessVariableInstruction followingAccess : followingVariableAccessInstructions) {
                if (!followingAccess.getAccess().isWriteRef() ||
                    followingAccess.getAnchor().getParent() instanceof ArrayAccessExpression) {
                  unused = false;
                  break find;
                }
              }
              caseDescription = PhpBundle.message("inspection.unused.local.variable.problem.case4");
            }
            else {
              caseDescription = PhpBundle.message("inspection.unused.local.variable.problem.case3");
            }
            // Superglobals live beyond the scope, so their writes are never reported.
            if (unused && !PhpLangUtil.isSuperGlobal(variableName)) {
              // No removal quick fix is offered for by-reference writes.
              registerProblem(instruction, variable, caseDescription, isOnTheFly, holder, false);
            }
          }
        } else {
          // Checked before anything else so a scope that calls get_defined_vars after the write
          // never reports it while the option is on.
          if (isDontReportIndirectAccess() && haveIndirectAccess(instruction)) return true;
          if (variable == null) return true;
          CharSequence variableName = instruction.getVariableName();
          // Recorded even when the write is later skipped, so a following $name['k'] = 1 is not
          // treated as the first creation of the array.
          usedVariablesNames.add(variableName);
          if (variablesBeforeInclude.contains(variable)) {
            return true;
          }

          PhpAccessVariableInstruction[] followingVariableAccessInstructions =
            getFollowingVariableAssignmentsWithDifferentAnchors(instruction, variableName, variable);
          // case1 when no access follows the write on any path, case2 when the value is
          // overwritten before being read.
          String caseDescription = followingVariableAccessInstructions.length == 0 ?
                                   PhpBundle.message("inspection.unused.local.variable.problem.case1") :
                                   PhpBundle.message("inspection.unused.local.variable.problem.case2");

          // Filled by isEffectivelyUnused with closure use-list entries that only pass the value
          // into closures that never read it; each gets its own report below.
          Collection<PsiElement> readReferencesInUseList = new SmartList<>();
          if (isEffectivelyUnused(instruction, instruction, variableName, readReferencesInUseList)) {
            // A static variable keeps its value between calls, so a write to one is reported only
            // when its declaration was itself found unused. When this write is the declaration,
            // its number is recorded; any other write of a static whose declaration number is
            // missing from unusedStatic is skipped.
            int staticAccess = getStaticAccessInstructionNumber(instruction);
            if (staticAccess != NO_STATIC_ACCESS) {
              if (staticAccess == instruction.num()) {
                unusedStatic.add(staticAccess);
              }
              else {
                if (!unusedStatic.contains(staticAccess)) {
                  return true;
                }
              }
            }
            PsiElement variableParent = variable.getParent();
            // Exception variables in catch clauses are skipped only while the language level still
            // requires them.
            if (isDontReportUnusedCatchException(variable.getProject()) && variableParent instanceof Catch) {
              return true;
            }
            // Foreach value variables (not the key) are skipped when the foreach has more than one
            // variable and the option is on, or when the name starts with an ignored prefix. For
            // foreach ($a as $k => $v) with $v unused the list holds two variables and $v is
            // skipped by default; for foreach ($a as $v) it is reported unless named like
            // $ignored.
            if (variableParent instanceof ForeachStatement) {
              List<Variable> variables = ((ForeachStatement)variableParent).getVariables();
              if (variable != ((ForeachStatement)variableParent).getKey() && variables.contains(variable) &&
                  ((variables.size() > 1 && isDontReportForeachValue()) ||
                   ContainerUtil.exists(IGNORED_FOREACH_VALUES_NAMES, ignoredName -> StringUtil.startsWithIgnoreCase(variable.getName(), ignoredName)))) {
                return true;
              }
            }
            // The grandparent test matches a variable that is a direct target of a destructuring
            // assignment.
            if (isDontReportInsideList() && variableParent.getParent() instanceof MultiassignmentExpression) {
              return true;
            }
            // For $x = null the report is suppressed only when an earlier write gave $x an object
            // or ambiguous type, e.g. after $x = new Foo(); but not when all earlier values share
            // one non-extendable primitive type.
            if (isDontReportAssignmentToNull() && variableParent instanceof AssignmentExpression) {
              AssignmentExpression assignmentExpression = (AssignmentExpression)variableParent;
              final PsiElement value = assignmentExpression.getValue();
              if (PhpCodeInsightUtil.isNull(value)) {
                if (isAssignedNonPrimitiveValuesBefore(instruction)) {
                  return true;
                }
              }
            }
            // A by-reference read moved into this branch always gets the removal quick fix;
            // otherwise canSafelyRemoveVariable decides.
            registerProblem(instruction, variable, caseDescription, isOnTheFly, holder,
                            instruction.getAccess().isReadRef() || canSafelyRemoveVariable(variable));
            // Each collected use-list entry is reported with the same message and a removal quick
            // fix.
            readReferencesInUseList.forEach(
              varInUseList -> registerProblem(instruction, varInUseList, caseDescription, isOnTheFly, holder, true));
          }
        }
        return true;
      }

      // Walks backward from the null assignment, recording the nearest earlier write, by-reference
      // write or by-reference read on each path and stopping that path there; the assignment's own
      // instruction is excluded.
      private boolean isAssignedNonPrimitiveValuesBefore(PhpAccessVariableInstruction instruction) {
        Collection<PsiElement> writeAccesses = new HashSet<>();
        PhpControlFlowUtil.processPreviousVariableAccesses(
          instruction, false, new PhpInstructionProcessor() {
            @Override
            public boolean processAccessVariableInstruction(PhpAccessVariableInstruction prevInstruction) {
              PhpAccessInstruction.Access access = prevInstruction.getAccess();
              if (prevInstruction != instruction && (access.isWrite() || access.isWriteRef() || access.isReadRef())) {
                writeAccesses.add(prevInstruction.getAnchor());
                return false;
              }
              return true;
            }
          });
        final PhpType assignedType = getType(writeAccesses);

        // With no earlier write, e.g. a variable whose first value is null, this is false and the
        // null assignment is reported.
        return !writeAccesses.isEmpty() && (assignedType.isAmbiguous() || !assignedType.isNotExtendablePrimitiveType());
      }

      // Merges all collected anchors into one PhpType and resolves it in the project, so several
      // different earlier values make the type ambiguous.
      private PhpType getType(Collection<PsiElement> writeAccesses) {
        final PhpType assignedType = new PhpType();
        writeAccesses.forEach(assignedType::add);
        return assignedType.global(holder.getProject());
      }

      // A write is effectively unused when every following access proves it dead, the variable is
      // not referenced in the scope (checked on the access instruction) and it is not a
      // superglobal. The traversal starts from instruction, which differs from
      // variableAccessInstruction for element writes, and its anchor is the variable excluded from
      // the following-access search.
      private boolean isEffectivelyUnused(@NotNull PhpInstruction instruction,
                                  @NotNull PhpAccessVariableInstruction variableAccessInstruction,
                                  @NotNull CharSequence variableName,
                                  Collection<PsiElement> readReferencesInUseList) {
        // $this can never be an unused local.
        if (PhpLangUtil.isThisReference(variableName)) {
          return false;
        }
        boolean unused = variableWriteIsUnused(
          String.valueOf(variableName),
          instruction,
          readReferencesInUseList,
          ObjectUtils.tryCast(variableAccessInstruction.getAnchor(), Variable.class),
          0
        );
        return unused && !PhpControlFlowUtil.isReferenced(scopeHolder, variableAccessInstruction) && !PhpLangUtil.isSuperGlobal(variableName);
      }

      /**
       * Returns true if a call that gives access to all local variables (get_defined_vars) follows the given instruction.
       */
      private boolean haveIndirectAccess(PhpAccessVariableInstruction instruction) {
        // The result is cached per scope: the first caller's successors are scanned once and later
        // callers reuse that result, even though they may sit elsewhere in the flow.
        if (haveIndirectAccess.isNull()) {
          // Set before the walk so the Ref is non-null even when no call is found.
          PhpExitPointInstructionImpl tail = new PhpExitPointInstructionImpl();
          haveIndirectAccess.set(tail);

          PhpControlFlowUtil.processSuccessors(instruction, false, new PhpInstructionProcessor() {
            @Override
            public boolean processInstruction(PhpInstruction instruction) {
              if (instruction instanceof PhpCallInstruction) {
                final FunctionReference reference = ((PhpCallInstruction)instruction).getFunctionReference();
                final CharSequence functionName = reference.getNameCS();
                if (PhpLangUtil.equalsFunctionNames(functionName, VARIABLE_ACCESS_FUNCTION)) {
                  // If several calls are reachable, the last one the walk visits is kept.
                  haveIndirectAccess.set((PhpInstructionImpl)instruction);
                }
              }
              return true;
            }
          });
        }
        // Compares instruction numbers: a call numbered 12 makes a write numbered 5 count as
        // indirectly accessed, but not a write numbered 20.
        return haveIndirectAccess.get().myNumber > ((PhpInstructionImpl)instruction).myNumber;
      }
    });
  }

  /**
   * True for code like f($a, $out) where $out is the last argument passed, f resolves to a
   * function in the global namespace, and the parameter at that position is by-reference with an
   * optional doc tag. Method calls are excluded.
   */
  private static boolean isResolvedToLastOptionalParameterInStdLibFunction(@Nullable Variable variable) {
    if (variable == null) {
      return false;
    }
    FunctionReference functionCall =
      PhpPsiUtil.getParentByCondition(variable, false, FunctionReference.INSTANCEOF, Statement.INSTANCEOF);
    if (functionCall == null || functionCall instanceof MethodReference) {
      return false;
    }
    PsiElement[] arguments = functionCall.getParameters();
    // The variable must be the last argument itself; one nested deeper inside that argument does
    // not match.
    if (ArrayUtil.getLastElement(arguments) != variable) {
      return false;
    }
    Function function = ObjectUtils.tryCast(functionCall.resolve(), Function.class);
    if (function != null && PhpLangUtil.isGlobalNamespaceFQN(function.getNamespaceName())) {
      // The parameter is picked by the number of arguments passed, so a call passing three
      // arguments checks the third declared parameter.
      Parameter resolvedParameter = function.getParameter(arguments.length - 1);
      PhpDocParamTag docTag = resolvedParameter != null ? resolvedParameter.getDocTag() : null;
      return resolvedParameter != null && resolvedParameter.isPassByRef() && docTag != null && docTag.isOptional();
    }
    return false;
  }

  /**
   * Variables accessed before an include statement may be used by the included file, e.g. for:
   * <pre>
   *   $foo = null;
   *   include($_SERVER['PATH_INFO']);
   * </pre>
   * So we go backward from each include instruction and collect all variables.
   */
  @NotNull
  private Collection<PsiElement> getVariablesBeforeIncludeStatements(PhpControlFlow controlFlow) {
    Collection<PsiElement> variablesBeforeInclude = new HashSet<>();
    Collection<PhpInstruction> visited = new HashSet<>();
    for (PhpInstruction instruction: controlFlow.getInstructions()) {
      if (instruction instanceof PhpIncludeInstruction) {
        PhpControlFlowUtil.processPredecessors(instruction, false, new PhpInstructionProcessor() {
          @Override
          public boolean processInstruction(PhpInstruction instruction) {
            if (!visited.add(instruction)) {
              return false;
            }
            if (instruction instanceof PhpArrayAccessInstruction || instruction instanceof PhpAccessVariableInstruction) {
              ContainerUtil.addIfNotNull(variablesBeforeInclude, instruction.getAnchor());
            }
            return super.processInstruction(instruction);
          }
        });
      }
    }
    return variablesBeforeInclude;
  }

  /**
   * Decides whether the removal quick fix can delete the variable without changing other code. In
   * a destructuring assignment the variable must be a direct target and, if entries use keys, it
   * must be the only keyed entry. In a plain assignment it must be the assigned side, not part of
   * the value. A foreach allows removing only the key; a use-list entry is always removable; a
   * catch variable only when catches without a variable are supported.
   */
  private static boolean canSafelyRemoveVariable(PsiElement variable) {
    final AssignmentExpression assignment = PhpPsiUtil.getParentByCondition(variable, true, AssignmentExpression.INSTANCEOF);
    if (assignment instanceof MultiassignmentExpression) {
      final List<PhpPsiElement> variables = ((MultiassignmentExpression)assignment).getVariables();
      if (!variables.contains(variable)) return false;

      final Collection<PhpPsiElement> keyedEntries = PhpAnnotatorVisitor.getKeyedEntries(variables);
      return keyedEntries.isEmpty() || ContainerUtil.getOnlyItem(keyedEntries) == variable;

    }
    else if (assignment != null) {
      return assignment.getVariable() == variable;
    }

    final PsiElement variableParent = variable.getParent();
    if (variableParent instanceof ForeachStatement) {
      return ((ForeachStatement)variableParent).getKey() == variable;
    }
    else if (variableParent instanceof PhpUseList) return true;
    return PhpLanguageFeature.NON_CAPTURING_CATCHES.isSupported(variableParent.getProject()) && variableParent instanceof Catch;
  }

  /**
   * Whether variable's write is unused.
   *
   * @param variableName Variable name.
   * @param instructionToStartSearchFrom Instruction to start search from.
   * @param readReferencesInUseListToCollect Collect references from inside 'use' list while traversing inside functions.
   * @param variableAccess Variable to start search from. Null if {@code instructionToStartSearchFrom} is last to access variable.
   */
  private static boolean variableWriteIsUnused(String variableName,
                                               PhpInstruction instructionToStartSearchFrom,
                                               Collection<PsiElement> readReferencesInUseListToCollect,
                                               @Nullable Variable variableAccess,
                                               int depth) {
    // Reaching the limit counts as used, so the answer errs toward not reporting.
    if (depth >= DEPTH_LIMIT) return false;
    // The write is unused only if every nearest following access proves it; with no following
    // access the empty array makes ContainerUtil.and return true.
    return ContainerUtil.and(getFollowingVariableAssignmentsWithDifferentAnchors(instructionToStartSearchFrom, variableName, variableAccess),
                             followingAccess -> writeInstructionIsUnused(variableName,
                                                                         followingAccess,
                                                                         readReferencesInUseListToCollect,
                                                                         variableAccess, depth)
    );
  }

  /**
   * Whether variable's write is unused, judging by a following access.
   *
   * @param variableName Variable name.
   * @param instruction Following access to check.
   * @param readReferencesInUseListToCollect Collect references from inside 'use' list while traversing inside functions.
   * @param variableAccess Variable the search was started from.
   */
  private static boolean writeInstructionIsUnused(String variableName,
                                               PhpAccessVariableInstruction instruction,
                                               Collection<PsiElement> readReferencesInUseListToCollect,
                                               @Nullable Variable variableAccess,
                                               int depth) {
    // A non-null closure means the access sits in a closure's use list, which passes the outer
    // value into that closure.
    Function closure = PhpPsiUtil.getParentByCondition(
      PhpUseImpl.getUseList(instruction.getAnchor()),
      Function.INSTANCEOF);
    boolean read = !instruction.getAccess().isWrite() && !instruction.getAccess().isWriteRef();
    // A use-list entry hands the value to the closure, so the closure body is searched from its
    // own entry point and the entry is collected so it can be reported or removed together with
    // the write.
    if (closure != null && closure.isClosure()) {
      readReferencesInUseListToCollect.add(instruction.getAnchor());
      if (!variableWriteIsUnused(variableName, closure.getControlFlow().getEntryPoint(), readReferencesInUseListToCollect, variableAccess, depth + 1)) {
        return false;
      }
    }

    // A read outside any use list means the value is used; a use-list read was already checked
    // inside the closure, so the search resumes after it in the outer scope.
    if (read) {
      if (closure == null) {
        return false;
      }
      // we collected all closure reads above already, let's keep going traversing outer scope
      return variableWriteIsUnused(variableName, instruction, readReferencesInUseListToCollect, variableAccess, depth + 1);
    }
    else if (instruction.getAccess().isReadWrite() || instruction.getAnchor().getParent() instanceof ArrayAccessExpression) {
      // it's lhs of either $foo[1] = 5; or $foo++; or $foo += 5, not an independent assignment
      return false;
    }

    // A plain overwrite kills the earlier value on this path.
    return true;
  }

  /**
   * Collects the nearest same-named access after the start on each control-flow path. Finally
   * blocks without catch clauses that the walk passes through are also walked afterwards with the
   * same processor, so an access inside such a finally block counts as following. Prefix increment
   * or decrement writes are delegated to PhpControlFlowUtil instead.
   */
  private static PhpAccessVariableInstruction[] getFollowingVariableAssignmentsWithDifferentAnchors(
    PhpInstruction instructionToStartSearchFrom,
    final CharSequence variableName,
    @Nullable Variable variableAccess) {
    PsiElement parent = variableAccess != null ? variableAccess.getParent() : null;
    if (parent instanceof UnaryExpression && PhpPsiUtil.isOfType(parent, PhpElementTypes.INFIX_WRITE_EXPRESSION)) {
      return PhpControlFlowUtil.getFollowingVariableAccessInstructions(instructionToStartSearchFrom, variableName, true);
    }

    final List<PhpAccessVariableInstruction> followingAccesses = new ArrayList<>();
    final Collection<PhpFinallyHostInstruction> finallyHostInstructions = new HashSet<>();
    PhpInstructionProcessor processor = new PhpInstructionProcessor() {
      @Override
      public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
        if (PhpLangUtil.equalsVariableNames(variableName, instruction.getVariableName())) {
          // An access on the same anchor as the starting variable is passed over unless its
          // instruction number is lower than the start's; for a start without a variable every
          // same-named access counts.
          if (instruction.getAnchor() != variableAccess || instruction.num() < instructionToStartSearchFrom.num()) {
            followingAccesses.add(instruction);

            // Returning false after recording keeps only the nearest access on that path.
            return false;
          }
        }

        return true;
      }

      @Override
      public boolean processInstruction(PhpInstruction instruction) {
        if (instruction instanceof PhpInterruptibleToFinallyInstruction) {
          final PhpFinallyHostInstruction hostInstruction = ((PhpInterruptibleToFinallyInstruction)instruction).getFinallyHostInstruction();
          // Hosts with catch clauses are not added, so only try/finally blocks without catch get
          // the extra walk.
          if (hostInstruction != null && !hostInstruction.haveCatchClauses()) {
            finallyHostInstructions.add(hostInstruction);
          }
        }
        return super.processInstruction(instruction);
      }
    };

    PhpControlFlowUtil.processSuccessors(instructionToStartSearchFrom, false, processor);

    // Must run after the main walk, which is what fills finallyHostInstructions; matches go into
    // the same followingAccesses list.
    for (PhpFinallyHostInstruction instruction: finallyHostInstructions) {
      processFinallyHostInstruction(processor, instruction);
    }

    return followingAccesses.isEmpty() ? PhpAccessVariableInstruction.EMPTY_ARRAY : followingAccesses.toArray(PhpAccessVariableInstruction.EMPTY_ARRAY);
  }

  /**
   * Feeds each instruction of the finally block to the outer processor and stops at the block's
   * end marker.
   */
  private static void processFinallyHostInstruction(final PhpInstructionProcessor processor, PhpFinallyHostInstruction instruction) {
    PhpInstructionProcessor finallyProcessor = new PhpInstructionProcessor() {
      @Override
      public boolean processInstruction(PhpInstruction instruction) {
        return instruction.process(processor);
      }

      @Override
      public boolean processFinallyEndInstruction(PhpFinallyEndInstruction instruction) {
        return false;
      }
    };
    PhpControlFlowUtil.processSuccessors(instruction, false, finallyProcessor);
  }

  /**
   * A postfix increment or decrement whose result is unused is reported on its own terms: alone as
   * a statement, as in $i++;, the whole statement is highlighted with a delete quick fix; inside
   * an expression, as in foo($i++), only the operator is highlighted and the quick fix keeps the
   * operand. Everything else is reported on the variable with the quick fixes from getFixes.
   */
  private static void registerProblem(PhpAccessVariableInstruction instruction,
                                      PsiElement variable,
                                      String caseDescription,
                                      boolean isOnTheFly,
                                      @NotNull ProblemsHolder holder,
                                      boolean canSafelyRemoveVariable) {
    PsiElement parent = variable.getParent();
    if (parent instanceof UnaryExpression && PhpPsiUtil.isOfType(parent, PhpElementTypes.POSTFIX_EXPRESSION)) {
      PsiElement operation = ((UnaryExpression)parent).getOperation();
      if (operation != null) {
        if (isOnlyChildOfStatement(parent)) {
          PsiElement parentStatement = parent.getParent();
          holder.registerProblem(parentStatement, PhpBundle.message("inspection.message.results.postfix.expression.unused"), ProblemHighlightType.LIKE_UNUSED_SYMBOL,
                                 new PhpDeleteElementQuickFix(parentStatement));
        } else {
          holder.registerProblem(operation, PhpBundle.message("inspection.message.results.postfix.expression.unused"), ProblemHighlightType.LIKE_UNUSED_SYMBOL,
                                 PhpReplaceWithValueQuickFix.INSTANCE);
        }
        return;
      }
    }
    final LocalQuickFix[] fixes = getFixes(instruction, variable, isOnTheFly, canSafelyRemoveVariable, parent)
      .toArray(LocalQuickFix.EMPTY_ARRAY);
    holder.registerProblem(variable,
                           PhpBundle.message("inspection.unused.local.variable.problem", instruction.getVariableName(), caseDescription),
                           ProblemHighlightType.LIKE_UNUSED_SYMBOL, fixes);
  }

  @NotNull
  private static List<LocalQuickFix> getFixes(PhpAccessVariableInstruction instruction,
                                              PsiElement variable,
                                              boolean isOnTheFly,
                                              boolean canSafelyRemoveVariable,
                                              PsiElement parent) {
    List<LocalQuickFix> fixes = new ArrayList<>();
    String variableName = instruction.getVariableName().toString();
    // Removal is offered only in on-the-fly mode and when the caller judged the edit safe.
    if (isOnTheFly && canSafelyRemoveVariable) {
      fixes.add(new PhpRemoveUnusedLocalVariableWithoutSuccessorQuickFix(variableName));
    }
    // A foreach value (never the key) can be renamed to each free ignore name instead of removed.
    if (parent instanceof ForeachStatement  && ((ForeachStatement)parent).getKey() != variable) {
      for (String ignoreName : getUniqueIgnoreNames(variable)) {
        fixes.add(new PhpRenameToIgnoreQuickFix(ignoreName));
      }
    }
    // For an assignment used as a call argument, as in foo($x = 5), the assignment can become a
    // named argument. getQuickFixToAddNamedIdentifiers is used only as a check that a named
    // identifier can be added; its result is not kept.
    if (PhpLanguageFeature.NAMED_ARGUMENTS.isSupported(variable.getProject()) && variable instanceof Variable &&
        parent instanceof AssignmentExpression && ((AssignmentExpression)parent).getVariable() == variable) {
      LocalQuickFix addNameIdentifierQuickFix = getQuickFixToAddNamedIdentifiers(parent);
      if (addNameIdentifierQuickFix != null) {
        fixes.add(new PhpReplaceUnusedVariableWithNamedArgumentQuickFix(variableName));
      }
    }
    return fixes;
  }

  /**
   * Builds the introduce-variable context around the variable to learn which names are taken
   * there, passes the candidate list and those names to PhpNameUtil.unique, and returns the
   * resulting list. If the context cannot be built, no rename is offered.
   */
  @NotNull
  private static Collection<String> getUniqueIgnoreNames(PsiElement variable) {
    final PhpIntroduceContext context;
    try {
      context = new PhpIntroduceVariableHandler().getIntroduceContext(null, variable);
    } catch (PhpIntroduceBaseHandler.RefactoringErrorException e) {
      return Collections.emptyList();
    }
    final Set<String> elements = ContainerUtil.map2Set(PhpIntroduceVariableHandler.getOccupiedElements(context),
                                                       e -> ((PhpNamedElement)e).getName());
    final List<String> ignored = new ArrayList<>(IGNORED_FOREACH_VALUES_NAMES);
    PhpNameUtil.unique(ignored, elements);

    return ignored;
  }

  /**
   * Looks for the parameter list enclosing the argument within its statement, requires the
   * argument to lack a name identifier, and requires the call to resolve to exactly one parameter
   * list. The argument's index is mapped to a declared parameter, and the quick fix is built from
   * that parameter and the position of the last positional argument.
   */
  @Nullable
  private static LocalQuickFix getQuickFixToAddNamedIdentifiers(PsiElement argument) {
    final PsiElement plo = PhpPsiUtil.getParentByCondition(argument, true, ParameterList.class::isInstance, Statement.INSTANCEOF);
    if (plo instanceof ParameterList && ParameterListImpl.getNameIdentifier(argument) == null) {
      final List<PsiElement> arguments = Arrays.asList(((ParameterList)plo).getParameters());
      final int i = arguments.indexOf(argument);
      // An argument that is not itself a direct entry of the list, for example one nested inside
      // another argument, yields no quick fix.
      if (i < 0) {
        return null;
      }
      final List<Parameter> parameters = ContainerUtil.getOnlyItem(PhpArgumentWithoutNamedIdentifierInspection.resolveParameters((ParameterList)plo));
      if (parameters == null) {
        return null;
      }
      final Parameter param = PhpParamsInspection.getMappedParam(arguments, parameters, i);
      if (param == null) {
        return null;
      }
      final int indexOfLastPositionalArgument = PhpArgumentWithoutNamedIdentifierInspection.getIndexOfLastPositionalArgument(arguments);
      return PhpArgumentWithoutNamedIdentifierInspection.getQuickFix(indexOfLastPositionalArgument, i, param);
    }
    else {
      return null;
    }
  }

  /**
   * True when the element is the single child of a plain statement, as with $i++; standing alone.
   */
  private static boolean isOnlyChildOfStatement(PsiElement element) {
    PsiElement parent = element.getParent();
    return PhpPsiUtil.isOfType(parent, PhpElementTypes.STATEMENT) && parent.getChildren().length == 1 && parent.getChildren()[0] == element;
  }

  /**
   * Cached on the anchor and recomputed when the anchor changes. doGetStaticAccess looks the
   * instruction up again from the anchor, so the cached value depends only on the anchor.
   */
  public static int getStaticAccessInstructionNumber(@NotNull PhpAccessVariableInstruction accessInstruction) {
    PhpPsiElement anchor = accessInstruction.getAnchor();
    return CachedValuesManager.getCachedValue(anchor, () -> CachedValueProvider.Result.create(doGetStaticAccess(anchor), anchor));
  }

  private static int doGetStaticAccess(@NotNull PhpPsiElement anchor) {
    PhpAccessVariableInstruction accessInstruction = PhpControlFlowUtil.getAccessInstruction(anchor, PhpAccessVariableInstruction.class);
    if (accessInstruction == null) {
      return NO_STATIC_ACCESS;
    }
    final Ref<Integer> isStaticFound = new Ref<>(NO_STATIC_ACCESS);
    // The nearest earlier access whose grandparent is a static statement marks the declaration; if
    // several paths reach one, the last recorded number wins.
    PhpControlFlowUtil.processPreviousVariableAccesses(accessInstruction, true, new PhpInstructionProcessor() {
      @Override
      public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
        PhpPsiElement anchor = instruction.getAnchor();
        final PsiElement parent = anchor.getParent();
        if (parent != null && parent.getParent() instanceof PhpStaticStatement) {
          isStaticFound.set(instruction.num());
          return false;
        }
        return true;
      }
    });

    return isStaticFound.get();
  }

  public boolean isDontReportForeachValue() {
    return DONT_REPORT_FOREACH_VALUE;
  }

  /**
   * Once catches without a variable are supported, the unused catch variable can be removed, so it
   * is always reported regardless of the option.
   */
  public boolean isDontReportUnusedCatchException(@NotNull Project project) {
    if (PhpLanguageFeature.NON_CAPTURING_CATCHES.isSupported(project)) return false;
    return DONT_REPORT_CATCH_EXCEPTION;
  }

  public boolean isDontReportInsideList() {
    return DONT_REPORT_INSIDE_LIST;
  }

  public boolean isDontReportAssignmentToNull() {
    return DONT_REPORT_ASSIGNMENT_TO_NULL;
  }

  public boolean isDontReportIndirectAccess() {
    return DONT_REPORT_INDIRECT_ACCESS;
  }

  @Override
  public JComponent createOptionsPanel() {
    return new OptionsPanel().getComponent();
  }

  /**
   * Each checkbox writes straight into the enclosing inspection's option field when toggled.
   * DONT_REPORT_CATCH_EXCEPTION has no checkbox here.
   */
  public class OptionsPanel {
    private JPanel myOptionsPanel;
    private JCheckBox myEnableInFileScopeCheckBox;
    private JCheckBox myDontReportForeachValueCheckBox;
    private JCheckBox myDontReportInsideListCheckBox;
    private JCheckBox myDontReportAssignmentToNull;
    private JCheckBox myDontReportIndirectAccess;

    public OptionsPanel() {
      // setupUi must run first because it creates the checkboxes the following lines initialize.
      setupUi();
      myEnableInFileScopeCheckBox.setSelected(ENABLE_IN_FILE_SCOPE);
      // The file-scope box listens for actions, the others listen to their button model's state
      // changes; both update the field when the user toggles the box.
      myEnableInFileScopeCheckBox.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          ENABLE_IN_FILE_SCOPE = myEnableInFileScopeCheckBox.isSelected();
        }
      });
      myDontReportForeachValueCheckBox.setSelected(DONT_REPORT_FOREACH_VALUE);
      myDontReportForeachValueCheckBox.getModel().addChangeListener(new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
          DONT_REPORT_FOREACH_VALUE = myDontReportForeachValueCheckBox.isSelected();
        }
      });
      myDontReportInsideListCheckBox.setSelected(DONT_REPORT_INSIDE_LIST);
      myDontReportInsideListCheckBox.getModel().addChangeListener(new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
          DONT_REPORT_INSIDE_LIST = myDontReportInsideListCheckBox.isSelected();
        }
      });
      myDontReportAssignmentToNull.setSelected(DONT_REPORT_ASSIGNMENT_TO_NULL);
      myDontReportAssignmentToNull.getModel().addChangeListener(new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
          DONT_REPORT_ASSIGNMENT_TO_NULL = myDontReportAssignmentToNull.isSelected();
        }
      });
      myDontReportIndirectAccess.setSelected(DONT_REPORT_INDIRECT_ACCESS);
      myDontReportIndirectAccess.getModel().addChangeListener(new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
          DONT_REPORT_INDIRECT_ACCESS = myDontReportIndirectAccess.isSelected();
        }
      });
    }

    public JPanel getComponent() {
      return myOptionsPanel;
    }

    /**
     * Builds a six-row, one-column grid: file scope, foreach value, list, null assignment and
     * indirect access checkboxes in rows 0 to 4, then a spacer in row 5 that takes the remaining
     * height.
     */
    private void setupUi() {
      JPanel panel = new JPanel();
      myOptionsPanel = panel;
      panel.setLayout(new GridLayoutManager(6, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
      JCheckBox foreachValueCheckBox = new JCheckBox();
      myDontReportForeachValueCheckBox = foreachValueCheckBox;
      foreachValueCheckBox.setSelected(false);
      loadButtonText(foreachValueCheckBox,
                     DynamicBundle.getBundle("messages/PhpBundle", OptionsPanel.class)
                       .getString("inspection.unused.local.variable.option.description.foreach"));
      panel.add(foreachValueCheckBox, new GridConstraints(1, 0, 1, 1, 8, 0, 3, 0, null, null, null));
      panel.add(new Spacer(), new GridConstraints(5, 0, 1, 1, 0, 2, 1, 6, null, null, null));
      JCheckBox insideListCheckBox = new JCheckBox();
      myDontReportInsideListCheckBox = insideListCheckBox;
      loadButtonText(insideListCheckBox,
                     DynamicBundle.getBundle("messages/PhpBundle", OptionsPanel.class)
                       .getString("inspection.unused.local.variable.option.description.list"));
      panel.add(insideListCheckBox, new GridConstraints(2, 0, 1, 1, 8, 0, 3, 0, null, null, null));
      JCheckBox fileScopeCheckBox = new JCheckBox();
      myEnableInFileScopeCheckBox = fileScopeCheckBox;
      fileScopeCheckBox.setSelected(false);
      loadButtonText(fileScopeCheckBox,
                     DynamicBundle.getBundle("messages/PhpBundle", OptionsPanel.class)
                       .getString("inspection.unused.local.variable.option.description.file.scope"));
      panel.add(fileScopeCheckBox, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null));
      JCheckBox assignmentToNullCheckBox = new JCheckBox();
      myDontReportAssignmentToNull = assignmentToNullCheckBox;
      loadButtonText(assignmentToNullCheckBox,
                     DynamicBundle.getBundle("messages/PhpBundle", OptionsPanel.class)
                       .getString("inspection.unused.local.variable.option.description.null"));
      panel.add(assignmentToNullCheckBox, new GridConstraints(3, 0, 1, 1, 8, 0, 3, 0, null, null, null));
      JCheckBox indirectAccessCheckBox = new JCheckBox();
      myDontReportIndirectAccess = indirectAccessCheckBox;
      loadButtonText(indirectAccessCheckBox,
                     DynamicBundle.getBundle("messages/PhpBundle", OptionsPanel.class)
                       .getString("inspection.unused.local.variable.option.indirect.access"));
      panel.add(indirectAccessCheckBox, new GridConstraints(4, 0, 1, 1, 8, 0, 3, 0, null, null, null));
    }

    // '&' marks the mnemonic character, "&&" stands for a literal '&'
    private void loadButtonText(AbstractButton button, String text) {
      // Strips the markers and records the first mnemonic. For the text "&Skip A&&B" the result is
      // "Skip A&B" with mnemonic 'S' at index 0; a lone trailing '&' is dropped.
      StringBuilder result = new StringBuilder();
      boolean haveMnemonic = false;
      char mnemonic = '\0';
      int mnemonicIndex = -1;
      for (int i = 0; i < text.length(); i++) {
        if (text.charAt(i) == '&') {
          i++;
          if (i == text.length()) {
            break;
          }
          // A doubled '&' appends a single literal '&' and never sets the mnemonic; only the first
          // single '&' counts.
          if (!haveMnemonic && text.charAt(i) != '&') {
            haveMnemonic = true;
            mnemonic = text.charAt(i);
            mnemonicIndex = result.length();
          }
        }
        result.append(text.charAt(i));
      }
      button.setText(result.toString());
      if (haveMnemonic) {
        button.setMnemonic(mnemonic);
        button.setDisplayedMnemonicIndex(mnemonicIndex);
      }
    }
  }

  /**
   * Turns a compound assignment into the matching binary expression by dropping the trailing '='
   * from the operator: $total *= 2 becomes $total * 2, with the value parenthesized if the inline
   * helper finds that necessary. The "<? " prefix lets the factory parse the text as PHP code.
   * Returns null when any part is missing or nothing is left of the operator.
   */
  @Nullable
  public static PhpExpression createBinaryOperationFromSelfAssignment(@NotNull SelfAssignmentExpression assignment) {
    final PsiElement operation = assignment.getOperation();
    final PhpPsiElement variable = assignment.getVariable();
    final PhpPsiElement value = assignment.getValue();
    if (operation != null && variable != null && value != null) {
      final CharSequence operationText = StringUtil.trimEnd(operation.getText(), '=');
      PsiElement newValue = PhpInlineVariableHandler.parenthesizedIfNeeded(value, variable);
      if (!StringUtil.isEmpty(operationText)) {
        return PhpPsiElementFactory.createFirstFromText(assignment.getProject(), PhpExpression.class,
                                                        String.format("<? %s %s %s", variable.getText(), operationText, newValue.getText()));
      }
    }
    return null;
  }

  /**
   * Message for batch mode, read from the bundle.
   */
  @InspectionMessage
  private static String getErrorBatch() {
    return PhpBundle.message("inspection.unused.local.variable.problem.batch");
  }

  /**
   * After the base quick fix replaces the assignment with its value, adds a named identifier to
   * the resulting argument, so foo($limit = 5) becomes an argument named after the parameter.
   * Nothing is added when the base returns null, i.e. when the assignment was deleted rather than
   * replaced.
   */
  private static class PhpReplaceUnusedVariableWithNamedArgumentQuickFix extends PhpRemoveUnusedLocalVariableWithoutSuccessorQuickFix {
    private PhpReplaceUnusedVariableWithNamedArgumentQuickFix(String variableName) {
      super(variableName);
    }

    @Override
    protected PsiElement deleteVariableInAssignment(Variable variable,
                                                    AssignmentExpression assignment,
                                                    PsiElement statement,
                                                    PhpPsiElement assignmentValue,
                                                    boolean replaceAssignmentWithValue) {
      PsiElement replacedVariable = super.deleteVariableInAssignment(variable, assignment, statement, assignmentValue, replaceAssignmentWithValue);
      if (replacedVariable != null) {
        runWriteActionIfWritable(replacedVariable, () -> PhpArgumentWithoutNamedIdentifierInspection.doAddNamedArguments(replacedVariable.getProject(), replacedVariable));
      }
      return replacedVariable;
    }

    @Override
    public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getFamilyName() {
      return PhpBundle.message("replace.variable.assignment.with.named.argument");
    }
  }

  /**
   * Removes an unused variable, choosing the edit by context. catch (E $e) loses the variable and
   * the whitespace before it; a foreach loses its key and the following =>; an assignment is
   * deleted, reduced to its value or rewritten; anything else is removed together with an adjacent
   * comma.
   */
  private static class PhpRemoveUnusedLocalVariableWithoutSuccessorQuickFix extends PhpQuickFixBase {
    private final String myVariableName;

    private PhpRemoveUnusedLocalVariableWithoutSuccessorQuickFix(String variableName) {
      myVariableName = variableName;
    }

    @Nls(capitalization = Nls.Capitalization.Sentence)
    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("php.remove.unused.local.variable.without.successor.quick.fix.family.name", myVariableName);
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      Variable variable = ObjectUtils.tryCast(descriptor.getPsiElement(), Variable.class);
      if (variable == null) return;

      PsiElement parent = variable.getParent();
      if (parent instanceof Catch) {
        runWriteActionIfWritable(parent, () -> {
          if (variable.getPrevSibling() instanceof PsiWhiteSpace) {
            variable.getPrevSibling().delete();
          }
          variable.delete();
        });
        return;
      }
      else if (parent instanceof ForeachStatement) {
        runWriteActionIfWritable(parent, () -> {
          Variable key = ((ForeachStatement)parent).getKey();
          PsiElement opHashArray = PhpPsiUtil.getNextSiblingIgnoreWhitespace(key, true);
          if (PhpPsiUtil.isOfType(opHashArray, PhpTokenTypes.opHASH_ARRAY)) {
            parent.deleteChildRange(key, opHashArray);
          }
        });
        return;
      }
      AssignmentExpression assignment = PhpPsiUtil.getParentByCondition(parent, false, AssignmentExpression.INSTANCEOF, Statement.INSTANCEOF);
      // The variable must be on the assigned side; one found inside the value is handled by the
      // comma-removal branch below.
      if (assignment != null && !PsiTreeUtil.isAncestor(assignment.getValue(), variable, false)) {
        final Statement statement = PhpPsiUtil.getParentByCondition(assignment, Statement.INSTANCEOF);
        if (statement == null) {
          return;
        }
        final PhpPsiElement value = assignment.getValue();
        // A compound assignment used as an argument or subexpression keeps its computation, so
        // foo($x += 2) becomes foo($x + 2).
        if (assignment instanceof SelfAssignmentExpression && possibleArgument(assignment)) {
          PsiElement newExpression = createBinaryOperationFromSelfAssignment((SelfAssignmentExpression)assignment);
          if (newExpression != null) {
            runWriteActionIfWritable(assignment, () -> assignment.replace(newExpression));
          }
          return;
        }
        // The value is kept when the assignment is part of a larger statement, or when the value
        // may have side effects and the user declines full removal. For a lone $x = foo(); the
        // dialog asks: Remove deletes the statement, Transform leaves foo();. In unit-test mode
        // the answer is always Transform.
        boolean replaceAssignmentWithValue = value != null &&
                                             (!isOnlyChildOfStatement(assignment) ||
                                              PhpSideEffectDetector.canContainSideEffect(value) &&
                                              !askToDeleteAssignmentCompletely(project, variable));
        deleteVariableInAssignment(variable, assignment, statement, value, replaceAssignmentWithValue);
      } else {
        runWriteActionIfWritable(variable, () -> PhpCodeEditUtil.removeStatementWithDelivery(variable, PhpTokenTypes.opCOMMA));
      }
    }

    private static boolean isMultipleVariableAssignment(AssignmentExpression assignment) {
      return assignment instanceof MultiassignmentExpression && ((MultiassignmentExpression)assignment).getVariables().size() > 1;
    }

    /**
     * Runs the edit inside a write action only when the file can be made writable; otherwise
     * nothing happens.
     */
    public static void runWriteActionIfWritable(final PsiElement element, final Runnable runnable) {
      WriteAction.run(
          () -> {
            if (ensureWritable(element)) {
              runnable.run();
            }
          }
      );
    }

    /**
     * Same guard for edits that return a value; null when the file stays read-only.
     */
    private static <T> T runWriteActionIfWritable(final PsiElement element, final Computable<T> runnable) {
      return WriteAction.compute(
          () -> {
            if (ensureWritable(element)) {
              return runnable.compute();
            }
            return null;
          }
      );
    }

    private static boolean ensureWritable(PsiElement variable) {
      return ReadonlyStatusHandler.ensureFilesWritable(variable.getProject(), variable.getContainingFile().getVirtualFile());
    }

    /**
     * True when the assignment's value is consumed by an enclosing expression, statement argument
     * or call argument list.
     */
    private static boolean possibleArgument(PsiElement expression) {
      PsiElement parent = expression.getParent();
      return parent instanceof PhpExpression || parent instanceof StatementWithArgument || parent instanceof ParameterList;
    }

    /**
     * Inside one write action, first reruns the unused-write analysis only to collect closure
     * use-list entries that carry the value and removes them; this must happen before the
     * assignment is edited, because the access instruction is looked up from the variable still in
     * the tree. Then it replaces the assignment with its value, removes just this target from a
     * multi-variable destructuring (a keyed entry goes as a whole), or deletes the statement.
     * Returns the replacement element only on the first path.
     */
    protected PsiElement deleteVariableInAssignment(final Variable variable,
                                                    final AssignmentExpression assignment,
                                                    final PsiElement statement,
                                                    final PhpPsiElement assignmentValue,
                                                    final boolean replaceAssignmentWithValue) {
      return runWriteActionIfWritable(
          variable, () -> {
            final PhpAccessVariableInstruction instruction = PhpControlFlowUtil.getAccessInstruction(variable, PhpAccessVariableInstruction.class);
            if (instruction != null) {
              final Collection<PsiElement> readReferencesInUseList = new SmartList<>();
              variableWriteIsUnused(variable.getName(), instruction, readReferencesInUseList,
                  ObjectUtils.tryCast(instruction.getAnchor(), Variable.class),
                  0
              );
              readReferencesInUseList.forEach(PhpRemoveUnusedLocalVariableWithoutSuccessorQuickFix::deleteFromUseList);
            }
            if (replaceAssignmentWithValue) {
              // For a destructuring assignment the first PSI child of the value replaces the
              // assignment instead of the whole value.
              final PhpPsiElement valueToReplace = assignment instanceof MultiassignmentExpression
                                                   ? assignmentValue.getFirstPsiChild()
                                                   : assignmentValue;
              return valueToReplace == null ? null : assignment.replace(valueToReplace);
            } else if (isMultipleVariableAssignment(assignment)) {
              final PsiElement parent = variable.getParent();
              if (PhpPsiUtil.isOfType(parent, PhpElementTypes.ARRAY_VALUE) && parent.getParent() instanceof ArrayHashElement) {
                parent.getParent().delete();
              } else {
                parent.delete();
              }
            } else {
              statement.delete();
            }
            return null;
          }
      );
    }

    private static void deleteFromUseList(PsiElement variable) {
      PhpCodeEditUtil.removeStatementWithDelivery(variable, PhpTokenTypes.opCOMMA);
    }

    /**
     * The quick fix may show a modal dialog before editing, so it opens write actions itself
     * around each edit.
     */
    @Override
    public boolean startInWriteAction() {
      return false;
    }
    
    /**
     * True only when the user picks Remove; unit-test mode never shows the dialog and answers
     * false.
     */
    private static boolean askToDeleteAssignmentCompletely(@NotNull Project project, Variable variable) {
      if (ApplicationManager.getApplication().isUnitTestMode()) {
        return false;
      } else
        //noinspection MessageDialogBuilder.YesNo
        return Messages.showYesNoDialog(
                project,
                PhpBundle.message("inspection.unused.local.variable.problem.fix.side.effects.found.dialog.message", variable.getName()),
                PhpBundle.message("inspection.unused.local.variable.problem.fix.side.effects.found.dialog.title"),
                PhpBundle.message("remove"),
                PhpBundle.message("transform"),
                Messages.getWarningIcon()
        ) == Messages.YES;
    }
  }

  /**
   * Renames the reported foreach value to one of the ignore names from getUniqueIgnoreNames by
   * replacing the element with a newly created variable.
   */
  private static class PhpRenameToIgnoreQuickFix implements LocalQuickFix {
    private final String myName;

    public PhpRenameToIgnoreQuickFix(final String name) {
      myName = name;
    }

    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("intention.name.rename.to", myName);
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      descriptor
      .getStartElement()
      .replace(PhpPsiElementFactory.createVariable(project, myName, true));
    }
  }

  /**
   * Stateless, so one shared instance serves every report. The problem element is the postfix
   * operator; its parent expression is replaced by the operand, so foo($i++) becomes foo($i).
   */
  private static class PhpReplaceWithValueQuickFix implements LocalQuickFix {
    static final LocalQuickFix INSTANCE = new PhpReplaceWithValueQuickFix();

    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("intention.family.name.remove.unused.postfix.operation");
    }

    @NotNull
    @Override
    public String getName() {
      return getFamilyName();
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      PsiElement element = descriptor.getStartElement();
      UnaryExpression parent = (UnaryExpression)element.getParent();
      final PhpPsiElement value = parent.getValue();
      // Without an operand the expression is left unchanged.
      if (value == null) return;
      parent.replace(value);
    }
  }
}
