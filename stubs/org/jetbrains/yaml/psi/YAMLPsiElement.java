// Stand-in for the platform's YAML plug-in: any element of a YAML tree.
package org.jetbrains.yaml.psi;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;

public class YAMLPsiElement extends ASTWrapperPsiElement {
  public YAMLPsiElement(@NotNull ASTNode node) { super(node); }
}
