// Stand-in for the IDE platform's JsonStringLiteral: a quoted JSON string, as a value or as a property name.
package com.intellij.json.psi;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;

public class JsonStringLiteral extends JsonLiteral {
  public JsonStringLiteral(@NotNull ASTNode node) { super(node); }

  /** The string without its quotes, with its escapes resolved. */
  public @NotNull String getValue() { return JsonPsiUtil.unescape(JsonPsiUtil.stripQuotes(getText())); }

  public boolean isPropertyName() { return JsonPsiUtil.isPropertyKey(this); }

  @Override
  protected void accept(@NotNull JsonElementVisitor visitor) { visitor.visitStringLiteral(this); }
}
