// Stand-in for the IDE platform's JsonValue: a JSON value (object, array, literal or bare word).
package com.intellij.json.psi;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;

public class JsonValue extends JsonElement {
  public JsonValue(@NotNull ASTNode node) { super(node); }

  @Override
  protected void accept(@NotNull JsonElementVisitor visitor) { visitor.visitValue(this); }
}
