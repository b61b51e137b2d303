// Stand-in for the IDE platform's GotoClassContributor: a go-to-class contributor that knows qualified names.
package com.intellij.navigation;

import com.intellij.lang.Language;
import org.jetbrains.annotations.Nullable;

public interface GotoClassContributor extends ChooseByNameContributor {
  @Nullable String getQualifiedName(NavigationItem item);

  @Nullable String getQualifiedNameSeparator();

  default @Nullable Language getElementLanguage() { return null; }
}
