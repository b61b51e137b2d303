/*
 * Reports readonly properties that are written, assigned by reference, unset, or returned from a
 * return-by-reference function where such writes are forbidden. For each field reference in one of
 * these positions, the visitor resolves the candidate fields and continues only if every one is
 * readonly. A return by reference is always warned about. Any other write is reported only when
 * every candidate forbids writing under the private write scope.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpWorkaroundUtil;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.inspections.attributes.PhpImmutablePropertyIsWrittenInspection;
import com.jetbrains.php.lang.inspections.codeSmell.PhpParameterByRefIsNotUsedAsReferenceInspection;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.PhpUnset;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpReadonlyPropertyWrittenOutsideDeclarationScopeInspection extends PhpInspection {
  @Override
  public @NotNull PsiElementVisitor buildVisitor(final @NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpFieldReference(FieldReference fieldReference) {
        PsiElement parent = fieldReference.getParent();
        boolean returnedFromReturnByRefFunction =
          PhpParameterByRefIsNotUsedAsReferenceInspection.isReturnedFromReturnByRefFunction(fieldReference);
        // Plain reads are ignored; only writes, by-reference assignments, unset arguments and
        // by-reference returns go on.
        if (!fieldReference.isWriteAccess()
            && !(parent instanceof AssignmentExpression && PhpWorkaroundUtil.isAssignByReference((AssignmentExpression)parent))
            && !(parent instanceof PhpUnset)
            && !returnedFromReturnByRefFunction) {
          return;
        }

        Collection<Field> fields = fieldReference.multiResolveStrict(Field.class);
        // An unresolved reference gives nothing to check.
        if (fields.isEmpty()) {
          return;
        }
        // If even one candidate is not readonly, the reference may target a writable property, so
        // nothing is reported.
        if (ContainerUtil.exists(fields, field -> !field.isReadonly())) {
          return;
        }

        // Handled before the scope check, so this warning carries no quick fix and does not depend
        // on where the code sits.
        if (returnedFromReturnByRefFunction) {
          holder.registerProblem(
            fieldReference,
            PhpBundle.message("inspection.message.write.access.to.readonly.property.outside.declaration.scope.ret.by.ref"),
            ProblemHighlightType.WARNING,
            LocalQuickFix.EMPTY_ARRAY
          );
          return;
        }

        // Requires that every resolved field forbids this write; a single candidate that permits
        // it suppresses the report.
        if (ContainerUtil.all(fields, field -> PhpImmutablePropertyIsWrittenInspection.writeAccessIsNotAllowed(
          fieldReference, PhpImmutablePropertyIsWrittenInspection.PropertyWriteScope.PRIVATE, field))) {
          holder.registerProblem(fieldReference, PhpBundle.message("inspection.message.write.access.to.readonly.property.outside.declaration.scope"));
        }
      }
    };
  }

  @Override
  protected @Nullable PhpLanguageLevel getMinimumSupportedLanguageLevel() {
    // Readonly properties need PHP 8.1.
    return PhpLanguageLevel.PHP810;
  }
}
