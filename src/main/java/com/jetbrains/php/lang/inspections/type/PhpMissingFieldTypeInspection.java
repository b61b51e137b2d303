package com.jetbrains.php.lang.inspections.type;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import org.jetbrains.annotations.NotNull;

import java.util.Set;
import java.util.function.Predicate;

/**
 * From PHP 7.4 on, properties can declare their type. Reports properties without a declared type whose type is
 * known (from the default value or the PHPDoc) and can be declared, unless the property overrides one of a parent
 * class (whose declaration decides).
 */
public class PhpMissingFieldTypeInspection extends PhpInspection {
  /**
   * Types are lower-cased before lookup, so these entries are matched in lower case.
   */
  private static final Set<String> NOT_DECLARABLE = Set.of(PhpType._VOID, "\\callable", "\\never", "\\resource", "\\static", "\\$this");

  /** The types that a property declaration cannot name: void, callable, never, resource, static and unresolved types. */
  public static final Predicate<String> NOT_APPLICABLE_TYPE_IN_FIELD_DECLARATION =
    type -> NOT_DECLARABLE.contains(type.toLowerCase()) || PhpType.isUnresolved(type);

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    // If the project's language level lacks typed properties, nothing is reported.
    if (!PhpLanguageFeature.TYPED_PROPERTIES.isSupported(holder.getProject())) return PsiElementVisitor.EMPTY_VISITOR;
    return new PhpElementVisitor() {
      @Override
      public void visitPhpField(Field field) {
        // Constants, properties that already have a type, and overriding properties are skipped.
        if (field.isConstant() || !field.getDeclaredType().isEmpty() || overridesFieldOfParentClass(field)) return;
        PhpType type = composeType(holder.getProject(), field.getType(), NOT_APPLICABLE_TYPE_IN_FIELD_DECLARATION);
        // If excluding types shrank the set, the declaration would be narrower than the values.
        // Example: int|resource leaves int, which is not reported.
        if (type.isEmpty() || type.size() != field.getType().global(holder.getProject()).filterUnknown().size()) return;
        // With no name identifier, the whole field is highlighted.
        PsiElement anchor = field.getNameIdentifier() != null ? field.getNameIdentifier() : field;
        holder.registerProblem(anchor, PhpBundle.message("inspection.message.missing.property.type", type.toStringResolved()),
                               ProblemHighlightType.WEAK_WARNING);
      }
    };
  }

  /** The type that can be declared for the value: the resolved types without unknown ones and without the excluded ones. */
  public static @NotNull PhpType composeType(@NotNull Project project, @NotNull PhpType type, @NotNull Predicate<? super String> excluded) {
    PhpType composed = type.global(project).filterUnknown().filterOut(excluded);
    // mixed stands only alone in a declaration: with other types it leaves the type unknown
    return composed.size() > 1 && composed.getTypes().contains(PhpType._MIXED) ? PhpType.EMPTY : composed;
  }

  /** Whether a parent class declares a property of the same name. */
  public static boolean overridesFieldOfParentClass(@NotNull Field field) {
    PhpClass containingClass = field.getContainingClass();
    PhpClass parent = containingClass != null ? containingClass.getSuperClass() : null;
    // Only the superclass is asked. Interfaces and traits of this class are not.
    return parent != null && parent.findFieldByName(field.getName(), false) != null;
  }
}
