package com.jetbrains.php.slicer;

import com.intellij.psi.PsiElement;
import com.intellij.slicer.SliceUsage;
import com.intellij.util.Processor;

import org.jetbrains.annotations.NotNull;

/**
 * A slice leaf where the value is dereferenced (for example the member access in `$a->foo()`): the
 * flow of the value itself ends there, so the node has no children.
 */
public class PhpSliceDereferenceUsage extends PhpSliceUsage {
  public PhpSliceDereferenceUsage(@NotNull PsiElement element, @NotNull SliceUsage parent) {
    super(element, parent);
  }

  /**
   * Empty on purpose: a dereference ends the flow of the value, so this node never has children.
   */
  @Override
  public void processChildren(@NotNull Processor<? super SliceUsage> processor) {
  }

  @Override
  protected @NotNull SliceUsage copy() {
    PsiElement element = getUsageInfo().getElement();
    // The element can be gone once the PSI changed; this check only runs with assertions on.
    assert element != null && getParent() != null;
    // The copy keeps this class, so it stays a leaf.
    return new PhpSliceDereferenceUsage(element, getParent());
  }
}
