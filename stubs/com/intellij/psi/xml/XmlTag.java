// Stand-in for the IDE platform's XmlTag: an element of an XML file.
package com.intellij.psi.xml;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface XmlTag extends PsiElement {
  @NotNull String getName();

  @Nullable String getAttributeValue(@NotNull String name);

  XmlTag @NotNull [] getSubTags();
}
