// Stand-in for the IDE platform's JsonProperty: a name and its value inside a JSON object.
package com.intellij.json.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JsonProperty extends JsonElement implements PsiNamedElement {
  public JsonProperty(@NotNull ASTNode node) { super(node); }

  /** The name literal (or bare word) before the colon. */
  public @NotNull JsonValue getNameElement() {
    JsonValue name = findChildByClass(JsonValue.class);
    if (name == null) throw new IllegalStateException("property without a name: " + getText());
    return name;
  }

  /** The value after the colon; null while the value is missing. */
  public @Nullable JsonValue getValue() {
    JsonValue[] values = findChildrenByClass(JsonValue.class);
    return values.length > 1 ? values[1] : null;
  }

  @Override
  public @NotNull String getName() {
    JsonValue name = getNameElement();
    return name instanceof JsonStringLiteral ? ((JsonStringLiteral)name).getValue() : name.getText();
  }

  @Override
  public PsiElement setName(@NotNull String name) {
    JsonValue newName = new JsonElementGenerator(getProject()).createStringLiteral(name);
    getNameElement().replace(newName);
    return this;
  }

  @Override
  protected void accept(@NotNull JsonElementVisitor visitor) { visitor.visitProperty(this); }
}
