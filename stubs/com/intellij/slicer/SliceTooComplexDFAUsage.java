// Stand-in for the IDE platform's SliceTooComplexDFAUsage: a slice leaf where the analysis gave up (the flow is too complex).
package com.intellij.slicer;

import com.intellij.psi.PsiElement;
import com.intellij.util.Processor;
import org.jetbrains.annotations.NotNull;

public class SliceTooComplexDFAUsage extends SliceUsage {
  public SliceTooComplexDFAUsage(@NotNull PsiElement element, @NotNull SliceUsage parent) {
    super(element, parent);
  }

  @Override
  public void processChildren(@NotNull Processor<? super SliceUsage> processor) {
  }

  @Override
  protected void processUsagesFlownFromThe(PsiElement element, Processor<? super SliceUsage> uniqueProcessor) {
  }

  @Override
  protected void processUsagesFlownDownTo(PsiElement element, Processor<? super SliceUsage> uniqueProcessor) {
  }

  @Override
  protected @NotNull SliceUsage copy() {
    PsiElement element = getElement();
    assert element != null && getParent() != null;
    return new SliceTooComplexDFAUsage(element, getParent());
  }

  @Override
  public String toString() {
    return super.toString() + " (too complex)";
  }
}
