package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessFieldByVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpArrayAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

/**
 * Helps tell which fields a constructor assigns: a write such as $this->items[] = $x changes the field $this->items
 * through an array access.
 */
public final class PhpFieldNamesAssignedByTheConstructorIndex {
  /** How far back the control flow is searched for the field read of an array access. */
  private static final int MAX_STEPS = 32;

  private PhpFieldNamesAssignedByTheConstructorIndex() {
  }

  /**
   * The read of the field that the array access is applied to ($this->items in $this->items['a'][] = 1), found among
   * the instructions before it; null when the array access is not on a field.
   */
  public static @Nullable PhpAccessFieldByVariableInstruction findFieldReadNestedInArrayAccess(@NotNull PhpArrayAccessInstruction instruction) {
    // The loop below strips nested array accesses to reach their base, e.g. $this->items['a'][]
    // gives $this->items.
    PsiElement value = instruction.getAnchor();
    while (value instanceof ArrayAccessExpression) value = ((ArrayAccessExpression)value).getValue();
    if (!(value instanceof FieldReference)) return null;
    FieldReference field = (FieldReference)value;
    // This is a breadth-first walk back through the predecessors, with the nearest instructions
    // tried first.
    Deque<PhpInstruction> queue = new ArrayDeque<>(instruction.getPredecessors());
    Set<PhpInstruction> seen = new HashSet<>();
    int steps = 0;
    // Each poll counts as a step, including repeats that seen skips. A field read more than
    // MAX_STEPS instructions back gives null.
    while (!queue.isEmpty() && steps++ < MAX_STEPS) {
      PhpInstruction previous = queue.poll();
      if (!seen.add(previous)) continue;
      // The match is by identity with this FieldReference, not by field name.
      if (previous instanceof PhpAccessFieldByVariableInstruction && ((PhpAccessFieldByVariableInstruction)previous).getFieldReference() == field) {
        return (PhpAccessFieldByVariableInstruction)previous;
      }
      queue.addAll(previous.getPredecessors());
    }
    return null;
  }
}
