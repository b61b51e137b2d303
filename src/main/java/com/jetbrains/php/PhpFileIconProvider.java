/*
 * Gives PHP files their project-view icon. A file whose only top-level class has its name inside
 * the file name shows that class's icon, and any other PHP file shows the generic PHP file icon.
 * Either icon goes through the IDE's layered-icon builder with the transformed flags, so the usual
 * overlays still apply.
 */
package com.jetbrains.php;

import com.intellij.ide.FileIconProvider;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Iconable;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.ElementBase;
import com.intellij.ui.IconManager;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.lang.PhpFileType;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PhpFileIconProvider implements FileIconProvider {
  @Override
  public @Nullable Icon getIcon(@NotNull VirtualFile virtualFile, @Iconable.IconFlags int flags, @Nullable Project project) {
    // Calls without a project, and files that are not of the PHP file type, get null, because
    // resolving the PSI file needs the project's PsiManager.
    if (project != null && FileTypeRegistry.getInstance().isFileOfType(virtualFile, PhpFileType.INSTANCE)) {
      PsiManager psiManager = PsiManager.getInstance(project);
      PsiFile file = psiManager.findFile(virtualFile);
      if (!(file instanceof PhpFile)) {
        return null;
      }
      PhpClass onlyCLassInFile = extractOnlyClass((PhpFile)file);
      Icon icon = onlyCLassInFile != null ? onlyCLassInFile.getIcon() : PhpIcons.PHP_FILE;
      return IconManager.getInstance().createLayeredIcon(file, icon, ElementBase.transformFlags(file, flags));
    }
    return null;
  }

  private static @Nullable PhpClass extractOnlyClass(@NotNull PhpFile file) {
    // Only top-level definitions that are classes count, so a file with zero classes, or with two
    // or more, gets no class icon. The name check is a case-insensitive substring test:
    // UserRepository.php holding only class User matches, but Helpers.php holding only class User
    // does not.
    List<? extends PhpNamedElement> classes = ContainerUtil.filter(file.getTopLevelDefs().values(), element -> element instanceof PhpClass);
    if (classes.size() == 1) {
      PhpClass aClass = (PhpClass)classes.get(0);
      if (StringUtil.containsIgnoreCase(file.getName(), aClass.getName()))
        return aClass;
    }
    return null;
  }
}
