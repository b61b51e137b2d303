// Stand-in for the IDE platform's SliceUsage: one node of a data-flow slice; its children are the places the value flows from/to.
package com.intellij.slicer;

import com.intellij.analysis.AnalysisScope;
import com.intellij.psi.PsiElement;
import com.intellij.usageView.UsageInfo;
import com.intellij.usages.UsageInfo2UsageAdapter;
import com.intellij.util.Processor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.HashSet;
import java.util.Set;

public abstract class SliceUsage extends UsageInfo2UsageAdapter {
  private final @Nullable SliceUsage myParent;
  public final @NotNull SliceAnalysisParams params;

  protected SliceUsage(@NotNull PsiElement element, @NotNull SliceUsage parent) {
    super(new UsageInfo(element));
    myParent = parent;
    params = parent.params;
  }

  protected SliceUsage(@NotNull PsiElement element, @NotNull SliceAnalysisParams params) {
    super(new UsageInfo(element));
    myParent = null;
    this.params = params;
  }

  public final @Nullable SliceUsage getParent() {
    return myParent;
  }

  public final @NotNull AnalysisScope getScope() {
    return params.scope;
  }

  public boolean isDataFlowToThis() {
    return params.dataFlowToThis;
  }

  /** Reports each child once (children equal to an earlier one are skipped). */
  public void processChildren(@NotNull Processor<? super SliceUsage> processor) {
    PsiElement element = getElement();
    if (element == null || !element.isValid()) return;
    Set<PsiElement> seen = new HashSet<>();
    Processor<SliceUsage> uniqueProcessor = usage -> {
      PsiElement child = usage.getElement();
      return child == null || !seen.add(child) || processor.process(usage);
    };
    if (params.dataFlowToThis) {
      processUsagesFlownDownTo(element, uniqueProcessor);
    }
    else {
      processUsagesFlownFromThe(element, uniqueProcessor);
    }
  }

  protected abstract void processUsagesFlownFromThe(PsiElement element, Processor<? super SliceUsage> uniqueProcessor);

  protected abstract void processUsagesFlownDownTo(PsiElement element, Processor<? super SliceUsage> uniqueProcessor);

  protected abstract @NotNull SliceUsage copy();

  public boolean canBeLeaf() {
    return getElement() != null;
  }
}
