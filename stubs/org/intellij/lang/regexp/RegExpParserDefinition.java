// Stand-in for the IDE platform regexp plug-in's RegExpParserDefinition: lexer, parser and PSI of the RegExp language.
package org.intellij.lang.regexp;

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
import org.intellij.lang.regexp.psi.impl.*;
import org.jetbrains.annotations.NotNull;

import java.util.EnumSet;

public class RegExpParserDefinition implements ParserDefinition {
  private static final EnumSet<RegExpCapability> DEFAULT = EnumSet.of(RegExpCapability.DANGLING_METACHARACTERS);

  @Override
  public @NotNull Lexer createLexer(Project project) { return new RegExpLexer(DEFAULT); }

  @Override
  public @NotNull PsiParser createParser(Project project) { return new RegExpParser(DEFAULT); }

  @Override
  public @NotNull IFileElementType getFileNodeType() { return RegExpElementTypes.REGEXP_FILE; }

  @Override
  public @NotNull TokenSet getCommentTokens() { return TokenSet.create(RegExpTT.COMMENT); }

  @Override
  public @NotNull TokenSet getStringLiteralElements() { return TokenSet.EMPTY; }

  @Override
  public @NotNull PsiElement createElement(ASTNode node) {
    IElementType type = node.getElementType();
    if (type == RegExpElementTypes.PATTERN) return new RegExpPatternImpl(node);
    if (type == RegExpElementTypes.BRANCH) return new RegExpBranchImpl(node);
    if (type == RegExpElementTypes.CHAR) return new RegExpCharImpl(node);
    if (type == RegExpElementTypes.CLASS) return new RegExpClassImpl(node);
    if (type == RegExpElementTypes.CHAR_RANGE) return new RegExpCharRangeImpl(node);
    if (type == RegExpElementTypes.SIMPLE_CLASS) return new RegExpSimpleClassImpl(node);
    if (type == RegExpElementTypes.PROPERTY) return new RegExpPropertyImpl(node);
    if (type == RegExpElementTypes.GROUP) return new RegExpGroupImpl(node);
    if (type == RegExpElementTypes.CLOSURE) return new RegExpClosureImpl(node);
    if (type == RegExpElementTypes.QUANTIFIER) return new RegExpQuantifierImpl(node);
    if (type == RegExpElementTypes.BOUNDARY) return new RegExpBoundaryImpl(node);
    if (type == RegExpElementTypes.BACKREF) return new RegExpBackrefImpl(node);
    if (type == RegExpElementTypes.NAMED_GROUP_REF) return new RegExpNamedGroupRefImpl(node);
    if (type == RegExpElementTypes.SET_OPTIONS) return new RegExpSetOptionsImpl(node);
    if (type == RegExpElementTypes.OPTIONS) return new RegExpOptionsImpl(node);
    return new RegExpElementImpl(node);
  }

  @Override
  public @NotNull PsiFile createFile(@NotNull FileViewProvider viewProvider) { return new RegExpFile(viewProvider); }
}
