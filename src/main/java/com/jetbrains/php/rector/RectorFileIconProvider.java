/*
 * Shows the Rector icon for PHP files that isFromRectorConfigFile accepts. It returns null
 * otherwise, leaving the icon to other providers. A project is required because the check needs
 * the file's PSI from PsiManager.
 */
package com.jetbrains.php.rector;

import com.intellij.ide.FileIconProvider;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.lang.PhpFileType;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.rector.run.RectorRunLineMarkerContributor;

import icons.RectorIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RectorFileIconProvider implements FileIconProvider {
  @Override
  public @Nullable Icon getIcon(@NotNull VirtualFile file, int flags, @Nullable Project project) {
    // The file-type test comes first so PSI is loaded only for PHP files.
    if (project != null &&
        FileTypeRegistry.getInstance().isFileOfType(file, PhpFileType.INSTANCE)
    ) {
      // tryCast yields null when there is no PSI file or it is not a PhpFile, so the icon is
      // skipped.
      var phpFile = ObjectUtils.tryCast(PsiManager.getInstance(project).findFile(file), PhpFile.class);
      if (phpFile != null && RectorRunLineMarkerContributor.isFromRectorConfigFile(phpFile)) {
        return RectorIcons.Rector;
      }
    }

    return null;
  }
}
