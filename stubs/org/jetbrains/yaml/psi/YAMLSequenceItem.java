// Stand-in for the platform's YAML plug-in: an item of a sequence.
package org.jetbrains.yaml.psi;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class YAMLSequenceItem extends YAMLPsiElement {
  public YAMLSequenceItem(@NotNull ASTNode node) { super(node); }

  public @Nullable YAMLValue getValue() { return findChildByClass(YAMLValue.class); }
}
