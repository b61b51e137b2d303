/*
 * Gives chosen words in a fixed sample of PHP text their own highlight colours, beyond what the
 * normal PHP lexer assigns. buildTypeMap scans the sample for every entry in PATTERNS and records
 * a highlighting type keyed by character offset. The constructor wraps that map in a
 * ColorPageLexer, which swaps in the recorded type for any token starting at such an offset.
 * getTokenHighlights then turns those types into attribute keys through ATTRIBUTE_MAP, or defers
 * to the superclass. The map must be built from the same text the lexer later reads, because its
 * keys are offsets into that text.
 */
package com.jetbrains.php.lang.highlighter;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class PhpColorPageHighlighter extends PhpFileSyntaxHighlighter {
  /**
   * These types are never produced by the PHP lexer or parser; they reach a token only through the
   * offset map, and each one exists solely as a key into ATTRIBUTE_MAP.
   */
  private static final IElementType INTERFACE = new HighlightingType("interface");
  private static final IElementType STATIC_METHOD_CALL = new HighlightingType("static_method_call");
  private static final IElementType INSTANCE_METHOD_CALL = new HighlightingType("instance_method_call");
  private static final IElementType PROTECTED_INSTANCE_METHOD_CALL = new HighlightingType("protected_instance_method_call");
  private static final IElementType PRIVATE_INSTANCE_METHOD_CALL = new HighlightingType("private_instance_method_call");
  private static final IElementType MAGIC_MEMBER = new HighlightingType("magic_member");
  private static final IElementType STATIC_FIELD = new HighlightingType("static_field");
  private static final IElementType VAR_VAR = new HighlightingType("var_var");
  private static final IElementType THIS_VARIABLE = new HighlightingType("this_variable");
  private static final IElementType ALIAS_REFERENCE = new HighlightingType("alias_reference");
  private static final IElementType PROTECTED_INSTANCE_FIELD = new HighlightingType("protected_instance_field");
  private static final IElementType PRIVATE_INSTANCE_FIELD = new HighlightingType("private_instance_field");
  private static final IElementType PRIMITIVE_TYPE_HINT = new HighlightingType("primitive_type_hint");

  /**
   * Order matters: when two patterns resolve to the same offset, the later entry wins, because
   * buildTypeMap overwrites with put.
   */
  private static final List<TokenPattern> PATTERNS = new ArrayList<TokenPattern>();
  private static final Map<IElementType, TextAttributesKey[]> ATTRIBUTE_MAP;

  static {
    PATTERNS.add(new TokenPattern("foo", "function foo", PhpStubElementTypes.FUNCTION));
    PATTERNS.add(new TokenPattern("doSmth", "function doSmth", PhpStubElementTypes.FUNCTION));
    PATTERNS.add(new TokenPattern("foo", "foo();", PhpElementTypes.FUNCTION_CALL));
    // kwNEW has no entry in ATTRIBUTE_MAP, so "self" gets whatever the superclass returns for
    // kwNEW.
    PATTERNS.add(new TokenPattern("self", "self", PhpTokenTypes.kwNEW));
    PATTERNS.add(new TokenPattern("CONSTANT", "CONSTANT", PhpElementTypes.CONSTANTS));
    PATTERNS.add(new TokenPattern("SomeClass", "SomeClass", PhpStubElementTypes.CLASS));
    PATTERNS.add(new TokenPattern("SomeAlias", "new SomeAlias();", ALIAS_REFERENCE));
    PATTERNS.add(new TokenPattern("Another", "interface Another", INTERFACE));
    PATTERNS.add(new TokenPattern("convert", "Helper::convert", STATIC_METHOD_CALL));
    PATTERNS.add(new TokenPattern("invent", "$this->invent", INSTANCE_METHOD_CALL));
    PATTERNS.add(new TokenPattern("protectedInvent", "$this->protectedInvent", PROTECTED_INSTANCE_METHOD_CALL));
    PATTERNS.add(new TokenPattern("privateInvent", "$this->privateInvent", PRIVATE_INSTANCE_METHOD_CALL));
    PATTERNS.add(new TokenPattern("magic", "self::magic", MAGIC_MEMBER));
    // CLASS_FIELDS colours both the declaration "$my" and the access "result" in "$q->result" as
    // an instance field.
    PATTERNS.add(new TokenPattern("$my", "public $my", PhpElementTypes.CLASS_FIELDS));
    PATTERNS.add(new TokenPattern("$myProtected", "protected $myProtected", PROTECTED_INSTANCE_FIELD));
    PATTERNS.add(new TokenPattern("$myPrivate", "private $myPrivate", PRIVATE_INSTANCE_FIELD));
    PATTERNS.add(new TokenPattern("result", "$q->result", PhpElementTypes.CLASS_FIELDS));
    PATTERNS.add(new TokenPattern("$shared", "$shared", STATIC_FIELD));
    PATTERNS.add(new TokenPattern("$this", "$this", THIS_VARIABLE));
    PATTERNS.add(new TokenPattern("$abc", "$abc", PhpStubElementTypes.NOT_PROMOTED_PARAMETER));
    PATTERNS.add(new TokenPattern("$def", "$def", PhpStubElementTypes.NOT_PROMOTED_PARAMETER));
    PATTERNS.add(new TokenPattern("Label", "Label:", PhpElementTypes.GOTO_LABEL));
    // The token "$" is found at the start of "$$def", so only the first dollar becomes VAR_VAR.
    // The "$def" pattern also matches one character later and marks that offset as a parameter.
    PATTERNS.add(new TokenPattern("$", "$$def", VAR_VAR));
    PATTERNS.add(new TokenPattern("№", "№", TokenType.BAD_CHARACTER));
    PATTERNS.add(new TokenPattern("Helper", "Helper::" , PhpStubElementTypes.CLASS));
    PATTERNS.add(new TokenPattern("__FILE__","__FILE__", PhpElementTypes.CONSTANTS));
    // The token text is longer than the pattern, so "int" is marked only where the sample reads
    // "int $foo" starting at that occurrence. Any other "int" is left alone, because indexOf finds
    // the token beyond the pattern's end.
    PATTERNS.add(new TokenPattern("int $foo", "int", PRIMITIVE_TYPE_HINT));

    // Types without an entry here fall through to the superclass in getTokenHighlights.
    ATTRIBUTE_MAP = new HashMap<IElementType, TextAttributesKey[]>();
    ATTRIBUTE_MAP.put(PhpStubElementTypes.FUNCTION, phpScript(PhpHighlightingData.FUNCTION));
    ATTRIBUTE_MAP.put(PhpElementTypes.FUNCTION_CALL, phpScript(PhpHighlightingData.FUNCTION_CALL));
    ATTRIBUTE_MAP.put(PhpElementTypes.CONSTANTS, phpScript(PhpHighlightingData.CONSTANT));
    ATTRIBUTE_MAP.put(PhpStubElementTypes.CLASS, phpScript(PhpHighlightingData.CLASS));
    ATTRIBUTE_MAP.put(INTERFACE, phpScript(PhpHighlightingData.INTERFACE));
    ATTRIBUTE_MAP.put(STATIC_METHOD_CALL, phpScript(PhpHighlightingData.STATIC_METHOD_CALL));
    ATTRIBUTE_MAP.put(INSTANCE_METHOD_CALL, phpScript(PhpHighlightingData.INSTANCE_METHOD_CALL));
    ATTRIBUTE_MAP.put(PROTECTED_INSTANCE_METHOD_CALL, phpScript(PhpHighlightingData.PROTECTED_INSTANCE_METHOD_CALL));
    ATTRIBUTE_MAP.put(PRIVATE_INSTANCE_METHOD_CALL, phpScript(PhpHighlightingData.PRIVATE_INSTANCE_METHOD_CALL));
    ATTRIBUTE_MAP.put(PhpElementTypes.CLASS_FIELDS, phpScript(PhpHighlightingData.INSTANCE_FIELD));
    ATTRIBUTE_MAP.put(PROTECTED_INSTANCE_FIELD, phpScript(PhpHighlightingData.PROTECTED_INSTANCE_FIELD));
    ATTRIBUTE_MAP.put(PRIVATE_INSTANCE_FIELD, phpScript(PhpHighlightingData.PRIVATE_INSTANCE_FIELD));
    ATTRIBUTE_MAP.put(MAGIC_MEMBER, phpScript(PhpHighlightingData.MAGIC_MEMBER_ACCESS));
    ATTRIBUTE_MAP.put(STATIC_FIELD, phpScript(PhpHighlightingData.STATIC_FIELD));
    ATTRIBUTE_MAP.put(ALIAS_REFERENCE, phpScript(PhpHighlightingData.ALIAS_REFERENCE));
    ATTRIBUTE_MAP.put(PhpStubElementTypes.NOT_PROMOTED_PARAMETER, phpScript(PhpHighlightingData.PARAMETER));
    ATTRIBUTE_MAP.put(PhpElementTypes.GOTO_LABEL, phpScript(PhpHighlightingData.GOTO_LABEL));
    ATTRIBUTE_MAP.put(VAR_VAR, phpScript(PhpHighlightingData.VAR_VAR));
    ATTRIBUTE_MAP.put(THIS_VARIABLE, phpScript(PhpHighlightingData.THIS_VAR));
    ATTRIBUTE_MAP.put(TokenType.BAD_CHARACTER, phpScript(PhpHighlightingData.BAD_CHARACTER));
    ATTRIBUTE_MAP.put(PRIMITIVE_TYPE_HINT, phpScript(PhpHighlightingData.PRIMITIVE_TYPE_HINT));
  }

  /**
   * Every custom key is packed together with PHP_SCRIPTING, so all these tokens also carry the PHP
   * scripting attributes.
   */
  private static TextAttributesKey[] phpScript(@NotNull TextAttributesKey key) {
    return pack(PhpHighlightingData.PHP_SCRIPTING, key);
  }

  /**
   * The map is taken as given; build it with buildTypeMap over the exact text this highlighter
   * will lex.
   */
  public PhpColorPageHighlighter(@NotNull Map<Integer, IElementType> typeMap) {
    super(new ColorPageLexer(typeMap));
  }

  /**
   * Returns an empty map when no pattern occurs in the sample. When several patterns hit the same
   * offset, only the last one's type is kept.
   */
  static Map<Integer, IElementType> buildTypeMap(@NotNull String sample) {
    Map<Integer, IElementType> typeMap = new HashMap<Integer, IElementType>();

    // For every occurrence of a pattern, map the offset of its token (if it lies inside the pattern) to the type
    for (TokenPattern pattern : PATTERNS) {
      int searchOffset = 0;
      // An empty pattern would match at every searchOffset and advance by zero, which would loop
      // forever.
      if (pattern.patternText.length() > 0) {
        // The search resumes just past each match, so overlapping occurrences of one pattern are
        // not seen.
        for (int patternOffset; (patternOffset = sample.indexOf(pattern.patternText, searchOffset)) >= 0;
             searchOffset = patternOffset + pattern.patternText.length()) {
          // The search for the token starts at the pattern's own start. For "Helper::convert" at
          // offset 40, "convert" is found at 48.
          int tokenOffset = sample.indexOf(pattern.tokenText, patternOffset);
          // Only the token's start must fall inside this occurrence. A token found past the
          // occurrence's end belongs to later text and is skipped.
          if (tokenOffset >= 0 && tokenOffset < patternOffset + pattern.patternText.length()) {
            typeMap.put(tokenOffset, pattern.mappedType);
          }
        }
      }
    }
    return typeMap;
  }

  @NotNull
  @Override
  public TextAttributesKey[] getTokenHighlights(IElementType tokenType) {
    // The explicit containsKey check means a key mapped to null would still be returned rather
    // than falling through.
    if (ATTRIBUTE_MAP.containsKey(tokenType)) {
      //noinspection ConstantConditions
      return ATTRIBUTE_MAP.get(tokenType);
    }
    //noinspection ConstantConditions
    return super.getTokenHighlights(tokenType);
  }

  /**
   * Lexes exactly like the PHP highlighting lexer except for the token types it overrides, so
   * token boundaries stay the same.
   */
  private static final class ColorPageLexer extends PhpHighlightingLexer {
    private final Map<Integer, IElementType> myTypeMap;

    private ColorPageLexer(Map<Integer, IElementType> map) {
      myTypeMap = map;
    }

    @Override
    public IElementType getTokenType() {
      // Only an exact start offset counts. A recorded offset that falls inside a longer token has
      // no effect.
      int tokenOffset = getTokenStart();
      if (myTypeMap.containsKey(tokenOffset)) {
        return myTypeMap.get(tokenOffset);
      }
      return super.getTokenType();
    }
  }

  /**
   * tokenText is the word to colour; patternText is the context that must surround it; mappedType
   * is the type assigned.
   */
  private static class TokenPattern {
    public String tokenText;
    public String patternText;
    public IElementType mappedType;

    TokenPattern(String tokenText, String patternText, IElementType mappedType) {
      this.tokenText = tokenText;
      this.patternText = patternText;
      this.mappedType = mappedType;
    }
  }

  /**
   * The third constructor argument is passed as true for every such type created here.
   */
  private static class HighlightingType extends IElementType {
    HighlightingType(@NotNull @NonNls String debugName) {
      super(debugName, PhpLanguage.INSTANCE, true);
    }
  }
}
