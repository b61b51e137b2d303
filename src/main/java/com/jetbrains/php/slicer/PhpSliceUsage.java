/*
 * Acts as the slice tree node for PHP. Forward steps (where a value flows from this element) go to
 * PhpSliceForwardUtil, and backward steps (where it comes from) go to PhpSliceUtil. Each passes
 * this usage as the parent of the children it reports.
 */
package com.jetbrains.php.slicer;

import com.intellij.psi.PsiElement;
import com.intellij.slicer.SliceAnalysisParams;
import com.intellij.slicer.SliceUsage;
import com.intellij.util.Processor;

import org.jetbrains.annotations.NotNull;

public class PhpSliceUsage extends SliceUsage {
  public PhpSliceUsage(@NotNull PsiElement element, @NotNull SliceUsage parent) {
    super(element, parent);
  }

  protected PhpSliceUsage(@NotNull PsiElement element, @NotNull SliceAnalysisParams params) {
    super(element, params);
  }

  @Override
  protected void processUsagesFlownFromThe(PsiElement element, Processor<? super SliceUsage> uniqueProcessor) {
    PhpSliceForwardUtil.processUsagesFlownFromThe(element, uniqueProcessor, this);
  }

  @Override
  protected void processUsagesFlownDownTo(PsiElement element, Processor<? super SliceUsage> uniqueProcessor) {
    PhpSliceUtil.processUsagesFlownDownTo(element, uniqueProcessor, this);
  }

  @Override
  @NotNull
  protected SliceUsage copy() {
    PsiElement element = getUsageInfo().getElement();
    // A copy needs a live element. A root usage (no parent) is rebuilt from the analysis params,
    // and any other is rebuilt from its parent.
    assert element != null;
    return getParent() == null ? new PhpSliceUsage(element, params) : new PhpSliceUsage(element, getParent());
  }
}
