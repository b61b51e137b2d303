/*
 * Defines which PHP tokens pair as braces for editor brace matching and highlighting. A registry
 * flag picks between two pair tables: the default includes PHP open and close tags, the
 * alternative adds colon-to-end-keyword pairs for alternative control syntax. With the flag on, a
 * colon or an else/elseif is classified by scanning backward through highlighter tokens and then
 * stepping forward again, so the shared iterator ends where it started. The inner matcher supplies
 * pairs, pairing rules and construct starts to the adapter.
 */
package com.jetbrains.php.lang;

import com.intellij.codeInsight.highlighting.PairedBraceMatcherAdapter;
import com.intellij.lang.BracePair;
import com.intellij.lang.PairedBraceMatcher;
import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.elements.GroupStatement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpPairedBraceMatcher extends PairedBraceMatcherAdapter {

  /**
   * Only curly braces are structural here, and the PHP opening and echo-opening tags both close on
   * the same closing tag.
   */
  private static final BracePair[] PAIRS = {
    new BracePair(PhpTokenTypes.chLPAREN, PhpTokenTypes.chRPAREN, false),
    new BracePair(PhpTokenTypes.chLBRACKET, PhpTokenTypes.chRBRACKET, false),
    new BracePair(PhpTokenTypes.chLBRACE, PhpTokenTypes.chRBRACE, true),
    new BracePair(PhpTokenTypes.DOLLAR_LBRACE, PhpTokenTypes.chRBRACE, false),
    new BracePair(PhpTokenTypes.PHP_OPENING_TAG, PhpTokenTypes.PHP_CLOSING_TAG, false),
    new BracePair(PhpTokenTypes.PHP_ECHO_OPENING_TAG, PhpTokenTypes.PHP_CLOSING_TAG, false),
    new BracePair(PhpTokenTypes.ATTRIBUTE_START, PhpTokenTypes.chRBRACKET, false),
  };

  /**
   * A colon opens a structural block closed by else, elseif or any end keyword; the PHP tag pairs
   * are left out of this table.
   */
  private static final BracePair[] ALT_PAIRS = {
                                          new BracePair(PhpTokenTypes.chLPAREN, PhpTokenTypes.chRPAREN, false),
                                          new BracePair(PhpTokenTypes.chLBRACKET, PhpTokenTypes.chRBRACKET, false),
                                          new BracePair(PhpTokenTypes.chLBRACE, PhpTokenTypes.chRBRACE, true),
                                          new BracePair(PhpTokenTypes.opCOLON, PhpTokenTypes.kwELSE, true),
                                          new BracePair(PhpTokenTypes.opCOLON, PhpTokenTypes.kwELSEIF, true),
                                          new BracePair(PhpTokenTypes.opCOLON, PhpTokenTypes.kwENDIF, true),
                                          new BracePair(PhpTokenTypes.opCOLON, PhpTokenTypes.kwENDFOR, true),
                                          new BracePair(PhpTokenTypes.opCOLON, PhpTokenTypes.kwENDFOREACH, true),
                                          new BracePair(PhpTokenTypes.opCOLON, PhpTokenTypes.kwENDWHILE, true),
                                          new BracePair(PhpTokenTypes.opCOLON, PhpTokenTypes.kwENDSWITCH, true),
                                          new BracePair(PhpTokenTypes.opCOLON, PhpTokenTypes.kwENDDECLARE, true),
                                          new BracePair(PhpTokenTypes.DOLLAR_LBRACE, PhpTokenTypes.chRBRACE, false),
                                          new BracePair(PhpTokenTypes.ATTRIBUTE_START, PhpTokenTypes.chRBRACKET, false),
  };

  /**
   * Wraps the inner matcher for the PHP language; the overrides below add the alt-syntax checks on
   * top of it.
   */
  public PhpPairedBraceMatcher() {
    super(new MyPairedBraceMatcher(), PhpLanguage.INSTANCE);
  }

  @Override
  public boolean isLBraceToken(@NotNull HighlighterIterator iterator, @NotNull CharSequence fileText, @NotNull FileType fileType) {
    if (!altSyntaxEnabled()) {
      return super.isLBraceToken(iterator, fileText, fileType);
    }

    if (iterator.getTokenType() != PhpTokenTypes.opCOLON) {
      return super.isLBraceToken(iterator, fileText, fileType);
    }

    // Walk back at most 51 tokens looking for what owns this colon; if nothing decisive turns up,
    // including reaching file start, the colon opens an alt-syntax block. Example: in "if ($a):"
    // the walk passes ")", "$a", "(" and whitespace before meeting "if", giving true; in "$b ? 1 :
    // 2" it meets "?" first, giving false.
    boolean result = true;
    int count = 0;
    do {
      iterator.retreat();
      count++;

      if (iterator.atEnd()) {
        // got to start of file, treat as alt syntax
        break;
      }
      IElementType tokenType = iterator.getTokenType();

      if (tokenType == PhpTokenTypes.kwSWITCH || tokenType == PhpTokenTypes.kwELSE || tokenType == PhpTokenTypes.kwELSEIF || tokenType == PhpTokenTypes.kwIF) {
        // treat as alt syntax
        break;
      }

      // Case and default labels and function return types use a colon that opens no block.
      if (tokenType == PhpTokenTypes.kwCASE || tokenType == PhpTokenTypes.kwDEFAULT || tokenType == PhpTokenTypes.kwFUNCTION) {
        // not an alt syntax colon
        result = false;
        break;
      }

      if (tokenType == PhpTokenTypes.opQUEST) {
        result = false; // a ternary
        break;
      }
    } while (count <= 50);

    // Step forward as many times as we stepped back to restore the caller's iterator; the step
    // taken past file start is counted too.
    while(count-- > 0) {
      iterator.advance();
    }
    return result;
  }

  @Override
  public boolean isRBraceToken(@NotNull HighlighterIterator iterator, @NotNull CharSequence fileText, @NotNull FileType fileType) {
    if (!altSyntaxEnabled()) {
      return super.isRBraceToken(iterator, fileText, fileType);
    }

    if (iterator.getTokenType() != PhpTokenTypes.kwELSE && iterator.getTokenType() != PhpTokenTypes.kwELSEIF) {
      return super.isRBraceToken(iterator, fileText, fileType);
    }

    // Same bounded backward walk: an else or elseif closes a colon block unless a closing curly
    // brace or an if keyword is met first within 51 tokens.
    boolean result = true;
    int count = 0;
    do {
      iterator.retreat();
      count++;

      if (iterator.atEnd()) {
        // got to start of file, treat as alt syntax
        break;
      }
      IElementType tokenType = iterator.getTokenType();

      if (tokenType == PhpTokenTypes.chRBRACE || tokenType == PhpTokenTypes.kwIF) {
        result = false;
        break;
      }
    } while (count <= 50);
    while(count-- > 0) {
      iterator.advance();
    }
    return result;
  }

  private static boolean altSyntaxEnabled() {
    // Read on every call, so toggling the flag takes effect without recreating the matcher.
    return Registry.is("php.brace.alt.syntax", false);
  }

  @Override
  public int getBraceTokenGroupId(@NotNull IElementType tokenType) {
    int id = super.getBraceTokenGroupId(tokenType);
    // PHP tags move to a group id different from the one the adapter assigned, keeping them apart
    // from the other braces.
    if (tokenType == PhpTokenTypes.PHP_ECHO_OPENING_TAG || tokenType == PhpTokenTypes.PHP_OPENING_TAG || tokenType == PhpTokenTypes.PHP_CLOSING_TAG) {
      return getAnyDifferentInt(id);
    }
    return id;
  }

  private static int getAnyDifferentInt(int id) {
    // Always differs from id: 0 and 2 map to 1, 1 maps to 2, -1 maps to 0.
    return id % 2 + 1;
  }

  private static class MyPairedBraceMatcher implements PairedBraceMatcher {
    @Override
    public BracePair @NotNull [] getPairs() {
      // Also read per call, so the table follows the registry flag.
      return altSyntaxEnabled() ? ALT_PAIRS : PAIRS;
    }


    // Braces are paired only before whitespace, comments, separators, closing brackets or the end of file
    @Override
    public boolean isPairedBracesAllowedBeforeType(@NotNull IElementType lbraceType, @Nullable IElementType tokenType) {

      // The opening brace type is ignored; the same following-token rule applies to every pair.
      if (PhpTokenTypes.WHITE_SPACE == tokenType || PhpTokenTypes.COMMENTS.contains(tokenType) ||
          tokenType == PhpTokenTypes.opSEMICOLON ||
          tokenType == PhpTokenTypes.opCOMMA ||
          tokenType == PhpTokenTypes.chRPAREN ||
          tokenType == PhpTokenTypes.chRBRACKET ||
          tokenType == PhpTokenTypes.chRBRACE ||
          null == tokenType) {
        return true;
      }

      return false;
    }

    @Override
    public int getCodeConstructStart(PsiFile file, int openingBraceOffset) {
      PsiElement element = file.findElementAt(openingBraceOffset);

      // When the brace sits in a group statement, its parent is taken instead, so the start
      // reported is that of the construct owning the block; with no element the brace offset
      // itself is returned.
      if (element != null && !(element instanceof PsiFile)) {
        PsiElement parent = element.getParent();

        if (parent instanceof GroupStatement) {
          parent = parent.getParent();
        }

        int constrStart = parent.getTextRange().getStartOffset();
        return constrStart;
      }
      return openingBraceOffset;
    }
  }
}
