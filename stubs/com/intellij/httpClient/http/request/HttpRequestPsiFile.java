// Stand-in for the HTTP client plug-in's HttpRequestPsiFile: the PSI of an HTTP request file.
package com.intellij.httpClient.http.request;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;
import org.jetbrains.annotations.NotNull;

public class HttpRequestPsiFile extends PsiFileBase {
  public HttpRequestPsiFile(@NotNull FileViewProvider viewProvider) { super(viewProvider, HttpRequestLanguage.INSTANCE); }

  public @NotNull FileType getFileType() { return HttpRequestFileType.INSTANCE; }
}
