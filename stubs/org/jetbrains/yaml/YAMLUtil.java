// Stand-in for the platform's YAML plug-in: finding keys in YAML files.
package org.jetbrains.yaml;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.psi.YAMLDocument;
import org.jetbrains.yaml.psi.YAMLFile;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.YAMLMapping;
import org.jetbrains.yaml.psi.YAMLValue;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class YAMLUtil {
  private YAMLUtil() { }

  /** The keys of the first document's top-level mapping. */
  public static @NotNull Collection<YAMLKeyValue> getTopLevelKeys(@NotNull YAMLFile file) {
    List<YAMLDocument> documents = file.getDocuments();
    YAMLValue value = documents.isEmpty() ? null : documents.get(0).getTopLevelValue();
    return value instanceof YAMLMapping ? ((YAMLMapping)value).getKeyValues() : Collections.emptyList();
  }

  /** The key reached by following the names down from the top-level mapping, e.g. ("paths", "tests"). */
  public static @Nullable YAMLKeyValue getQualifiedKeyInFile(@NotNull YAMLFile file, String @NotNull ... names) {
    List<YAMLDocument> documents = file.getDocuments();
    YAMLValue value = documents.isEmpty() ? null : documents.get(0).getTopLevelValue();
    YAMLKeyValue keyValue = null;
    for (String name : names) {
      if (!(value instanceof YAMLMapping)) return null;
      keyValue = ((YAMLMapping)value).getKeyValueByKey(name);
      if (keyValue == null) return null;
      value = keyValue.getValue();
    }
    return keyValue;
  }
}
