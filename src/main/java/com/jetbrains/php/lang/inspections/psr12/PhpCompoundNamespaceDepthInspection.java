/*
 * Reports entries of grouped use statements whose namespace part nests deeper than two levels, and
 * offers a fix that moves such an entry out. The visitor inspects each PhpUse, and every problem
 * it registers shares one ExtractUseQuickFix. When applied, the fix either rewrites the flagged
 * entry as its own use statement placed before the list, or, when the list holds a single
 * declaration, splits the whole list with the group-use split intention.
 */
package com.jetbrains.php.lang.inspections.psr12;

import com.intellij.codeInspection.CleanupLocalInspectionTool;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.intentions.groupUse.PhpSplitSelectedGroupUseStatementIntention;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpGroupUseElement;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.PhpNamespaceReference;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.impl.PhpUseImpl;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpCompoundNamespaceDepthInspection extends PhpInspection implements CleanupLocalInspectionTool {
  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    // Created once per visitor, so every problem this visitor registers carries the same stateless
    // fix object.
    final LocalQuickFix QUICK_FIX = ExtractUseQuickFix.createInstance();
    return new PhpElementVisitor() {
      @Override
      public void visitPhpUse(PhpUse expression) {
        // Only uses whose grandparent is a PhpUseList are checked; any other use is skipped
        // without a report.
        final PsiElement parent = expression.getParent().getParent();
        if (parent instanceof PhpUseList) {
          // A use without a target reference is skipped; with one, a namespace text holding two
          // backslashes counts 2, which is over 1 and reported, while one backslash counts 1 and
          // passes.
          PhpReference reference = expression.getTargetReference();
          // more than one separator means the compound part is deeper than two levels
          if (reference != null && StringUtil.countChars(reference.getImmediateNamespaceName(), '\\') > 1) {
            holder.registerProblem(reference,
                                   PhpBundle.message("inspection.message.psr.compound.namespace.with.depth.more.than.two.levels"),
                                   QUICK_FIX);
          }
        }
      }
    };
  }

  private static final class ExtractUseQuickFix implements LocalQuickFix {
    @Nls(capitalization = Nls.Capitalization.Sentence)
    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("psr.12.extract.namespace");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      PsiElement element = descriptor.getPsiElement();
      final PhpUseList useList = PsiTreeUtil.getParentOfType(element, PhpUseList.class);
      if (useList == null) {
        return;
      }
      // With more than one declaration only the flagged entry is extracted; a lone declaration is
      // handled by splitting the whole list instead.
      if (useList.getDeclarations().length > 1) {

        PhpUse use = PsiTreeUtil.getParentOfType(element, PhpUse.class);
        PhpNamespaceReference namespaceReference = useList.getNamespaceReference();
        if (namespaceReference == null || use == null) {
          return;
        }

        // The new statement keeps the entry's keyword and alias, and its name is the list's
        // namespace made fully qualified, joined with the entry's own reference text.
        PhpUseList newUseList = PhpPsiElementFactory
          .createUseStatementWithKeyword(project, PhpGroupUseElement.getKeyword(use, useList),
                                         PhpLangUtil.concat(PhpLangUtil.toFQN(namespaceReference.getFullName()),
                                                            PhpUseImpl.getReferenceText(use)), use.getAliasName());
        // The new statement is added as a sibling right before the original list, so the extracted
        // import stays where the group was.
        useList.getParent().addBefore(newUseList, useList);

        PhpCodeEditUtil.deleteUseOrUseList(use, useList);
      }
      else {
        PhpSplitSelectedGroupUseStatementIntention.splitUseList(project, useList);
      }
    }

    private static ExtractUseQuickFix createInstance() {
      return new ExtractUseQuickFix();
    }
  }
}
