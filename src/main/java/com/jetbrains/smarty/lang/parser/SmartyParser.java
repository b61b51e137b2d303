package com.jetbrains.smarty.lang.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.smarty.SmartyBundle;
import com.jetbrains.smarty.lang.SmartyTokenTypes;
import com.jetbrains.smarty.lang.lexer.SmartyLexer;
import com.jetbrains.smarty.lang.psi.SmartyCompositeElementTypes;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Parses Smarty templates. A tag whose block is closed later ("{if ...}" ... "{/if}") spans its
 * content and its closing tag; branch tags such as "{else}" sit inside the block they split. In a
 * tag, "name=value" pairs become attributes (a leading string is a nameless one), "$a.b" becomes
 * nested references, "Name::member" a reference, "|name:arg" a modifier, "f(...)" a function call, "#name#" a config variable
 * reference and the variable after "as" in a foreach a loop variable definition.
 */
public class SmartyParser implements PsiParser {
  /** Tags that always open a block, so a missing closing tag is reported. */
  private static final Set<String> BLOCK_TAGS = Set.of("if", "foreach", "for", "section", "capture", "literal", "strip", "block",
                                                       "function", "while", "php", "nocache", "textformat", "setfilter");
  /**
   * Every loop in a tag body stops at these tokens, so a tag that never closes does not swallow
   * the next tag.
   */
  private static final TokenSet TAG_BOUNDARY = TokenSet.create(SmartyTokenTypes.TAG_END, SmartyTokenTypes.START_TAG_START,
                                                               SmartyTokenTypes.END_TAG_START);

  /**
   * The marker stays open until the matching closing tag or the end of the file. The type is what
   * it is completed with.
   */
  private record OpenTag(String name, PsiBuilder.Marker marker, IElementType type) {
  }

  private PsiBuilder myBuilder;
  private String myLeftDelimiter;

  @Override
  public @NotNull ASTNode parse(@NotNull IElementType root, @NotNull PsiBuilder builder) {
    myBuilder = builder;
    myLeftDelimiter = SmartyLexer.getLeftDelimiter(builder.getProject());
    // The open block tags, with the innermost on top.
    Deque<OpenTag> open = new ArrayDeque<>();
    PsiBuilder.Marker rootMarker = builder.mark();
    while (!builder.eof()) {
      IElementType type = builder.getTokenType();
      if (type == SmartyTokenTypes.START_TAG_START) {
        OpenTag tag = parseOpenTag();
        if (tag != null) open.push(tag);
      }
      else if (type == SmartyTokenTypes.END_TAG_START) {
        parseCloseTag(open);
      }
      else {
        builder.advanceLexer();
      }
    }
    // The iterator walks from the top, so errors are reported innermost first. The markers are
    // then done in pop order, so each inner one ends before the one around it.
    for (OpenTag tag : open) {
      builder.error(SmartyBundle.message("parsing.error.closing.tag.expected", closingTag(tag.name())));
    }
    while (!open.isEmpty()) {
      OpenTag tag = open.pop();
      tag.marker().done(tag.type());
    }
    rootMarker.done(root);
    return builder.getTreeBuilt();
  }

  /** Parses "{name ...}"; returns the tag when it opens a block that a later closing tag ends. */
  private OpenTag parseOpenTag() {
    PsiBuilder.Marker tag = myBuilder.mark();
    myBuilder.advanceLexer();
    String name = "";
    // An identifier followed by "::" starts a class member reference, not a tag name.
    if (myBuilder.getTokenType() == SmartyTokenTypes.PREDEFINED_FUNCTION ||
        myBuilder.getTokenType() == SmartyTokenTypes.IDENTIFIER && myBuilder.lookAhead(1) != SmartyTokenTypes.COLON_COLON) {
      name = myBuilder.getTokenText();
      myBuilder.advanceLexer();
    }
    parseTagBody(name);
    IElementType type = switch (name) {
      case "include" -> SmartyCompositeElementTypes.INCLUDE_TAG;
      case "config_load" -> SmartyCompositeElementTypes.CONFIG_LOAD_TAG;
      case "literal" -> SmartyCompositeElementTypes.LITERAL_TAG;
      default -> SmartyCompositeElementTypes.TAG;
    };
    // Only a named tag can open a block. Any other tag is completed at once and has no content.
    if (!name.isEmpty() && (BLOCK_TAGS.contains(name) || isClosedLater(name))) {
      return new OpenTag(name, tag, type);
    }
    tag.done(type);
    return null;
  }

  private String closingTag(String name) {
    return myLeftDelimiter + "/" + name + SmartyLexer.getRightDelimiter(myBuilder.getProject());
  }

  private boolean isClosedLater(String name) {
    CharSequence text = myBuilder.getOriginalText();
    String close = myLeftDelimiter + "/" + name;
    // The search starts at the current offset. A hit counts only when no name char follows it, so
    // "{/iff" does not close "if".
    for (int i = text.toString().indexOf(close, myBuilder.getCurrentOffset()); i >= 0; i = text.toString().indexOf(close, i + 1)) {
      int after = i + close.length();
      if (after >= text.length() || !Character.isLetterOrDigit(text.charAt(after)) && text.charAt(after) != '_') return true;
    }
    return false;
  }

  private void parseCloseTag(Deque<OpenTag> open) {
    PsiBuilder.Marker close = myBuilder.mark();
    myBuilder.advanceLexer();
    String name = "";
    if (myBuilder.getTokenType() == SmartyTokenTypes.PREDEFINED_FUNCTION || myBuilder.getTokenType() == SmartyTokenTypes.IDENTIFIER) {
      name = myBuilder.getTokenText();
      myBuilder.advanceLexer();
    }
    parseTagBody(name);
    OpenTag match = null;
    // The innermost open tag with this name, because the iterator starts at the top.
    for (Iterator<OpenTag> it = open.iterator(); it.hasNext(); ) {
      OpenTag tag = it.next();
      if (tag.name().equals(name)) {
        match = tag;
        break;
      }
    }
    // An unmatched closing tag becomes an error element and leaves the stack as it is.
    if (match == null) {
      close.error(SmartyBundle.message("parsing.error.unexpected.closing.tag", closingTag(name)));
      return;
    }
    close.done(SmartyCompositeElementTypes.CLOSE_TAG);
    // Tags opened inside the match but never closed end just before this closing tag, each with an
    // error.
    while (open.peek() != match) {
      OpenTag inner = open.pop();
      inner.marker().doneBefore(inner.type(), close, SmartyBundle.message("parsing.error.closing.tag.expected", closingTag(inner.name())));
    }
    open.pop();
    // This is done after the closing tag's marker, so the block spans its content and its closing
    // tag.
    match.marker().done(match.type());
  }

  /** The tag's content up to and with its right delimiter. */
  private void parseTagBody(String name) {
    boolean first = true;
    while (!myBuilder.eof() && !TAG_BOUNDARY.contains(myBuilder.getTokenType())) {
      IElementType type = myBuilder.getTokenType();
      // The two advances take the name and the "=", then the value gets its own node.
      if (type == SmartyTokenTypes.IDENTIFIER && myBuilder.lookAhead(1) == SmartyTokenTypes.EQ) {
        PsiBuilder.Marker attribute = myBuilder.mark();
        myBuilder.advanceLexer();
        myBuilder.advanceLexer();
        PsiBuilder.Marker value = myBuilder.mark();
        parseValue();
        value.done(SmartyCompositeElementTypes.ATTRIBUTE_VALUE);
        attribute.done(SmartyCompositeElementTypes.ATTRIBUTE);
      }
      else if (first && !name.isEmpty() && (type == SmartyTokenTypes.SINGLE_QUOTE || type == SmartyTokenTypes.DOUBLE_QUOTE)) {
        PsiBuilder.Marker attribute = myBuilder.mark();
        parseString();
        attribute.done(SmartyCompositeElementTypes.ATTRIBUTE);
      }
      else if (type == SmartyTokenTypes.AS_KEYWORD && "foreach".equals(name)) {
        myBuilder.advanceLexer();
        parseLoopVariable();
        if (myBuilder.getTokenType() == SmartyTokenTypes.ARROW) {
          myBuilder.advanceLexer();
          parseLoopVariable();
        }
      }
      else if (!parseOperand()) {
        myBuilder.advanceLexer();
      }
      first = false;
    }
    // A missing right delimiter is reported at the boundary token, which is left for the caller.
    if (myBuilder.getTokenType() == SmartyTokenTypes.TAG_END) {
      myBuilder.advanceLexer();
    }
    else {
      myBuilder.error(SmartyBundle.message("parsing.error.right.delimiter.expected", SmartyLexer.getRightDelimiter(myBuilder.getProject())));
    }
  }

  private void parseLoopVariable() {
    // The DEFINITION holds only the name, without the "$".
    if (myBuilder.getTokenType() == SmartyTokenTypes.DOLLAR) myBuilder.advanceLexer();
    if (myBuilder.getTokenType() == SmartyTokenTypes.IDENTIFIER) {
      PsiBuilder.Marker definition = myBuilder.mark();
      myBuilder.advanceLexer();
      definition.done(SmartyCompositeElementTypes.DEFINITION);
    }
  }

  private void parseValue() {
    // A value that is no operand takes one token, but never a tag boundary.
    if (!parseOperand() && !myBuilder.eof() && !TAG_BOUNDARY.contains(myBuilder.getTokenType())) myBuilder.advanceLexer();
  }

  /** One operand with its modifiers; false when the current token starts none. */
  private boolean parseOperand() {
    IElementType type = myBuilder.getTokenType();
    if (type == SmartyTokenTypes.DOLLAR) {
      parseVariable();
    }
    else if (type == SmartyTokenTypes.SINGLE_QUOTE || type == SmartyTokenTypes.DOUBLE_QUOTE) {
      parseString();
    }
    else if (type == SmartyTokenTypes.SHARP) {
      PsiBuilder.Marker reference = myBuilder.mark();
      myBuilder.advanceLexer();
      if (myBuilder.getTokenType() == SmartyTokenTypes.IDENTIFIER) myBuilder.advanceLexer();
      if (myBuilder.getTokenType() == SmartyTokenTypes.SHARP) myBuilder.advanceLexer();
      reference.done(SmartyCompositeElementTypes.CONFIG_VARIABLE_REFERENCE);
    }
    else if (type == SmartyTokenTypes.IDENTIFIER && myBuilder.lookAhead(1) == SmartyTokenTypes.COLON_COLON) {
      // a class constant or static field, "Name::MEMBER" or "Name::$member"
      PsiBuilder.Marker reference = myBuilder.mark();
      myBuilder.advanceLexer();
      myBuilder.advanceLexer();
      if (myBuilder.getTokenType() == SmartyTokenTypes.DOLLAR) myBuilder.advanceLexer();
      if (myBuilder.getTokenType() == SmartyTokenTypes.IDENTIFIER) myBuilder.advanceLexer();
      reference.done(SmartyCompositeElementTypes.REFERENCE);
    }
    else if (type == SmartyTokenTypes.IDENTIFIER && myBuilder.lookAhead(1) == SmartyTokenTypes.LPAR) {
      PsiBuilder.Marker call = myBuilder.mark();
      myBuilder.advanceLexer();
      parseArguments();
      call.done(SmartyCompositeElementTypes.FUNCTION_CALL);
    }
    else if (type == SmartyTokenTypes.NUMBER || type == SmartyTokenTypes.IDENTIFIER || type == SmartyTokenTypes.KEYWORD) {
      myBuilder.advanceLexer();
    }
    else if (type != SmartyTokenTypes.PIPE) {
      return false;
    }
    while (myBuilder.getTokenType() == SmartyTokenTypes.PIPE) {
      parseModifier();
    }
    return true;
  }

  private void parseVariable() {
    myBuilder.advanceLexer();
    // A "$" without a name takes only the dollar and makes no reference.
    if (myBuilder.getTokenType() != SmartyTokenTypes.IDENTIFIER) return;
    PsiBuilder.Marker reference = myBuilder.mark();
    myBuilder.advanceLexer();
    reference.done(SmartyCompositeElementTypes.REFERENCE);
    while (true) {
      IElementType type = myBuilder.getTokenType();
      if ((type == SmartyTokenTypes.DOT || type == SmartyTokenTypes.ARROW) && myBuilder.lookAhead(1) == SmartyTokenTypes.IDENTIFIER) {
        // precede wraps the reference built so far, so "$a.b.c" nests as ((a).b).c and each
        // qualifier is a first child.
        reference = reference.precede();
        myBuilder.advanceLexer();
        myBuilder.advanceLexer();
        // In "$a->b()" the arguments belong to the reference of b.
        if (myBuilder.getTokenType() == SmartyTokenTypes.LPAR) parseArguments();
        reference.done(SmartyCompositeElementTypes.REFERENCE);
      }
      else if (type == SmartyTokenTypes.LBRACKET) {
        reference = reference.precede();
        myBuilder.advanceLexer();
        while (!myBuilder.eof() && myBuilder.getTokenType() != SmartyTokenTypes.RBRACKET && !TAG_BOUNDARY.contains(myBuilder.getTokenType())) {
          if (!parseOperand()) myBuilder.advanceLexer();
        }
        if (myBuilder.getTokenType() == SmartyTokenTypes.RBRACKET) myBuilder.advanceLexer();
        else myBuilder.error(SmartyBundle.message("parsing.error.expected", "]"));
        reference.done(SmartyCompositeElementTypes.REFERENCE);
      }
      else {
        return;
      }
    }
  }

  private void parseString() {
    IElementType quote = myBuilder.getTokenType();
    myBuilder.advanceLexer();
    // An empty string has no literal token between its quotes.
    if (myBuilder.getTokenType() == SmartyTokenTypes.STRING_LITERAL) myBuilder.advanceLexer();
    if (myBuilder.getTokenType() == quote) myBuilder.advanceLexer();
    else myBuilder.error(SmartyBundle.message("parsing.error.unclosed.string"));
  }

  private void parseArguments() {
    PsiBuilder.Marker arguments = myBuilder.mark();
    myBuilder.advanceLexer();
    while (!myBuilder.eof() && myBuilder.getTokenType() != SmartyTokenTypes.RPAR && !TAG_BOUNDARY.contains(myBuilder.getTokenType())) {
      if (!parseOperand()) myBuilder.advanceLexer();
    }
    if (myBuilder.getTokenType() == SmartyTokenTypes.RPAR) myBuilder.advanceLexer();
    else myBuilder.error(SmartyBundle.message("parsing.error.expected", ")"));
    arguments.done(SmartyCompositeElementTypes.ARGUMENT_LIST);
  }

  private void parseModifier() {
    PsiBuilder.Marker modifier = myBuilder.mark();
    myBuilder.advanceLexer();
    if (myBuilder.getTokenType() == SmartyTokenTypes.AT) myBuilder.advanceLexer();
    if (myBuilder.getTokenType() == SmartyTokenTypes.IDENTIFIER) {
      myBuilder.advanceLexer();
      while (myBuilder.getTokenType() == SmartyTokenTypes.COLON) {
        myBuilder.advanceLexer();
        IElementType type = myBuilder.getTokenType();
        // A colon followed by anything else is consumed and gets no argument.
        if (type == SmartyTokenTypes.DOLLAR || type == SmartyTokenTypes.SINGLE_QUOTE || type == SmartyTokenTypes.DOUBLE_QUOTE ||
            type == SmartyTokenTypes.NUMBER || type == SmartyTokenTypes.IDENTIFIER || type == SmartyTokenTypes.SHARP || type == SmartyTokenTypes.KEYWORD) {
          // The argument takes no modifiers of its own, so "|a:$x|b" gives two modifiers of the
          // same expression.
          parseOperandWithoutModifiers();
        }
      }
      modifier.done(SmartyCompositeElementTypes.MODIFIER);
    }
    else {
      // A nameless modifier is still closed, and the error follows it.
      modifier.done(SmartyCompositeElementTypes.MODIFIER);
      myBuilder.error(SmartyBundle.message("parsing.error.modifier.name.expected"));
    }
  }

  /** A modifier's argument: the modifiers after it belong to the expression, not to the argument. */
  private void parseOperandWithoutModifiers() {
    IElementType type = myBuilder.getTokenType();
    if (type == SmartyTokenTypes.DOLLAR) parseVariable();
    else if (type == SmartyTokenTypes.SINGLE_QUOTE || type == SmartyTokenTypes.DOUBLE_QUOTE) parseString();
    else myBuilder.advanceLexer();
  }
}
