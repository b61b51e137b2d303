/*
 * Builds the PSI tree for a Blade template from the lexer's token stream in one forward pass.
 * parse opens a root marker and an inner injection-host marker, then dispatches on each token:
 * runs of HTML or PHP template text are merged and wrapped, echo-style text blocks go to the
 * shared parseTextBlock, and directive tokens go to parseDirective, which handles a @php...@endphp
 * pair or a single directive with an optional parenthesised parameter. Missing closers never stop
 * parsing; they are recorded as zero-width error elements or error-marked nodes, so parsing goes
 * on to the end of input.
 */
package com.jetbrains.php.blade.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.blade.BladeBundle;
import com.jetbrains.php.blade.psi.BladeTokenSets;
import com.jetbrains.php.blade.psi.BladeTokenTypes;

import org.jetbrains.annotations.NotNull;

public class BladeParser implements PsiParser {

  @Override
  public @NotNull ASTNode parse(@NotNull IElementType root, @NotNull PsiBuilder builder) {
    // Markers close innermost first, so marker is done before fileMarker, giving root, then
    // INJECTION_HOST, then all parsed content.
    PsiBuilder.Marker fileMarker = builder.mark();
    PsiBuilder.Marker marker = builder.mark();

    while (!builder.eof()) {
      final IElementType tokenType = builder.getTokenType();

      if (tokenType == BladeTokenTypes.TEMPLATE_HTML_TEXT) {
        PsiBuilder.Marker injectable = builder.mark();
        parseTemplateCode(builder, tokenType);
        injectable.done(BladeElementTypes.INJECTABLE_TEMPLATE_HTML);
      }
      else if (tokenType == BladeTokenTypes.TEMPLATE_PHP_TEXT) {
        PsiBuilder.Marker phpFragment = builder.mark();
        parseTemplateCode(builder, tokenType);
        phpFragment.done(BladeElementTypes.PHP_FRAGMENT);
      }
      else if (tokenType == BladeTokenTypes.TEXT_BLOCK_START) {
        parseTextBlock(builder);
      }
      else if (tokenType == BladeTokenTypes.ESCAPED_TEXT_BLOCK_START) {
        parseEscapedTextBlock(builder);
      }
      else if (tokenType == BladeTokenTypes.RAW_TEXT_BLOCK_START) {
        parseRawTextBlock(builder);
      }
      else if (BladeTokenSets.DIRECTIVES.contains(tokenType)) {
        parseDirective(builder);
      }
      else {
        // Tokens with no rule are consumed as plain leaves, so the loop keeps moving forward.
        builder.advanceLexer();
      }
    }

    marker.done(BladeElementTypes.INJECTION_HOST);
    fileMarker.done(root);
    return builder.getTreeBuilt();
  }

  private static void parseTemplateCode(PsiBuilder builder, IElementType tokenType) {
    PsiBuilder.Marker marker = builder.mark();
    builder.advanceLexer();

    // merge following tokens of the same type, separated only by whitespace, into a single element
    while (true) {
      // n counts the whitespace tokens ahead, read with rawLookup because the builder itself skips
      // whitespace; for HTML, space, HTML, n is 1 and the lexer is advanced once, so the second
      // HTML token joins the marker before the check repeats.
      int n = 0;
      while (BladeTokenTypes.WHITESPACES.contains(builder.rawLookup(n))) {
        n++;
      }

      if (builder.rawLookup(n) == tokenType) {
        for (int i = 0; i < n; i++) {
          builder.advanceLexer();
        }
      }
      else {
        break;
      }
    }

    // Replaces everything consumed, whitespace included, with one leaf of tokenType, so the
    // wrapper node made in parse holds a single token.
    marker.collapse(tokenType);
  }

  private static void parseTextBlock(PsiBuilder builder) {
    parseTextBlock(builder, BladeTokenTypes.TEXT_BLOCK_CONTENT, BladeTokenTypes.TEXT_BLOCK_END, BladeElementTypes.TEXT_BLOCK, BladeBundle.message("parser.error.displaying.text.should.be.closed"));
  }

  private static void parseRawTextBlock(PsiBuilder builder) {
    parseTextBlock(builder, BladeTokenTypes.RAW_TEXT_BLOCK_CONTENT, BladeTokenTypes.RAW_TEXT_BLOCK_END, BladeElementTypes.RAW_TEXT_BLOCK, BladeBundle.message("parser.error.displaying.raw.text.should.be.closed"));
  }

  private static void parseEscapedTextBlock(PsiBuilder builder) {
    parseTextBlock(builder, BladeTokenTypes.ESCAPED_TEXT_BLOCK_CONTENT, BladeTokenTypes.ESCAPED_TEXT_BLOCK_END, BladeElementTypes.ESCAPED_TEXT_BLOCK, BladeBundle.message("parser.error.displaying.escaped.text.should.be.closed"));
  }

  private static void parseTextBlock(PsiBuilder builder, IElementType content, IElementType end, IElementType resultElementType, @NotNull @NlsContexts.ParsingError String closingErrorMessage) {
    PsiBuilder.Marker block = builder.mark();

    // Peeked before the start token is consumed, so when content is absent this is the token right
    // after the start, and it is then tested against end.
    IElementType nextTokenType = builder.lookAhead(1);
    builder.advanceLexer(); // start

    if (nextTokenType == content) {
      builder.advanceLexer();
      nextTokenType = builder.getTokenType();
    }
    else {
      // A zero-width content node keeps the block shape the same whether or not the block has
      // text.
      builder.mark().done(content);
    }
    if (nextTokenType == end) {
      builder.advanceLexer();
    }
    else {
      // Zero-width error placed where the closer was expected; the block is still completed below.
      builder.mark().error(closingErrorMessage);
    }

    block.done(resultElementType);
  }

  private static void parseDirective(PsiBuilder builder) {
    if (builder.getTokenType() == BladeTokenTypes.PHP_DIRECTIVE) {
      parsePhpBlock(builder);
    }
    else {
      parseBasicDirective(builder);
    }
  }

  private static void parsePhpBlock(PsiBuilder builder) {
    PsiBuilder.Marker startTokenBlock = builder.mark();
    // A parameter after @php, even a stray `)`, means the single-line form, so the outer marker is
    // dropped and only the DIRECTIVE node stays.
    boolean processDirective = parseBasicDirective(builder);
    if (processDirective) {
      startTokenBlock.drop();
      return;
    }

    if (builder.getTokenType() == BladeTokenTypes.PHP_DIRECTIVE_CONTENT) {
      PsiBuilder.Marker directiveMarker = builder.mark();
      builder.advanceLexer();
      directiveMarker.collapse(BladeTokenTypes.PHP_DIRECTIVE_CONTENT);
    }

    if (builder.getTokenType() == BladeTokenTypes.ENDPHP_DIRECTIVE) {
      parseBasicDirective(builder);
      startTokenBlock.done(BladeElementTypes.PHP_DIRECTIVE_BLOCK);
    }
    else {
      // Without @endphp the outer marker becomes an error node spanning @php and its content.
      startTokenBlock.error(BladeBundle.message("parser.error.php.block.should.be.closed.with.endphp"));
    }
  }

  private static boolean parseBasicDirective(PsiBuilder builder) {
    PsiBuilder.Marker directive = builder.mark();
    builder.advanceLexer();

    IElementType tokenType = builder.getTokenType();

    boolean hasParam = false;
    // Both brace kinds enter parameter parsing so a `)` with no `(` is reported there instead of
    // being left as a loose token; either way the method returns true.
    if (tokenType == BladeTokenTypes.DIRECTIVE_LBRACE || tokenType == BladeTokenTypes.DIRECTIVE_RBRACE) {
      parseDirectiveParam(builder);
      hasParam = true;
    }
    directive.done(BladeElementTypes.DIRECTIVE);
    return hasParam;
  }

  private static void parseDirectiveParam(PsiBuilder builder) {
    if (builder.getTokenType() == BladeTokenTypes.DIRECTIVE_RBRACE) {
      // Only the stray `)` is wrapped in the error, and no DIRECTIVE_PARAMETER node is made.
      PsiBuilder.Marker error = builder.mark();
      builder.advanceLexer();

      error.error(BladeBundle.message("parser.error.directive.parameter.is.not.opened.with"));
      return;
    }

    PsiBuilder.Marker paramBlock = builder.mark();
    builder.advanceLexer(); // directive `(`

    // an empty parameter still gets an (empty) content element
    IElementType type = builder.getTokenType();
    if (BladeTokenTypes.DIRECTIVE_PARAMETER_CONTENT == type) {
      builder.advanceLexer();
    }
    else {
      builder.mark().done(BladeTokenTypes.DIRECTIVE_PARAMETER_CONTENT);
    }

    if (builder.getTokenType() == BladeTokenTypes.DIRECTIVE_RBRACE) {
      builder.advanceLexer(); // directive `)`
    }
    else {
      // Zero-width error; the parameter node still closes over `(` and the content.
      builder.mark().error(BladeBundle.message("parser.error.directive.parameter.is.not.closed.with"));
    }
    paramBlock.done(BladeElementTypes.DIRECTIVE_PARAMETER);
  }

}
