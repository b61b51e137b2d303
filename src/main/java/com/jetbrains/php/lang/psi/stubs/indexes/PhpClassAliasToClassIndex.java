/*
 * Builds a file-based index from each alias FQN declared in a PHP file, lower-cased, to where it
 * is declared: the start offset of the declaring reference element and the FQN of the class it
 * aliases. It uses the same provider pre-check as PhpClassAliasNameIndex, and its version tracks
 * PhpClassAliasUtil's in the same way. A private externalizer writes each value as an int offset
 * followed by a UTF string and reads them back in that order. Each key holds one value per file,
 * so a later declaration of the same alias in that file replaces an earlier one.
 */
package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiFile;
import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileBasedIndexExtension;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.ID;
import com.intellij.util.io.DataExternalizer;
import com.intellij.util.io.EnumeratorStringDescriptor;
import com.intellij.util.io.KeyDescriptor;
import com.jetbrains.php.lang.classAlias.PhpClassAliasProvider;
import com.jetbrains.php.lang.classAlias.PhpClassAliasUtil;
import com.jetbrains.php.lang.psi.PhpFile;

import gnu.trove.THashMap;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class PhpClassAliasToClassIndex extends FileBasedIndexExtension<String, PhpClassAliasToClassIndex.DeclarationLocation> {
  public static final ID<String, DeclarationLocation> KEY = ID.create("php.class.alias.to.class");

  /**
   * save and read must keep the same field order, offset first and then the FQN; changing this
   * layout leaves stored data unreadable unless the version is raised.
   */
  private static final DataExternalizer<DeclarationLocation> LOCATION_DATA_EXTERNALIZER = new DataExternalizer<DeclarationLocation>() {
    @Override
    public void save(@NotNull DataOutput out, DeclarationLocation location) throws IOException {
      out.writeInt(location.offset);
      out.writeUTF(location.originalFqn);
    }

    @Override
    public DeclarationLocation read(@NotNull DataInput in) throws IOException {
      return new DeclarationLocation(in.readInt(), in.readUTF());
    }
  };

  /**
   * Equality covers both fields, so two locations are equal only when offset and original FQN both
   * match; hashCode is built from the same two fields to stay consistent.
   */
  public static final class DeclarationLocation {
    @NotNull
    public final String originalFqn;
    public final int offset;

    /**
     * Private, so instances come only from the indexer and the externalizer in this class.
     */
    private DeclarationLocation(int offset, @NotNull String originalFqn) {
      this.offset = offset;
      this.originalFqn = originalFqn;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof DeclarationLocation)) return false;

      DeclarationLocation location = (DeclarationLocation)o;

      if (offset != location.offset) return false;
      if (!originalFqn.equals(location.originalFqn)) return false;

      return true;
    }

    @Override
    public int hashCode() {
      int result = offset;
      // Combines both fields with the usual multiplier of 31, e.g. offset 10 and FQN hash h give
      // 310 + h.
      result = 31 * result + originalFqn.hashCode();
      return result;
    }
  }

  @Override
  @NotNull
  public ID<String, DeclarationLocation> getName() {
    return KEY;
  }

  @Override
  public int getVersion() {
    return PhpClassAliasUtil.getVersion() + 1;
  }

  @NotNull
  @Override
  public DataIndexer<String, DeclarationLocation, FileContent> getIndexer() {
    return inputData -> {
      // Reuses the cached provider list from the name index, so files without alias declarations
      // exit early here too.
      List<PhpClassAliasProvider> providers = PhpClassAliasNameIndex.getRelevantProviders(inputData);
      if (!providers.isEmpty()) {
        // A plain map keeps one location per key; put overwrites, so of two declarations of the
        // same alias the last one processed wins.
        Map<String, DeclarationLocation> map = new THashMap<>();
        PsiFile file = inputData.getPsiFile();
        if (file instanceof PhpFile) {
          // key: lower-cased alias FQN, value: declaration offset and original class FQN
          PhpClassAliasUtil.processClassAliasDeclarations(file, providers, (referenceElement, result) -> {
            // The start of the reference element in the file text, letting a consumer locate the
            // declaration without parsing again.
            int offset = referenceElement.getTextRange().getStartOffset();
            // Keys are lower-cased, so callers must lower-case the alias FQN they look up; the
            // original FQN is stored as given.
            map.put(StringUtil.toLowerCase(result.getAliasFqn()), new DeclarationLocation(offset, result.getOriginalFqn()));
          });
          return map;
        }
      }
      // Reached when no provider applies or the PSI is not a PhpFile.
      return Collections.emptyMap();
    };
  }

  @NotNull
  @Override
  public KeyDescriptor<String> getKeyDescriptor() {
    return EnumeratorStringDescriptor.INSTANCE;
  }

  @NotNull
  @Override
  public DataExternalizer<DeclarationLocation> getValueExternalizer() {
    return LOCATION_DATA_EXTERNALIZER;
  }

  @NotNull
  @Override
  public FileBasedIndex.InputFilter getInputFilter() {
    return PhpConstantNameIndex.PHP_INPUT_FILTER;
  }

  @Override
  public boolean dependsOnFileContent() {
    return true;
  }
}
