/*
 * Answers array-shape queries for a function parameter, a function's return value and a field by
 * looking them up in PhpArrayShapeEntriesIndex. Each override makes a single call to
 * PhpArrayShapeEntriesIndex.getArrayShapes with the matching element.
 */
package com.jetbrains.php.lang.psi.resolve.types.shapes;

import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpArrayShapeEntriesIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpArrayShapeEntriesIndex.PhpArrayShapeEntry;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PhpLocalArrayShapeRegistry extends PhpArrayShapesProvider {


  @Override
  protected @NotNull List<PhpArrayShapeEntry> getParameterValuesInner(@NotNull Function function, int index) {
    // The parameter returned by getParameter goes to the index as is, with no null check made
    // here.
    return PhpArrayShapeEntriesIndex.getArrayShapes(function.getParameter(index));
  }

  @Override
  protected @NotNull List<PhpArrayShapeEntry> getValuesInner(Function function) {
    return PhpArrayShapeEntriesIndex.getArrayShapes(function);
  }

  @Override
  public @NotNull List<PhpArrayShapeEntry> getValues(Field field) {
    return PhpArrayShapeEntriesIndex.getArrayShapes(field);
  }
}
