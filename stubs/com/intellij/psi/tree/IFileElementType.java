// Stand-in for the IDE platform's IFileElementType: the type of a file's root node, parsed with the language's parser.
package com.intellij.psi.tree;

import com.intellij.lang.Language;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IFileElementType extends ILazyParseableElementType {
  public IFileElementType(@Nullable Language language) { super("FILE", language); }

  public IFileElementType(@NonNls @NotNull String debugName, @Nullable Language language) { super(debugName, language); }

  public IFileElementType(@NonNls @NotNull String debugName, @Nullable Language language, boolean register) {
    super(debugName, language, register);
  }
}
