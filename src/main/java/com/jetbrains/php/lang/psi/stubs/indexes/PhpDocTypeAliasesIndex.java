/*
 * Builds a file-based index that maps the fully qualified name of each class in a PHP file to the
 * type aliases declared in that class's doc comment. It also looks up one alias's type for a class
 * across the whole project. The indexer finds every class in the file and reads aliases from doc
 * tags formed from each registered doc prefix plus "type". The nested externalizer writes each map
 * to disk and reads it back in the same field order, and getTypeByAliasName reads those stored
 * maps.
 */
package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileBasedIndexExtension;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.ID;
import com.intellij.util.io.DataExternalizer;
import com.intellij.util.io.EnumeratorStringDescriptor;
import com.intellij.util.io.KeyDescriptor;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.resolve.types.PhpDocPrefixProvider;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.generics.PhpGenericsExtendedTypeProvider;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpDocTypeAliasesIndex extends FileBasedIndexExtension<String, Map<String, PhpType>> {
  @NonNls public static final ID<String, Map<String, PhpType>> KEY = ID.create("php.doc.type.aliases.index");

  @Override
  public @NotNull ID<String, Map<String, PhpType>> getName() {
    return KEY;
  }

  @Override
  public @NotNull DataIndexer<String, Map<String, PhpType>, FileContent> getIndexer() {
    // Each class becomes one entry keyed by its FQN. If the same FQN occurs twice in one file, the
    // two alias maps are combined with ContainerUtil.union rather than one replacing the other.
    return inputData -> StreamEx.of(PhpPsiUtil.findAllClasses((PsiFile)inputData.getPsiFile()))
      .mapToEntry(c -> c.getFQN(), c -> getTypeAliases(c.getDocComment()))
      .toMap(ContainerUtil::union);
  }

  /**
   * A class without a doc comment contributes an empty map, so it is still indexed under its FQN.
   */
  private static @NotNull Map<String, PhpType> getTypeAliases(@Nullable PhpDocComment comment) {
    if (comment == null) return Collections.emptyMap();

    // Each PhpDocPrefixProvider adds the aliases found under its own tag. When two prefixes define
    // the same alias name, the two types are joined with PhpType::or instead of failing on a
    // duplicate key.
    return StreamEx.of(PhpDocPrefixProvider.EP_NAME.extensions())
      .flatMapToEntry(p -> PhpDocTypeAliasesIndex.getTypeAliases(comment, p.getPrefix()))
      .toMap(PhpType::or);
  }

  /**
   * The tag name is the provider's prefix followed by "type".
   */
  private static @NotNull Map<String, PhpType> getTypeAliases(@NotNull PhpDocComment comment, String tagPrefix) {
    return PhpGenericsExtendedTypeProvider.getCustomTypes(comment, tagPrefix + "type");
  }

  @Override
  public @NotNull KeyDescriptor<String> getKeyDescriptor() {
    return EnumeratorStringDescriptor.INSTANCE;
  }

  @Override
  public @NotNull DataExternalizer<Map<String, PhpType>> getValueExternalizer() {
    return new PhpTypeExternalizer();
  }

  /**
   * The platform rebuilds the index when this number changes, so raise it whenever the indexer
   * output or the stored format changes.
   */
  @Override
  public int getVersion() {
    return 1;
  }

  @Override
  public FileBasedIndex.@NotNull InputFilter getInputFilter() {
    return PhpConstantNameIndex.PHP_INPUT_FILTER;
  }

  @Override
  public boolean dependsOnFileContent() {
    return true;
  }

  /**
   * Collects the stored alias map for classFQN from every indexed file in the project scope and
   * adds that alias's type to one PhpType. The processor always returns true, so every matching
   * file is visited. If nothing is found, the result is an empty PhpType.
   */
  public static @NotNull PhpType getTypeByAliasName(Project project, String classFQN, String aliasName) {
    final PhpType res = new PhpType();
    FileBasedIndex.getInstance().processValues(KEY, classFQN, null, (file, type) -> {
      res.add(type.get(aliasName));
      return true;
    }, GlobalSearchScope.allScope(project));
    return res;
  }

  /**
   * Stores the entry count, then for each entry the alias name, the number of type strings and the
   * strings themselves. For example, {"A" -> int|string} is stored as 1, "A", 2, "int", "string".
   */
  private static class PhpTypeExternalizer implements DataExternalizer<Map<String, PhpType>> {
    @Override
    public void save(@NotNull DataOutput out, Map<String, PhpType> value) throws IOException {
      out.writeInt(value.size());
      for (Map.Entry<String, PhpType> entry : value.entrySet()) {
        out.writeUTF(entry.getKey());
        Set<@NlsSafe String> types = entry.getValue().getTypes();
        out.writeInt(types.size());
        for (String type : types) {
          out.writeUTF(type);
        }
      }
    }

    @Override
    public Map<String, PhpType> read(@NotNull DataInput in) throws IOException {
      // Reads back in exactly the order save writes. Any change to one method must be mirrored in
      // the other.
      final int size = in.readInt();
      final Map<String, PhpType> res = new HashMap<>(size);
      for (int i = 0; i < size; ++i) {
        final String aliasName = in.readUTF();
        final int typeSize = in.readInt();

        final PhpType type = new PhpType();
        for(int j = 0; j < typeSize; ++j) {
          type.add(in.readUTF());
        }

        res.put(aliasName, type);
      }
      return res;
    }
  }
}
