// Stand-in for the HTTP client plug-in's HttpRequestBlock: the part of an HTTP request file between two ### separators.
package com.intellij.httpClient.http.request.psi;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;

public class HttpRequestBlock extends ASTWrapperPsiElement {
  public HttpRequestBlock(@NotNull ASTNode node) { super(node); }

  public @NotNull HttpRequest getRequest() { return findNotNullChildByClass(HttpRequest.class); }
}
