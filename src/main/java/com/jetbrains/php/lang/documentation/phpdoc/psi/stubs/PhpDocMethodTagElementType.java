/*
 * Lazily parsed element type for a PHPDoc method tag, whose contents are lexed by the PHP code
 * lexer and parsed by the method-signature tag parser. Before lexing starts, the base PhpDoc lexer
 * finds where the tag name ends. The merging lexer then keeps the '@' token as it is and folds
 * every code-lexer token up to that offset into one IDENTIFIER, so the signature parser sees the
 * tag name as a single token.
 */
package com.jetbrains.php.lang.documentation.phpdoc.psi.stubs;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilderFactory;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.FlexAdapter;
import com.intellij.lexer.Lexer;
import com.intellij.lexer.MergeFunction;
import com.intellij.lexer.MergingLexerAdapterBase;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LazyParseableElement;
import com.intellij.psi.tree.ICustomParsingType;
import com.intellij.psi.tree.ILazyParseableElementTypeBase;
import com.intellij.util.CharTable;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocLexer;
import com.jetbrains.php.lang.documentation.phpdoc.parser.tags.PhpDocMethodSignatureTagParser;
import com.jetbrains.php.lang.lexer.PhpCodeFragmentLexer;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;

import org.jetbrains.annotations.NotNull;

/**
 * Merges the "@method" tag name into one token, then parses the rest as a method signature.
 */
public class PhpDocMethodTagElementType extends PhpDocTagElementType implements ICustomParsingType, ILazyParseableElementTypeBase {

  public PhpDocMethodTagElementType(@NotNull String debugName) {
    super(debugName);
  }

  @Override
  public ASTNode parseContents(@NotNull ASTNode chameleon) {
    final PsiBuilderFactory factory = PsiBuilderFactory.getInstance();

    final PsiElement parentElement = chameleon.getTreeParent().getPsi();
    final Project project = parentElement.getProject();
    PsiBuilder builder = factory.createBuilder(project, chameleon, createLexerMergingDocTagName(project), getLanguage(), chameleon.getText());
    PsiParser parser = new PhpDocMethodSignatureTagParser(project);
    // Returns the first child, because the chameleon itself stands for the root node that the
    // parser creates.
    return parser.parse(this, builder).getFirstChildNode();
  }

  @NotNull
  private static Lexer createLexerMergingDocTagName(Project project) {
    return new MergingLexerAdapterBase(new PhpCodeFragmentLexer(project)) {
      // End offset of the tag name in the current buffer, set on each start and -1 until then.
      private int myDocTagNameEndOffset = -1;
      private boolean myNeedParseTagName;
      private boolean myTagNameParsed;

      @Override
      public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
        // Computed before super.start so that the offset is ready when the merge function first
        // runs.
        myDocTagNameEndOffset = getDocTagNameEnd(buffer, startOffset, endOffset);
        super.start(buffer, startOffset, endOffset, initialState);
      }

      @Override
      public MergeFunction getMergeFunction() {
        return (type, originalLexer) -> {
          // after the leading '@', swallow all tokens up to the end of the tag name as one identifier
          if (type == PhpTokenTypes.opSILENCE) {
            myNeedParseTagName = true;
          }
          else if (!myTagNameParsed && myNeedParseTagName) {
            // The original lexer has already moved past the first token after '@', and this loop
            // keeps advancing while the next token ends at or before the tag name end. For
            // example, if the name ends at 7 and tokens end at 4, 7 and 9, the tokens up to 7
            // merge and the one ending at 9 stays separate. The start check stops the loop at the
            // buffer end.
            while (originalLexer.getTokenEnd() <= myDocTagNameEndOffset && originalLexer.getTokenStart() < getBufferEnd()) {
              originalLexer.advance();
            }
            // Once this is set, later tokens, including any further '@', keep their own types.
            myTagNameParsed = true;
            return PhpTokenTypes.IDENTIFIER;
          }
          return type;
        };
      }
    };
  }

  /**
   * Returns the end offset of the doc tag name, as lexed by the base PhpDoc lexer.
   */
  private static int getDocTagNameEnd(@NotNull CharSequence bufferSequence, int start, int end) {
    FlexAdapter baseDocLexer = PhpDocLexer.getBaseLexer();
    // Takes the end of the first token the base lexer produces from the given start in a fixed
    // initial state.
    baseDocLexer.start(bufferSequence, start, end, 2);
    return baseDocLexer.getTokenEnd();
  }

  @NotNull
  public ASTNode parse(@NotNull CharSequence text, @NotNull CharTable table) {
    return new LazyParseableElement(this, text);
  }
}
