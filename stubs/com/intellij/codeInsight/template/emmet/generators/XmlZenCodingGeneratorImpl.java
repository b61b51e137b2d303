// Stand-in for the IDE platform's XmlZenCodingGeneratorImpl: the abbreviation expander of markup (HTML and XML) files.
package com.intellij.codeInsight.template.emmet.generators;

import com.intellij.codeInsight.template.CustomTemplateCallback;
import com.intellij.lang.xml.XMLLanguage;
import org.jetbrains.annotations.NotNull;

public class XmlZenCodingGeneratorImpl extends ZenCodingGenerator {
  /** Markup contexts: the caret's element is of an XML-like language. */
  @Override
  public boolean isMyContext(@NotNull CustomTemplateCallback callback, boolean wrapping) {
    return callback.getContext().getLanguage().isKindOf(XMLLanguage.INSTANCE);
  }
}
