/*
 * Compares, trims and tests string arrays element by element, with an option to ignore case. It
 * also converts text between raw form and PHP string-literal escape syntax. Escaping walks the
 * characters through one of two bidirectional tables, one for single-quoted and one for
 * double-quoted literals. Unescaping runs the text through a PhpStringLiteralLexer wrapped in
 * StringLiteralSpliterator, then maps each valid escape token back through the same tables or as a
 * hex, braced or octal code. isUnescapableText gates quote conversion, so text is re-quoted only
 * when no bad escape is found.
 */
package com.jetbrains.php.util;

import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.StringEscapesTokenTypes;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.containers.BidirectionalMap;
import com.intellij.util.containers.CollectionFactory;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.lang.intentions.PhpReplaceQuotesIntention;
import com.jetbrains.php.lang.lexer.PhpStringLiteralLexer;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.Spliterators;
import java.util.function.Consumer;
import java.util.stream.Collector;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpStringUtil {

  /**
   * Returns the common leading run of both arrays, copied from arr1. For example, ["a","b","c"]
   * and ["a","b","x"] give ["a","b"], and a mismatch at index 0 gives an empty array.
   */
  public static String @NotNull [] intersectFromBegin(String[] arr1, String[] arr2, boolean caseSensitive) {
    int i = 0;
    while (i < arr1.length && i < arr2.length) {
      if (caseSensitive ? !arr1[i].equals(arr2[i]) : !arr1[i].equalsIgnoreCase(arr2[i])) break;
      i++;
    }
    String[] ss = Arrays.copyOf(arr1, i);
    return ss;
  }

  /**
   * Walks both arrays backward in step and returns arr1's common trailing run. For example,
   * ["x","b","c"] and ["y","b","c"] stop with i1 = 0, so the copy from index 1 is ["b","c"].
   */
  public static String @NotNull [] intersectFromEnd(String[] arr1, String[] arr2, boolean caseSensitive) {
    int i1 = arr1.length - 1, i2 = arr2.length - 1;
    while (i1 > -1 && i2 > -1) {
      if (caseSensitive ? !arr1[i1].equals(arr2[i2]) : !arr1[i1].equalsIgnoreCase(arr2[i2])) break;
      i1--;
      i2--;
    }
    String[] ss = Arrays.copyOfRange(arr1, i1 + 1, arr1.length);
    return ss;
  }

  /*
    subtract 'what' elements from 'where' string starting from begin position
    examples:
    subtractFromBegin(["c","b","a"], ["c","d","f"]) -> ["b","a"]
    subtractFromBegin(["c","b","a"], ["a","c"]) -> ["c","b","a"]
    subtractFromBegin(["f"], ["b"]) -> ["f"]
  */
  public static String @NotNull [] subtractFromBegin(String[] where, String[] what, boolean caseSensitive) {
    int i = 0;
    while (i < where.length && i < what.length) {
      if (!isEquals(what[i], where[i], caseSensitive)) break;
      i++;
    }
    // When nothing matched, the 'where' array itself is returned rather than a copy.
    String[] ss = (i == 0) ? where : Arrays.copyOfRange(where, i, where.length);
    return ss;
  }

  /*
    subtract 'what' elements from 'where' string starting from end position
  */

  public static String @NotNull [] subtractFromEnd(String[] where, String[] what, boolean caseSensitive) {
    // Drops the common trailing run from 'where'. For example, ["a","b","c"] minus ["x","c"] stops
    // with iWhere = 1 and keeps ["a","b"].
    int iWhere = where.length - 1, iWhat = what.length - 1;
    while (iWhere > -1 && iWhat > -1) {
      if (caseSensitive ? !where[iWhere].equals(what[iWhat]) : !where[iWhere].equalsIgnoreCase(what[iWhat])) break;
      iWhere--;
      iWhat--;
    }
    String[] ss = Arrays.copyOf(where, iWhere + 1);
    return ss;
  }

  /**
   * True when every element of 'what' matches 'where' at the same index. An empty 'what' always
   * passes, and a 'what' longer than 'where' fails at the bounds check.
   */
  public static boolean isPrefix(String[] where, String[] what, boolean caseSensitive) {
    for (int i = 0; i < what.length; i++) {
      if (i >= where.length || !isEquals(what[i], where[i], caseSensitive))
        return false;
    }
    return true;
  }

  public static boolean isPrefix(String[] where, String[] what) {
    return isPrefix(where, what, false);
  }

  /**
   * Compares from the last elements backward and always ignores case, stopping when either array
   * runs out.
   */
  public static boolean isSuffix(String[] where, String[] what) {
    int iR = where.length - 1;
    int iL = what.length - 1;
    while (iR > -1 && iL > -1) {
      if (!what[iL].equalsIgnoreCase(where[iR]))
        return false;
      iR--;
      iL--;
    }
    return true;
  }

  public static boolean isEquals(String[] first, String[] second, boolean caseSensitive) {
    // Arrays of different length are unequal before any element is compared.
    if (first.length != second.length) return false;
    for (int i = 0; i < first.length; i++) {
      if (caseSensitive ? !first[i].equals(second[i]) : !first[i].equalsIgnoreCase(second[i])) {
        return false;
      }
    }
    return true;
  }

  public static boolean isEquals(final @NotNull String first, final @NotNull String second, boolean caseSensitive) {
    return caseSensitive ? first.equals(second) : first.equalsIgnoreCase(second);
  }

  /**
   * Escapes the first length characters of text into buffer and returns that same buffer;
   * characters in exceptedEscapeSymbols are copied unchanged. In single-quote mode, a backslash
   * followed by anything but a quote or a backslash is copied as is, so backslash-n stays two
   * characters. A backslash followed by a quote becomes three backslashes and a quote, because
   * both characters have table entries.
   */
  public static @NotNull StringBuilder escapeStringCharacters(int length, @NotNull String text, @NotNull @NonNls StringBuilder buffer, boolean isSingleLiteral, Character... exceptedEscapeSymbols) {
    final Set<Character> filter = ContainerUtil.set(exceptedEscapeSymbols);
    BidirectionalMap<Character, String> escapeMap = isSingleLiteral ? escapeMapSQ : escapeMapDQ;
    for (int idx = 0; idx < length; ++idx) {
      final char ch = text.charAt(idx);
      String escapedChar = filter.contains(ch) ? null : escapeMap.get(ch);
      // The check only runs when another character follows, so a backslash at the very end of text
      // is always doubled.
      if (isSingleLiteral && ch == '\\' && text.substring(idx).length() > 1) {
        if (!escapeMapSQ.containsKey(text.charAt(idx + 1))) {
          buffer.append(ch);
          continue;
        }
      }

      if (escapedChar != null) {
        buffer.append(escapedChar);
      } else {
        buffer.append(ch);
      }
    }
    return buffer;
  }

  /**
   * Each table maps a raw character to its escaped form, and being bidirectional lets unescapeChar
   * look up the raw character by its escaped text. The double-quote table has no carriage-return
   * entry, which is why isBadEscapeSymbol rejects "\r".
   */
  private static final BidirectionalMap<Character, String> escapeMapDQ = new BidirectionalMap<Character, String>();
  private static final BidirectionalMap<Character, String> escapeMapSQ = new BidirectionalMap<Character, String>();

  static {
    escapeMapDQ.put('\b', "\\b");
    escapeMapDQ.put('\t', "\\t");
    escapeMapDQ.put('\n', "\\n");
    escapeMapDQ.put('\f', "\\f");
    escapeMapDQ.put('\033', "\\e");
    escapeMapDQ.put('\013', "\\v");
    escapeMapDQ.put('\"', "\\\"");
    escapeMapDQ.put('$', "\\$");
    escapeMapDQ.put('\\', "\\\\");

    escapeMapSQ.put('\'', "\\'");
    escapeMapSQ.put('\\', "\\\\");
  }

  public static String escapeText(String arg, boolean isSingleLiteral, Character... exceptedEscapeSymbols) {
    StringBuilder buffer = new StringBuilder(arg.length());
    escapeStringCharacters(arg.length(), arg, buffer, isSingleLiteral, exceptedEscapeSymbols);
    return buffer.toString();
  }

  /**
   * Rebuilds the text token by token. Only valid escape tokens whose exact text is not listed in
   * exceptedEscapeSymbols are decoded; every other token is kept verbatim.
   */
  public static String unescapeText(String arg, boolean isSingleLiteral, String... exceptedEscapeSymbols) {
    final Set<String> exceptedSet = ContainerUtil.set(exceptedEscapeSymbols);
    return StreamSupport.stream(new StringLiteralSpliterator(arg, isSingleLiteral), false)
      .reduce("",
              (result, pair) -> result + tryUnescapeChar(pair, arg, isSingleLiteral, exceptedSet),
              String::concat);
  }

  private static String tryUnescapeChar(Pair<TextRange, IElementType> pair, String data, boolean isSingleLiteral, Set<String> exceptedSet) {
    String tokenText = pair.first.substring(data);
    if (StringEscapesTokenTypes.VALID_STRING_ESCAPE_TOKEN.equals(pair.second) && !exceptedSet.contains(tokenText)) {
      return unescapeChar(tokenText, isSingleLiteral);
    }
    return tokenText;
  }

  public static boolean isUnescapableText(String arg, boolean isSingleLiteral) {
    // True when no lexed token is an invalid character escape and no valid escape is exactly "\r".
    return StreamSupport.stream(new StringLiteralSpliterator(arg, isSingleLiteral), false)
      .noneMatch(pair -> StringEscapesTokenTypes.INVALID_CHARACTER_ESCAPE_TOKEN.equals(pair.second) || isBadEscapeSymbol(pair.second, pair.first.substring(arg)));
  }

  private static boolean isBadEscapeSymbol(IElementType type, String text) {
    // "\r" is lexed as valid but has no table entry, so unescapeChar would fall through to the
    // octal branch and return an empty string.
    return StringEscapesTokenTypes.VALID_STRING_ESCAPE_TOKEN.equals(type) && text.equals("\\r");
  }

  private static @NotNull String unescapeChar(String token, boolean isSingleLiteral) {
    List<Character> unescapedChar = isSingleLiteral ? escapeMapSQ.getKeysByValue(token) : escapeMapDQ.getKeysByValue(token);
    if (unescapedChar != null) {
      String s = String.valueOf(unescapedChar.get(0));
      return s;
    }
    else if (token.startsWith("\\")) {
      if (token.startsWith("\\x")) {
        token = token.substring(2);
        return isHex(token) ? String.valueOf((char)Integer.parseInt(token, 16)) : "";
      }
      else if (token.startsWith("\\u")) {
        token = token.substring(3, token.length() - 1);
        return isHex(token) ? String.valueOf((char)Integer.parseInt(token, 16)) : "";
      }
      token = token.substring(1);
      return isOct(token) ? String.valueOf((char)Integer.parseInt(token, 8)) : "";
    }
    String s = token;
    return s;
  }

  private static boolean isHex(String token) {
    // An empty digit run is not hex, so a bare "\x" decodes to an empty string.
    if (token.length() == 0) return false;
    for (char c : token.toCharArray()) {
      if (!StringUtil.isHexDigit(c)) {
        return false;
      }
    }
    return true;
  }

  private static boolean isOct(String token) {
    for (char c : token.toCharArray()) {
      if (!StringUtil.isOctalDigit(c)) {
        return false;
      }
    }
    return true;
  }

  public static @NotNull String unescapeText(@NotNull StringLiteralExpression string) {
    String contents = string.getContents();
    String s = unescapeText(contents, string.isSingleQuote());
    return s;
  }

  /**
   * @param singleQuote whether new quotes must be single
   * @return a modification of given text with changed quotes type or null if it is not possible
   */
  public static @Nullable String createTextWithChangedQuotes(String text, boolean singleQuote) {
    // Returns null when text, lexed in the target quote style, holds an invalid escape or a "\r"
    // escape.
    return isUnescapableText(text, singleQuote) ? PhpReplaceQuotesIntention.createTextWithChangedQuotes(text, singleQuote) : null;
  }

  /**
   * Feeds a stream with each token of a string literal, in order, as its text range paired with
   * the lexer token type; the size is reported as unknown.
   */
  public static class StringLiteralSpliterator extends Spliterators.AbstractSpliterator<Pair<TextRange, IElementType>> {

    final private String myText;

    private final PhpStringLiteralLexer myLexer;

    public StringLiteralSpliterator(String text, boolean isSingleLiteral) {
      super(Long.MAX_VALUE, 0);
      myText = text;
      if (isSingleLiteral) {
        myLexer = new PhpStringLiteralLexer(PhpTokenTypes.STRING_LITERAL_SINGLE_QUOTE, 1);
      } else {
        myLexer = new PhpStringLiteralLexer(PhpTokenTypes.STRING_LITERAL, 2);
      }
      // The lexer is started on the whole text here, so the first tryAdvance already sees the
      // first token.
      myLexer.start(text);
    }

    @Override
    public boolean tryAdvance(Consumer<? super Pair<TextRange, IElementType>> consumer) {
      // Emits the current token and advances only while that token ends before the text does.
      // Emitting the token that reaches the end returns false, which ends the stream.
      if (myLexer.getTokenEnd() <= myText.length()) {
        TextRange token = new TextRange(myLexer.getTokenStart(), myLexer.getTokenEnd());
        consumer.accept(Pair.create(token, myLexer.getTokenType()));
        if (myLexer.getTokenEnd() < myText.length()) {
          myLexer.advance();
          return true;
        }
      }
      return false;
    }
  }

  public static @NotNull Set<String> createCaseInsensitiveSet() {
    // Strings that differ only in case count as the same element of this set.
    Set<String> set = CollectionFactory.createCaseInsensitiveStringSet();
    return set;
  }

  public static @NotNull Collector<String, ?, Set<String>> toCaseInsensitiveSet() {
    Collector<String, ?, Set<String>> collector = Collectors.toCollection(PhpStringUtil::createCaseInsensitiveSet);
    return collector;
  }
}
