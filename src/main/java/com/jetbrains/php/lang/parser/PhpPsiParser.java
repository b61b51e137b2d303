/*
 * Runs PHP parsing over an IntelliJ PsiBuilder. Each entry point wraps the builder in a
 * PhpPsiBuilder, opens a root marker, runs a grammar routine, closes the marker as the given root
 * type and then takes the built tree. parseBlockDeep uses StatementList, and on PhpParserException
 * it rebuilds the root around a single EMPTY_INPUT node.
 */
package com.jetbrains.php.lang.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.parser.parsing.Program;
import com.jetbrains.php.lang.parser.parsing.StatementList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.VisibleForTesting;

class PhpPsiParser implements PsiParser {
  @NotNull private final Project myProject;

  @VisibleForTesting
  public static final Key<Integer> ADVANCEMENT_COUNT = Key.create("php.test.advancement.count");

  PhpPsiParser(@NotNull final Project project) {
    myProject = project;
  }

  @Override
  @NotNull
  public ASTNode parse(@NotNull final IElementType root, @NotNull final PsiBuilder builder) {
    PhpPsiBuilder b = new PhpPsiBuilder(myProject, builder);
    PsiBuilder.Marker rootMarker = b.mark();

    Program.parse(b);

    // The root must be closed before getTreeBuilt, and closing it here makes it span everything
    // Program consumed.
    rootMarker.done(root);
    ASTNode ast = b.getTreeBuilt();
    return ast;
  }

  @NotNull
  public static ASTNode parseBlockDeep(Project project, @NotNull final IElementType root, @NotNull final PsiBuilder builder)
  {
    PhpPsiBuilder b = new PhpPsiBuilder(project, builder);
    PsiBuilder.Marker rootMarker = b.mark();

    try {
      StatementList.parseBlockDeep(b);
      rootMarker.done(root);
    } catch (PhpParserException e) {
      // the block could not be parsed: wrap the whole remaining input in an EMPTY_INPUT node
      rootMarker.rollbackTo();
      // The rollback rewinds to the root mark and drops the partial nodes, so the loop below
      // re-consumes the block's tokens from the start.
      rootMarker = b.mark();
      PsiBuilder.Marker emptyStatementInputMarker = b.mark();
      // Consuming up to eof puts every remaining token inside EMPTY_INPUT, so the new root covers
      // the whole input.
      while (!builder.eof()) {
        builder.advanceLexer();
      }
      emptyStatementInputMarker.done(PhpElementTypes.EMPTY_INPUT);
      rootMarker.done(root);
    }

    ASTNode ast = b.getTreeBuilt();
    return ast;
  }
}
