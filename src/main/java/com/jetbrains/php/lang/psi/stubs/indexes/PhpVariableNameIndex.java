/*
 * Builds a file-based index whose keys are the names of variables declared among a PHP file's
 * top-level definitions, with no stored value, so a lookup only tells which files declare a given
 * name. The indexer reads each file's parsed PSI and keeps only Variable elements that are
 * declarations. Keys are stored through a string enumerator and values through a void
 * externalizer. A filter shared with the constant-name index limits input to PHP files.
 */
package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.psi.PsiFile;
import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileBasedIndexExtension;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.ID;
import com.intellij.util.io.DataExternalizer;
import com.intellij.util.io.EnumeratorStringDescriptor;
import com.intellij.util.io.KeyDescriptor;
import com.intellij.util.io.VoidDataExternalizer;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.Variable;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * File-based index for the names of global variables
 */
public final class PhpVariableNameIndex extends FileBasedIndexExtension<String, Void> {
  @NonNls public static final ID<String, Void> KEY = ID.create("php.variable.name");

  @NotNull
  public DataIndexer<String, Void, FileContent> getIndexer() {
    return new DataIndexer<String, Void, FileContent>() {
      @NotNull
      public Map<String, Void> map(@NotNull final FileContent inputData) {
        // A file whose PSI is not a PhpFile yields this empty map, so it contributes no keys.
        final Map<String, Void> map = new HashMap<>();
        PsiFile file = inputData.getPsiFile();
        if (file instanceof PhpFile) {
          PhpFile phpFile = (PhpFile)file;
          Collection<? extends PhpNamedElement> variables = phpFile.getTopLevelDefs().values();
          for (PhpNamedElement v : variables) {
            // Other named top-level elements are skipped, and a name declared twice collapses into
            // one key because put overwrites.
            if (v instanceof Variable && ((Variable)v).isDeclaration()) {
              map.put(v.getName(), null);
            }
          }
        }
        return map;
      }
    };
  }

  @NotNull
  public DataExternalizer<Void> getValueExternalizer() {
    return VoidDataExternalizer.INSTANCE;
  }

  @NotNull
  public FileBasedIndex.InputFilter getInputFilter() {
    // we express interest only in PHP files
    return PhpConstantNameIndex.PHP_INPUT_FILTER;
  }

  /**
   * True because keys come from the parsed file text, not from file names or metadata alone.
   */
  public boolean dependsOnFileContent() {
    return true;
  }

  @NotNull
  public ID<String, Void> getName() {
    return KEY;
  }

  @NotNull
  public KeyDescriptor<String> getKeyDescriptor() {
    return EnumeratorStringDescriptor.INSTANCE;
  }

  /**
   * Stored index data is rebuilt when this number changes, so raise it whenever the indexer's
   * output changes.
   */
  public int getVersion() {
    return 1;
  }
}
