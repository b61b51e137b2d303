// Stand-in for the IDE platform's BuiltInWebBrowserUrlProvider: opens files of its language through the running built-in web server.
package org.jetbrains.builtInWebServer;

import com.intellij.ide.browsers.WebBrowserUrlProvider;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.file.Path;

public abstract class BuiltInWebBrowserUrlProvider extends WebBrowserUrlProvider {
  protected abstract boolean isFileOfMyLanguage(@NotNull PsiFile psiFile);

  @Override
  public boolean canHandleFile(@NotNull PsiFile file) { return isFileOfMyLanguage(file); }

  /** The file's URL on the running built-in web server: the project's name, then the file's path in the project. */
  @Override
  public @Nullable String getUrl(@NotNull PsiFile file) {
    BuiltInWebServer server = BuiltInWebServer.getRunning();
    VirtualFile virtualFile = file.getVirtualFile();
    String basePath = file.getProject().getBasePath();
    if (server == null || virtualFile == null || basePath == null || !canHandleFile(file)) return null;
    Path path = Path.of(virtualFile.getPath());
    Path root = Path.of(basePath);
    if (!path.startsWith(root)) return null;
    return server.getUrl(file.getProject(), root.relativize(path).toString().replace('\\', '/'));
  }
}
