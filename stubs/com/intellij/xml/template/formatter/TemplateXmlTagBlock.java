// Stand-in for the IDE platform's TemplateXmlTagBlock: a block of markup text in a template file that starts with a tag.
package com.intellij.xml.template.formatter;

import com.intellij.formatting.Indent;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TemplateXmlTagBlock extends TemplateXmlBlock {
  TemplateXmlTagBlock(@NotNull ASTNode markupNode, @NotNull TextRange line, @Nullable Indent indent) {
    super(markupNode, line, indent);
  }
}
