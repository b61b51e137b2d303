// Stand-in for the platform's Cucumber plug-in: the PSI of a .feature file.
package org.jetbrains.plugins.cucumber.psi;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;
import org.jetbrains.annotations.NotNull;

public class GherkinFile extends PsiFileBase {
  public GherkinFile(@NotNull FileViewProvider viewProvider) { super(viewProvider, GherkinLanguage.INSTANCE); }

  public @NotNull FileType getFileType() { return GherkinFileType.INSTANCE; }
}
