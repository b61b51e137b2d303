/*
 * Reports names written with different letter case from the declaration they resolve to, and
 * attaches a fix that rewrites them with the resolved spelling. The base
 * `PhpCaseInsensitiveVisitor` drives the traversal. This subclass supplies the function and method
 * processor, the class-reference processor, and handlers for namespace references and class
 * references in `use` statements. Each handler registers a problem through the shared `holder`
 * with a `PhpCaseSensitiveQuickFix` built from the resolved name. The namespace and `use` fixes
 * write back the resolved name after `cutFirstAndLastDelimeter` through the visitor's
 * `replaceReferenceWithDelimeter`, while class references go through the fix's inherited
 * `doSimpleComittedReplace`.
 */
package com.jetbrains.php.lang.inspections.codeSmell;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.quickfix.PhpCaseSensitiveQuickFix;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpNamespaceReference;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpMethodOrClassCallIsNotCaseSensitiveInspection extends PhpInspection {
  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpCaseInsensitiveVisitor() {

      @NotNull
      @Override
      public PhpCaseInsensitiveFunctionProcessor getFunctionMethodProcessor() {
        // Each call returns a new processor bound to this inspection's `holder`, so function and
        // method findings are reported into the same problem list.
        return new PhpCaseInsensitiveFunctionProcessor(holder);
      }

      @NotNull
      @Override
      public PhpCaseInsensitiveProcessor getClassReferenceProcessor() {
        // The lambda receives the offending reference and the resolved spelling. The spelling goes
        // to the fix constructor, and the reference is captured so that `applyFix` can rewrite it
        // without going through the descriptor.
        return (reference, resolvedElementName) -> holder
          .registerProblem(reference, PhpBundle.message("inspection.codeSmell.class.call.is.not.casesensitive"), new PhpCaseSensitiveQuickFix(resolvedElementName) {
            @Override
            public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
              doSimpleComittedReplace(project, reference);
            }

            @NotNull
            @Nls
            @Override
            public String getFamilyName() {
              // The family name carries the "class reference" kind, so batch application groups
              // these fixes apart from the namespace ones.
              return PhpBundle.message("quickfix.case.sensitive.name", "class reference");
            }
          });
      }

      @Override
      public void processNamespaceReference(PhpNamespaceReference namespaceReference, String referenceName, String resolvedName) {
        // The visitor is captured in a local because inside the anonymous quick-fix class `this`
        // would refer to the fix, not to the visitor whose helper methods are needed.
        PhpCaseInsensitiveVisitor visitor = this;
        holder.registerProblem(namespaceReference,
                               PhpBundle.message("inspection.codeSmell.namespace.reference.is.not.casesensitive"),
                               new PhpCaseSensitiveQuickFix(resolvedName) {
                                 @Override
                                 public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
                                   // The original `referenceName` and the trimmed resolved name
                                   // are passed so that the replacement keeps the reference's own
                                   // delimiter layout.
                                   visitor.replaceReferenceWithDelimeter(project, namespaceReference, referenceName,
                                                                         visitor.cutFirstAndLastDelimeter(resolvedName));
                                 }

                                 @NotNull
                                 @Nls
                                 @Override
                                 public String getFamilyName() {
                                   return PhpBundle.message("quickfix.case.sensitive.name", "namespace reference");
                                 }
                               });
      }

      @Override
      public void visitClassReferenceInUseStatement(ClassReference classReference, PsiElement resolvedElement) {
        // Only `use` targets that resolve to a namespace are handled here; any other resolved
        // element is left to other handlers.
        if (!(resolvedElement instanceof PhpNamespace)) return;
        String referenceName = classReference.getText();
        if (referenceName == null) return;
        String resolvedElementName = ((PhpNamespace)resolvedElement).getFQN();
        // Both sides are trimmed with `cutFirstAndLastDelimeter` before comparison, the same
        // trimming the fix applies to the replacement. This means leading or trailing delimiters
        // alone do not decide the comparison.
        if (equalsCaseInsensitive(cutFirstAndLastDelimeter(referenceName), cutFirstAndLastDelimeter(resolvedElementName))) {
          PhpCaseInsensitiveVisitor visitor = this;
          holder.registerProblem(classReference,
                                 PhpBundle.message("inspection.codeSmell.namespace.reference.is.not.casesensitive"),
                                 new PhpCaseSensitiveQuickFix(resolvedElementName) {
                                   @Override
                                   public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
                                     visitor.replaceReferenceWithDelimeter(project, classReference, referenceName,
                                                                           visitor.cutFirstAndLastDelimeter(resolvedElementName));
                                   }

                                   @NotNull
                                   @Nls
                                   @Override
                                   public String getName() {
                                     // The displayed name matches the plain namespace-reference
                                     // fix, while the family name below is distinct. Fixes in
                                     // `use` statements can therefore be applied as a separate
                                     // group.
                                     return PhpBundle.message("quickfix.case.sensitive.name", "namespace reference");
                                   }

                                   @NotNull
                                   @Nls
                                   @Override
                                   public String getFamilyName() {
                                     return PhpBundle.message("quickfix.case.sensitive.name", "namespace reference in use statement");
                                   }
                                 }
          );
        }
      }
    };
  }
}
