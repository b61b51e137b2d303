/*
 * Reports assignments to a field when the assigned value's global type cannot be converted to the
 * field's declared type. The field reference may resolve to several fields. If any real field
 * among them accepts the value, nothing is reported. Otherwise, one distinct declared type gives a
 * message naming it, and several give a generic multi-resolve message. The inspection needs PHP
 * 7.4, the first version with typed properties.
 */
package com.jetbrains.php.lang.inspections.type;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.SmartHashSet;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocProperty;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpFieldAssignmentTypeMismatchInspection extends PhpInspection {
  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpAssignmentExpression(AssignmentExpression assignmentExpression) {
        Project project = assignmentExpression.getProject();
        FieldReference fieldReference = ObjectUtils.tryCast(assignmentExpression.getVariable(), FieldReference.class);
        PhpTypedElement assignedValue = ObjectUtils.tryCast(assignmentExpression.getValue(), PhpTypedElement.class);
        // Only assignments with a field reference on the left and a typed value on the right are
        // checked.
        if (fieldReference == null || assignedValue == null) return;
        PhpType assignedValueType = assignedValue.getGlobalType();
        // The set collapses equal declared types, so two candidate fields that share one type
        // still get the single-type message.
        Set<PhpType> incompatibleTypes = new SmartHashSet<>();
        for (Field field : fieldReference.multiResolveStrict(Field.class)) {
          // Class constants and docblock `@property` entries are not real typed fields, so they
          // are skipped.
          if (field == null || field.isConstant() || field instanceof PhpDocProperty) continue;
          PhpType fieldType = field.getDeclaredType();
          // A single compatible candidate suppresses the report, because the reference may resolve
          // to that field.
          if (fieldType.isConvertibleFromGlobal(project, assignedValueType)) {
            return; //compatibility of assigned field makes sense
          }
          incompatibleTypes.add(fieldType);
        }

        // With no candidate fields the set stays empty and nothing is reported.
        if (incompatibleTypes.size() == 1) {
          holder.registerProblem(assignmentExpression, PhpBundle.message("inspection.field.assignment.type.mismatch",
                                                                         ContainerUtil.getOnlyItem(incompatibleTypes),
                                                                         assignedValueType));
        }
        else if (incompatibleTypes.size() > 1) {
          holder.registerProblem(assignmentExpression,
                                 PhpBundle.message("inspection.field.assignment.type.mismatch.multi.resolve", assignedValueType));
        }
      }
    };
  }

  @Override
  protected @Nullable PhpLanguageLevel getMinimumSupportedLanguageLevel() {
    return PhpLanguageLevel.PHP740;
  }
}
