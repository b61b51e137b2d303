/*
 * Defines the element type for PHPDoc comments, which is both stubbed and lazily parsed. parse
 * creates the tree node from raw text without parsing it, and parseContents builds its children on
 * demand by running the PhpDoc lexer and parser over that text. For indexing, each comment gets a
 * stub holding only its parent and element type, so serialize writes nothing and deserialize reads
 * nothing. shouldCreateStub skips comments that PhpDocUtil.hasOnlyNoInspectionTag accepts.
 */
package com.jetbrains.php.lang.documentation.phpdoc.psi.stubs;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilderFactory;
import com.intellij.lang.PsiParser;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LazyParseableElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.psi.tree.ICustomParsingType;
import com.intellij.psi.tree.ILazyParseableElementTypeBase;
import com.intellij.util.CharTable;
import com.jetbrains.php.lang.documentation.phpdoc.PhpDocUtil;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocLexer;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocParser;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.impl.PhpDocCommentImpl;
import com.jetbrains.php.lang.psi.stubs.PhpStubElementType;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class PhpDocCommentElementType extends PhpStubElementType<PhpDocCommentStub, PhpDocComment> implements ICustomParsingType, ILazyParseableElementTypeBase {

  public PhpDocCommentElementType(@NotNull String debugName) {
    super(debugName);
  }

  public PhpDocComment createPsi(@NotNull PhpDocCommentStub stub) {
    return new PhpDocCommentImpl(stub);
  }

  @NotNull
  @Override
  public PhpDocCommentStub createStub(@NotNull final PhpDocComment psi, final StubElement parentStub) {
    // The stub stores no fields from the comment, so psi is never read here.
    return new PhpDocCommentStubImpl(parentStub, this);
  }

  @Override
  public void serialize(@NotNull PhpDocCommentStub stub, @NotNull StubOutputStream dataStream) throws IOException {
  }

  @NotNull
  @Override
  public PhpDocCommentStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    // Reads nothing, matching serialize, which writes nothing, so the stream position is left
    // unchanged for the next stub.
    return new PhpDocCommentStubImpl(parentStub, this);
  }

  public ASTNode parseContents(@NotNull ASTNode chameleon) {
    final PsiBuilderFactory factory = PsiBuilderFactory.getInstance();

    // The project comes from the parent node, so the chameleon must already be attached to a tree.
    final PsiElement parentElement = chameleon.getTreeParent().getPsi();
    final Project project = parentElement.getProject();
    PsiBuilder builder = factory.createBuilder(project, chameleon, new PhpDocLexer(), getLanguage(), chameleon.getText());
    PsiParser parser = new PhpDocParser(project);
    // The parser wraps its output in a root node of this type. The chameleon already is that node,
    // so only the first child and its siblings are returned.
    return parser.parse(this, builder).getFirstChildNode();
  }

  @NotNull
  public ASTNode parse(@NotNull CharSequence text, @NotNull CharTable table) {
    // Nothing is parsed here; the node keeps the text and is expanded later through parseContents.
    return new LazyParseableElement(this, text);
  }

  public boolean shouldCreateStub(ASTNode node) {
    return !PhpDocUtil.hasOnlyNoInspectionTag((PhpDocComment) node.getPsi());
  }
}
