/*
 * Carries out the inline of a file-level constant after the dialog closes, in the same way as the
 * class-constant processor except that the value comes from getValue and the declaration is
 * deleted through the move-constant processor's helper. Usages come from the inherited reference
 * and inline-this-only flag, each is replaced with the constant's value, and the declaration is
 * optionally deleted afterwards.
 */
package com.jetbrains.php.refactoring.inline.constant.fileScope;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.usageView.UsageInfo;
import com.intellij.usageView.UsageViewDescriptor;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.refactoring.inline.constant.PhpInlineConstantProcessor;
import com.jetbrains.php.refactoring.move.constant.PhpMoveFileConstantProcessor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpInlineFileConstantProcessor extends PhpInlineConstantProcessor {
  @NotNull
  private final Constant myConstant;

  public PhpInlineFileConstantProcessor(Project project,
                                        @NotNull Constant constant,
                                        @Nullable PhpReference reference,
                                        boolean inlineThisUsageOnly,
                                        boolean isDeleteTheDeclaration,
                                        boolean isConstantWritable) {
    super(project, reference, inlineThisUsageOnly, isDeleteTheDeclaration, isConstantWritable);
    myConstant = constant;
  }

  @Override
  @NotNull
  protected UsageViewDescriptor createUsageViewDescriptor(UsageInfo @NotNull [] usages) {
    UsageViewDescriptor descriptor = createViewDescriptor(myConstant);
    return descriptor;
  }

  protected UsageInfo @NotNull [] findUsages() {
    final UsageInfo[] usageInfo = findUsageInfo(myInlineThisUsageOnly, myReference, myConstant);
    return usageInfo;
  }

  @Override
  protected void performMainRefactoring(UsageInfo[] usages) {
    // Without a PhpExpression value, null included, the method returns before any usage is touched
    // and the declaration is kept.
    final PsiElement defaultValueElement = myConstant.getValue();
    if (!(defaultValueElement instanceof PhpExpression)) return;
    performInlineRefactoring(usages, (PhpExpression)defaultValueElement, myConstant);

    // Deletion waits until after inlining, since the value expression passed to
    // performInlineRefactoring belongs to the declaration it removes.
    if (myIsDeleteTheDeclaration) {
      PhpMoveFileConstantProcessor.deleteOriginalConstantDeclaration(myConstant);
    }
  }
}
