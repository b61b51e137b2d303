// Stand-in for the IDE platform's JsonElementVisitor: a PSI visitor with a method per kind of JSON element.
package com.intellij.json.psi;

import com.intellij.psi.PsiElementVisitor;
import org.jetbrains.annotations.NotNull;

/**
 * Unlike the platform, objects and arrays go straight to visitValue here, skipping visitContainer.
 */
public class JsonElementVisitor extends PsiElementVisitor {
  public void visitValue(@NotNull JsonValue o) { visitElement(o); }

  public void visitObject(@NotNull JsonObject o) { visitValue(o); }

  public void visitArray(@NotNull JsonArray o) { visitValue(o); }

  public void visitLiteral(@NotNull JsonLiteral o) { visitValue(o); }

  public void visitStringLiteral(@NotNull JsonStringLiteral o) { visitLiteral(o); }

  public void visitReferenceExpression(@NotNull JsonReferenceExpression o) { visitValue(o); }

  public void visitProperty(@NotNull JsonProperty o) { visitElement(o); }
}
