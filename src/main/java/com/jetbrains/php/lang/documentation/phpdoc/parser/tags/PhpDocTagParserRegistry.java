package com.jetbrains.php.lang.documentation.phpdoc.parser.tags;

import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.lang.parser.PhpPsiBuilder;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Knows the mapping between phpdoc tag names with {@link PhpDocTagParser parsers}.
 */
public final class PhpDocTagParserRegistry {

  private static final PhpDocTagParser DEFAULT_PARSER = new PhpDocTagParser();

  private static final Map<String, PhpDocTagParser> parsers = new HashMap<>();

  private PhpDocTagParserRegistry() {
  }

  /**
   * @deprecated Register {@link PhpDocTagParser PhpDocTagParser} using
   * {@link PhpDocTagParserEP PhpDocTagParserEP} by adding {@code com.jetbrains.php.docTagParserExtension} xml element.
   */
  @Deprecated(forRemoval = true)
  public static synchronized void register(@Nullable String name, PhpDocTagParser parser) {
    if (name != null) {
      parsers.put(name, parser);
    }
  }

  /**
   * Parses the tag content for current tag name fetched from {@link PhpPsiBuilder builder}.
   *
   * @param builder   {@link PhpPsiBuilder} instance.
   * @param inlineTag Indicates parsing an inline tag {@code {@link}}.
   */
  public static void parse(PhpPsiBuilder builder, boolean inlineTag) {
    String tokenText = builder.getTokenText();
    String tagName = StringUtil.notNullize(tokenText);
    // Parsers from the deprecated register call win over extensions, keyed by the exact token
    // text. Extension lookup ignores case and a leading "@", and the default parser takes any
    // unmatched tag.
    PhpDocTagParser tagParser = parsers.containsKey(tokenText)
                                ? parsers.get(tokenText)
                                : PhpDocTagParserEP.EP_NAME.extensions()
                                  .filter(e -> sameTagName(e.getTagName(), tagName))
                                  .findFirst()
                                  .map(PhpDocTagParserEP::getInstance)
                                  .orElse(DEFAULT_PARSER);
    tagParser.parse(builder, false, inlineTag);
  }

  private static boolean sameTagName(String f, String s) {
    // For example "@Param" and "param" match.
    return StringUtil.trimStart(f, "@").equalsIgnoreCase(StringUtil.trimStart(s, "@"));
  }
}
