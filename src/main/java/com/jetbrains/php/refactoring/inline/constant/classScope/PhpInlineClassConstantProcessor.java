/*
 * Performs the inline of a class constant once the dialog's options are chosen. The stored
 * constant supplies the usage-view description and, with the inherited reference and
 * inline-this-only flag, the set of usages. performMainRefactoring then replaces those usages with
 * the constant's default value and, if asked, removes the declaration together with its PhpDoc.
 */
package com.jetbrains.php.refactoring.inline.constant.classScope;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.usageView.UsageInfo;
import com.intellij.usageView.UsageViewDescriptor;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.impl.ClassConstImpl;
import com.jetbrains.php.refactoring.PhpMoveClassMemberBase;
import com.jetbrains.php.refactoring.inline.constant.PhpInlineConstantProcessor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpInlineClassConstantProcessor extends PhpInlineConstantProcessor {
  @NotNull
  private final ClassConstImpl myConstant;

  public PhpInlineClassConstantProcessor(Project project,
                                         @NotNull ClassConstImpl constant,
                                         @Nullable PhpReference reference, boolean inlineThisUsageOnly,
                                         boolean isDeleteTheDeclaration, boolean isConstantWritable) {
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
    final PsiElement defaultValueElement = myConstant.getDefaultValue();
    // A default value that is not a PhpExpression, null included, ends the refactoring with
    // nothing rewritten or removed.
    if (!(defaultValueElement instanceof PhpExpression)) return;
    performInlineRefactoring(usages, (PhpExpression)defaultValueElement, myConstant);

    // Removal follows inlining because the value expression handed to performInlineRefactoring
    // sits inside the declaration being removed.
    if (myIsDeleteTheDeclaration) {
      PhpMoveClassMemberBase.removeFieldWithPhpDoc(myConstant);
    }
  }
}
