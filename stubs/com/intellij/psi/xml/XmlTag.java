// Stand-in for the IDE platform's XmlTag: an element of an XML file.
package com.intellij.psi.xml;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface XmlTag extends XmlElement {
  @NotNull String getName();

  @Nullable String getAttributeValue(@NotNull String name);

  XmlTag @NotNull [] getSubTags();

  /** The name without its namespace prefix. */
  @NotNull String getLocalName();

  /** The namespace URI of the tag's prefix (or the default namespace), "" when none is declared. */
  @NotNull String getNamespace();

  XmlAttribute @NotNull [] getAttributes();

  @Nullable XmlAttribute getAttribute(@NotNull String name);

  XmlTag @NotNull [] findSubTags(@NotNull String name);

  @Nullable XmlTag findFirstSubTag(@NotNull String name);

  @NotNull XmlTagValue getValue();

  @Nullable XmlTag getParentTag();
}
