// Stand-in for the IDE platform's PreFormatProcessor: changes a language makes to a range before the formatter runs; gives the range after them.
package com.intellij.psi.impl.source.codeStyle;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;

public interface PreFormatProcessor {
  ExtensionPointName<PreFormatProcessor> EP_NAME = ExtensionPointName.create("com.intellij.preFormatProcessor");

  @NotNull TextRange process(@NotNull ASTNode element, @NotNull TextRange range);

  default boolean changesWhitespacesOnly() { return false; }
}
