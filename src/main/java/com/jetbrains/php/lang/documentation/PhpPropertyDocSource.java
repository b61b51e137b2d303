package com.jetbrains.php.lang.documentation;

import com.intellij.openapi.util.NlsSafe;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.xml.util.XmlStringUtil;
import com.jetbrains.php.lang.documentation.phpdoc.PhpDocUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocProperty;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import org.jetbrains.annotations.NotNull;

/**
 * Documentation of a property declared by a @property tag of a class doc comment: its type and
 * name, the tag's description and the class that declares it.
 */
public class PhpPropertyDocSource extends PhpNamedElementDocSource {
  private final PhpDocProperty myProperty;

  public PhpPropertyDocSource(@NotNull PhpDocProperty property) {
    super(property);
    myProperty = property;
  }

  @Override
  public @NotNull @NlsSafe String getTitle() {
    StringBuilder title = new StringBuilder();
    String type = getReturnType();
    if (type != null && !type.isEmpty()) title.append(type).append(' ');
    // For example "string $name"; the type is left out when unknown or empty.
    title.append('$').append(XmlStringUtil.escapeString(myProperty.getName(), false));
    return title.toString();
  }

  @Override
  public @NotNull String getDescription() {
    // The description is the value of the enclosing @property tag, or empty when there is none.
    PhpDocTag tag = PsiTreeUtil.getParentOfType(myProperty, PhpDocTag.class);
    return tag == null ? "" : PhpDocUtil.getTagValue(tag);
  }

  @Override
  public String getDeclaredIn() {
    PhpClass phpClass = myProperty.getContainingClass();
    // The fully qualified name of the class, or null when the property has no containing class.
    return phpClass == null ? null : phpClass.getFQN();
  }
}
