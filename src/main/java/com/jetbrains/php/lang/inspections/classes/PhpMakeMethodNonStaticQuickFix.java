/*
 * Offers a quick fix that turns a static PHP method into an instance method. It first finds the
 * method's references outside any write action, then rewrites each call site into a dynamic call.
 * Only after that does it drop the static state from the method's modifier. All edits happen in
 * one write action, and they are all-or-nothing with respect to read-only files.
 */
package com.jetbrains.php.lang.inspections.classes;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.project.Project;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.PhpDynamicAsStaticMethodCallInspection;
import com.jetbrains.php.lang.inspections.quickfix.PhpChangeMethodModifiersQuickFix;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.refactoring.move.member.PhpMoveMemberProcessor;

import java.util.Collection;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpMakeMethodNonStaticQuickFix implements LocalQuickFix {
  /**
   * The fix holds no state, so one shared instance serves every problem descriptor.
   */
  static final LocalQuickFix INSTANCE = new PhpMakeMethodNonStaticQuickFix();

  @Override
  public boolean startInWriteAction() {
    return false;
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return PhpBundle.message("php.make.method.non.static.quick.fix.family.name");
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    // Walks up from the highlighted element to the method it belongs to, so the fix works whether
    // the problem was reported on the name or elsewhere inside the method.
    Method method = (Method)PhpPsiUtil.getParentByCondition(descriptor.getStartElement(), false, Method.INSTANCEOF);
    if (method == null) return;

    // Only method call references are kept, and collecting them into a set drops duplicates so no
    // call site is rewritten twice.
    Collection<MethodReference> references = StreamEx.of(PhpMoveMemberProcessor.findReferences(method))
      .select(MethodReference.class)
      .collect(Collectors.toSet());

    WriteAction.run(() -> {
      if (!CommonRefactoringUtil.checkReadOnlyStatus(method)) return;
      // If the method or any single call site cannot be made writable, nothing is changed, so
      // calls and declaration never disagree.
      if (references.stream().anyMatch(r -> !CommonRefactoringUtil.checkReadOnlyStatus(r.getElement()))) return;

      for (final MethodReference reference : references) {
        if (reference != null) {
          PhpDynamicAsStaticMethodCallInspection.MakeCallDynamicQuickFix.doFix(project, reference);
        }
      }
      // The modifier changes last, after every call has been made dynamic, keeping visibility and
      // abstractness as they were.
      PhpChangeMethodModifiersQuickFix.changeMethodModifier(method, method.getModifier().copy(PhpModifier.State.DYNAMIC));
    });
  }
}
