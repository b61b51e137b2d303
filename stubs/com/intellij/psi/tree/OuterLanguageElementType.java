// Stand-in for the IDE platform's OuterLanguageElementType: the token under which one language of a template file sees the other's text.
package com.intellij.psi.tree;

import com.intellij.lang.Language;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class OuterLanguageElementType extends IElementType {
  public OuterLanguageElementType(@NonNls @NotNull String debugName, @NotNull Language language) {
    super(debugName, language);
  }
}
