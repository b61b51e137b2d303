// Stand-in for the IDE platform regexp plug-in's RegExpSyntaxHighlighterFactory: highlights a regexp dialect's tokens with its own lexer.
package org.intellij.lang.regexp;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.DefaultLanguageHighlighterColors;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterBase;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.HashMap;
import java.util.Map;

import static com.intellij.openapi.editor.colors.TextAttributesKey.createTextAttributesKey;

public class RegExpSyntaxHighlighterFactory extends SyntaxHighlighterFactory {
  public static final TextAttributesKey META = createTextAttributesKey("REGEXP.META", DefaultLanguageHighlighterColors.KEYWORD);
  public static final TextAttributesKey ESC_CHARACTER = createTextAttributesKey("REGEXP.ESC_CHARACTER", DefaultLanguageHighlighterColors.VALID_STRING_ESCAPE);
  public static final TextAttributesKey CHAR_CLASS = createTextAttributesKey("REGEXP.CHAR_CLASS", DefaultLanguageHighlighterColors.CONSTANT);
  public static final TextAttributesKey BRACKETS = createTextAttributesKey("REGEXP.BRACKETS", DefaultLanguageHighlighterColors.BRACKETS);
  public static final TextAttributesKey PARENTHS = createTextAttributesKey("REGEXP.PARENTHS", DefaultLanguageHighlighterColors.PARENTHESES);
  public static final TextAttributesKey QUANTIFIER = createTextAttributesKey("REGEXP.QUANTIFIER", DefaultLanguageHighlighterColors.NUMBER);
  public static final TextAttributesKey NAME = createTextAttributesKey("REGEXP.NAME", DefaultLanguageHighlighterColors.IDENTIFIER);
  public static final TextAttributesKey OPTIONS = createTextAttributesKey("REGEXP.OPTIONS", DefaultLanguageHighlighterColors.METADATA);
  public static final TextAttributesKey COMMENT = createTextAttributesKey("REGEXP.COMMENT", DefaultLanguageHighlighterColors.LINE_COMMENT);
  public static final TextAttributesKey BAD_CHARACTER = createTextAttributesKey("REGEXP.BAD_CHARACTER", com.intellij.openapi.editor.HighlighterColors.BAD_CHARACTER);

  private static final Map<IElementType, TextAttributesKey> KEYS = new HashMap<>();

  static {
    SyntaxHighlighterBase.fillMap(KEYS, TokenSet.create(RegExpTT.DOT, RegExpTT.CARET, RegExpTT.DOLLAR, RegExpTT.UNION, RegExpTT.MINUS,
                                                        RegExpTT.BOUNDARY, RegExpTT.BACKREF, RegExpTT.NAMED_GROUP_REF), META);
    SyntaxHighlighterBase.fillMap(KEYS, TokenSet.create(RegExpTT.ESC_CHARACTER, RegExpTT.ESC_CTRL_CHARACTER, RegExpTT.HEX_CHAR, RegExpTT.OCT_CHAR), ESC_CHARACTER);
    SyntaxHighlighterBase.fillMap(KEYS, TokenSet.create(RegExpTT.CHAR_CLASS, RegExpTT.PROPERTY), CHAR_CLASS);
    SyntaxHighlighterBase.fillMap(KEYS, TokenSet.create(RegExpTT.CLASS_BEGIN, RegExpTT.CLASS_END), BRACKETS);
    SyntaxHighlighterBase.fillMap(KEYS, TokenSet.create(RegExpTT.GROUP_BEGIN, RegExpTT.GROUP_END, RegExpTT.NON_CAPT_GROUP, RegExpTT.NAMED_GROUP,
                                                        RegExpTT.GT, RegExpTT.QUOTE, RegExpTT.SET_OPTIONS, RegExpTT.COLON), PARENTHS);
    SyntaxHighlighterBase.fillMap(KEYS, TokenSet.create(RegExpTT.STAR, RegExpTT.PLUS, RegExpTT.QUEST, RegExpTT.LBRACE, RegExpTT.RBRACE,
                                                        RegExpTT.NUMBER, RegExpTT.COMMA), QUANTIFIER);
    KEYS.put(RegExpTT.NAME, NAME);
    SyntaxHighlighterBase.fillMap(KEYS, TokenSet.create(RegExpTT.OPTIONS_ON, RegExpTT.OPTIONS_OFF), OPTIONS);
    KEYS.put(RegExpTT.COMMENT, COMMENT);
    KEYS.put(RegExpTT.BAD_CHARACTER, BAD_CHARACTER);
  }

  private final Language myLanguage;

  public RegExpSyntaxHighlighterFactory() {
    this(RegExpLanguage.INSTANCE);
  }

  protected RegExpSyntaxHighlighterFactory(@NotNull Language language) {
    myLanguage = language;
  }

  @Override
  public @NotNull SyntaxHighlighter getSyntaxHighlighter(@Nullable Project project, @Nullable VirtualFile virtualFile) {
    return new SyntaxHighlighterBase() {
      @Override
      public @NotNull Lexer getHighlightingLexer() {
        ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(myLanguage);
        return (definition != null ? definition : new RegExpParserDefinition()).createLexer(project);
      }

      @Override
      public TextAttributesKey @NotNull [] getTokenHighlights(IElementType tokenType) {
        return pack(KEYS.get(tokenType));
      }
    };
  }
}
