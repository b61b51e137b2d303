// Stand-in for the IDE platform's CustomDomChildrenDescription: describes sub-tags whose names are not known beforehand.
package com.intellij.util.xml.reflect;

import com.intellij.pom.PomTarget;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.EvaluatedXmlName;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collections;
import java.util.Set;

public interface CustomDomChildrenDescription extends AbstractDomChildrenDescription {
  @Nullable TagNameDescriptor getTagNameDescriptor();

  /** Says which names custom sub-tags may have and where those names are declared. */
  class TagNameDescriptor {
    public @NotNull Set<EvaluatedXmlName> getCompletionVariants(@NotNull DomElement parent) {
      return Collections.emptySet();
    }

    public @Nullable PomTarget findDeclaration(DomElement parent, @NotNull EvaluatedXmlName name) {
      return null;
    }

    public @Nullable PomTarget findDeclaration(@NotNull DomElement child) {
      return null;
    }
  }
}
