/*
 * Base for file-based indexes keyed by a constant's fully qualified name. The indexer visits a PHP
 * file's top-level definitions. It passes each class's own constant fields with their default
 * values, and each global constant with its value, to addComputedArguments. The subclass decides
 * what that stores. Files that are not PhpFile produce an empty map.
 */
package com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments;

import com.intellij.psi.PsiElement;
import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileBasedIndexExtension;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.io.EnumeratorStringDescriptor;
import com.intellij.util.io.KeyDescriptor;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import static com.intellij.util.ObjectUtils.tryCast;
import static com.jetbrains.php.lang.psi.stubs.indexes.PhpConstantNameIndex.PHP_INPUT_FILTER;

public abstract class PhpConstantsDefaultValuesIndexBase<T> extends FileBasedIndexExtension<String, T> {
  @Override
  public @NotNull DataIndexer<String, T, FileContent> getIndexer() {
    // A new map is built for each file, so one file's data never mixes with another's.
    return (inputData) -> {
      final PhpFile phpFile = tryCast(inputData.getPsiFile(), PhpFile.class);
      Map<String, T> data = new HashMap<>();
      if (phpFile != null) {
        for (PhpNamedElement element : phpFile.getTopLevelDefs().values()) {
          if (element instanceof PhpClass) {
            // Only the class's own fields are visited, so inherited constants are not added under
            // the subclass.
            for (final Field field : ((PhpClass) element).getOwnFields()) {
              if (field.isConstant()) {
                addComputedArguments(data, field, field.getDefaultValue());
              }
            }
          }
          else if (element instanceof Constant) {
            addComputedArguments(data, element, ((Constant)element).getValue());
          }
        }
      }
      return data;
    };
  }

  /**
   * value may be any expression kind, so implementations check its type before use, as the array
   * shapes index does with instanceof.
   */
  protected abstract void addComputedArguments(final Map<String, T> data,
                                               final PhpNamedElement constant,
                                               final PsiElement value);

  @Override
  public @NotNull KeyDescriptor<String> getKeyDescriptor() {
    return EnumeratorStringDescriptor.INSTANCE;
  }

  @Override
  public int getVersion() {
    // Subclasses add to this value, so raising it here rebuilds every derived index.
    return 0;
  }

  @Override
  public FileBasedIndex.@NotNull InputFilter getInputFilter() {
    return PHP_INPUT_FILTER;
  }

  @Override
  public boolean dependsOnFileContent() {
    // The indexer builds PSI from the file text, so the index needs file content.
    return true;
  }
}
