/*
 * Flags references to PHP methods, functions, classes, class constants, constants and fields whose
 * resolved declarations carry an @internal doc tag and are used from another file and source root.
 * Each visited reference kind goes through check, which resolves strictly and reports only when
 * every target passes isInternalEntityUsed, using deprecated-style highlighting.
 * isInternalEntityUsed returns false early in four cases: when isInternal() is false, for
 * same-file use, for use within the same source root, and for test code that refers to non-library
 * code. Only after these checks does it read the doc comment.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.documentation.phpdoc.PhpDocUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Collection;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class PhpInternalEntityUsedInspection extends PhpInspection {

  @Override
  public @NotNull PsiElementVisitor buildVisitor(final @NotNull ProblemsHolder holder, boolean isOnTheFly) {
    // Class constants and plain constants share one message; the other four reference kinds each
    // have their own.
    return new PhpElementVisitor() {
      @Override
      public void visitPhpMethodReference(MethodReference reference) {
        check(reference, PhpBundle.message("inspection.message.method.ref.marked.as.internal"), holder);
      }

      @Override
      public void visitPhpFunctionCall(FunctionReference reference) {
        check(reference, PhpBundle.message("inspection.message.function.ref.marked.as.internal"), holder);
      }

      @Override
      public void visitPhpClassReference(ClassReference reference) {
        check(reference, PhpBundle.message("inspection.message.class.ref.marked.as.internal"), holder);
      }

      @Override
      public void visitPhpClassConstantReference(ClassConstantReference reference) {
        check(reference, PhpBundle.message("inspection.message.constant.ref.marked.as.internal"), holder);
      }

      @Override
      public void visitPhpFieldReference(FieldReference reference) {
        check(reference, PhpBundle.message("inspection.message.field.ref.marked.as.internal"), holder);
      }

      @Override
      public void visitPhpConstantReference(ConstantReference reference) {
        check(reference, PhpBundle.message("inspection.message.constant.ref.marked.as.internal"), holder);
      }
    };
  }

  private static void check(PhpReference reference, @InspectionMessage String desc, ProblemsHolder holder) {
    // Strict multi-resolve can return several declarations, for example when a function is
    // declared in two files.
    Collection<PhpNamedElement> elements = reference.multiResolveStrict(PhpNamedElement.class);
    // Reports only when at least one target resolved and all of them qualify. With two targets of
    // which only one is internal, nothing is reported, and an unresolved reference is never
    // reported.
    if (!elements.isEmpty() && ContainerUtil.and(elements, element -> isInternalEntityUsed(reference, element))) {
      holder.registerProblem(reference, desc, ProblemHighlightType.LIKE_DEPRECATED);
    }
  }

  private static boolean isInternalEntityUsed(PhpReference reference, PhpNamedElement entity) {
    // Checked first, so the file and index lookups below run only for entities that pass it.
    if (!entity.isInternal()) return false;

    PsiFile referenceFile = reference.getContainingFile();

    PsiFile resolvedElementFile = entity.getContainingFile();
    // Use inside the declaring file is always allowed.
    if (resolvedElementFile.equals(referenceFile)) return false;

    ProjectFileIndex index = ProjectRootManager.getInstance(entity.getProject()).getFileIndex();
    VirtualFile referenceVirtualFile = referenceFile.getVirtualFile();
    VirtualFile resolvedVirtualFile = resolvedElementFile.getVirtualFile();

    // Use from the same source root is allowed. When neither file lies under a source root, both
    // lookups give null, Objects.equals returns true, and the use is allowed as well.
    if (Objects.equals(index.getSourceRootForFile(referenceVirtualFile), index.getSourceRootForFile(resolvedVirtualFile))) return false;

    // Test sources may use such entities from non-library code; references into libraries continue
    // to the doc-tag check.
    if (index.isInTestSourceContent(referenceVirtualFile) && !index.isInLibrary(resolvedVirtualFile)) {
      return false;
    }

    PhpDocComment docComment = entity.getDocComment();

    // A missing doc comment means no @internal tag, so such entities are never reported.
    return docComment != null && PhpDocUtil.hasDocTagWithName(docComment, "@internal");
  }
}
