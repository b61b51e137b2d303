// Stand-in for the platform's YAML plug-in: the PSI of a YAML file.
package org.jetbrains.yaml.psi;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.yaml.YAMLFileType;
import org.jetbrains.yaml.YAMLLanguage;

import java.util.Arrays;
import java.util.List;

public class YAMLFile extends PsiFileBase {
  public YAMLFile(@NotNull FileViewProvider viewProvider) { super(viewProvider, YAMLLanguage.INSTANCE); }

  public @NotNull FileType getFileType() { return YAMLFileType.YML; }

  public @NotNull List<YAMLDocument> getDocuments() { return Arrays.asList(findChildrenByClass(YAMLDocument.class)); }
}
