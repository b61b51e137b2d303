/*
 * Answers array-shape queries for a function's return value, its parameters and fields. Closures
 * are handled by a local, non-indexed registry, while named functions, methods and fields are
 * resolved through PhpArrayShapeEntriesIndex by their signature. Fields never take the closure
 * path.
 */
package com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments;

import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.resolve.types.shapes.PhpArrayShapesProvider;
import com.jetbrains.php.lang.psi.resolve.types.shapes.PhpLocalArrayShapeRegistry;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpArrayShapeEntriesIndex.PhpArrayShapeEntry;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PhpArrayShapeRegistry extends PhpAttributesRegistryBase<PhpArrayShapeEntry> {

  public static final PhpArrayShapeRegistry INSTANCE = new PhpArrayShapeRegistry();

  /**
   * A single shared instance serves every closure lookup made by this registry.
   */
  private static final PhpArrayShapesProvider LOCAL_REGISTRY = new PhpLocalArrayShapeRegistry();

  @Override
  @NotNull
  protected List<PhpArrayShapeEntry> getParameterValuesInner(final @NotNull Function function, final int argumentIndex) {
    if (function.isClosure()) {
      return LOCAL_REGISTRY.getParameterValues(function, argumentIndex);
    }
    // If getParameter returns null for this index, the index lookup returns an empty list instead
    // of failing.
    return PhpArrayShapeEntriesIndex.getArrayShapes(function.getProject(), function.getParameter(argumentIndex));
  }

  @NotNull
  @Override
  protected List<PhpArrayShapeEntry> getValuesInner(final Function function) {
    if (function.isClosure()) {
      return LOCAL_REGISTRY.getValues(function);
    }
    return PhpArrayShapeEntriesIndex.getArrayShapes(function.getProject(), function);
  }

  @NotNull
  @Override
  public List<PhpArrayShapeEntry> getValues(Field field) {
    return PhpArrayShapeEntriesIndex.getArrayShapes(field.getProject(), field);
  }
}
