package com.jetbrains.php.lang.inspections.controlFlow;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessFieldByVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reports a private instance property that is used in one method only and is always written
 * there before it is read: its value never outlives the call, so a local variable does the same.
 */
public class PhpPrivateFieldCanBeLocalVariableInspection extends PhpInspection {

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpClass(PhpClass clazz) {
        for (Field field : clazz.getOwnFields()) {
          if (canBeLocal(clazz, field)) {
            final PsiElement nameIdentifier = field.getNameIdentifier();
            holder.registerProblem(nameIdentifier != null ? nameIdentifier : field,
                                   PhpBundle.message("inspection.message.private.field.can.be.local.variable", field.getName()),
                                   ProblemHighlightType.WEAK_WARNING);
          }
        }
      }
    };
  }

  private static boolean canBeLocal(@NotNull PhpClass clazz, @NotNull Field field) {
    // A default value would be seen by a read before any write, and a static property is shared
    // across calls. Neither can become a local.
    if (field.isConstant() || field.getModifier() == null || !field.getModifier().isPrivate() || field.getModifier().isStatic() ||
        field.getDefaultValue() != null || field.getNameIdentifier() == null) {
      return false;
    }
    final String name = field.getName();
    final List<FieldReference> references = new ArrayList<>();
    // Matches by name only. A same-named property on another object is caught by the $this check
    // below.
    for (FieldReference reference : PsiTreeUtil.findChildrenOfType(clazz, FieldReference.class)) {
      if (name.equals(reference.getName())) references.add(reference);
    }
    // An unused property is not reported.
    if (references.isEmpty()) return false;
    PhpScopeHolder method = null;
    boolean hasRead = false;
    for (FieldReference reference : references) {
      // Only "$this->name" inside one instance method; any other access may see the value later.
      if (reference.hasNullSafeDereference() || !(reference.getClassReference() instanceof Variable variable) ||
          !"this".equals(variable.getName())) {
        return false;
      }
      final PhpScopeHolder scope = PhpPsiUtil.getScopeHolder(reference);
      // All references must lie in one non-static method. Once a method is set, a reference in any
      // other scope fails.
      if (!(scope instanceof Method) || ((Method)scope).isStatic() || method != null && method != scope) return false;
      method = scope;
      final PhpAccessFieldByVariableInstruction access =
        PhpControlFlowUtil.getAccessInstruction(reference, PhpAccessFieldByVariableInstruction.class);
      // A reference write, such as taking the property by reference, can keep the value alive. An
      // access without a control flow instruction is not judged.
      if (access == null || access.getAccess().isWriteRef()) return false;
      if (access.getAccess().isRead()) {
        hasRead = true;
        // Every read needs a write on all paths before it within the method.
        if (findPreviousAlwaysAccessibleWriteInstruction(access, access::isSameFieldReference).isNull()) return false;
      }
    }
    // A property that is only written is not reported.
    return hasRead;
  }

  /**
   * Walks the control flow backwards from the instruction and returns a write of the matching
   * field that lies on every path from the entry to it; an empty reference when some path
   * reaches the entry without such a write.
   */
  public static @NotNull Ref<PhpAccessFieldByVariableInstruction> findPreviousAlwaysAccessibleWriteInstruction(
    @NotNull PhpInstruction start,
    @NotNull Condition<? super PhpAccessFieldByVariableInstruction> condition) {
    final Ref<PhpAccessFieldByVariableInstruction> result = new Ref<>();
    final Set<PhpInstruction> visited = new HashSet<>();
    final Deque<PhpInstruction> queue = new ArrayDeque<>(start.getPredecessors());
    // An instruction without predecessors is the entry, so no write can come before it.
    if (queue.isEmpty()) return result;
    while (!queue.isEmpty()) {
      final PhpInstruction instruction = queue.pop();
      // Loops lead back to visited instructions; each one is handled once.
      if (!visited.add(instruction)) continue;
      if (instruction instanceof PhpAccessFieldByVariableInstruction access && access.getAccess().isWrite() &&
          condition.value(access)) {
        // The first matching write is kept; later ones only close their own path.
        if (result.isNull()) result.set(access);
        continue;
      }
      final var predecessors = instruction.getPredecessors();
      // This path reached the entry without a matching write, so there is no write on every path.
      if (predecessors.isEmpty()) return new Ref<>();
      queue.addAll(predecessors);
    }
    return result;
  }
}
