// Stand-in for the IDE platform's IStubFileElementType: the root node type of a file whose elements get stubs.
package com.intellij.psi.tree;

import com.intellij.lang.Language;
import com.intellij.psi.stubs.PsiFileStub;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IStubFileElementType<T extends PsiFileStub> extends IFileElementType {
  public IStubFileElementType(@Nullable Language language) { super(language); }

  public IStubFileElementType(@NonNls @NotNull String debugName, @Nullable Language language) { super(debugName, language); }

  /** Raised when the stubs of the language change, so stored stubs are built again. */
  public int getStubVersion() { return 0; }

  public @NotNull String getExternalId() { return "FILE"; }
}
