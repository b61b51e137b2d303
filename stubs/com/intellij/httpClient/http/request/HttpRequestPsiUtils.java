// Stand-in for the HTTP client plug-in's HttpRequestPsiUtils: the request blocks of an HTTP request file and their separators.
package com.intellij.httpClient.http.request;

import com.intellij.httpClient.http.request.psi.HttpRequestBlock;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public final class HttpRequestPsiUtils {
  private HttpRequestPsiUtils() { }

  public static HttpRequestBlock @NotNull [] getRequestBlocks(@NotNull PsiFile file) {
    List<HttpRequestBlock> blocks = new ArrayList<>();
    for (PsiElement child = file.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof HttpRequestBlock block) blocks.add(block);
    }
    return blocks.toArray(new HttpRequestBlock[0]);
  }

  /** Where the ### separator after the block starts, or -1 when no separator follows it. */
  public static int getNextSeparatorStartOffset(@NotNull HttpRequestBlock block) {
    for (ASTNode node = block.getNode().getTreeNext(); node != null; node = node.getTreeNext()) {
      if (node.getElementType() == HttpRequestElementTypes.SEPARATOR) return node.getStartOffset();
      if (node.getElementType() == HttpRequestElementTypes.REQUEST_BLOCK) return -1;
    }
    return -1;
  }
}
