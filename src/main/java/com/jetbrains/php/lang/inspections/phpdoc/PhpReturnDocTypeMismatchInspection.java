/*
 * Reports PHPDoc @return types that do not fit the type inferred for a function or method with no
 * declared return type. The visitor sends each function and method to checkPhpFunction. That
 * method makes the doc type and the inferred type global and uses getCompatibleType to keep the
 * doc members that fit. If the result differs, it checks again against the inferred type joined
 * with the inferred types of overriding methods. A remaining mismatch is reported over the tag's
 * type elements, with UpdatePhpDocTypeQuickFix options.
 */
package com.jetbrains.php.lang.inspections.phpdoc;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.ex.ProblemDescriptorImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocReturnTag;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.type.PhpStrictTypeCheckingInspection;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.impl.MethodImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PhpReturnDocTypeMismatchInspection extends PhpInspection {
  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpFunction(Function function) {
        super.visitPhpFunction(function);
        checkPhpFunction(function, holder);
      }

      @Override
      public void visitPhpMethod(Method method) {
        super.visitPhpMethod(method);
        checkPhpFunction(method, holder);
      }
    };
  }

  private static void checkPhpFunction(Function function, @NotNull ProblemsHolder holder) {
    final PhpDocComment docComment = function.getDocComment();
    if (docComment == null) {
      return;
    }

    final PhpDocReturnTag docReturnTag = docComment.getReturnTag();
    if (docReturnTag == null) {
      return;
    }
    final Project project = function.getProject();
    final PhpType docType = docReturnTag.getDocType().global(project);

    if (docType.isEmpty()) {
      return;
    }

    // A native return type declaration takes precedence, so the doc tag is not checked against
    // inference.
    if (function.getTypeDeclaration() != null) {
      return;
    }

    final PhpType functionInferredType = function.getInferredType().global(project);
    final PhpType compatibleWithInferredType = getCompatibleType(project, docType, functionInferredType);
    // skip checking overriding methods if the doc type is already compatible with the function's own inferred type
    if (docType.equals(compatibleWithInferredType)) {
      return;
    }

    // Overriding methods' inferred types are joined in, so a doc type that fits what subclasses
    // return is not reported.
    final PhpType inferredType = PhpType.or(functionInferredType, getInferredTypeOfOverriddenMethods(function));
    final PhpType compatibleType = getCompatibleType(project, docType, inferredType);
    if (!docType.equals(compatibleType)) {

      List<LocalQuickFix> quickFixes = new ArrayList<>();
      // Only an inferred type of exactly null reaches this branch; a union containing null takes
      // the else branch.
      if (PhpType.NULL.equals(inferredType)) {
        // don't show warnings for functions that are always return null
        if (docType.isNullable() || PhpType.intersects(docType, PhpType.MIXED)) {
          return;
        }

        // Offers the doc type with null added; for example, a doc type of string with an inferred
        // null gives a fix to string|null.
        quickFixes.add(new UpdatePhpDocTypeQuickFix(PhpType.or(docType, PhpType.NULL), project, function));
      }
      else {
        quickFixes.add(new UpdatePhpDocTypeQuickFix(inferredType, project, function));
      }

      // also offer the compatible part of the doc type when it contains more than null
      if (!compatibleType.filterNull().isEmpty()) {
        quickFixes.add(new UpdatePhpDocTypeQuickFix(compatibleType, project, function));
      }

      // Fixes are listed in order: the inferred or null-extended type first, then the compatible
      // subset.
      registerProblem(docReturnTag, holder, quickFixes.toArray(LocalQuickFix.EMPTY_ARRAY));
    }
  }

  /**
   * Joins the global inferred types of every method passed to the processOverridingMethods
   * callback. Any function that is not a MethodImpl yields PhpType.EMPTY.
   */
  private static PhpType getInferredTypeOfOverriddenMethods(@NotNull Function function) {
    MethodImpl method = ObjectUtils.tryCast(function, MethodImpl.class);
    if (method == null) return PhpType.EMPTY;
    Ref<PhpType> result = new Ref<>(new PhpType());

    PhpClassHierarchyUtils.processOverridingMethods(method, (m, subClass, baseClass) -> {
      result.set(PhpType.or(result.get(), m.getInferredType().global(m.getProject())));
      // Returning true keeps the processor going so every method is collected.
      return true;
    });
    return result.get().global(function.getProject());
  }

  /**
   * Returns the part of the doc type that fits the inferred type; returning the doc type unchanged
   * means no mismatch. An ambiguous inferred type, or an empty one when the doc type has no void,
   * is never reported.
   */
  private static @NotNull PhpType getCompatibleType(@NotNull Project project, @NotNull PhpType type, @NotNull PhpType inferredType) {
    if (inferredType.isAmbiguous()) {
      return type;
    }

    if (inferredType.isEmpty() && !PhpType.intersects(type, PhpType.VOID)) {
      return type;
    }

    // Each doc member is tested as its own single-type PhpType. It is kept if it is null or
    // strictly compatible, is also convertible from the inferred type, and is not mixed. Because
    // mixed is always dropped, a doc type of exactly mixed never equals the result once these
    // filters run.
    PhpType result = type.getTypes().stream()
      .map(t -> PhpType.builder().add(t).build())
      .filter(t -> PhpType.NULL.equals(t) || PhpStrictTypeCheckingInspection.isTypeCompatible(t, inferredType))
      .filter(t -> t.isConvertibleFrom(inferredType, PhpIndex.getInstance(project)))
      .filter(t -> !PhpType.MIXED.equals(t))
      .reduce(new PhpType(), (acc, t) -> acc.add(t));

    return result;
  }

  /**
   * The problem range runs from the first to the last PhpDocType child of the tag; a tag without
   * type elements is not reported.
   */
  private static void registerProblem(@NotNull PhpDocReturnTag docReturnTag, @NotNull ProblemsHolder holder, LocalQuickFix... fixes) {
    List<PhpDocType> docTypeElements = PsiTreeUtil.getChildrenOfTypeAsList(docReturnTag, PhpDocType.class);
    PsiElement first = ContainerUtil.getFirstItem(docTypeElements);
    PsiElement last = ContainerUtil.getLastItem(docTypeElements);

    if (first == null || last == null) return;

    ProblemDescriptorImpl problemDescriptor = new ProblemDescriptorImpl(
      first, last,
      PhpBundle.message("inspection.php.return.doc.type.mismatch"),
      fixes,
      ProblemHighlightType.GENERIC_ERROR_OR_WARNING,
      false,
      null,
      holder.isOnTheFly()
    );

    holder.registerProblem(problemDescriptor);
  }
}
