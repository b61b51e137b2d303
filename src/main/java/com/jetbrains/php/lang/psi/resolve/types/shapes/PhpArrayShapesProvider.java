package com.jetbrains.php.lang.psi.resolve.types.shapes;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpArrayShapeEntriesIndex.PhpArrayShapeEntry;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpAttributesRegistryBase;
import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * A source of array shapes (the keys of an array and the types of their values) of functions, parameters,
 * fields and variables; each registered provider is asked in turn.
 */
public abstract class PhpArrayShapesProvider extends PhpAttributesRegistryBase<PhpArrayShapeEntry> {
  /**
   * Providers register under this name, and each registered one is asked in turn.
   */
  public static final ExtensionPointName<PhpArrayShapesProvider> EP_NAME = ExtensionPointName.create("com.jetbrains.php.arrayShapesProvider");

  /**
   * This is made abstract again, so every provider must give the entries of a field itself.
   */
  @Override
  public abstract @NotNull List<PhpArrayShapeEntry> getValues(Field field);
}
