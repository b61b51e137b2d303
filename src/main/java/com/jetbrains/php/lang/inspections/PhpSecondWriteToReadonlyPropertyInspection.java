/*
 * Inspection, active from PHP 8.1, that reports a write to a readonly property inside a non-static
 * method when an earlier write to it was already found. It first uses the control-flow helper to
 * look for an earlier write on the same reference within the method. If none is found, and the
 * method is neither an unserialization hook nor the class's own constructor, it checks the
 * constructor. There it looks back from the constructor's exit point for a write to the same set
 * of fields. Either match highlights the assignment.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessFieldByVariableInstruction;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.findUsages.PhpSerializationMethodsReferenceSearcher;
import com.jetbrains.php.lang.inspections.controlFlow.PhpPrivateFieldCanBeLocalVariableInspection;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.impl.FieldReferenceImpl;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpSecondWriteToReadonlyPropertyInspection extends PhpInspection {

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, final boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpFieldReference(FieldReference fieldReference) {
        // Only writes inside instance methods are checked; static methods and writes outside
        // methods are skipped.
        Method method = ObjectUtils.tryCast(PhpPsiUtil.getScopeHolder(fieldReference), Method.class);
        if (method == null || method.isStatic()) return;
        // Reads are skipped, and so is passing the field to a by-reference parameter, which is not
        // counted as a second write here.
        if (!((FieldReferenceImpl)fieldReference).isWriteAccess(false) ||
            PhpCodeInsightUtil.isPassByRefParameter(fieldReference, false)) {
          return;
        }
        Collection<Field> fields = fieldReference.multiResolveStrict(Field.class);
        // Every field the reference resolves to must be readonly. If there are no targets, or any
        // target is mutable, nothing is reported.
        if (fields.isEmpty() || ContainerUtil.exists(fields, field -> !field.isReadonly())) return;
        PhpAccessFieldByVariableInstruction access =
          PhpControlFlowUtil.getAccessInstruction(fieldReference, PhpAccessFieldByVariableInstruction.class);
        if (access == null) return;
        // This is the first check, within the same method, matched by identical field reference. A
        // hit is reported at once, even in unserialization methods and the constructor.
        Ref<PhpAccessFieldByVariableInstruction> prevAccess =
          PhpPrivateFieldCanBeLocalVariableInspection.findPreviousAlwaysAccessibleWriteInstruction(
            access, access::isSameFieldReference);
        if (!prevAccess.isNull()) {
          holder.registerProblem(getNodeToHighlight(access),
                                 PhpBundle.message("inspection.message.second.write.to.readonly.property"));
          return;
        }
        // The constructor comparison is skipped here, since unserialization hooks initialise the
        // object without the constructor having run.
        if (isUnserializationMethod(method)) {
          return;
        }
        PhpClass clazz = method.getContainingClass();
        if (clazz == null) {
          return;
        }
        Method constructor = clazz.getOwnConstructor();
        // A constructor is not compared with itself. A class with no own constructor has no
        // earlier write to find.
        if (method == constructor || constructor == null) {
          return;
        }
        // The search runs backward from the constructor's exit point, so a write left on the path
        // to its end counts as an earlier write to the same field.
        Ref<PhpAccessFieldByVariableInstruction> prevAccessInConstructor =
          PhpPrivateFieldCanBeLocalVariableInspection.findPreviousAlwaysAccessibleWriteInstruction(
            constructor.getControlFlow().getExitPoint(), accessInConstructor ->
              isSameFieldReference(accessInConstructor, access, fields));
        if (!prevAccessInConstructor.isNull()) {
          holder.registerProblem(getNodeToHighlight(access),
                                 PhpBundle.message("inspection.message.second.write.to.readonly.property"));
        }
      }
    };
  }

  /**
   * Checks whether the method is {@code __unserialize} or an {@code unserialize} implementation from the Serializable interface.
   */
  private static boolean isUnserializationMethod(@NotNull Method method) {
    String name = method.getName();
    return name.equalsIgnoreCase("__unserialize") ||
           name.equalsIgnoreCase("unserialize") && PhpSerializationMethodsReferenceSearcher.methodFromSerializableInterface(method);
  }

  /**
   * Two accesses match if they are the same reference, or if they resolve to the same fields. With
   * fields `{A}`, an earlier access resolving to `{A}` matches, while one resolving to `{A, B}`
   * fails the size check.
   */
  private static boolean isSameFieldReference(@NotNull PhpAccessFieldByVariableInstruction prevAccess,
                                              @NotNull PhpAccessFieldByVariableInstruction currentAccess,
                                              Collection<Field> fields) {
    if (currentAccess.isSameFieldReference(prevAccess)) {
      return true;
    }
    Collection<Field> elements = prevAccess.resolveFields();
    return fields.size() == elements.size() && fields.containsAll(elements);
  }

  @NotNull
  private static PsiElement getNodeToHighlight(PhpAccessFieldByVariableInstruction access) {
    // Highlights the whole assignment when the access is its left side; otherwise it highlights
    // only the access anchor.
    PsiElement parent = access.getAnchor().getParent();
    return parent instanceof AssignmentExpression ? parent : access.getAnchor();
  }

  @Override
  protected @Nullable PhpLanguageLevel getMinimumSupportedLanguageLevel() {
    // Readonly properties first appear in PHP 8.1, so the inspection does not run below that
    // level.
    return PhpLanguageLevel.PHP810;
  }
}
