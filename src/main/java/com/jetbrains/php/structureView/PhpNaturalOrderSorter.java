/*
 * Orders structure view elements by the text offset of their PSI element, so the members appear in
 * the order they occur in the file.
 */
package com.jetbrains.php.structureView;

import com.intellij.ide.util.treeView.smartTree.ActionPresentation;
import com.intellij.ide.util.treeView.smartTree.Sorter;

import java.util.Comparator;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Sorts php file view with respect to the code offsets of elements.
 */
public class PhpNaturalOrderSorter implements Sorter {
  public static final Sorter INSTANCE = new PhpNaturalOrderSorter();

  @NonNls private static final String ID = "NATURAL_ORDER";

  private final Comparator myComparator = (o1, o2) -> {
    if (o1 instanceof PhpStructureViewTreeElement && o2 instanceof PhpStructureViewTreeElement) {
      final PhpStructureViewTreeElement e1 = ((PhpStructureViewTreeElement)o1);
      final PhpStructureViewTreeElement e2 = ((PhpStructureViewTreeElement)o2);

      final int offset1 = e1.getPsiElement().getTextOffset();
      final int offset2 = e2.getPsiElement().getTextOffset();
      // A subtraction of offsets decides the order, so an element at offset 40 comes before one at
      // 120 because 40 - 120 is negative.
      return offset1 - offset2;
    }
    // Mixed or foreign element kinds compare as equal and keep their relative order.
    return 0;
  };

  @Override
  public @NotNull Comparator getComparator() {
    return myComparator;
  }

  /**
   * Hidden from the toolbar, so the user gets no toggle for this order.
   */
  @Override
  public boolean isVisible() {
    return false;
  }

  @Override
  public @NotNull ActionPresentation getPresentation() {
    return null;
  }

  @Override
  public @NotNull String getName() {
    return ID;
  }
}
