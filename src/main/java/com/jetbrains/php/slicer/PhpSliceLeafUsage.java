package com.jetbrains.php.slicer;

import com.intellij.psi.PsiElement;
import com.intellij.slicer.SliceUsage;
import com.intellij.util.Processor;

import org.jetbrains.annotations.NotNull;

/**
 * A usage that is not expanded any further.
 * Example:
 * $x = $person->name;
 */
public class PhpSliceLeafUsage extends PhpSliceUsage {
  public PhpSliceLeafUsage(@NotNull PsiElement element, @NotNull SliceUsage parent) {
    super(element, parent);
  }

  /**
   * Doing nothing here keeps the slice tree from expanding this usage, so it always shows as a
   * leaf.
   */
  @Override
  public void processChildren(@NotNull Processor<? super SliceUsage> processor) {
    // Leaf usages have no children.
  }
}
