// Stand-in for the IDE platform's JsonLiteral: a JSON string, number, boolean or null.
package com.intellij.json.psi;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;

public class JsonLiteral extends JsonValue {
  public JsonLiteral(@NotNull ASTNode node) { super(node); }

  @Override
  protected void accept(@NotNull JsonElementVisitor visitor) { visitor.visitLiteral(this); }
}
