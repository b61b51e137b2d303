// Stand-in for the IDE platform's WebBrowserUrlProvider: gives the URL at which a file is opened in a browser.
package com.intellij.ide.browsers;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class WebBrowserUrlProvider {
  public static final ExtensionPointName<WebBrowserUrlProvider> EP_NAME = ExtensionPointName.create("com.intellij.webBrowserUrlProvider");

  /** Whether this provider gives the file's URL. */
  public abstract boolean canHandleFile(@NotNull PsiFile file);

  /** The URL at which the file is served, or null. */
  public abstract @Nullable String getUrl(@NotNull PsiFile file);
}
