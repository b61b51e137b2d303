// Stand-in for the platform's YAML plug-in: a YAML value (mapping, sequence or scalar).
package org.jetbrains.yaml.psi;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;

public class YAMLValue extends YAMLPsiElement {
  public YAMLValue(@NotNull ASTNode node) { super(node); }
}
