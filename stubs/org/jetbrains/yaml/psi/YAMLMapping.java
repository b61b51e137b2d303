// Stand-in for the platform's YAML plug-in: a mapping of keys to values.
package org.jetbrains.yaml.psi;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Arrays;
import java.util.Collection;

public class YAMLMapping extends YAMLValue {
  public YAMLMapping(@NotNull ASTNode node) { super(node); }

  public @NotNull Collection<YAMLKeyValue> getKeyValues() { return Arrays.asList(findChildrenByClass(YAMLKeyValue.class)); }

  public @Nullable YAMLKeyValue getKeyValueByKey(@NotNull String keyText) {
    for (YAMLKeyValue keyValue : getKeyValues()) {
      if (keyText.equals(keyValue.getKeyText())) return keyValue;
    }
    return null;
  }
}
