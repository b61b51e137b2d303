// Stand-in for the IDE platform's PostfixTemplatesUtils: reads and writes user-made postfix templates in settings XML.
package com.intellij.codeInsight.template.postfix.templates;

import com.intellij.codeInsight.template.impl.TemplateImpl;
import com.intellij.codeInsight.template.postfix.templates.editable.EditablePostfixTemplateWithMultipleExpressions;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PostfixTemplatesUtils {
  public static final String TOPMOST_ATTR = "topmost";
  public static final String TEMPLATE_TAG = "template";
  public static final String TEXT_ATTR = "text";

  private PostfixTemplatesUtils() {
  }

  /** The live template kept under the element, or null when it has none. */
  public static @Nullable TemplateImpl readExternalLiveTemplate(@NotNull Element template, @NotNull PostfixTemplateProvider provider) {
    Element live = template.getChild(TEMPLATE_TAG);
    String text = live == null ? null : live.getAttributeValue(TEXT_ATTR);
    return text == null ? null : EditablePostfixTemplateWithMultipleExpressions.createTemplate(text);
  }

  public static boolean readExternalTopmostAttribute(@NotNull Element template) {
    return Boolean.parseBoolean(template.getAttributeValue(TOPMOST_ATTR));
  }

  /** Writes a user-made template's live template text and topmost setting under the parent element. */
  public static void writeExternalTemplate(@NotNull PostfixTemplate template, @NotNull Element parentElement) {
    if (!(template instanceof EditablePostfixTemplateWithMultipleExpressions)) return;
    EditablePostfixTemplateWithMultipleExpressions<?> editable = (EditablePostfixTemplateWithMultipleExpressions<?>)template;
    parentElement.setAttribute(TOPMOST_ATTR, Boolean.toString(editable.isUseTopmostExpression()));
    Element live = new Element(TEMPLATE_TAG);
    live.setAttribute(TEXT_ATTR, editable.getLiveTemplate().getString());
    parentElement.addContent(live);
  }
}
