// Stand-in for the IDE platform's JsonArray: a JSON array with its values.
package com.intellij.json.psi;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;

import java.util.Arrays;
import java.util.List;

public class JsonArray extends JsonValue {
  public JsonArray(@NotNull ASTNode node) { super(node); }

  public @NotNull List<JsonValue> getValueList() { return Arrays.asList(findChildrenByClass(JsonValue.class)); }

  @Override
  protected void accept(@NotNull JsonElementVisitor visitor) { visitor.visitArray(this); }
}
