// Stand-in for the IDE platform's DirectoryChooserUtil: picks the directory of a view to create things in.
package com.intellij.ide.util;

import com.intellij.ide.IdeView;
import com.intellij.psi.PsiDirectory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DirectoryChooserUtil {
  private DirectoryChooserUtil() {
  }

  /** The view's only directory; with several the user would choose one, which needs a screen, so none is chosen here. */
  public static @Nullable PsiDirectory getOrChooseDirectory(@NotNull IdeView view) {
    PsiDirectory[] directories = view.getDirectories();
    return directories.length == 1 ? directories[0] : null;
  }
}
