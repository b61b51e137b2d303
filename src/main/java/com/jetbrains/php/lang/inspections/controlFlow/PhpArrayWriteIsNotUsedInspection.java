/*
 * Reports writes into a local array (`$a['k'] = 1`), and keys of array literals assigned to a
 * local variable, when the control-flow walk after the write finds neither a later overwrite nor
 * an ambiguous path. The visitor checks the write's context, builds a state description of the
 * written element, and walks successor instructions with an overwrite processor built on
 * `PhpElementImmediatelyRewrittenInspectionBase`. For flagged element writes it also walks
 * predecessors to see which value reaches the variable. When that value is a single by-value
 * parameter, it offers a quick fix that inserts `&` into the parameter.
 */
package com.jetbrains.php.lang.inspections.controlFlow;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpArrayAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpEntryPointInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpExitPointInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpAccessVariableInstructionImpl;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.PhpArrayIndexImmediatelyRewrittenInspection;
import com.jetbrains.php.lang.inspections.PhpElementImmediatelyRewrittenInspectionBase;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.PhpRangeCheckDfaBasedTypeState;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.PhpStateArgumentInfo;
import com.jetbrains.php.lang.inspections.type.PhpExpressionAlwaysNullInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpArrayWriteIsNotUsedInspection extends PhpInspection {
  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpArrayAccessExpression(ArrayAccessExpression expression) {
        // Writes whose scope holder is the file itself are skipped, so only code inside a
        // function-like scope is checked.
        if (PhpPsiUtil.getScopeHolder(expression) instanceof PhpFile) return;

        // Null means the expression has no array access instruction in the control flow, so there
        // is nothing to follow.
        PhpArrayAccessInstruction instruction = PhpControlFlowUtil.getAccessInstruction(expression, PhpArrayAccessInstruction.class);
        if (instruction == null) return;

        PhpAccessInstruction.Access access = instruction.getAccess();
        if (!access.isWrite()) return;

        // For nested access such as `$a['x']['y'] = 1`, the base is `$a`. A base that is not a
        // plain variable ends the check.
        Variable variable = extractBaseVariable(expression);
        if (variable == null) return;

        CharSequence variableName = variable.getName();
        // Superglobals such as `$_SESSION` stay visible after the function returns, so writes to
        // them are never unused.
        if (PhpLangUtil.isSuperGlobal(variableName)) return;

        if (PhpArrayUsedOnlyForWriteInspection.isReferenced(variable)) return;
        // A variable whose resolved type is not array-like is skipped. For example, an object's
        // element write runs its own offset handler rather than storing into a local array.
        if (isNotArray(variable)) return;


        // `tryCreateInfo` may return null, and `followingReadAccessExists` treats null as found,
        // so writes it cannot describe are not reported.
        if (followingReadAccessExists(instruction, PhpStateArgumentInfo.tryCreateInfo(expression, true))) return;

        // `getOnlyItem` yields null unless exactly one reaching value was collected. An empty,
        // ambiguous or multi-value result therefore gives no fix.
        PsiElement onlyAssignedElement = ContainerUtil.getOnlyItem(getAssignedElements(expression, variableName, instruction));
        // Only a by-value parameter can appear here, because `findNonPassByRefParameter` rejects
        // by-reference ones.
        LocalQuickFix[] fixes = onlyAssignedElement instanceof Parameter
                                ? new LocalQuickFix[]{new PhpAddByRefToParameterQuickFix((Parameter)onlyAssignedElement)}
                                : LocalQuickFix.EMPTY_ARRAY;
        holder.registerProblem(expression,
                               PhpBundle.message("inspection.message.array.write.access.unused"),
                               ProblemHighlightType.LIKE_UNUSED_SYMBOL,
                               fixes);
      }

      @Override
      public void visitPhpAssignmentExpression(AssignmentExpression assignmentExpression) {
        PhpPsiElement variable = assignmentExpression.getVariable();
        PhpPsiElement value = assignmentExpression.getValue();

        // Only assignments of an array literal are checked here. The per-key check needs the
        // literal's keys.
        if (!(value instanceof ArrayCreationExpression)) return;
        if (PhpPsiUtil.getScopeHolder(assignmentExpression) instanceof PhpFile) return;
        // When the assignment's result feeds another expression, as in `return $a = [...]`, its
        // keys may be read through that value, so it is skipped.
        if (PhpCodeInsightUtil.isResultUsed(assignmentExpression)) return;
        if (!(variable instanceof Variable) || PhpExpressionAlwaysNullInspection.isReferenced((Variable)variable)) return;

        // The callback runs once per key of the literal, with that key's state info and
        // instruction. Each key is checked on its own, and the problem is placed on the key's
        // parent element.
        PhpArrayIndexImmediatelyRewrittenInspection.processAssignedArrayKeyInfos(assignmentExpression, (info, instruction, key) -> {
          if (followingReadAccessExists(instruction, info)) return;
          holder.registerProblem(key.getParent(),
                                 PhpBundle.message("inspection.message.array.key.unused"),
                                 ProblemHighlightType.LIKE_UNUSED_SYMBOL);
        });
      }

      // True means "do not report". It is returned when the info is missing, when a later
      // overwrite of the same element is found, or when the processor cannot decide.
      private boolean followingReadAccessExists(PhpInstruction instruction,
                                                PhpStateArgumentInfo expressionInfo) {
        if (expressionInfo == null) return true;

        // The processor is built from a base configured for array access and carries this
        // expression's state info, starting from this instruction.
        var processor = new PhpElementImmediatelyRewrittenInspectionBase.PhpElementOverwriteProcessor<ArrayAccessExpression, PhpArrayAccessInstruction>(
          createBase(expressionInfo), expressionInfo, instruction) {
          @Override
          public boolean processExitPointInstruction(PhpExitPointInstruction instruction) {
            return true;
          }
        };

        // Walks the instructions that follow the write, letting the processor record an overwrite
        // or an ambiguity.
        PhpControlFlowUtil.processSuccessors(instruction, false, processor);

        // A recorded overwrite also suppresses this report.
        return processor.getImmediatelyRewrittenValue() != null || processor.isAmbiguous();
      }
    };
  }

  @Nullable
  private static Variable extractBaseVariable(ArrayAccessExpression expression) {
    PsiElement e = expression;
    while (e instanceof ArrayAccessExpression) {
      e = ((ArrayAccessExpression)e).getValue();
    }
    return ObjectUtils.tryCast(e, Variable.class);
  }

  /**
   * Resolves the element's global type, removes entries that are non-extendable primitives unless
   * they are mixed, and returns true when what remains is not an array type.
   */
  public static boolean isNotArray(PsiElement e) {
    final PhpType type = new PhpType().add(e).global(e.getProject())
      .filterOut(t -> !PhpType.isMixedType(t) && PhpType.isNotExtendablePrimitiveType(t));

    return !PhpType.isArray(type);
  }

  /**
   * Collects the values that reach `variableName` before `instruction`, walking predecessors. Any
   * by-reference write, write without a known value, by-reference read, or missing matching
   * by-value parameter at the entry point makes the result empty. For example, `function f(array
   * $a) { $a['k'] = 1; }` reaches the entry point with no earlier assignment, and gives `[$a]`.
   */
  public static Collection<PsiElement> getAssignedElements(PsiElement expression, CharSequence variableName, @Nullable PhpInstruction instruction) {
    if (instruction == null) return Collections.emptyList();
    Collection<PsiElement> res = new ArrayList<>();
    Ref<Boolean> ambiguous = new Ref<>(false);
    PhpControlFlowUtil.processPredecessors(instruction, false, new PhpInstructionProcessor() {
      @Override
      public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
        if (PhpLangUtil.equalsVariableNames(instruction.getVariableName(), variableName)) {
          PhpAccessInstruction.Access access = instruction.getAccess();

          // A by-reference write binds the variable to storage elsewhere, so the reaching value is
          // unknown.
          if (access.isWriteRef()) {
            ambiguous.set(true);
            return false;
          }

          // The cast assumes the implementation class, which exposes the right-hand side of an
          // assignment.
          PsiElement value = ((PhpAccessVariableInstructionImpl)instruction).getAssignedValue();
          if (value != null) {
            res.add(value);
            return false;
          }
          else if (access.isWrite() || access.isReadRef()) {
            ambiguous.set(true);
            return false;
          }
        }

        return super.processAccessVariableInstruction(instruction);
      }

      @Override
      public boolean processEntryPointInstruction(PhpEntryPointInstruction instruction) {
        Parameter parameter = findNonPassByRefParameter(expression, variableName);
        if (parameter == null) {
          ambiguous.set(true);
        }
        else {
          res.add(parameter);
        }

        return super.processEntryPointInstruction(instruction);
      }
    });

    // A single ambiguity discards everything collected, so callers never see a partial list.
    return ambiguous.get() ? Collections.emptyList() : res;
  }

  /**
   * Returns the enclosing function's parameter with the same name, or null when there is no such
   * function or parameter, or when the parameter is already by-reference.
   */
  private static Parameter findNonPassByRefParameter(PsiElement expression, CharSequence variableName) {
    Function function = PhpPsiUtil.getParentByCondition(expression, Function.INSTANCEOF);
    Parameter parameter = function != null ? ContainerUtil.find(function.getParameters(), candidate -> PhpLangUtil.equalsParameterNames(candidate.getName(), variableName)) : null;
    return parameter != null && !parameter.isPassByRef() ? parameter : null;
  }

  /**
   * Adapts the generic rewritten-element base to array accesses, so the successor walk compares
   * later `ArrayAccessExpression` writes against the tracked one.
   */
  private static PhpElementImmediatelyRewrittenInspectionBase<ArrayAccessExpression, PhpArrayAccessInstruction> createBase(PhpStateArgumentInfo arrayAccessInfo) {
    return new PhpElementImmediatelyRewrittenInspectionBase<>() {
      @Override
      protected Class<ArrayAccessExpression> getElementClass() {
        return ArrayAccessExpression.class;
      }

      @Override
      protected Class<PhpArrayAccessInstruction> getInstructionClass() {
        return PhpArrayAccessInstruction.class;
      }

      @Override
      protected PsiElement getValue(ArrayAccessExpression element) {
        return element.getValue();
      }

      @Override
      protected @Nls @NotNull String getMessage() {
        return PhpBundle.message("inspection.message.array.index.immediately.rewritten.before.accessing");
      }

      @Override
      protected boolean instructionMayInvalidateDependency(Collection<java.util.function.Function<PhpInstruction, Boolean>> checkers,
                                                           PhpInstruction instruction) {
        // When the tracked info has no index, a checker is added so that any dynamic access to the
        // base array can invalidate the dependency.
        if (arrayAccessInfo instanceof PhpStateArgumentInfo.PhpArrayStateArgumentInfo &&
            ((PhpStateArgumentInfo.PhpArrayStateArgumentInfo)arrayAccessInfo).getIndex() == null) {
          checkers = ContainerUtil.union(checkers, Collections.singleton(createAnyDynamicArrayAccessDependency(arrayAccessInfo.getBaseInfo())));
        }
        return super.instructionMayInvalidateDependency(checkers, instruction);
      }
    };
  }

  private static java.util.function.Function<PhpInstruction, Boolean> createAnyDynamicArrayAccessDependency(PhpStateArgumentInfo info) {
    return PhpRangeCheckDfaBasedTypeState.PhpVariableRangeCheckDfaBasedTypeState.createArrayNameDependency(info, info.getArgumentName(), info.getElementPredicate(), true);
  }

  /**
   * Quick fix that turns a by-value parameter into a by-reference one, so that element writes
   * inside the function reach the caller's array.
   */
  private static class PhpAddByRefToParameterQuickFix extends LocalQuickFixOnPsiElement {
    @NotNull
    @NlsSafe
    private final String myName;

    private PhpAddByRefToParameterQuickFix(Parameter parameter) {
      super(parameter);
      // The name is captured at construction, so `getText` does not need the element.
      myName = parameter.getName();
    }

    @Override
    @IntentionName
    @NotNull
    public String getText() {
      return PhpBundle.message("intention.name.add.to.parameter", myName);
    }

    @Override
    public void invoke(@NotNull Project project,
                       @NotNull PsiFile file,
                       @NotNull PsiElement startElement,
                       @NotNull PsiElement endElement) {
      // A parameter that is already by-reference gets no second `&`.
      if (((Parameter)startElement).isPassByRef()) return;
      // PHP writes a by-reference variadic as `&...$x`, so the `&` goes before the `...` token
      // when there is one, and otherwise before the name.
      PsiElement anchorToInsertRefBefore = PhpPsiUtil.getChildOfType(startElement, PhpTokenTypes.opVARIADIC);
      if (anchorToInsertRefBefore == null) {
        anchorToInsertRefBefore = ((Parameter)startElement).getNameIdentifier();
      }
      if (anchorToInsertRefBefore != null) {
        // The `&` token is obtained by parsing a small function text and extracting its first
        // `opBIT_AND` token, then inserted before the anchor.
        startElement.addBefore(PhpPsiElementFactory.createFromText(project, PhpTokenTypes.opBIT_AND,
                                                                   "function a(&$f) {}"), anchorToInsertRefBefore);
      }
    }

    @Override
    @IntentionFamilyName
    @NotNull
    public String getFamilyName() {
      return PhpBundle.message("intention.family.name.add.to.parameter");
    }
  }
}
