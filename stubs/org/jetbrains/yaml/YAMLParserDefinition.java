// Stand-in for the platform's YAML plug-in: lexer, parser and PSI of YAML files.
package org.jetbrains.yaml;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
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
import org.jetbrains.yaml.lexer.YAMLLexer;
import org.jetbrains.yaml.parser.YAMLParser;
import org.jetbrains.yaml.psi.YAMLDocument;
import org.jetbrains.yaml.psi.YAMLFile;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.YAMLMapping;
import org.jetbrains.yaml.psi.YAMLScalar;
import org.jetbrains.yaml.psi.YAMLSequence;
import org.jetbrains.yaml.psi.YAMLSequenceItem;

public class YAMLParserDefinition implements ParserDefinition {
  @Override
  public @NotNull Lexer createLexer(Project project) { return new YAMLLexer(); }

  @Override
  public @NotNull PsiParser createParser(Project project) { return new YAMLParser(); }

  @Override
  public @NotNull IFileElementType getFileNodeType() { return YAMLTokenTypes.FILE; }

  @Override
  public @NotNull TokenSet getCommentTokens() { return TokenSet.create(YAMLTokenTypes.COMMENT); }

  @Override
  public @NotNull TokenSet getStringLiteralElements() { return TokenSet.create(YAMLTokenTypes.SCALAR_STRING, YAMLTokenTypes.SCALAR_DSTRING); }

  @Override
  public @NotNull PsiElement createElement(ASTNode node) {
    IElementType type = node.getElementType();
    if (type == YAMLTokenTypes.DOCUMENT) return new YAMLDocument(node);
    if (type == YAMLTokenTypes.MAPPING) return new YAMLMapping(node);
    if (type == YAMLTokenTypes.KEY_VALUE_PAIR) return new YAMLKeyValue(node);
    if (type == YAMLTokenTypes.SEQUENCE) return new YAMLSequence(node);
    if (type == YAMLTokenTypes.SEQUENCE_ITEM) return new YAMLSequenceItem(node);
    if (type == YAMLTokenTypes.SCALAR) return new YAMLScalar(node);
    // Other nodes become an ASTWrapperPsiElement in this stub; the YAML plug-in falls back to a
    // YAML PSI element instead.
    return new ASTWrapperPsiElement(node);
  }

  @Override
  public @NotNull PsiFile createFile(@NotNull FileViewProvider viewProvider) { return new YAMLFile(viewProvider); }
}
