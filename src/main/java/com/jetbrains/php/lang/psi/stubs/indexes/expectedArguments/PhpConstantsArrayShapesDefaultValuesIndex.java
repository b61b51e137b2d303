/*
 * File-based index that maps each constant's fully qualified name to the array shape entries built
 * from its default value, when that value is an array literal. The base class walks the file's
 * constants and calls addComputedArguments. shapes() reads back the entries for an element across
 * the whole project scope and flattens the per-file collections into one stream.
 */
package com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.ID;
import com.intellij.util.io.DataExternalizer;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.stream.Stream;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

import static com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpArrayShapeEntriesIndex.createShapes;

public class PhpConstantsArrayShapesDefaultValuesIndex extends PhpConstantsDefaultValuesIndexBase<Collection<PhpArrayShapeEntriesIndex.PhpArrayShapeEntry>>{
  @NonNls
  private static final ID<String, Collection<PhpArrayShapeEntriesIndex.PhpArrayShapeEntry>> KEY =
    ID.create("php.constants.default.array.shapes");

  @Override
  public @NotNull ID<String, Collection<PhpArrayShapeEntriesIndex.PhpArrayShapeEntry>> getName() {
    return KEY;
  }

  @Override
  public @NotNull DataExternalizer<Collection<PhpArrayShapeEntriesIndex.PhpArrayShapeEntry>> getValueExternalizer() {
    return PhpArrayShapeEntriesIndex.MY_EXTERNALIZER;
  }

  @Override
  protected void addComputedArguments(final Map<String, Collection<PhpArrayShapeEntriesIndex.PhpArrayShapeEntry>> data,
                                      final PhpNamedElement phpElement,
                                      final PsiElement value) {
    if (value instanceof ArrayCreationExpression) {
      // Constants that share an FQN within one file share one list, so their entries are appended
      // rather than overwritten.
      createShapes((ArrayCreationExpression)value)
        .forEach(e -> data.computeIfAbsent(phpElement.getFQN(), (a) -> new ArrayList<>()).add(e));
    }
  }

  public static @NotNull Stream<PhpArrayShapeEntriesIndex.PhpArrayShapeEntry> shapes(Project project, PhpNamedElement phpElement) {
    // getValues returns one collection per indexed file holding the key, which is why flatMap is
    // needed.
    return FileBasedIndex.getInstance().getValues(KEY, phpElement.getFQN(), GlobalSearchScope.allScope(project)).stream().flatMap(Collection::stream);
  }

  @Override
  public int getVersion() {
    // Adding to the base version means a change to either version rebuilds this index.
    return super.getVersion() + 1;
  }
}
