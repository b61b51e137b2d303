// Stand-in for the IDE platform regexp plug-in's RegExpFile: the PSI file of a regular expression (parsed by the registered regexp parser definition).
package org.intellij.lang.regexp;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;
import org.jetbrains.annotations.NotNull;

public class RegExpFile extends PsiFileBase {
  public RegExpFile(@NotNull FileViewProvider viewProvider) {
    super(viewProvider, RegExpLanguage.INSTANCE);
  }

  /** The file of a dialect of RegExp (a language whose base is RegExp). */
  public RegExpFile(@NotNull FileViewProvider viewProvider, @NotNull com.intellij.lang.Language language) {
    super(viewProvider, language);
  }

  @Override
  public @NotNull FileType getFileType() {
    return com.intellij.openapi.fileTypes.FileTypeManager.getInstance().getFileTypeByFile(getViewProvider().getVirtualFile());
  }
}
