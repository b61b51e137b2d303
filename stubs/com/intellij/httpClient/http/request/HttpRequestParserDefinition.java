// Stand-in for the HTTP client plug-in's parser definition of HTTP request files: the text between ### separators is a request block.
package com.intellij.httpClient.http.request;

import com.intellij.httpClient.http.request.psi.HttpRequest;
import com.intellij.httpClient.http.request.psi.HttpRequestBlock;
import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;

public class HttpRequestParserDefinition implements ParserDefinition {
  @Override
  public @NotNull Lexer createLexer(Project project) { return new HttpRequestLexer(); }

  @Override
  public @NotNull PsiParser createParser(Project project) {
    return (root, builder) -> {
      PsiBuilder.Marker file = builder.mark();
      while (!builder.eof()) {
        if (builder.getTokenType() == HttpRequestElementTypes.SEPARATOR) {
          builder.advanceLexer();
          continue;
        }
        PsiBuilder.Marker block = builder.mark();
        PsiBuilder.Marker request = builder.mark();
        while (!builder.eof() && builder.getTokenType() != HttpRequestElementTypes.SEPARATOR) builder.advanceLexer();
        request.done(HttpRequestElementTypes.REQUEST);
        block.done(HttpRequestElementTypes.REQUEST_BLOCK);
      }
      file.done(root);
      return builder.getTreeBuilt();
    };
  }

  @Override
  public @NotNull IFileElementType getFileNodeType() { return HttpRequestElementTypes.FILE; }

  @Override
  public @NotNull TokenSet getCommentTokens() { return TokenSet.create(HttpRequestElementTypes.COMMENT); }

  @Override
  public @NotNull TokenSet getStringLiteralElements() { return TokenSet.EMPTY; }

  @Override
  public @NotNull PsiElement createElement(ASTNode node) {
    if (node.getElementType() == HttpRequestElementTypes.REQUEST_BLOCK) return new HttpRequestBlock(node);
    if (node.getElementType() == HttpRequestElementTypes.REQUEST) return new HttpRequest(node);
    return new ASTWrapperPsiElement(node);
  }

  @Override
  public @NotNull PsiFile createFile(@NotNull FileViewProvider viewProvider) { return new HttpRequestPsiFile(viewProvider); }
}
