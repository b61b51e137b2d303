/*
 * Indexes PHP files whose return statement under the file's first PSI child yields a non-empty
 * possible Rector configuration type, storing that type under the key TRUE. getRectorConfigFiles
 * reads every stored file-to-type pair in project scope, then keeps only files whose type passes
 * isRectorConfigurationType for the project. The project-dependent check therefore runs at query
 * time, while indexing works on one file at a time. Values reuse the generators operands index's
 * type serialization.
 */
package com.jetbrains.php.rector;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileBasedIndexExtension;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.ID;
import com.intellij.util.io.BooleanDataDescriptor;
import com.intellij.util.io.DataExternalizer;
import com.intellij.util.io.KeyDescriptor;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpConstantNameIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpGeneratorsOperandsTypeIndex;
import com.jetbrains.php.rector.run.RectorRunLineMarkerContributor;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

public class RectorConfigFilesIndex extends FileBasedIndexExtension<Boolean, PhpType> {
  /**
   * Only TRUE is ever stored, so the key only marks a file as indexed and the value carries the
   * data.
   */
  private static final ID<Boolean, PhpType> KEY = ID.create("rector.config.files");
  /**
   * Delegates both directions to the generators operands index, so saved types are read back in
   * the same format.
   */
  private static final DataExternalizer<PhpType> EXTERNALIZER = new DataExternalizer<PhpType>() {
    @Override
    public void save(@NotNull DataOutput out, PhpType value) throws IOException {
      PhpGeneratorsOperandsTypeIndex.saveType(out, value);
    }

    @Override
    public PhpType read(@NotNull DataInput in) throws IOException {
      return PhpGeneratorsOperandsTypeIndex.readType(in);
    }
  };

  @Override
  @NotNull
  public ID<Boolean, PhpType> getName() {
    return KEY;
  }

  /**
   * processValues calls the callback once per file holding the key, and returning true keeps the
   * iteration going. The pairs are gathered first and filtered afterwards; if none pass the check,
   * the result is an empty set.
   */
  public static Collection<VirtualFile> getRectorConfigFiles(@NotNull Project project) {
    Map<VirtualFile, PhpType> rectorConfigs = new HashMap<>();
    FileBasedIndex.getInstance().processValues(KEY, Boolean.TRUE,
                                               null,
                                               (file, value) -> {
                                                 rectorConfigs.put(file, value);
                                                 return true;
                                               },
                                               GlobalSearchScope.projectScope(project));

    return StreamEx.of(rectorConfigs.entrySet())
      .filter(entry -> RectorRunLineMarkerContributor.isRectorConfigurationType(project, entry.getValue()))
      .map(Map.Entry::getKey)
      .collect(Collectors.toSet());
  }

  @NotNull
  @Override
  public DataIndexer<Boolean, PhpType, FileContent> getIndexer() {
    return new DataIndexer<Boolean, PhpType, FileContent>() {
      @Override
      @NotNull
      public Map<Boolean, PhpType> map(@NotNull FileContent inputData) {
        PhpFile file = (PhpFile) inputData.getPsiFile();
        // Finds the first PhpReturn among the children of the file's first PSI child.
        PsiElement statement = PhpPsiUtil.getChildByCondition(file.getFirstPsiChild(), PhpReturn.class::isInstance);
        PhpType type = RectorRunLineMarkerContributor.getPossibleRectorConfigurationType((PhpReturn) statement);
        // Files with an empty type get no entry, so getRectorConfigFiles never sees them.
        return !type.isEmpty() ? Collections.singletonMap(Boolean.TRUE, type) : Collections.emptyMap();
      }
    };
  }

  @NotNull
  @Override
  public KeyDescriptor<Boolean> getKeyDescriptor() {
    return BooleanDataDescriptor.INSTANCE;
  }

  @NotNull
  public DataExternalizer<PhpType> getValueExternalizer() {
    return EXTERNALIZER;
  }

  @Override
  public int getVersion() {
    // The platform rebuilds the index when this number changes, so raise it whenever map or the
    // value format changes.
    return 1;
  }

  @Override
  public FileBasedIndex.@NotNull InputFilter getInputFilter() {
    return PhpConstantNameIndex.PHP_INPUT_FILTER;
  }

  @Override
  public boolean dependsOnFileContent() {
    // True because map parses each file's PSI to find the return statement.
    return true;
  }
}
