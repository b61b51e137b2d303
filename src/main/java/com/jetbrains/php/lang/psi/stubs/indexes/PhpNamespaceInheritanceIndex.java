/*
 * Builds a per-file index of PHP namespace nesting, keyed by each lowercased parent namespace
 * path. The indexer walks the file's top-level namespace definitions and splits each fully
 * qualified name into segments. Each prefix, which starts and ends with a backslash, gets the set
 * of segment names declared directly under it.
 */
package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileBasedIndexExtension;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.ID;
import com.intellij.util.io.DataExternalizer;
import com.intellij.util.io.EnumeratorStringDescriptor;
import com.intellij.util.io.KeyDescriptor;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public final class PhpNamespaceInheritanceIndex extends FileBasedIndexExtension<String, Set<String>> {
  @NonNls public static final ID<String, Set<String>> KEY = ID.create("php.namespace.inheritance");

  @NotNull
  public DataIndexer<String, Set<String>, FileContent> getIndexer() {
    return new DataIndexer<String, Set<String>, FileContent>() {
      @NotNull
      public Map<String, Set<String>> map(@NotNull final FileContent inputData) {
        Map<String, Set<String>> map = new HashMap<String, Set<String>>();

        PhpFile file = (PhpFile) inputData.getPsiFile();
        Collection<PhpNamedElement> topLevelDefs = file.getTopLevelDefs().values();
        for (PhpNamedElement object : topLevelDefs) {
          if (object instanceof PhpNamespace) {
            PhpNamespace namespace = (PhpNamespace) object;
            String namespaceName = namespace.getFQN();
            // With delimiters not returned, empty segments from a leading or doubled backslash are
            // skipped, so "\A\B" yields only "A" then "B".
            StringTokenizer tok = new StringTokenizer(namespaceName, "\\", false);
            // maps each lowercased parent namespace prefix to the names of its direct children
            @NonNls String parentName = "\\";
            while (tok.hasMoreTokens()) {
              String name = tok.nextToken();
              // For "\A\B" this produces "\" -> {A} and "\a\" -> {B}. Keys are lowercased but
              // stored child names keep their case, so differently-cased declarations share one
              // key.
              Set<String> list = map.get(StringUtil.toLowerCase(parentName));
              if (list == null) {
                list = new HashSet<String>();
                map.put(StringUtil.toLowerCase(parentName), list);
              }
              list.add(name);
              // The prefix is built in original case and lowercased only when used as a key,
              // ensuring the lookup and the insert agree.
              parentName += name + "\\";
            }
          }
        }

        return map;
      }
    };
  }

  @NotNull
  public DataExternalizer<Set<String>> getValueExternalizer() {
    // Values go through a shared string-set externalizer, so the on-disk format is tied to that
    // class.
    return StringSetDataExternalizer.INSTANCE;
  }

  @NotNull
  public FileBasedIndex.InputFilter getInputFilter() {
    return PhpConstantNameIndex.PHP_INPUT_FILTER;
  }

  @NotNull
  public ID<String, Set<String>> getName() {
    return KEY;
  }

  @NotNull
  public KeyDescriptor<String> getKeyDescriptor() {
    return EnumeratorStringDescriptor.INSTANCE;
  }

  public boolean dependsOnFileContent() {
    return true;
  }

  public int getVersion() {
    // Raising this number makes the platform discard and rebuild stored data, which is needed
    // whenever the map's output changes.
    return 2;
  }
}
