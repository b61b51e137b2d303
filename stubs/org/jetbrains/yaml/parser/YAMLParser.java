// Stand-in for the platform's YAML plug-in: the YAML parser, building documents, mappings, sequences and scalars from the indentation of the tokens.
package org.jetbrains.yaml.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

import static org.jetbrains.yaml.YAMLTokenTypes.*;

public class YAMLParser implements PsiParser {
  private PsiBuilder myBuilder;
  private CharSequence myText;
  /** Where the last consumed token ended; a token on the same line continues the construct before it. */
  private int myLastEnd;

  @Override
  public @NotNull ASTNode parse(@NotNull IElementType root, @NotNull PsiBuilder builder) {
    myBuilder = builder;
    myText = builder.getOriginalText();
    myLastEnd = 0;
    PsiBuilder.Marker file = builder.mark();
    while (!builder.eof()) {
      PsiBuilder.Marker document = builder.mark();
      if (builder.getTokenType() == DOCUMENT_MARKER) advance();
      if (!builder.eof() && builder.getTokenType() != DOCUMENT_MARKER) parseBlockValue(-1);
      while (!builder.eof() && builder.getTokenType() != DOCUMENT_MARKER) {
        PsiBuilder.Marker error = builder.mark();
        advance();
        error.error("unexpected content");
      }
      document.done(DOCUMENT);
    }
    file.done(root);
    return builder.getTreeBuilt();
  }

  private void advance() {
    myLastEnd = myBuilder.getCurrentOffset() + (myBuilder.getTokenText() == null ? 0 : myBuilder.getTokenText().length());
    myBuilder.advanceLexer();
  }

  private int column() {
    int offset = myBuilder.getCurrentOffset();
    int lineStart = offset;
    while (lineStart > 0 && myText.charAt(lineStart - 1) != '\n') lineStart--;
    return offset - lineStart;
  }

  private boolean onSameLine() {
    int offset = myBuilder.getCurrentOffset();
    for (int i = myLastEnd; i < offset && i < myText.length(); i++) {
      if (myText.charAt(i) == '\n') return false;
    }
    return true;
  }

  private void parseBlockValue(int parentIndent) {
    IElementType type = myBuilder.getTokenType();
    if (type == SEQUENCE_MARKER) parseSequence(column());
    else if (type == SCALAR_KEY) parseMapping(column());
    else if (type == LBRACKET) parseFlowSequence();
    else if (type == LBRACE) parseFlowMapping();
    else if (type == TEXT || type == SCALAR_STRING || type == SCALAR_DSTRING) parseScalar();
    else {
      // Anchors, aliases, tags and block scalars land here as errors in this stub, while the
      // plugin's parser accepts them.
      PsiBuilder.Marker error = myBuilder.mark();
      advance();
      error.error("value expected");
    }
  }

  private void parseScalar() {
    PsiBuilder.Marker scalar = myBuilder.mark();
    advance();
    scalar.done(SCALAR);
  }

  private void parseMapping(int indent) {
    PsiBuilder.Marker mapping = myBuilder.mark();
    while (!myBuilder.eof() && myBuilder.getTokenType() == SCALAR_KEY && column() == indent) {
      parseKeyValue(indent);
    }
    mapping.done(MAPPING);
  }

  private void parseKeyValue(int indent) {
    PsiBuilder.Marker keyValue = myBuilder.mark();
    advance();
    if (myBuilder.getTokenType() == COLON) advance();
    if (!myBuilder.eof() && myBuilder.getTokenType() != DOCUMENT_MARKER) {
      if (onSameLine()) {
        parseBlockValue(indent);
      }
      else {
        int column = column();
        if (column > indent || column == indent && myBuilder.getTokenType() == SEQUENCE_MARKER) parseBlockValue(indent);
      }
    }
    keyValue.done(KEY_VALUE_PAIR);
  }

  private void parseSequence(int indent) {
    PsiBuilder.Marker sequence = myBuilder.mark();
    while (!myBuilder.eof() && myBuilder.getTokenType() == SEQUENCE_MARKER && column() == indent) {
      PsiBuilder.Marker item = myBuilder.mark();
      advance();
      if (!myBuilder.eof() && myBuilder.getTokenType() != DOCUMENT_MARKER && (onSameLine() || column() > indent)) {
        parseBlockValue(indent);
      }
      item.done(SEQUENCE_ITEM);
    }
    sequence.done(SEQUENCE);
  }

  private void parseFlowValue() {
    IElementType type = myBuilder.getTokenType();
    if (type == LBRACKET) parseFlowSequence();
    else if (type == LBRACE) parseFlowMapping();
    else if (type == SCALAR_KEY) {
      // A single pair inside a flow sequence is a mapping of its own.
      PsiBuilder.Marker mapping = myBuilder.mark();
      parseFlowKeyValue();
      mapping.done(MAPPING);
    }
    else parseBlockValue(-1);
  }

  private void parseFlowKeyValue() {
    PsiBuilder.Marker keyValue = myBuilder.mark();
    advance();
    if (myBuilder.getTokenType() == COLON) advance();
    IElementType type = myBuilder.getTokenType();
    if (type != null && type != COMMA && type != RBRACE && type != RBRACKET) parseFlowValue();
    keyValue.done(KEY_VALUE_PAIR);
  }

  private void parseFlowSequence() {
    PsiBuilder.Marker sequence = myBuilder.mark();
    advance();
    while (!myBuilder.eof() && myBuilder.getTokenType() != RBRACKET) {
      if (myBuilder.getTokenType() == COMMA) {
        advance();
        continue;
      }
      PsiBuilder.Marker item = myBuilder.mark();
      parseFlowValue();
      item.done(SEQUENCE_ITEM);
    }
    if (myBuilder.getTokenType() == RBRACKET) advance();
    else myBuilder.error("']' expected");
    sequence.done(SEQUENCE);
  }

  private void parseFlowMapping() {
    PsiBuilder.Marker mapping = myBuilder.mark();
    advance();
    while (!myBuilder.eof() && myBuilder.getTokenType() != RBRACE) {
      if (myBuilder.getTokenType() == SCALAR_KEY) {
        parseFlowKeyValue();
      }
      else {
        PsiBuilder.Marker error = myBuilder.mark();
        advance();
        error.error("key expected");
      }
      if (myBuilder.getTokenType() == COMMA) advance();
    }
    if (myBuilder.getTokenType() == RBRACE) advance();
    else myBuilder.error("'}' expected");
    mapping.done(MAPPING);
  }
}
