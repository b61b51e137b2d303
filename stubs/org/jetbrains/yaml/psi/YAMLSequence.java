// Stand-in for the platform's YAML plug-in: a sequence of items.
package org.jetbrains.yaml.psi;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;

import java.util.Arrays;
import java.util.List;

public class YAMLSequence extends YAMLValue {
  public YAMLSequence(@NotNull ASTNode node) { super(node); }

  public @NotNull List<YAMLSequenceItem> getItems() { return Arrays.asList(findChildrenByClass(YAMLSequenceItem.class)); }
}
