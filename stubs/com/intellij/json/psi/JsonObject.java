// Stand-in for the IDE platform's JsonObject: a JSON object with its properties.
package com.intellij.json.psi;

import com.intellij.json.JsonElementTypes;
import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Arrays;
import java.util.List;

public class JsonObject extends JsonValue {
  public JsonObject(@NotNull ASTNode node) { super(node); }

  public @NotNull List<JsonProperty> getPropertyList() {
    return Arrays.asList(findChildrenByType(JsonElementTypes.PROPERTY, JsonProperty.class));
  }

  /** The first property of the name. */
  public @Nullable JsonProperty findProperty(@NotNull String name) {
    for (JsonProperty property : getPropertyList()) {
      if (name.equals(property.getName())) return property;
    }
    return null;
  }

  @Override
  protected void accept(@NotNull JsonElementVisitor visitor) { visitor.visitObject(this); }
}
