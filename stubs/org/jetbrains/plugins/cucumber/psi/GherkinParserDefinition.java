// Stand-in for the platform's Cucumber plug-in: lexer, parser and PSI of .feature files.
package org.jetbrains.plugins.cucumber.psi;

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

public class GherkinParserDefinition implements ParserDefinition {
  @Override
  public @NotNull Lexer createLexer(Project project) { return new GherkinLexer(); }

  @Override
  public @NotNull PsiParser createParser(Project project) { return new GherkinParser(); }

  @Override
  public @NotNull IFileElementType getFileNodeType() { return GherkinElementTypes.GHERKIN_FILE; }

  @Override
  public @NotNull TokenSet getCommentTokens() { return TokenSet.create(GherkinTokenTypes.COMMENT); }

  @Override
  public @NotNull TokenSet getStringLiteralElements() { return TokenSet.create(GherkinTokenTypes.PYSTRING); }

  @Override
  public @NotNull PsiElement createElement(ASTNode node) {
    IElementType type = node.getElementType();
    if (type == GherkinElementTypes.FEATURE) return new GherkinFeature(node);
    if (type == GherkinElementTypes.SCENARIO) return new GherkinScenario(node);
    if (type == GherkinElementTypes.SCENARIO_OUTLINE) return new GherkinScenarioOutline(node);
    if (type == GherkinElementTypes.STEP) return new GherkinStep(node);
    if (type == GherkinElementTypes.TABLE) return new GherkinTable(node);
    if (type == GherkinElementTypes.TABLE_ROW || type == GherkinElementTypes.TABLE_HEADER_ROW) return new GherkinTableRow(node);
    if (type == GherkinElementTypes.TABLE_CELL) return new GherkinTableCell(node);
    if (type == GherkinElementTypes.PYSTRING) return new GherkinPystring(node);
    return new GherkinPsiElement(node);
  }

  @Override
  public @NotNull PsiFile createFile(@NotNull FileViewProvider viewProvider) { return new GherkinFile(viewProvider); }
}
