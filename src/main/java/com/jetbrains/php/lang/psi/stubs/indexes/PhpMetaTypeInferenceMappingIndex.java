package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileBasedIndexExtension;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.ID;
import com.intellij.util.io.DataExternalizer;
import com.intellij.util.io.EnumeratorStringDescriptor;
import com.intellij.util.io.KeyDescriptor;
import com.jetbrains.php.lang.psi.resolve.types.PhpMetaTypeMappingsTable;
import com.jetbrains.php.lang.psi.resolve.types.PhpPBMetaBuilderNew;
import com.jetbrains.php.lang.psi.resolve.types.PhpParameterBasedTypeProvider;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

import java.util.Collections;
import java.util.Map;

/**
 * Maps the signature of each function or method that an override() directive of a meta file (.phpstorm.meta.php)
 * names to the type mapping that the directive declares.
 */
public final class PhpMetaTypeInferenceMappingIndex extends FileBasedIndexExtension<String, PhpMetaTypeMappingsTable> {
  @NonNls
  public static final ID<String, PhpMetaTypeMappingsTable> KEY = ID.create("php.meta.type.inference.mapping");

  /** The mappings of all meta files of the project, merged by signature. */
  public static @NotNull Map<String, PhpMetaTypeMappingsTable> getMap(@NotNull Project project) {
    return PhpMetaTableProviderImpl.getMetaTable(project, KEY);
  }

  @Override
  public @NotNull DataIndexer<String, PhpMetaTypeMappingsTable, FileContent> getIndexer() {
    return inputData -> {
      PsiFile file = inputData.getPsiFile();
      // This repeats the input filter's test on the PSI file. A non-meta file contributes no keys.
      if (!PhpParameterBasedTypeProvider.isMeta(file)) return Collections.emptyMap();
      // Each file is built on its own, so a signature named in several meta files gets one value
      // per file. getMetaTable merges them.
      return PhpPBMetaBuilderNew.getMap(Collections.singletonList(file));
    };
  }

  @Override
  public @NotNull DataExternalizer<PhpMetaTypeMappingsTable> getValueExternalizer() {
    return PhpMetaTypeMappingsTable.EXTERNALIZER;
  }

  @Override
  public @NotNull FileBasedIndex.InputFilter getInputFilter() {
    // Only PHP files that are also meta files are indexed, which keeps every other file out of
    // this index.
    return file -> PhpConstantNameIndex.PHP_INPUT_FILTER.acceptInput(file) && isMetaFile(file);
  }

  private static boolean isMetaFile(VirtualFile file) {
    return PhpParameterBasedTypeProvider.isMeta(file);
  }

  @Override
  public @NotNull ID<String, PhpMetaTypeMappingsTable> getName() {
    return KEY;
  }

  @Override
  public @NotNull KeyDescriptor<String> getKeyDescriptor() {
    return EnumeratorStringDescriptor.INSTANCE;
  }

  @Override
  public boolean dependsOnFileContent() {
    return true;
  }

  @Override
  public int getVersion() {
    // Bump this whenever the indexer output or the table externalizer changes, or stored data in
    // the old form is read with the new one.
    return 1;
  }
}
