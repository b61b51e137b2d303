/*
 * Adapts the shared immediately-rewritten inspection base to field references. It supplies the
 * element and control-flow instruction types, the expression each field reference depends on, and
 * the warning text. It also adds a rule that method calls may invalidate that dependency.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessFieldByVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCallInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;

import java.util.Collection;
import java.util.function.Function;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpFieldImmediatelyRewrittenInspection
  extends PhpElementImmediatelyRewrittenInspectionBase<FieldReference, PhpAccessFieldByVariableInstruction> {
  @Override
  protected Class<FieldReference> getElementClass() {
    return FieldReference.class;
  }

  @Override
  protected Class<PhpAccessFieldByVariableInstruction> getInstructionClass() {
    return PhpAccessFieldByVariableInstruction.class;
  }

  @Override
  protected PsiElement getValue(FieldReference element) {
    // A field reference depends on its class reference, which is the object expression before the
    // arrow, such as $obj in $obj->x.
    return element.getClassReference();
  }

  @Override
  protected @Nls @NotNull String getMessage() {
    return PhpBundle.message("inspection.message.field.immediately.rewritten.before.accessing");
  }

  @Override
  protected boolean instructionMayInvalidateDependency(Collection<Function<PhpInstruction, Boolean>> checkers,
                                                       PhpInstruction instruction) {
    // Any call made through a method reference counts as possibly invalidating the dependency,
    // because the called method could change the object's fields; all other instructions fall back
    // to the base rule.
    return instruction instanceof PhpCallInstruction && ((PhpCallInstruction)instruction).getFunctionReference() instanceof MethodReference ||
           super.instructionMayInvalidateDependency(checkers, instruction);
  }
}
