// Stand-in for the IDE platform's XML parser: builds the document, tags, attributes, text, comments and CDATA of XML text.
package com.intellij.lang.xml;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.xml.XmlElementType;
import com.intellij.xml.psi.XmlPsiBundle;
import org.jetbrains.annotations.NotNull;

import static com.intellij.psi.xml.XmlTokenType.*;

public class XmlParser implements PsiParser {
  private final boolean myHtml;

  public XmlParser() { this(false); }

  /** @param html read HTML: text outside tags is allowed */
  public XmlParser(boolean html) { myHtml = html; }

  @Override
  public @NotNull ASTNode parse(@NotNull IElementType root, @NotNull PsiBuilder builder) {
    PsiBuilder.Marker file = builder.mark();
    PsiBuilder.Marker document = builder.mark();
    PsiBuilder.Marker prolog = builder.mark();
    boolean inProlog = true;
    while (!builder.eof()) {
      IElementType type = builder.getTokenType();
      if (type == XML_START_TAG_START) {
        if (inProlog) {
          prolog.done(XmlElementType.XML_PROLOG);
          inProlog = false;
        }
        parseTag(builder);
      }
      else if (type == XML_COMMENT_START) {
        parseComment(builder);
      }
      else if (type == XML_PI || type == XML_DOCTYPE) {
        // A processing instruction or doctype is skipped as one token with no node of its own in
        // this stub, while the platform parser builds nodes for both.
        builder.advanceLexer();
      }
      else if (myHtml && type == XML_DATA_CHARACTERS) {
        if (inProlog) {
          prolog.done(XmlElementType.XML_PROLOG);
          inProlog = false;
        }
        PsiBuilder.Marker text = builder.mark();
        while (builder.getTokenType() == XML_DATA_CHARACTERS) builder.advanceLexer();
        text.done(XmlElementType.XML_TEXT);
      }
      else if (type == XML_END_TAG_START) {
        PsiBuilder.Marker error = builder.mark();
        while (!builder.eof() && builder.getTokenType() != XML_TAG_END && builder.getTokenType() != XML_START_TAG_START) builder.advanceLexer();
        if (builder.getTokenType() == XML_TAG_END) builder.advanceLexer();
        error.error(XmlPsiBundle.message("xml.parsing.closing.tag.matches.nothing"));
      }
      else {
        PsiBuilder.Marker error = builder.mark();
        builder.advanceLexer();
        error.error("unexpected text outside the root tag");
      }
    }
    if (inProlog) prolog.done(XmlElementType.XML_PROLOG);
    document.done(XmlElementType.XML_DOCUMENT);
    file.done(root);
    return builder.getTreeBuilt();
  }

  private static void parseTag(PsiBuilder builder) {
    PsiBuilder.Marker tag = builder.mark();
    builder.advanceLexer();
    String name = null;
    if (builder.getTokenType() == XML_NAME) {
      name = builder.getTokenText();
      builder.advanceLexer();
    }
    else {
      builder.error("tag name expected");
    }
    while (builder.getTokenType() == XML_NAME) {
      parseAttribute(builder);
    }
    if (builder.getTokenType() == XML_EMPTY_ELEMENT_END) {
      builder.advanceLexer();
      tag.done(XmlElementType.XML_TAG);
      return;
    }
    if (builder.getTokenType() != XML_TAG_END) {
      builder.error("'>' expected");
      tag.done(XmlElementType.XML_TAG);
      return;
    }
    builder.advanceLexer();
    parseContent(builder);
    if (builder.getTokenType() == XML_END_TAG_START) {
      builder.advanceLexer();
      if (builder.getTokenType() == XML_NAME) {
        if (name != null && !name.equals(builder.getTokenText())) builder.error("closing tag does not match '" + name + "'");
        builder.advanceLexer();
      }
      if (builder.getTokenType() == XML_TAG_END) builder.advanceLexer();
      else builder.error("'>' expected");
    }
    else {
      builder.error("closing tag of '" + name + "' expected");
    }
    tag.done(XmlElementType.XML_TAG);
  }

  private static void parseAttribute(PsiBuilder builder) {
    PsiBuilder.Marker attribute = builder.mark();
    builder.advanceLexer();
    if (builder.getTokenType() == XML_EQ) {
      builder.advanceLexer();
      if (builder.getTokenType() == XML_ATTRIBUTE_VALUE_START_DELIMITER) {
        PsiBuilder.Marker value = builder.mark();
        builder.advanceLexer();
        if (builder.getTokenType() == XML_ATTRIBUTE_VALUE_TOKEN) builder.advanceLexer();
        if (builder.getTokenType() == XML_ATTRIBUTE_VALUE_END_DELIMITER) builder.advanceLexer();
        else builder.error("closing quote expected");
        value.done(XmlElementType.XML_ATTRIBUTE_VALUE);
      }
      else {
        builder.error("attribute value expected");
      }
    }
    else {
      builder.error("'=' expected");
    }
    attribute.done(XmlElementType.XML_ATTRIBUTE);
  }

  private static void parseContent(PsiBuilder builder) {
    PsiBuilder.Marker text = null;
    while (!builder.eof() && builder.getTokenType() != XML_END_TAG_START) {
      IElementType type = builder.getTokenType();
      if (type == XML_DATA_CHARACTERS) {
        if (text == null) text = builder.mark();
        builder.advanceLexer();
        continue;
      }
      if (text != null) {
        text.done(XmlElementType.XML_TEXT);
        text = null;
      }
      if (type == XML_START_TAG_START) {
        parseTag(builder);
      }
      else if (type == XML_COMMENT_START) {
        parseComment(builder);
      }
      else if (type == XML_CDATA_START) {
        PsiBuilder.Marker cdata = builder.mark();
        builder.advanceLexer();
        if (builder.getTokenType() == XML_DATA_CHARACTERS) builder.advanceLexer();
        if (builder.getTokenType() == XML_CDATA_END) builder.advanceLexer();
        else builder.error("']]>' expected");
        cdata.done(XmlElementType.XML_CDATA);
      }
      else {
        // Any other content token, such as an entity reference, is skipped with no node in this
        // stub, while the platform parser builds reference nodes.
        builder.advanceLexer();
      }
    }
    if (text != null) text.done(XmlElementType.XML_TEXT);
  }

  private static void parseComment(PsiBuilder builder) {
    PsiBuilder.Marker comment = builder.mark();
    builder.advanceLexer();
    if (builder.getTokenType() == XML_COMMENT_CHARACTERS) builder.advanceLexer();
    if (builder.getTokenType() == XML_COMMENT_END) builder.advanceLexer();
    else builder.error("'-->' expected");
    comment.done(XmlElementType.XML_COMMENT);
  }
}
