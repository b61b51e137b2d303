/*
 * Reports an assignment that writes into an array element of a plain variable (for example
 * `$a['k'] = 1`) when that variable has not been set earlier in the same scope, and offers a fix
 * that turns it into a whole-array assignment. The visitor checks one assignment at a time: it
 * steps down to the base variable, asks `isAlreadyInitialized` whether the variable is predefined,
 * a parameter, a closure `use` import or written earlier, then asks `isRepeatable` whether the
 * write sits on a loop cycle. Both helpers walk the control flow graph of the enclosing scope.
 * `ReplaceWithArrayQuickFix` rewrites the tree in two steps: it cuts the index off the left side
 * and wraps the right side in a new array literal.
 */
package com.jetbrains.php.lang.inspections.codeStyle;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpArrayAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.quickfix.PhpQuickFixBase;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.DoWhile;
import com.jetbrains.php.lang.psi.elements.For;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.MultiassignmentExpression;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.SelfAssignmentExpression;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.While;
import com.jetbrains.php.lang.psi.elements.impl.ArrayCreationExpressionImpl;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.util.ObjectUtils.tryCast;
import static com.intellij.util.containers.ContainerUtil.newArrayList;
import static com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil.getAccessInstruction;
import static com.jetbrains.php.lang.psi.elements.impl.MultiassignmentExpressionImpl.getUnpackedVariablesFromMultiAssignment;

public class PhpDangerousArrayInitializationInspection extends PhpInspection {
  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpAssignmentExpression(AssignmentExpression assignmentExpression) {
        // Only assignments whose left side is an array access are of interest; plain variable or
        // property targets end here.
        ArrayAccessExpression arrayAccessExpression = tryCast(assignmentExpression.getVariable(), ArrayAccessExpression.class);
        if (arrayAccessExpression == null) {
          return;
        }
        checkPhpArrayAccessExpression(arrayAccessExpression, assignmentExpression);
      }

      private void checkPhpArrayAccessExpression(@NotNull ArrayAccessExpression expression,
                                                 @NotNull AssignmentExpression assignmentExpression) {
        // Only writes are checked; an array access that is merely read is left alone.
        if (!expression.isWriteAccess()) {
          return;
        }
        // A self-assignment reads the element it writes, so it is not treated as an initialization
        // and is skipped.
        if (assignmentExpression instanceof SelfAssignmentExpression) {
          return;
        }

        // For cases like $a['k']['q']['b'] = 1;
        if (expression.getValue() instanceof ArrayAccessExpression) {
          checkPhpArrayAccessExpression((ArrayAccessExpression)expression.getValue(), assignmentExpression);
          return;
        }

        // An assignment without a right-hand side has nothing the fix could wrap, so no problem is
        // reported.
        PhpPsiElement value = assignmentExpression.getValue();
        if (value == null) {
          return;
        }
        // The base must be a plain variable; bases such as `$obj->p['k']` or `f()['k']` are not
        // checked.
        Variable variable = tryCast(expression.getValue(), Variable.class);
        if (variable == null) {
          return;
        }
        if (isAlreadyInitialized(variable)) {
          return;
        }

        // When the write can run again in a loop, an array literal would rebuild the array on
        // every pass and drop earlier elements, so no problem is reported.
        if (isRepeatable(expression, PhpArrayAccessInstruction.class)) {
          return;
        }

        ReplaceWithArrayQuickFix replaceWithArrayQuickFix =
          new ReplaceWithArrayQuickFix(PhpLanguageFeature.SHORT_ARRAY_SYNTAX.isSupported(value.getProject()));
        holder.registerProblem(assignmentExpression,
                               PhpBundle.message("inspection.message.dangerous.array.initialization"),
                               replaceWithArrayQuickFix);
      }
    };
  }

  /**
   * Returns true, if expression in assignment expression can be executed more than one time (loop)
   */
  public static boolean isRepeatable(@NotNull PhpPsiElement expression,
                                     Class<? extends PhpAccessInstruction> instructionClass) {
    // With no enclosing loop the write cannot repeat, so the control flow graph is not consulted.
    Statement loopStatement = (Statement)PsiTreeUtil.getParentOfType(expression, For.class, ForeachStatement.class, DoWhile.class,
                                                                     While.class);
    if (loopStatement == null) {
      return false;
    }

    PhpScopeHolder scopeHolder = PhpPsiUtil.getScopeHolder(expression);
    if (scopeHolder == null) {
      return false;
    }
    // A `Ref` holds the result because the anonymous processor below cannot assign a local
    // variable.
    final Ref<Boolean> isRepeatable = new Ref<>(Boolean.FALSE);

    PhpInstruction originalInstruction = scopeHolder.getControlFlow().getInstruction(expression, instructionClass);
    if (originalInstruction == null) {
      return false;
    }
    // The walk follows successors of the write; reaching the same instruction again means it lies
    // on a cycle, and returning false stops the walk at that point.
    PhpControlFlowUtil.processSuccessors(originalInstruction, false, new PhpInstructionProcessor() {
      @Override
      public boolean processInstruction(PhpInstruction instruction) {
        if (instruction == originalInstruction) {
          isRepeatable.set(Boolean.TRUE);
          return false;
        }
        return super.processInstruction(instruction);
      }
    });
    return isRepeatable.get();
  }

  public static boolean isAlreadyInitialized(@NotNull Variable variable) {
    String variableName = variable.getName();
    // Superglobals and other names PHP predefines exist without an assignment, so writing into
    // them is never reported.
    if (PhpLangUtil.isSuperGlobal(variableName) || PhpLangUtil.isMagicPredefinedVariable(variableName)) {
      return true;
    }
    if (isParameter(variable)) {
      return true;
    }

    PhpScopeHolder scopeHolder = PhpPsiUtil.getScopeHolder(variable);
    // A closure that imports the variable through `use` receives it from the outer scope. The name
    // is compared against each imported variable.
    if (scopeHolder instanceof Function && ((Function)scopeHolder).isClosure() && 
        ContainerUtil.exists(PhpPsiUtil.getUsedVariables((Function)scopeHolder), usedVariable -> PhpLangUtil.equalsVariableNames(variable.getName(), usedVariable.getName()))) {
      return true;
    }

    // A variable counts as initialized only when this write is not its first write; see
    // `isFirstArrayWrite`.
    return !isFirstArrayWrite(variable);
  }

  public static boolean isParameter(@NotNull Variable variable) {
    // True when any local resolve target of the variable is a parameter declaration.
    return ContainerUtil.exists(variable.resolveLocal(), element -> element instanceof Parameter);
  }

  /**
   * Returns true, when only one write access exists in the context.
   */
  private static boolean isFirstArrayWrite(@NotNull Variable variable) {
    // Without an access instruction this returns false, so `isAlreadyInitialized` answers true and
    // nothing is reported.
    PhpAccessVariableInstruction originalInstruction = getAccessInstruction(variable, PhpAccessVariableInstruction.class);
    if (originalInstruction == null) {
      return false;
    }
    final Ref<Boolean> writeAccessBeforeExists = new Ref<>(false);

    PhpControlFlowUtil.processPreviousVariableAccesses(originalInstruction, false, new PhpInstructionProcessor() {
      @Override
      public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
        // Plain variable accesses reach this processor only for the variable itself and go
        // straight to the write test.
        return processAccessInstruction(instruction);
      }

      @Override
      public boolean processArrayAccessInstruction(PhpArrayAccessInstruction instruction) {
        // Array access instructions are filtered by name, because other variables' accesses can
        // also be visited here.
        if (PhpLangUtil.equalsVariableNames(variable.getName(), instruction.getVariableName())) {
          return processAccessInstruction(instruction);
        }
        return true;
      }

      private boolean processAccessInstruction(PhpAccessInstruction instruction) {
        // Either an earlier plain write such as `$a = []` or an earlier element write such as
        // `$a['x'] = 1` counts; returning false ends the backward walk at the first one found.
        if (instruction.getAccess().isWrite() || instruction.getAccess().isWriteRef()) {
          writeAccessBeforeExists.set(true);
          return false;
        }

        return true;
      }
    });
    return !writeAccessBeforeExists.get();
  }

  public static class ReplaceWithArrayQuickFix extends PhpQuickFixBase {
    /**
     * Chosen when the problem is registered; it selects both the family name and the template used
     * to build the new array.
     */
    private final boolean myIsShortSyntax;

    public ReplaceWithArrayQuickFix(boolean isShortSyntax) {
      myIsShortSyntax = isShortSyntax;
    }

    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message(myIsShortSyntax ? "replace.with.array.short.syntax" : "replace.with.array");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // The problem is registered on the assignment, so the descriptor's element is expected to be
      // an `AssignmentExpression`.
      AssignmentExpression assignmentExpression = tryCast(descriptor.getPsiElement(), AssignmentExpression.class);
      if (assignmentExpression == null) {
        return;
      }

      // A multi-assignment holds several targets and values, so each pair is rewritten separately.
      if (assignmentExpression instanceof MultiassignmentExpression) {
        replaceMultiassignment((MultiassignmentExpression)assignmentExpression);
        return;
      }

      final PsiElement value = assignmentExpression.getValue();
      if (value == null) {
        return;
      }
      // The first array access child is the left side that the cut step shortens.
      final ArrayAccessExpression arrayAccessExpression = PsiTreeUtil.getChildOfType(assignmentExpression, ArrayAccessExpression.class);
      if (arrayAccessExpression == null) {
        return;
      }

      replace(arrayAccessExpression, value);
    }

    private void replace(@NotNull ArrayAccessExpression arrayAccessExpression, @NotNull PsiElement value) {
      // The new array is built first, because it reads the index from the access that the cut step
      // replaces.
      final ArrayCreationExpression newExpression = createArrayCreationExpression(value, arrayAccessExpression);

      // cut
      if (arrayAccessExpression.getValue() == null) return;
      // For `$a['k'] = 1` the left side becomes `$a`. For `$a['k']['q'] = 1` it becomes `$a['k']`,
      // and the result is `$a['k'] = ['q' => 1]`.
      arrayAccessExpression.replace(arrayAccessExpression.getValue().copy());

      // paste
      value.replace(newExpression);
    }

    private void replaceMultiassignment(@NotNull MultiassignmentExpression expression) {
      if (expression.getValue() == null) {
        return;
      }
      // Only a right side whose first child is an array literal can be split into per-target
      // values.
      ArrayCreationExpression arrayCreation = tryCast(expression.getValue().getFirstPsiChild(), ArrayCreationExpression.class);
      if (arrayCreation == null) {
        return;
      }
      List<PhpPsiElement> values = newArrayList(ArrayCreationExpressionImpl.children(arrayCreation));
      List<PhpPsiElement> variables = newArrayList(getUnpackedVariablesFromMultiAssignment(expression));

      // Targets and values are paired by position, up to the shorter list. A pair whose target is
      // not an array access, or whose value is missing, is skipped.
      for (int i = 0; i < Math.min(values.size(), variables.size()); i++) {
        ArrayAccessExpression arrayAccessExpression = tryCast(variables.get(i), ArrayAccessExpression.class);
        PsiElement value = values.get(i).getFirstPsiChild();
        if (arrayAccessExpression == null || value == null) {
          continue;
        }
        replace(arrayAccessExpression, value);
      }
    }

    @NotNull
    private ArrayCreationExpression createArrayCreationExpression(@NotNull PsiElement element,
                                                                  @NotNull ArrayAccessExpression arrayAccessExpression) {
      PhpPsiElement indexValue = getIndexValue(arrayAccessExpression);
      // Example: index `'k'` and value `1` give `'k' => 1`; an access without an index value, as
      // in `$a[] = 1`, gives just `1`.
      String content = indexValue == null
                            ? element.getText()
                            : String.format("%s => %s", indexValue.getText(), element.getText());
      // The text is parsed as a dummy assignment, and only the first array creation expression in
      // it is taken; `$a` merely carries it.
      String newExpressionTemplate = myIsShortSyntax ? "$a=[%s]" : "$a=array(%s)";

      ArrayCreationExpression newExpression =
        PhpPsiElementFactory.createFirstFromText(element.getProject(), ArrayCreationExpression.class,
                                                 String.format(newExpressionTemplate, content));
      // The template always contains an array literal, so parsing is expected to yield one.
      assert newExpression != null;
      return newExpression;
    }

    @Nullable
    private static PhpPsiElement getIndexValue(@NotNull ArrayAccessExpression exp) {
      // Null marks an access with no index part, and the caller then emits a value-only element.
      if (exp.getIndex() == null) {
        return null;
      }
      return exp.getIndex().getValue();
    }
  }
}
