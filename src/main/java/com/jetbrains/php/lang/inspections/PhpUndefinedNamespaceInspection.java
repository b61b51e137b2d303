/*
 * Reports namespace references whose last segment resolves to nothing. Cases are filtered out in
 * order: namespace declarations, use-statement prefixes that have child namespaces in the index,
 * and references whose parent PHP reference resolves or is defined by data-flow. Only what remains
 * is checked for resolution.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReference;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpNamespaceReference;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;

public class PhpUndefinedNamespaceInspection extends PhpInspection {
  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpNamespaceReference(PhpNamespaceReference reference) {
        PsiElement parent = reference.getParent();
        // skip namespace declaration
        if (parent instanceof PhpNamespace) {
          return;
        }

        // skip prefix namespaces
        if (parent.getParent() instanceof PhpUse || PhpPsiUtil.isOfType(parent, PhpElementTypes.USE_BRACES)) {
          String name = reference.getFullName();
          // The index lookup works on fully qualified names, so "Foo\Bar" becomes "\Foo\Bar",
          // while "\Foo\Bar" stays as it is.
          if (!name.startsWith("\\")) {
            name = "\\" + name; // enforce prefix
          }
          if (PhpIndex.getInstance(reference.getProject()).getChildNamespacesByParentName(name).size() > 0) {
            return;
          }
        }

        // skip references already processed by PhpUndefined*Inspection
        if (parent instanceof PhpReference) {
          PhpReference phpReference = (PhpReference)parent;
          if (phpReference.multiResolve(false).length > 0) {
            return;
          }
          if (phpReference instanceof ClassReference) {
            @SuppressWarnings("deprecation")
            boolean resolved = PhpUndefinedClassInspection.classReferenceIsDfaDefined((ClassReference)phpReference);
            if (resolved) {
              return;
            }
          }
        }

        PsiReference last = null;
        // Only the last of the reference's own references is checked and highlighted; if there are
        // none, nothing is reported.
        PsiReference[] references = reference.getReferences();
        if (references.length > 0) {
          last = references[references.length - 1];
        }
        if (last != null) {
          // A problem is registered only when the last reference is poly-variant, gives no
          // variants and also has no single resolve result.
          if (last instanceof PsiPolyVariantReference &&
              ((PsiPolyVariantReference)last).multiResolve(false).length == 0 &&
              last.resolve() == null) {
            holder.registerProblem(last,
                                   PhpBundle.message("inspection.php.undefined.namespace.description"),
                                   ProblemHighlightType.GENERIC_ERROR_OR_WARNING);
          }
        }
      }
    };
  }
}
