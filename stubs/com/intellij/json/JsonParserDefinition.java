// Stand-in for the IDE platform's JsonParserDefinition: lexer, parser and PSI of JSON files.
package com.intellij.json;

import com.intellij.json.psi.JsonArray;
import com.intellij.json.psi.JsonElement;
import com.intellij.json.psi.JsonFile;
import com.intellij.json.psi.JsonLiteral;
import com.intellij.json.psi.JsonObject;
import com.intellij.json.psi.JsonProperty;
import com.intellij.json.psi.JsonReferenceExpression;
import com.intellij.json.psi.JsonStringLiteral;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;

public class JsonParserDefinition implements ParserDefinition {
  @Override
  public @NotNull Lexer createLexer(Project project) { return new JsonLexer(); }

  @Override
  public @NotNull PsiParser createParser(Project project) { return new JsonParser(); }

  @Override
  public @NotNull IFileElementType getFileNodeType() { return JsonElementTypes.FILE; }

  @Override
  public @NotNull TokenSet getCommentTokens() { return TokenSet.create(JsonElementTypes.LINE_COMMENT, JsonElementTypes.BLOCK_COMMENT); }

  @Override
  public @NotNull TokenSet getStringLiteralElements() {
    return TokenSet.create(JsonElementTypes.DOUBLE_QUOTED_STRING, JsonElementTypes.SINGLE_QUOTED_STRING);
  }

  @Override
  public @NotNull PsiElement createElement(ASTNode node) {
    IElementType type = node.getElementType();
    if (type == JsonElementTypes.OBJECT) return new JsonObject(node);
    if (type == JsonElementTypes.ARRAY) return new JsonArray(node);
    if (type == JsonElementTypes.PROPERTY) return new JsonProperty(node);
    if (type == JsonElementTypes.STRING_LITERAL) return new JsonStringLiteral(node);
    if (type == JsonElementTypes.REFERENCE_EXPRESSION) return new JsonReferenceExpression(node);
    // These all become plain JsonLiteral here, where the real definition makes JsonNumberLiteral,
    // JsonBooleanLiteral and JsonNullLiteral.
    if (type == JsonElementTypes.NUMBER_LITERAL || type == JsonElementTypes.BOOLEAN_LITERAL || type == JsonElementTypes.NULL_LITERAL) {
      return new JsonLiteral(node);
    }
    return new JsonElement(node);
  }

  @Override
  public @NotNull PsiFile createFile(@NotNull FileViewProvider viewProvider) { return new JsonFile(viewProvider); }
}
