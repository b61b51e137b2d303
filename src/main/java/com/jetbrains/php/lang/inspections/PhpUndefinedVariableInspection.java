package com.jetbrains.php.lang.inspections;

import com.intellij.DynamicBundle;
import com.intellij.codeInspection.IntentionAndQuickFixAction;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.ide.util.PsiNavigationSupport;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.ArrayUtil;
import com.intellij.util.Query;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpWorkaroundUtil;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.codeInsight.PhpSwitchCaseAwareInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlow;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowBuilder;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpCustomExitPointRegistry;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCallInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCatchConditionInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpConditionInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpEntryPointInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpIncludeInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpVariableDocDeclarationInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpAccessDynamicVariableInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpConditionInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpInstructionImpl;
import com.jetbrains.php.codeInsight.dataFlow.PhpConditionDFAnalyzer;
import com.jetbrains.php.codeInsight.dataFlow.PhpDFAMap;
import com.jetbrains.php.codeInsight.dataFlow.reachingDefinition.PhpReachingDefinitionsDFAnalyzer;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaBaseStateConditionDFAnalyzer;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaBasedTypeState;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.type.PhpBooleanConstantValueDfaAnalyzer;
import com.jetbrains.php.lang.inspections.type.PhpBooleanConstantValueDfaAnalyzer.BooleanConstantState;
import com.jetbrains.php.lang.intentions.PhpVariableAddPhpDocCommentIntention;
import com.jetbrains.php.lang.intentions.addConstructorParameters.PhpAddConstructorParametersIntention;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpEmpty;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpIsset;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.FunctionImpl;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.refactoring.changeSignature.PhpChangeSignatureProcessor;
import com.jetbrains.php.refactoring.changeSignature.PhpMethodDescriptor;
import com.jetbrains.php.refactoring.changeSignature.PhpParameterInfo;

import gnu.trove.THashSet;

import java.awt.Insets;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpUndefinedVariableInspection extends PhpInspection {

  private static final InitializeVarQuickFix INITIALIZE_FIX = new InitializeVarQuickFix();
  public static final String INITIALIZE_FIX_NAME = INITIALIZE_FIX.getName();
  private static final CreateParameterQuickFix CREATE_PARAMETER_FIX = new CreateParameterQuickFix();
  public static final String CREATE_PARAMETER_FIX_NAME = CREATE_PARAMETER_FIX.getName();
  public static final LocalQuickFix[] FIXES = {INITIALIZE_FIX};
  public static final LocalQuickFix[] FIXES_AND_CREATE_PARAMETER_FIX = ArrayUtil.append(FIXES, CREATE_PARAMETER_FIX);


  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpFunction(Function function) {
        Set<CharSequence> predefined = getPredefinedVariableNames(function);
        if (predefined == null) {
          return;
        }

        analyzeScope(function, predefined, holder, isOnTheFly);
      }

      @Override
      public void visitPhpMethod(Method method) {
        visitPhpFunction(method);
      }

      @Override
      public void visitPhpFile(PhpFile file) {
        if (ENABLE_IN_FILE_SCOPE) {

          analyzeScope(file, file.getPredefinedVariables(), holder, isOnTheFly);
        } else {
          super.visitPhpFile(file);
        }
      }

      @Override
      public void visitPhpNamespace(PhpNamespace namespace) {
        analyzeScope(namespace, namespace.getPredefinedVariables(), holder, isOnTheFly);
      }
    };
  }

  @Nullable
  public static Set<CharSequence> getPredefinedVariableNames(Function function) {
    Set<CharSequence> predefined = null;
    if (function.isClosure()) {
      if (FunctionImpl.isShortArrowFunction(function)) {
        return null;
      }
      PhpUseList useList = PhpPsiUtil.getChildByCondition(function, PhpUseList.INSTANCEOF);
      if (useList != null) {
        List<Variable> variables = PhpPsiUtil.getChildren(useList, Variable.INSTANCEOF);
        for (Variable variable : variables) {
          CharSequence variableName = variable.getNameCS();
          if (!StringUtil.isEmpty(variableName)) {
            if (predefined == null) {
              predefined = new THashSet<>();
            }
            predefined.add(variableName);
          }
        }
      }
    }

    Parameter[] parameters = function.getParameters();
    if (parameters.length == 0) {
      if (predefined == null) {
        predefined = function.getPredefinedVariables();
      }
    } else {
      if (predefined == null) {
        predefined = new THashSet<>();
      }
      for (Parameter parameter : parameters) {
        predefined.add(parameter.getNameCS());
      }
    }
    return predefined;
  }

  private void analyzeScope(final @NotNull PhpScopeHolder scopeHolder,
                            @NotNull final Set<CharSequence> predefinedVariables,
                            final @NotNull ProblemsHolder holder,
                            final boolean isOnTheFly) {
    final PhpControlFlow controlFlow = PhpCustomExitPointRegistry.getControlFlow(scopeHolder);

    PhpControlFlowUtil.processSuccessors(controlFlow.getEntryPoint(), false, new PhpInstructionProcessor() {
      @Override
      public boolean processAccessVariableInstruction(final PhpAccessVariableInstruction instruction) {
        final PhpAccessInstruction.Access access = instruction.getAccess();
        if (!access.isRead() && access != PhpAccessInstruction.Access.COMPACT_READ_ACCESS) {
          return true;
        }
        final CharSequence variableName = instruction.getVariableName();
        if (PhpLangUtil.equalsVariableNames("this", variableName)) {
          return true;
        }
        final PhpPsiElement anchor = instruction.getAnchor();
        if (PhpWorkaroundUtil.getArrayAccess(instruction).isWrite()) {
          // we have write access on the next construction ($a[0]) so it cannot be undefined
          return true;
        }
        if (isStaticFieldReference(anchor)) {
          // we should not analyze such static field references
          return true;
        }
        if (IGNORE_INCLUDE && scopeHolder instanceof PhpFile && anchor instanceof PhpTypedElement &&
            !((PhpTypedElement)anchor).getGlobalType().filterUnknown().isEmpty()) {
          return true;
        }

        final PhpDFAMap<PhpReachingDefinitionsDFAnalyzer.Result> dfaMap = PhpDFAMap.create(new MyDFAnalyzer());

        final Ref<Boolean> canBeDefined = new Ref<>(false);
        final Ref<Boolean> canBeUndefined = new Ref<>(false);
        final Map<CharSequence, Collection<Object>> dfaStateOfVariables = new HashMap<>();
        final Set<PsiElement> processedViaDFAConditions = new HashSet<>();

        final int initialNumber = instruction.num();
        final PhpInstructionProcessor processor = createProcessor(
          variableName, dfaMap, canBeDefined, canBeUndefined, dfaStateOfVariables, processedViaDFAConditions, initialNumber);

        final Set<PhpInstruction> unreachableViaDFAInstructions = new HashSet<>();
        final BitSet visited = new BitSet(instruction.num());
        PhpControlFlowUtil.processPredecessors(instruction, false,
                                               createStrategyWithoutAlwaysFalseConditions(dfaStateOfVariables, processedViaDFAConditions,
                                                                                          unreachableViaDFAInstructions), processor, visited);

        if (!canBeDefined.get() && !unreachableViaDFAInstructions.isEmpty()) {
          for (PhpInstruction unreachableInstruction : unreachableViaDFAInstructions) {
            PhpControlFlowUtil.processPredecessors(unreachableInstruction, false, processor, visited);
          }
        }

        PsiElement variableToHighlight = isEncapsVarInString(anchor) ? anchor.getFirstChild().getNextSibling() : anchor;
        if (variableToHighlight == null) {
          return true;
        }

        if (!canBeDefined.get()) {
          if (!isReachableCode(instruction, controlFlow)) {
            return true;
          }

          final LocalQuickFix[] fixes = getUndefinedFixes(anchor, scopeHolder, isOnTheFly);
          holder.registerProblem(variableToHighlight, PhpBundle.message("inspection.undefined.variable.problem1"), fixes);
        } else if (canBeUndefined.get() && REPORT_CAN_BE_UNDEFINED) {
          if (!isReachableCode(instruction, controlFlow)) {
            return true;
          }
          holder.registerProblem(variableToHighlight, PhpBundle.message("inspection.undefined.variable.problem2"),
                                 ProblemHighlightType.WEAK_WARNING, LocalQuickFix.EMPTY_ARRAY);
        }
        return true;
      }

      @NotNull
      private PhpInstructionProcessor createProcessor(CharSequence variableName,
                                                      PhpDFAMap<PhpReachingDefinitionsDFAnalyzer.Result> dfaMap,
                                                      Ref<Boolean> canBeDefined,
                                                      Ref<Boolean> canBeUndefined,
                                                      Map<CharSequence, Collection<Object>> dfaStateOfVariables,
                                                      Set<PsiElement> processedViaDFAConditions, int initialNumber) {
        return new PhpSwitchCaseAwareInstructionProcessor<Map<String, PhpBooleanConstantValueDfaAnalyzer.BooleanConstantState>>() {
          @Override
          public boolean processCatchConditionInstruction(PhpCatchConditionInstruction instruction) {
            return instruction.getResult();
          }

          @Override
          public boolean processAccessVariableInstruction(final PhpAccessVariableInstruction curInstruction) {
            final PhpAccessInstruction.Access curAccess = curInstruction.getAccess();
            if (initialNumber > curInstruction.num() && curAccess.isWrite()) {
              addState(curInstruction.getVariableName(), dfaStateOfVariables, BooleanConstantState.AMBIGUOUS);
            }
            if (PhpLangUtil.equalsVariableNames(variableName, curInstruction.getVariableName())) {
              if (curAccess.isUnset()) {
                canBeUndefined.set(true);
              } else {
                if (curAccess.isLightRead()) {
                  // It may use in conditional expressions v !== $foo
                  return true;
                }
                if (initialNumber > curInstruction.num() || !curAccess.isRead()) {
                  canBeDefined.set(true);
                }
              }
              return false;
            }
            return true;
          }

          @Override
          public boolean processVariableDocDeclarationInstruction(PhpVariableDocDeclarationInstruction instruction) {
            if (PhpLangUtil.equalsVariableNames(variableName, instruction.getVariableName())) {
              canBeDefined.set(true);
              return false;
            }
            return true;
          }

          @Override
          public boolean processEntryPointInstruction(PhpEntryPointInstruction instruction) {
            if (!isPredefinedVariable(variableName, predefinedVariables)) {
              canBeUndefined.set(true);
            } else {
              canBeDefined.set(true);
            }
            return true;
          }


          @Override
          public boolean processIncludeInstruction(PhpIncludeInstruction instruction) {
            if (!IGNORE_INCLUDE) {
              return super.processIncludeInstruction(instruction);
            }

            canBeDefined.set(true);
            return false;
          }

          @Override
          public boolean processInstruction(PhpInstruction instruction) {
            if (instruction instanceof PhpAccessDynamicVariableInstructionImpl) {
              PhpAccessInstruction.Access curAccess = ((PhpAccessDynamicVariableInstructionImpl)instruction).getAccess();

              if (!curAccess.isUnset() && !curAccess.isRead()) {
                canBeDefined.set(true);
                return false;
              }
            }

            return super.processInstruction(instruction);
          }

          @Override
          public boolean processPhpCallInstruction(PhpCallInstruction instruction) {
            if (PhpCodeInsightUtil.isGlobalFunctionCallWithName(instruction.getFunctionReference(), "extract")) {
              canBeDefined.set(true);
              return false;
            }

            return super.processPhpCallInstruction(instruction);
          }

          @Override
          protected PhpConditionDFAnalyzer<Map<String, BooleanConstantState>> getAnalyzer() {
            return new PhpBooleanConstantValueDfaAnalyzer() {
              @Override
              protected
              @Nullable
              Map<String, BooleanConstantState> performDFAFromBooleanComparison(PsiElement left,
                                                                                                             PsiElement right,
                                                                                                             IElementType operationType,
                                                                                                             boolean result) {
                final Map<String, BooleanConstantState> map = super.performDFAFromBooleanComparison(left, right, operationType, result);

                return !result && map != null
                       ? StreamEx.of(map.entrySet())
                         .mapToEntry(Map.Entry::getKey, v -> BooleanConstantState.AMBIGUOUS)
                         .toMap()
                       : map;
              }
            };
          }

          @Override
          protected boolean processBaseConditionInstruction(PhpConditionInstruction instruction) {
            final PsiElement condition = instruction.getCondition();
            if (condition == null) {
              return true;
            }

            if (initialNumber > instruction.num()) {
              addComputedConditions(instruction, dfaStateOfVariables, processedViaDFAConditions);

              return dfaMap.get(instruction).apply(variableName, canBeDefined, canBeUndefined);
            }
            return true;
          }

          private void addComputedConditions(PhpConditionInstruction instruction, Map<CharSequence, Collection<Object>> dfaStateOfVariables,
                                             Collection<PsiElement> processedViaDFAConditionsRanges) {
            PsiElement condition = instruction.getCondition();
            if (condition == null) {
              return;
            }

            TextRange conditionRange = condition.getTextRange();
            if (processedElementsContainsOneOfParent(processedViaDFAConditionsRanges, condition.getParent())) {
              return;
            }

            processedViaDFAConditionsRanges.add(condition);

            final Map<String, BooleanConstantState> stateOfInitialInstruction = performDFA(instruction);
            final Set<Map.Entry<String, BooleanConstantState>> entries = stateOfInitialInstruction.entrySet();

            if (!entries.isEmpty()) {
              for (Map.Entry<String, BooleanConstantState> entry : entries) {
                addState(entry.getKey(), dfaStateOfVariables, entry.getValue());
              }
            } else {
              final PhpDfaBaseStateConditionDFAnalyzer.PhpVariableDfaState state =
                new PhpDfaBaseStateConditionDFAnalyzer(true, true).performDFA(instruction);
              if (!StringUtil.isEmpty(state.getVariableName())) {
                addState(state.getVariableName(), dfaStateOfVariables, state.getState());
              }
            }
          }
        };
      }
    });
  }

  private static boolean processedElementsContainsOneOfParent(Collection<PsiElement> processedElements, PsiElement traverseFrom) {
    while (traverseFrom != null) {
      if (processedElements.contains(traverseFrom)) {
        return true;
      }

      traverseFrom = traverseFrom.getParent();
    }
    return false;
  }

  private boolean isEncapsVarInString(PhpPsiElement anchor) {
    return anchor.getParent() instanceof StringLiteralExpression &&
           PhpPsiUtil.isOfType(anchor.getFirstChild(), PhpTokenTypes.chLBRACE, PhpTokenTypes.DOLLAR_LBRACE);
  }

  public static void addState(CharSequence variableName,
                              Map<CharSequence, Collection<Object>> dfaStateOfVariables,
                              Object state) {
    Collection<Object> computedStates = dfaStateOfVariables.computeIfAbsent(variableName, t -> new HashSet<>());
    if (computedStates.stream().anyMatch(s -> s != state && s.getClass() == state.getClass())) {
      computedStates.add(BooleanConstantState.AMBIGUOUS);
    } else {
      computedStates.add(state);
    }
  }

  private static PhpControlFlowUtil.@NotNull
  AppendPredecessorsStrategy createStrategyWithoutAlwaysFalseConditions(Map<CharSequence, Collection<Object>> dfaStateOfVariableNames,
                                                                        Set<PsiElement> processedViaDFAConditions,
                                                                        Collection<? super PhpInstruction> unreachableViaDFAInstructions) {
    return new PhpControlFlowUtil.AppendPredecessorsStrategy() {
      @Override
      public void appendPredecessors(@NotNull PhpInstruction instruction,
                                     @NotNull Collection<PhpInstruction> pool, int initialNumber, List<PhpInstruction> predecessors) {
        PhpControlFlowBuilder.PhpSkippedLoopInstruction skipLoopPredecessor =
          ((PhpInstructionImpl)instruction).getSkipLoopPredecessor();
        for (int i = 0, size = predecessors.size(); i < size; i++) {
          PhpInstruction predecessor = predecessors.get(i);
          if (initialNumber == predecessor.num()) {
            continue; // just skip the initialInstruction
          }

          if (predecessor instanceof PhpConditionInstruction && predecessorIsAlwaysFalse(((PhpConditionInstruction)predecessor)) ||
              PhpControlFlowUtil.alwaysNonEmpty(skipLoopPredecessor, predecessor)) {
            unreachableViaDFAInstructions.add(predecessor);
          } else {
            pool.add(predecessor);
          }
        }
      }

      private boolean predecessorIsAlwaysFalse(PhpConditionInstruction predecessor) {
        PsiElement condition = predecessor.getCondition();
        if (condition == null || processedElementsContainsOneOfParent(processedViaDFAConditions, condition)) {
          return false;
        }

        PhpBooleanConstantValueDfaAnalyzer analyzer = new PhpBooleanConstantValueDfaAnalyzer();
        Map<String, BooleanConstantState> constStateOfPredecessor = analyzer.performDFA(predecessor);
        for (Map.Entry<String, BooleanConstantState> predecessorState : constStateOfPredecessor.entrySet()) {
          String predecessorVariableName = predecessorState.getKey();
          BooleanConstantState predecessorStateValue = predecessorState.getValue();
          final BooleanConstantState aTrue = BooleanConstantState.TRUE;
          if (!isAmbiguous(predecessorVariableName)) {
            if (predecessorStateValue == BooleanConstantState.FALSE &&
                hasState(predecessorVariableName, aTrue, dfaStateOfVariableNames) ||
                predecessorStateValue == BooleanConstantState.TRUE &&
                hasState(predecessorVariableName, BooleanConstantState.FALSE, dfaStateOfVariableNames)) {
              return true;
            }
          }
        }

        boolean result = predecessor.getResult();
        if (!result) {
          // calculate the state for the inverted condition
          // new PhpConditionInstructionImpl(predecessor.getCondition(), true) because inverted
          PhpDfaBaseStateConditionDFAnalyzer invertedAnalyzer = new PhpDfaBaseStateConditionDFAnalyzer(true, true) {
            @Override
            public @NotNull
            PhpVariableDfaState and(@NotNull PhpVariableDfaState leftOperand,
                                                                                @NotNull PhpVariableDfaState rightOperand,
                                                                                boolean conditionResult) {
              @NotNull PhpVariableDfaState state = super.and(leftOperand, rightOperand, !conditionResult);

              return state;
            }

            @Override
            public @NotNull
            PhpVariableDfaState or(@NotNull PhpVariableDfaState leftOperand,
                                                                               @NotNull PhpVariableDfaState rightOperand,
                                                                               boolean conditionResult) {
              @NotNull PhpVariableDfaState state = super.or(leftOperand, rightOperand, !conditionResult);

              return state;
            }
          };
          PhpDfaBaseStateConditionDFAnalyzer.PhpVariableDfaState stateOfInvertedInstruction =
            invertedAnalyzer.performDFA(
              new PhpConditionInstructionImpl(predecessor.getCondition(), true)
            );

          Collection<Object> states =
            dfaStateOfVariableNames.getOrDefault(stateOfInvertedInstruction.getVariableName(), Collections.emptySet());

          if (!states.isEmpty()) {
            // coveredBy is used instead of equals
            return ContainerUtil.all(states, prevState -> prevState instanceof PhpDfaBasedTypeState &&
                                                          ((PhpDfaBasedTypeState)prevState).coveredBy(condition.getProject(),
                                                                                                      stateOfInvertedInstruction.getState(),
                                                                                                      true));
          }
        }

        return false;
      }

      private boolean isAmbiguous(CharSequence variableName) {
        return hasState(variableName, BooleanConstantState.AMBIGUOUS, dfaStateOfVariableNames) ||
               hasState(variableName, PhpDfaBasedTypeState.AMBIGUOUS, dfaStateOfVariableNames) ||
               hasState(variableName, BooleanConstantState.TRUE, dfaStateOfVariableNames) &&
               hasState(variableName, BooleanConstantState.FALSE, dfaStateOfVariableNames);
      }
    };
  }

  private static boolean hasState(CharSequence variableName, Object state, Map<CharSequence, Collection<Object>> dfaStateOfVariableNames) {
    return dfaStateOfVariableNames.getOrDefault(variableName, Collections.emptySet()).contains(state);
  }

  private static boolean isStaticFieldReference(final @Nullable PsiElement element) {
    if (element instanceof Variable) {
      PsiElement parent = element.getParent();
      if (parent instanceof FieldReference) {
        List<PsiElement> children = PhpPsiUtil.getChildren(parent, Variable.INSTANCEOF);
        if (children.size() == 2 && children.get(1) == element) {
          return !PhpPsiUtil.isOfType(children.get(1).getPrevSibling(), PhpTokenTypes.ARROW);
        }
      }
    }
    return false;
  }

  private static boolean isReachableCode(@NotNull PhpAccessVariableInstruction instruction, @NotNull PhpControlFlow controlFlow) {
    return PhpControlFlowUtil.isPredecessor(instruction, controlFlow.getEntryPoint());
  }

  public static LocalQuickFix @NotNull [] getUndefinedFixes(PsiElement anchor, @Nullable PhpScopeHolder scopeHolder, boolean isOnTheFly) {
    if (!isOnTheFly) {
      return LocalQuickFix.EMPTY_ARRAY;
    }
    if (scopeHolder instanceof Function) {
      if (((Function)scopeHolder).isClosure() && !FunctionImpl.isShortArrowFunction((Function)scopeHolder)) {
        return ArrayUtil.append(FIXES_AND_CREATE_PARAMETER_FIX, new AddToUseQuickFix(anchor, (Function)scopeHolder));
      }
      return FIXES_AND_CREATE_PARAMETER_FIX;
    }
    return FIXES;
  }

  private static boolean isPredefinedVariable(@NotNull CharSequence variableName, @NotNull Set<CharSequence> predefinedVariables) {
    return isPredefinedVariable(variableName) || predefinedVariables.contains(variableName);
  }

  private static boolean isPredefinedVariable(@NotNull CharSequence variableName) {
    return PhpLangUtil.isSuperGlobal(variableName) || PhpLangUtil.isMagicPredefinedVariable(variableName);
  }

  private static boolean isCoalesceVariable(@Nullable PsiElement element) {
    if (!(element instanceof ArrayAccessExpression) && !(element instanceof FieldReference) && !(element instanceof Variable)) {
      return false;
    }
    PsiElement parent = element.getParent();
    return PhpPsiUtil.isOfType(parent, PhpElementTypes.COALESCE_EXPRESSION) &&
           parent instanceof BinaryExpression &&
           ((BinaryExpression)parent).getLeftOperand() == element;
  }

  private static class InitializeVarQuickFix implements LocalQuickFix {
    @Override
    public @NotNull
    String getFamilyName() {
      return PhpBundle.message("initialize.var.quick.fix.family.name");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      PsiElement variable = descriptor.getPsiElement();
      if (PhpPsiUtil.isOfType(variable, PhpTokenTypes.VARIABLE)) {
        variable = variable.getParent();
      }
      final StringBuilder builder = new StringBuilder();
      builder.append("$");
      builder.append(variable instanceof Variable ? ((Variable)variable).getName() : PhpCodeInsightUtil.toString(variable));
      builder.append("=;");
      final Statement statement = PhpCodeEditUtil.putStatementBefore(variable,
                                                                     PhpPsiElementFactory.createFromText(variable.getProject(),
                                                                                                         Statement.class,
                                                                                                         builder.toString()));
      final PsiElement semicolon = PhpPsiUtil.getChildOfType(statement, PhpTokenTypes.opSEMICOLON);
      if (semicolon == null) {
        return;
      }
      Navigatable openFileDescriptor = PsiNavigationSupport.getInstance()
        .createNavigatable(project, statement.getContainingFile().getVirtualFile(), semicolon.getTextRange().getStartOffset());
      openFileDescriptor.navigate(true);
    }
  }

  public static class CreateParameterQuickFix extends IntentionAndQuickFixAction {
    @Override
    public @NotNull
    String getName() {
      return getNameText();
    }

    @Override
    public @NotNull
    String getFamilyName() {
      return getNameText();
    }

    @Override
    public void applyFix(@NotNull Project project, PsiFile file, @Nullable Editor editor) {
      @Nullable Variable variable = PhpVariableAddPhpDocCommentIntention.findVariable(file, editor);
      if (variable == null) {
        return;
      }

      @Nullable PhpUseList useList = PsiTreeUtil.getParentOfType(variable, PhpUseList.class);
      @Nullable Function function = getTargetFunction(variable, useList);
      PhpParameterInfo newParameter = new PhpParameterInfo(-1, variable.getName());
      if (!isAvailable(variable)) {
        PhpMethodDescriptor functionDescriptor = new PhpMethodDescriptor(function);
        List<PhpParameterInfo> functionDescriptorParameters = functionDescriptor.getParameters();
        functionDescriptorParameters.add(newParameter);

        if (ApplicationManager.getApplication().isHeadlessEnvironment()) {
          emulateDialogInteractionInTests(functionDescriptor, functionDescriptorParameters);
        }
        PhpAddConstructorParametersIntention.addParameterUsingChangeSignature(project,
                                                                              functionDescriptor, functionDescriptorParameters, DO_NOTHING,
                                                                              variable);
        return;
      }

      assert (function != null);

      final Function functionReference = function;
      if (!CommonRefactoringUtil.checkReadOnlyStatus(functionReference)) {
        return;
      }

      WriteAction.run(() -> PhpChangeSignatureProcessor
        .addParameterToFunctionSignature(project, functionReference, Collections.singletonList(newParameter)));
    }

    public static final Runnable DO_NOTHING = () -> {
    };

    protected void emulateDialogInteractionInTests(PhpMethodDescriptor functionDescriptor,
                                                   List<PhpParameterInfo> functionDescriptorParameters) {
    }

    @Nullable
    private static Function getTargetFunction(Variable variable, PhpUseList useList) {
      Function function = PsiTreeUtil.getParentOfType(variable, Function.class);
      if (useList != null) {
        function = PhpPsiUtil.getParentByCondition(function, Function.INSTANCEOF);
      }
      return function;
    }

    private static boolean isAvailable(@NotNull Variable variable) {
      Function function = PsiTreeUtil.getParentOfType(variable, Function.class, true);
      final PhpUseList useList = PhpPsiUtil.getParentByCondition(variable, PhpUseList.INSTANCEOF);
      if (useList != null) {
        function = PhpPsiUtil.getParentByCondition(function, Function.INSTANCEOF);
      }
      if (function == null) {
        return false;
      }
      Query<PsiReference> query = ReferencesSearch.search(function, GlobalSearchScope.allScope(function.getProject()));
      @Nullable PsiReference functionReference = query.findFirst();
      if (functionReference != null) {
        return false;
      }
      return true;
    }

    @Override
    public boolean startInWriteAction() {
      return false;
    }

    @Override
    public boolean isAvailable(@NotNull Project project, @Nullable Editor editor, PsiFile file) {
      return PhpVariableAddPhpDocCommentIntention.findVariable(file, editor) != null;
    }


    @IntentionFamilyName
    @IntentionName
    private static String getNameText() {
      return PhpBundle.message("quickfix.create.parameter");
    }
  }

  private static final class AddToUseQuickFix extends LocalQuickFixOnPsiElement {

    private AddToUseQuickFix(PsiElement anchor, Function holder) {
      super(anchor, holder);
    }

    @Nls
    @NotNull
    @Override
    public String getFamilyName() {
      return getText();
    }

    @IntentionName
    @NotNull
    @Override
    public String getText() {
      return PhpBundle.message("quickfix.add.to.use");
    }

    @Override
    public void invoke(@NotNull Project project,
                       @NotNull PsiFile file,
                       @NotNull PsiElement startElement,
                       @NotNull PsiElement endElement) {
      Function function = (Function)endElement;
      Variable variable = (Variable)startElement;
      assert (function.isClosure());
      final PhpUseList useList = (PhpUseList)PhpPsiUtil.getChildByCondition(function, PhpUseList.INSTANCEOF);

      if (useList != null) {
        final PsiElement firstChild = useList.getChildren()[0];
        PsiElement openParen = PhpPsiUtil.getChildOfType(useList, PhpTokenTypes.chLPAREN);

        if (openParen != null && firstChild instanceof Variable) {
          PsiElement comma = PhpPsiElementFactory.createComma(project);
          comma = openParen.getParent().addAfter(comma, openParen);

          Variable newUseParameter = PhpPsiElementFactory.createVariable(project, variable.getName(), true);

          comma.getParent().addBefore(newUseParameter, comma);
        }
        else {
          useList.replace(createUseList(project, variable));
        }
      }
      else {
        addUseListWithVariables(project, function, variable);
      }
    }
  }

  @NotNull
  protected static PhpUseList createUseList(@NotNull Project project, Variable... variables) {
    String variablesList = Arrays.stream(variables).map(v -> "$" + v.getName()).collect(Collectors.joining(","));
    String useListString = "function() use(" + variablesList + ") {}";
    PhpUseList useList = PhpPsiElementFactory.createFromText(project, PhpUseList.class, useListString);
    assert useList != null;
    return useList;
  }

  public static void addUseListWithVariables(@NotNull Project project, Function function, Variable... variables) {
    PsiElement anchor = PhpPsiUtil.getChildOfType(function, PhpTokenTypes.chRPAREN);
    if (anchor == null) {
      anchor = PhpPsiUtil.getChildOfType(function, PhpTokenTypes.chLPAREN);
    }
    if (anchor == null) {
      anchor = PhpPsiUtil.getChildOfType(function, PhpTokenTypes.kwFUNCTION);
    }
    assert anchor != null;
    PhpUseList phpUseList = createUseList(project, variables);
    function.addAfter(phpUseList, anchor);
  }


  private static class MyDFAnalyzer extends PhpReachingDefinitionsDFAnalyzer {
    @NotNull
    @Override
    public Result performDFA(@Nullable PsiElement condition, boolean result) {
      if (condition instanceof PhpIsset) {
        Result dfaResult = new Result();

        if (result) {
          fillDefinedVariables(dfaResult, ((PhpIsset)condition).getVariables());
        }

        return dfaResult;
      } else if (condition instanceof PhpEmpty) {
        Result dfaResult = new Result();

        if (!result) {
          fillDefinedVariables(dfaResult, ((PhpEmpty)condition).getVariables());
        }

        return dfaResult;
      } else if (result && condition instanceof Variable) {
        Result dfaResult = new Result();
        final Variable variable = (Variable)condition;
        CharSequence variableName = variable.getNameCS();
        if (!StringUtil.isEmpty(variableName)) {
          dfaResult.addDefined(variableName);
        }
        return dfaResult;
      } else if (result && isCoalesceVariable(condition)) {
        Result dfaResult = new Result();
        condition.accept(new PhpElementVisitor() {
          @Override
          public void visitPhpArrayAccessExpression(ArrayAccessExpression expression) {
            @Nullable PhpPsiElement value = expression.getValue();
            if (value != null) {
              value.accept(this);
            }
          }

          @Override
          public void visitPhpFieldReference(FieldReference fieldReference) {
            PhpExpression reference = fieldReference.getClassReference();
            if (reference != null) {
              reference.accept(this);
            }
          }

          @Override
          public void visitPhpVariable(Variable variable) {
            String variableName = variable.getName();
            if (StringUtil.isNotEmpty(variableName)) {
              dfaResult.addDefined(variableName);
            }
          }
        });
        return dfaResult;
      }

      return super.performDFA(condition, result);
    }

    private static void fillDefinedVariables(Result dfaResult, PhpExpression[] variables) {
      for (PhpExpression expression : variables) {
        for (final String variableName : extractVariableName(expression)) {
          if (StringUtil.isNotEmpty(variableName)) {
            dfaResult.addDefined(variableName);
          }
        }
      }
    }

    @NotNull
    private static Collection<String> extractVariableName(PsiElement expression) {
      if (expression instanceof Variable) {
        return Collections.singleton(((Variable)expression).getName());
      } else if (expression instanceof ArrayAccessExpression) {
        return extractVariableName(((ArrayAccessExpression)expression).getValue());
      } else if (expression instanceof FieldReference) {
        return Arrays.stream(expression.getChildren()).flatMap(c -> extractVariableName(c).stream()).collect(Collectors.toSet());
      }

      return Collections.emptyList();
    }
  }

  public boolean ENABLE_IN_FILE_SCOPE = true;
  public boolean REPORT_CAN_BE_UNDEFINED = true;
  public boolean IGNORE_INCLUDE = false;
  public boolean FILE_SCOPE_HIGHLIGHT_TYPE = true;

  public class OptionsPanel {
    private JPanel myOptionsPanel;
    private JCheckBox myReportCanBeUndefinedCheckBox;
    private JCheckBox myEnableInFileScopeCheckBox;
    private JCheckBox myIgnoreIncludeCheckBox;

    public OptionsPanel() {
      myReportCanBeUndefinedCheckBox.setSelected(REPORT_CAN_BE_UNDEFINED);
      myReportCanBeUndefinedCheckBox.getModel().addChangeListener(new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
          REPORT_CAN_BE_UNDEFINED = myReportCanBeUndefinedCheckBox.isSelected();
        }
      });

      myEnableInFileScopeCheckBox.setSelected(ENABLE_IN_FILE_SCOPE);
      myEnableInFileScopeCheckBox.getModel().addChangeListener(new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
          ENABLE_IN_FILE_SCOPE = myEnableInFileScopeCheckBox.isSelected();
        }
      });
      myIgnoreIncludeCheckBox.setSelected(IGNORE_INCLUDE);
      myIgnoreIncludeCheckBox.getModel().addChangeListener(new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
          IGNORE_INCLUDE = myIgnoreIncludeCheckBox.isSelected();
        }
      });
    }

    public JPanel getComponent() {
      return myOptionsPanel;
    }

    {
// GUI initializer generated by IntelliJ IDEA GUI Designer
// >>> IMPORTANT!! <<<
// DO NOT EDIT OR ADD ANY CODE HERE!
      $$$setupUI$$$();
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
      JPanel panel1 = new JPanel();
      myOptionsPanel = panel1;
      panel1.setLayout(new GridLayoutManager(4, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
      final com.intellij.uiDesigner.core.Spacer spacer1 = new com.intellij.uiDesigner.core.Spacer();
      panel1.add(spacer1, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, 6, null, null,
                                              null));
      final JCheckBox checkBox1 = new JCheckBox();
      myEnableInFileScopeCheckBox = checkBox1;
      loadButtonText(checkBox1, DynamicBundle.getBundle("messages/PhpBundle", OptionsPanel.class)
        .getString("inspection.undefined.variable.option.description.enable.in.file.scope"));
      panel1
        .add(checkBox1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                            GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                            GridConstraints.SIZEPOLICY_FIXED, null, null, null));
      final JCheckBox checkBox2 = new JCheckBox();
      myIgnoreIncludeCheckBox = checkBox2;
      loadButtonText(checkBox2, DynamicBundle.getBundle("messages/PhpBundle", OptionsPanel.class)
        .getString("inspection.undefined.variable.option.description.ignore.include"));
      panel1
        .add(checkBox2, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                            GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                            GridConstraints.SIZEPOLICY_FIXED, null, null, null));
      final JCheckBox checkBox3 = new JCheckBox();
      myReportCanBeUndefinedCheckBox = checkBox3;
      loadButtonText(checkBox3, DynamicBundle.getBundle("messages/PhpBundle", OptionsPanel.class)
        .getString("inspection.undefined.variable.option.description.report.can.be.undefined"));
      panel1
        .add(checkBox3, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                            GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                            GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
      return myOptionsPanel;
    }

    /**
     * Load button text, taking the first single '&' as the mnemonic marker.
     */
    private void loadButtonText(final AbstractButton button, final String text) {
      StringBuffer result = new StringBuffer();
      boolean haveMnemonic = false;
      char mnemonic = '\0';
      int mnemonicIndex = -1;
      for (int i = 0; i < text.length(); i++) {
        if (text.charAt(i) == '&') {
          i++;
          if (i == text.length()) {
            break;
          }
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

  @Override
  public JComponent createOptionsPanel() {
    return new OptionsPanel().getComponent();
  }
}
