// Stand-in for the IDE platform's HTMLComposerImpl: writes the HTML description of graph elements for the results view.
package com.intellij.codeInspection.ex;

import com.intellij.codeInspection.reference.RefElement;
import com.intellij.codeInspection.reference.RefEntity;
import org.jetbrains.annotations.NotNull;

public class HTMLComposerImpl {
  /** Appends the element's name, with its owner, as HTML. */
  public void appendElementReference(@NotNull StringBuilder buf, @NotNull RefEntity refElement) {
    buf.append("<b>").append(escape(refElement.getName())).append("</b>");
    RefEntity owner = refElement.getOwner();
    if (owner instanceof RefElement) {
      buf.append(" (").append(escape(owner.getName())).append(")");
    }
  }

  /** The element's description: its reference and what the tool says about it. */
  public void compose(@NotNull StringBuilder buf, @NotNull RefEntity refEntity) {
    compose(buf, refEntity, false);
  }

  /** The element's description; for an external page (an export) rather than the results view when asked. */
  public void compose(@NotNull StringBuilder buf, @NotNull RefEntity refEntity, boolean toExternalHtml) {
    appendElementReference(buf, refEntity);
  }

  protected static @NotNull String escape(@NotNull String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }
}
