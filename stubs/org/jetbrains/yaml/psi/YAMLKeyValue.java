// Stand-in for the platform's YAML plug-in: a key with its value inside a mapping.
package org.jetbrains.yaml.psi;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.YAMLTokenTypes;

public class YAMLKeyValue extends YAMLPsiElement {
  public YAMLKeyValue(@NotNull ASTNode node) { super(node); }

  /** The key without quotes. */
  public @NotNull String getKeyText() {
    ASTNode key = getNode().findChildByType(YAMLTokenTypes.SCALAR_KEY);
    if (key == null) return "";
    String text = key.getText();
    if (text.length() >= 2 && (text.startsWith("\"") && text.endsWith("\"") || text.startsWith("'") && text.endsWith("'"))) {
      return text.substring(1, text.length() - 1);
    }
    return text;
  }

  public @Nullable YAMLValue getValue() { return findChildByClass(YAMLValue.class); }

  /** A scalar value's text value, another value's text, "" without a value. */
  public @NotNull String getValueText() {
    YAMLValue value = getValue();
    if (value == null) return "";
    return value instanceof YAMLScalar ? ((YAMLScalar)value).getTextValue() : value.getText();
  }
}
