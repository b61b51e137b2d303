/*
 * Flags array keys that are written and then overwritten before anything reads them. It builds on
 * a generic immediately-rewritten base class, parameterized with array-access expressions and
 * their control-flow instructions. The visitor from buildVisitor wraps the base class's visitor.
 * Assignments are scanned for array-literal keys, and each key becomes a state info for
 * `$var[key]` that is checked against the assigned variable's access instruction. Other PHP
 * elements go to the base visitor. Any info whose index chain contains an unknown index is dropped
 * before the base logic checks it.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpArrayAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.PhpStateArgumentInfo;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.ArrayHashElement;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpArrayIndexImmediatelyRewrittenInspection
  extends PhpElementImmediatelyRewrittenInspectionBase<ArrayAccessExpression, PhpArrayAccessInstruction> {
  public static final PhpArrayIndexImmediatelyRewrittenInspection INSTANCE = new PhpArrayIndexImmediatelyRewrittenInspection();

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
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    final PsiElementVisitor visitor = super.buildVisitor(holder, isOnTheFly);

    return new PhpElementVisitor() {
      @Override
      public void visitPhpAssignmentExpression(AssignmentExpression assignmentExpression) {
        // Each literal key is checked as its own indexed write, and the key element, not the whole
        // assignment, is handed to registerProblem.
        processAssignedArrayKeyInfos(assignmentExpression, (info, instruction, key) -> {
          PsiElement immediatelyRewrittenValue = getImmediatelyRewrittenValue(instruction, info);
          if (immediatelyRewrittenValue != null) {
            registerProblem(holder, isOnTheFly, key, immediatelyRewrittenValue);
          }
        });
      }

      @Override
      public void visitPhpElement(PhpPsiElement element) {
        // Everything reaching this method goes to the base class's visitor built above, so this
        // wrapper only adds the array-literal path for assignments.
        element.accept(visitor);
      }
    };
  }

  /**
   * Callback for processAssignedArrayKeyInfos. It receives the info for `$var[key]`, the access
   * instruction of the assigned variable, and the key element taken from the literal.
   */
  @FunctionalInterface
  public interface PhpArrayKeyInfoConsumer {
    void accept(@NotNull PhpStateArgumentInfo.PhpArrayStateArgumentInfo info,
                @NotNull PhpAccessInstruction instruction,
                @NotNull PhpPsiElement key);
  }

  /**
   * For `$variable = ["k" => value]` calls `consumer(info, instruction, key)` for every key
   */
  public static void processAssignedArrayKeyInfos(AssignmentExpression assignmentExpression,
                                                  PhpArrayKeyInfoConsumer consumer) {
    final PhpPsiElement variable = assignmentExpression.getVariable();
    if (variable == null) return;

    final PhpStateArgumentInfo variableInfo = PhpStateArgumentInfo.tryCreateInfo(variable, true);

    final ArrayCreationExpression array =
      ObjectUtils.tryCast(assignmentExpression.getValue(), ArrayCreationExpression.class);

    // Only a plain array literal on the right side qualifies. Any other value, such as `$a =
    // foo()`, or a target with no state info ends the scan with no callbacks.
    if (variableInfo == null || array == null) {
      return;
    }

    final PhpAccessInstruction instruction =
      PhpControlFlowUtil.getAccessInstruction(variable, PhpAccessInstruction.class);

    // Every key shares this one instruction, the control-flow access of the assigned variable.
    // Without it nothing can be traced, so the method returns.
    if (instruction == null) return;

    // Example: for `$a = ["x" => 1, "y" => 2]` the consumer runs twice, with infos for `$a["x"]`
    // and `$a["y"]`, and with the same instruction both times.
    for (ArrayHashElement entry : array.getHashElements()) {
      final PhpPsiElement key = entry.getKey();
      if (key == null) continue;

      final PhpStateArgumentInfo.PhpArrayStateArgumentInfo info =
        PhpStateArgumentInfo.PhpArrayStateArgumentInfo.create(variableInfo, key);

      // A key for which no array info can be created is skipped, while the remaining keys are
      // still processed.
      if (info == null) continue;

      consumer.accept(info, instruction, key);
    }
  }

  @Override
  protected @Nullable PsiElement getImmediatelyRewrittenValue(PhpInstruction instruction, PhpStateArgumentInfo info) {
    // Skip infos where any index in the chain `a[0][1]` is unknown
    PhpStateArgumentInfo currentInfo = info;
    // Example: for `$a[$i][0]` the outer info has index 0 but its base info has an unknown index,
    // so null is returned. The loop stops at the first base that is not an array info.
    while (currentInfo instanceof PhpStateArgumentInfo.PhpArrayStateArgumentInfo) {
      final PhpStateArgumentInfo.PhpArrayStateArgumentInfo arrayInfo = (PhpStateArgumentInfo.PhpArrayStateArgumentInfo) currentInfo;
      if (arrayInfo.getIndex() == null) return null;
      currentInfo = arrayInfo.getBaseInfo();
    }

    return super.getImmediatelyRewrittenValue(instruction, info);
  }
}
