// Stand-in for the platform's YAML plug-in: one document of a YAML file.
package org.jetbrains.yaml.psi;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class YAMLDocument extends YAMLPsiElement {
  public YAMLDocument(@NotNull ASTNode node) { super(node); }

  public @Nullable YAMLValue getTopLevelValue() { return findChildByClass(YAMLValue.class); }
}
