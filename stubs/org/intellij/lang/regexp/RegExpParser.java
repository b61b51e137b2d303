// Stand-in for the IDE platform regexp plug-in's RegExpParser: builds the tree of a regular expression (pattern, branches, atoms).
package org.intellij.lang.regexp;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

import java.util.EnumSet;

public class RegExpParser implements PsiParser {
  /**
   * Never read; the platform parser checks its capabilities, for example DANGLING_METACHARACTERS
   * when a "{" does not start a quantifier.
   */
  private final EnumSet<RegExpCapability> myCapabilities;

  public RegExpParser(EnumSet<RegExpCapability> capabilities) {
    myCapabilities = capabilities;
  }

  @Override
  public @NotNull ASTNode parse(@NotNull IElementType root, @NotNull PsiBuilder builder) {
    PsiBuilder.Marker file = builder.mark();
    parsePattern(builder);
    while (!builder.eof()) {
      builder.error(builder.getTokenType() == RegExpTT.GROUP_END ? "Unmatched closing ')'" : "Unexpected token");
      builder.advanceLexer();
      parsePattern(builder);
    }
    file.done(root);
    return builder.getTreeBuilt();
  }

  /** pattern: branch ('|' branch)* */
  private void parsePattern(PsiBuilder builder) {
    PsiBuilder.Marker pattern = builder.mark();
    parseBranch(builder);
    while (builder.getTokenType() == RegExpTT.UNION) {
      builder.advanceLexer();
      parseBranch(builder);
    }
    pattern.done(RegExpElementTypes.PATTERN);
  }

  private void parseBranch(PsiBuilder builder) {
    PsiBuilder.Marker branch = builder.mark();
    while (!builder.eof() && builder.getTokenType() != RegExpTT.UNION && builder.getTokenType() != RegExpTT.GROUP_END) {
      PsiBuilder.Marker closure = builder.mark();
      if (!parseAtom(builder)) {
        closure.drop();
        builder.error("Unexpected token");
        builder.advanceLexer();
        continue;
      }
      if (RegExpTT.QUANTIFIERS.contains(builder.getTokenType())) {
        PsiBuilder.Marker quantifier = builder.mark();
        // Numbers inside braces get no child nodes here; the platform parser wraps each in a
        // RegExpNumber element.
        if (builder.getTokenType() == RegExpTT.LBRACE) {
          while (!builder.eof() && builder.getTokenType() != RegExpTT.RBRACE) builder.advanceLexer();
        }
        builder.advanceLexer();
        // a lazy "?" or a possessive "+" after the quantifier
        if (builder.getTokenType() == RegExpTT.QUEST || builder.getTokenType() == RegExpTT.PLUS) builder.advanceLexer();
        quantifier.done(RegExpElementTypes.QUANTIFIER);
        closure.done(RegExpElementTypes.CLOSURE);
      }
      else {
        closure.drop();
      }
    }
    branch.done(RegExpElementTypes.BRANCH);
  }

  private boolean parseAtom(PsiBuilder builder) {
    IElementType type = builder.getTokenType();
    if (RegExpTT.CHARACTERS.contains(type)) return single(builder, RegExpElementTypes.CHAR);
    if (type == RegExpTT.DOT || type == RegExpTT.CHAR_CLASS) return single(builder, RegExpElementTypes.SIMPLE_CLASS);
    if (type == RegExpTT.PROPERTY) return single(builder, RegExpElementTypes.PROPERTY);
    if (type == RegExpTT.CARET || type == RegExpTT.DOLLAR || type == RegExpTT.BOUNDARY) return single(builder, RegExpElementTypes.BOUNDARY);
    if (type == RegExpTT.BACKREF) return single(builder, RegExpElementTypes.BACKREF);
    if (type == RegExpTT.NAMED_GROUP_REF) return single(builder, RegExpElementTypes.NAMED_GROUP_REF);
    if (type == RegExpTT.CLASS_BEGIN) { parseClass(builder); return true; }
    if (type == RegExpTT.GROUP_BEGIN || type == RegExpTT.NON_CAPT_GROUP || type == RegExpTT.NAMED_GROUP) {
      PsiBuilder.Marker group = builder.mark();
      builder.advanceLexer();
      if (type == RegExpTT.NAMED_GROUP) {
        if (builder.getTokenType() == RegExpTT.NAME) builder.advanceLexer(); else builder.error("Group name expected");
        if (builder.getTokenType() == RegExpTT.GT || builder.getTokenType() == RegExpTT.QUOTE) builder.advanceLexer(); else builder.error("Unclosed group name");
      }
      closeGroup(builder, group, RegExpElementTypes.GROUP);
      return true;
    }
    if (type == RegExpTT.SET_OPTIONS) {
      PsiBuilder.Marker group = builder.mark();
      PsiBuilder.Marker options = builder.mark();
      builder.advanceLexer();
      if (builder.getTokenType() == RegExpTT.OPTIONS_ON) single(builder, RegExpElementTypes.OPTIONS);
      if (builder.getTokenType() == RegExpTT.OPTIONS_OFF) single(builder, RegExpElementTypes.OPTIONS);
      if (builder.getTokenType() == RegExpTT.COLON) {
        options.done(RegExpElementTypes.SET_OPTIONS);
        builder.advanceLexer();
        closeGroup(builder, group, RegExpElementTypes.GROUP);
        return true;
      }
      group.drop();
      if (builder.getTokenType() == RegExpTT.GROUP_END) builder.advanceLexer(); else builder.error("Unclosed options group");
      options.done(RegExpElementTypes.SET_OPTIONS);
      return true;
    }
    if (RegExpTT.QUANTIFIERS.contains(type) || type == RegExpTT.RBRACE) {
      builder.error("Dangling metacharacter");
      builder.advanceLexer();
      return true;
    }
    return false;
  }

  private void closeGroup(PsiBuilder builder, PsiBuilder.Marker group, IElementType type) {
    parsePattern(builder);
    if (builder.getTokenType() == RegExpTT.GROUP_END) builder.advanceLexer(); else builder.error("Unclosed group");
    group.done(type);
  }

  private void parseClass(PsiBuilder builder) {
    PsiBuilder.Marker regExpClass = builder.mark();
    builder.advanceLexer();
    if (builder.getTokenType() == RegExpTT.CARET) builder.advanceLexer();
    while (!builder.eof() && builder.getTokenType() != RegExpTT.CLASS_END) {
      IElementType type = builder.getTokenType();
      if (type == RegExpTT.CHAR_CLASS) { single(builder, RegExpElementTypes.SIMPLE_CLASS); continue; }
      if (type == RegExpTT.PROPERTY) { single(builder, RegExpElementTypes.PROPERTY); continue; }
      if (!RegExpTT.CHARACTERS.contains(type) && type != RegExpTT.MINUS) {
        builder.error("Unexpected token in a class");
        builder.advanceLexer();
        continue;
      }
      PsiBuilder.Marker range = builder.mark();
      single(builder, RegExpElementTypes.CHAR);
      if (builder.getTokenType() == RegExpTT.MINUS && RegExpTT.CHARACTERS.contains(builder.lookAhead(1))) {
        builder.advanceLexer();
        single(builder, RegExpElementTypes.CHAR);
        range.done(RegExpElementTypes.CHAR_RANGE);
      }
      else {
        range.drop();
      }
    }
    if (builder.getTokenType() == RegExpTT.CLASS_END) builder.advanceLexer(); else builder.error("Unclosed character class");
    regExpClass.done(RegExpElementTypes.CLASS);
  }

  private static boolean single(PsiBuilder builder, IElementType type) {
    PsiBuilder.Marker marker = builder.mark();
    builder.advanceLexer();
    marker.done(type);
    return true;
  }
}
