// Stand-in for the IDE platform's JsonReferenceExpression: a bare word where a JSON value or name is expected.
package com.intellij.json.psi;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;

public class JsonReferenceExpression extends JsonValue {
  public JsonReferenceExpression(@NotNull ASTNode node) { super(node); }

  @Override
  protected void accept(@NotNull JsonElementVisitor visitor) { visitor.visitReferenceExpression(this); }
}
