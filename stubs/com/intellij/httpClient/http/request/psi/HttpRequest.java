// Stand-in for the HTTP client plug-in's HttpRequest: one request of an HTTP request file (request line, headers, body).
package com.intellij.httpClient.http.request.psi;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;
import org.jetbrains.annotations.NotNull;

public class HttpRequest extends ASTWrapperPsiElement implements Navigatable {
  public HttpRequest(@NotNull ASTNode node) { super(node); }

  /** Opens the file at the request. */
  @Override
  public void navigate(boolean requestFocus) {
    VirtualFile file = getContainingFile().getVirtualFile();
    if (file != null) new OpenFileDescriptor(getProject(), file, getTextRange().getStartOffset()).navigate(requestFocus);
  }
}
