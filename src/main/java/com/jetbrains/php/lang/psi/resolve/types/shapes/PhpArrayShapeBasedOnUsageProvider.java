/*
 * Offers array-shape entries for a function parameter, built from the keys that
 * PhpUsedParametersArrayKeysIndex records as used on that parameter. Return values and fields
 * always give an empty list. Each used key becomes an entry with an empty type, so only key names
 * are supplied.
 */
package com.jetbrains.php.lang.psi.resolve.types.shapes;

import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpUsedParametersArrayKeysIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpArrayShapeEntriesIndex.PhpArrayShapeEntry;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PhpArrayShapeBasedOnUsageProvider extends PhpArrayShapesProvider {

  /**
   * One shared instance is enough because the class holds no fields.
   */
  public static final PhpArrayShapesProvider INSTANCE = new PhpArrayShapeBasedOnUsageProvider();

  @Override
  protected @NotNull List<PhpArrayShapeEntry> getParameterValuesInner(@NotNull Function function, int index) {
    Parameter parameter = function.getParameter(index);
    // An index past the last parameter gives null, so an empty list is returned without querying
    // the index.
    return parameter == null
           ? Collections.emptyList()
           : ContainerUtil.map(
        PhpUsedParametersArrayKeysIndex.getUsedEntries(parameter, function),
        entry -> new PhpArrayShapeEntry(entry, PhpType.EMPTY)
    );
  }

  @Override
  protected @NotNull List<PhpArrayShapeEntry> getValuesInner(Function function) {
    return Collections.emptyList();
  }

  @Override
  public @NotNull List<PhpArrayShapeEntry> getValues(Field field) {
    return Collections.emptyList();
  }
}
