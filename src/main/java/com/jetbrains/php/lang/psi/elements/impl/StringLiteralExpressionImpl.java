/*
 * Models a PHP string literal (quoted, heredoc or PHPDoc string) that serves both as a host for
 * injected languages and as a regex language host. getValueRange locates the text between the
 * delimiters, and getContents caches that text until subtreeChanged clears the cache. The escaper
 * returned by createLiteralTextEscaper decodes escape sequences through parseStringCharacters and
 * processEscapedCharacter, recording for each decoded character its source offset so
 * getOffsetInHost can map positions back. Regex modifier lookup reads the text after the pattern's
 * closing delimiter, following concatenation operands when the literal is part of one.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.LiteralTextEscaper;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.completion.PhpCompletionContributor;
import com.jetbrains.php.injection.PhpInjectionUtil;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocElementTypes;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.ConcatenationExpression;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.intellij.lang.regexp.DefaultRegExpPropertiesProvider;
import org.intellij.lang.regexp.RegExpLanguageHost;
import org.intellij.lang.regexp.psi.RegExpBoundary;
import org.intellij.lang.regexp.psi.RegExpChar;
import org.intellij.lang.regexp.psi.RegExpGroup;
import org.intellij.lang.regexp.psi.RegExpNamedGroupRef;
import org.intellij.lang.regexp.psi.RegExpNumber;
import org.intellij.lang.regexp.psi.RegExpOptions;
import org.intellij.lang.regexp.psi.RegExpSetOptions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StringLiteralExpressionImpl extends PhpExpressionImpl implements StringLiteralExpression, RegExpLanguageHost {
  /**
   * Cached result of getContents; reset to null in subtreeChanged so edits to the literal never
   * leave stale text behind.
   */
  private String contents;

  public StringLiteralExpressionImpl(ASTNode node) {
    super(node);
  }

  @Override
  protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
    phpElementVisitor.visitPhpStringLiteralExpression(this);
  }

  @Override
  public boolean isValidHost() {
    int length = getTextLength();
    if (isHeredoc()) {
      // A heredoc counts as a usable host only when its text is longer than seven characters.
      return length > 7; //'<<<EOL\nEOL'
    }
    else {
      ASTNode node = getNode();
      // PHPDoc strings carry no edge tokens, so the raw text is checked; requiring length two
      // stops a lone quote from counting as both opening and closing quote.
      if (node.getElementType() == PhpDocElementTypes.phpDocString) {
        CharSequence text = node.getChars();
        return length >= 2 && StringUtil.startsWithChar(text, '"') && StringUtil.endsWithChar(text, '"');
      }
      else {
        // Other strings are valid only when both the first and the last child nodes are string
        // edge tokens.
        ASTNode[] children = node.getChildren(null);
        return children.length >= 2 && PhpTokenTypes.tsSTRING_EDGE.contains(children[0].getElementType()) &&
               PhpTokenTypes.tsSTRING_EDGE.contains(children[children.length - 1].getElementType());
      }
    }
  }

  @Override
  public PsiLanguageInjectionHost updateText(@NotNull String text) {
    if (isHeredoc()) {
      if (!text.startsWith("<<<")) {
        // Bare heredoc body text is wrapped in an echo statement reusing this heredoc's label so
        // the factory parses it as a heredoc; text that already starts with "<<<" only gets a
        // trailing newline.
        text = "echo <<<" + getName() + "\n" + text + "\n" + getName() + ";\n";
      }
      else if (!text.endsWith("\n")) {
        text += "\n";
      }
    }
    else {
      // Strips any quotes and then escapes each occurrence of this literal's own quote character;
      // for example, with q = '"', the input a"b becomes "a\"b".
      text = StringUtil.unquoteString(text);
      char q = getNode().getChars().charAt(0);
      text = text.replaceAll(Character.toString(q), "\\\\" + q); //fix quote
      text = q + text + q;
    }
    // The parsed literal replaces this element, and the returned host is the new element, not this
    // one.
    StringLiteralExpression newExpr = PhpPsiElementFactory.createFirstFromText(getProject(), StringLiteralExpression.class, text);
    assert newExpr != null : text;
    return (PsiLanguageInjectionHost)replace(newExpr);
  }

  @NotNull
  public LiteralTextEscaper<? extends PsiLanguageInjectionHost> createLiteralTextEscaper() {
    return new StringLiteralEscaper(this);
  }

  @NotNull
  public TextRange getValueRange() {
    if (!isHeredoc()) {
      // Quoted strings drop one character at each end; for 'ab' (length 4) the range is [1,3], and
      // Math.max turns a one-character text into the empty range [1,1] instead of an inverted one.
      return new TextRange(1, Math.max(1, getTextLength() - 1));
    }
    @SuppressWarnings({"ConstantConditions"}) PsiElement firstChild = getFirstChild();
    assert firstChild != null : getText();
    // The heredoc value starts after the first child and ends before the HEREDOC_END token, or at
    // the end of the text when that token is missing.
    int s = firstChild.getTextLength();
    PsiElement end = findChildByType(PhpTokenTypes.HEREDOC_END);
    int e = end != null ? getTextLength() - end.getTextLength() : getTextLength();
    return new TextRange(s, e);
  }

  @Override
  public void subtreeChanged() {
    super.subtreeChanged();
    contents = null;
  }

  @NotNull
  public String getContents() {
    if (contents == null) {
      contents = getValueRange().substring(getText());
    }
    return contents;
  }

  public boolean isHeredoc() {
    return getNode().getElementType() == PhpElementTypes.HEREDOC;
  }

  public boolean isSingleQuote() {
    PsiElement first = this.getFirstChild();
    IElementType firstType = first.getNode().getElementType();
    // Also true for a heredoc whose start token has a single quote right after "<<<", that is, a
    // quoted label.
    return firstType == PhpTokenTypes.chLSINGLE_QUOTE
           || (firstType == PhpTokenTypes.HEREDOC_START
               && first.textToCharArray()[3] == '\'');
  }


  public String getName() {
    if (isHeredoc()) {
      @SuppressWarnings({"ConstantConditions"}) PsiElement firstChild = getFirstChild();
      assert firstChild != null : getText();
      // Removes "<<<" plus one optional space, then surrounding quotes, so "<<<'EOT'" yields EOT;
      // non-heredoc literals return null.
      String text = firstChild.getText().trim();
      text = text.substring(text.charAt(3) == ' ' ? 4 : 3);
      if (text.charAt(0) == '\'' || text.charAt(0) == '"') {
        text = text.substring(1, text.length() - 1);
      }
      return text;
    }
    return null;
  }

  @Override
  public boolean supportsNamedGroupSyntax(RegExpGroup group) {
    return true;
  }

  @Override
  public boolean supportsNamedGroupRefSyntax(RegExpNamedGroupRef ref) {
    return true;
  }

  @Override
  public boolean characterNeedsEscaping(char c) {
    // The first character of the contents is treated as the regex delimiter, so only that
    // character needs escaping; empty contents need none.
    String contents = getContents();
    return !contents.isEmpty() && c == contents.charAt(0);
  }

  @Override
  public boolean supportsPerl5EmbeddedComments() {
    return true;
  }

  @Override
  public boolean supportsPossessiveQuantifiers() {
    return true;
  }

  @Override
  public boolean supportsPythonConditionalRefs() {
    return true;
  }

  @Override
  public boolean supportsExtendedHexCharacter(RegExpChar regExpChar) {
    return true;
  }

  @Override
  public boolean isDuplicateGroupNamesAllowed(@NotNull RegExpGroup group) {
    // Duplicate names are allowed if any inline set-options group in the same file turns on J, or
    // if the trailing modifiers of this pattern contain J.
    final boolean duplicateNamedPatternsOptionsIsSet = ContainerUtil.exists(
      PsiTreeUtil.findChildrenOfType(group.getContainingFile(), RegExpSetOptions.class),
      element -> isDuplicateNamedGroupOptionSet(element));
    if (duplicateNamedPatternsOptionsIsSet) return true;

    final String optionsText = getRegExpOptionsText();
    return optionsText != null && optionsText.indexOf(DUPLICATE_NAMED_GROUPS_OPTIONS) >= 0;
  }

  private static final char DUPLICATE_NAMED_GROUPS_OPTIONS = 'J';

  private static boolean isDuplicateNamedGroupOptionSet(RegExpSetOptions element) {
    RegExpOptions options = element.getOnOptions();
    return options != null && options.isSet(DUPLICATE_NAMED_GROUPS_OPTIONS);
  }

  @Nullable
  public String getRegExpOptionsText() { // consider concatenation
    // Uses the outermost concatenation so that modifiers in later operands are found; if any
    // operand is not a string literal the list is empty and the result is null.
    ConcatenationExpression root =
      PsiTreeUtil.getTopmostParentOfType(this, ConcatenationExpression.class);
    final List<StringLiteralExpression> concatenationChildren = root != null
                                                                ? getConcatenationOperands(root)
                                                                : List.of(this);
    return getRegExpOptionsText(concatenationChildren);
  }

  @NotNull
  private static List<StringLiteralExpression> getConcatenationOperands(ConcatenationExpression concat) {
    List<StringLiteralExpression> parts = ContainerUtil.map(PhpCompletionContributor.unwrapOperands(concat),
                                                            part -> ObjectUtils.tryCast(part, StringLiteralExpression.class));
    return parts.contains(null) ? Collections.emptyList() : parts;
  }

  @Nullable
  private static String getRegExpOptionsText(List<StringLiteralExpression> exprs) {
    if (exprs.isEmpty()) {
      return null;
    }
    // The delimiter comes from the first operand. Operands are then walked from last to first:
    // each whole operand is appended until one contains the delimiter, whose text after the last
    // delimiter is appended before stopping. For '/a/' . 'i' the result is "i". Operands end up in
    // reverse order, which the caller above tolerates because it only tests membership with
    // indexOf. If no operand contains the delimiter, the whole concatenation is returned reversed.
    final char firstDelimiter = PhpInjectionUtil.getTrailingDelimiter(exprs.get(0).getContents());
    StringBuilder builder = new StringBuilder();
    for (int i = exprs.size() - 1; i >= 0; i--) {
      String contents = exprs.get(i).getContents();
      final int delimiterOffset = contents.lastIndexOf(firstDelimiter);
      if (delimiterOffset >= 0) {
        builder.append(contents, delimiterOffset + 1, contents.length());
        break;
      }
      else {
        builder.append(contents);
      }
    }
    return builder.toString();
  }

  @Override
  public boolean isValidCategory(@NotNull String category) {
    // Matches the first element of each known property entry, then falls back to Java Unicode
    // script names; forName throws for unknown names, which is mapped to false.
    for (String[] property : getAllKnownProperties()) {
      if (property[0].equals(category)) {
        return true;
      }
    }
    return isValidUnicodeScript(category);
  }

  @Override
  public boolean supportsBoundary(RegExpBoundary boundary) {
    return true;
  }

  private static boolean isValidUnicodeScript(@NotNull String category) {
    try {
      return Character.UnicodeScript.forName(category) != null;
    }
    catch (IllegalArgumentException ignore) {
      return false;
    }
  }

  @Override
  public String @NotNull [] [] getAllKnownProperties() {
    return PhpRegExprPropertiesProvider.getAllKnownProperties();
  }

  @Override
  @Nullable
  public String getPropertyDescription(@Nullable String name) {
    return PhpRegExprPropertiesProvider.getPropertyDescription(name);
  }

  @Override
  public String @NotNull [] [] getKnownCharacterClasses() {
    return DefaultRegExpPropertiesProvider.getInstance().getKnownCharacterClasses();
  }

  @Override
  @Nullable
  public Number getQuantifierValue(@NotNull RegExpNumber number) {
    try {
      // Non-numeric text and values above 65535 yield null.
      final int result = Integer.parseInt(number.getUnescapedText());
      return result > 65535 ? null : Integer.valueOf(result);
    }
    catch (NumberFormatException e) {
      return null;
    }
  }

  @SuppressWarnings("DuplicatedCode")
  private static boolean parseStringCharacters(@NotNull String chars, @NotNull StringBuilder outChars,
                                               final int @Nullable [] sourceOffsets,
                                               final boolean isHeretic,
                                               final boolean isSingleQuote) {
    // sourceOffsets needs one slot per input character plus one for the end position, so the end
    // of the decoded text can also be mapped.
    assert sourceOffsets == null || sourceOffsets.length == chars.length() + 1;

    // Without backslashes the output equals the input, so every offset maps to itself.
    if (chars.indexOf('\\') < 0) {
      outChars.append(chars);
      if (sourceOffsets != null) {
        for (int i = 0; i < sourceOffsets.length; i++) {
          sourceOffsets[i] = i;
        }
      }
      return true;
    }

    // outChars may already hold text, so offsets are indexed relative to where this call starts
    // appending.
    final int outOffset = outChars.length();

    int index = 0;
    while (index < chars.length()) {
      char c = chars.charAt(index++);
      if (sourceOffsets != null) {
        // Before each character is decoded, the next output slot is mapped to that character's
        // source index, and the following slot to the next source index. For a\nb the slots become
        // 0, 1, then 3 after the escape, and then 4 at the end.
        sourceOffsets[outChars.length() - outOffset] = index - 1;
        sourceOffsets[outChars.length() + 1 - outOffset] = index;      // "\" + c corresponds to sourceOffset of c
      }

      if (c == '\\') {
        // A backslash at the very end has nothing to escape and fails the decode.
        if (index == chars.length()) return false; // error: unfinished escape
        c = chars.charAt(index++);

        index = processEscapedCharacter(c, chars, outChars, index, isHeretic, isSingleQuote);
        if (index < 0) return false; //error

        if (sourceOffsets != null) {
          // After an escape sequence, the next output slot points past all of the characters the
          // sequence consumed.
          sourceOffsets[outChars.length() - outOffset] = index;
        }
      }
      else {
        outChars.append(c);
      }
    }
    return true;
  }

  /**
   * Maps the letter after a backslash to its control character.
   */
  private static final Map<Character, Character> whitespaceTokens = Collections.unmodifiableMap(new HashMap<>() {{
                                                                                                            put('b', '\b');
                                                                                                            put('t', '\t');
                                                                                                            put('n', '\n');
                                                                                                            put('f', '\f');
                                                                                                            put('r', '\r');
  }});

  /**
   * Appends the decoded form of the escape whose letter has already been consumed and returns the
   * index after everything it used, or -1 when the sequence is malformed.
   */
  private static int processEscapedCharacter(char firstCharAfterEscape, @NotNull String chars, @NotNull StringBuilder outChars,
                                             int index, boolean isHeretic, boolean isSingleQuote) {
    // In single-quoted strings these escapes stay literal, keeping both the backslash and the
    // letter.
    if (whitespaceTokens.containsKey(firstCharAfterEscape)) {
      if (isSingleQuote) {
        appendEscapedChar(firstCharAfterEscape, outChars);
      } else {
        outChars.append(whitespaceTokens.get(firstCharAfterEscape));
      }
      return index;
    }

    char c = firstCharAfterEscape;
    switch (c) {
      case '\\':
        outChars.append('\\');
        break;
      case '\'':
        // \' keeps its backslash everywhere except in a single-quoted string that is not a
        // heredoc.
        if ((!isSingleQuote) || isHeretic) {
          outChars.append('\\');
        }
        outChars.append('\'');
        break;
      case '"':
        // \" keeps its backslash only inside heredocs.
        if (isHeretic) {
          outChars.append('\\');
        }
        outChars.append('"');
        break;
      case '$':
        // \$ decodes to $ outside single quotes; in single quotes both characters are kept.
        if (!isSingleQuote) {
          outChars.append("$");
        }
        else {
          appendEscapedChar(c, outChars);
        }
        break;

      case 'x':
        try {
          // hexadecimal
          char capturedChar = c;
          // If \x ends the text, charAt throws, and the catch below turns that into -1.
          c = chars.charAt(index);

          // A sign after \x is an error, \x{ is left as literal text, and \x without a hex digit
          // yields a NUL character. Up to two hex digits are read, so \x7 gives code 7.
          if (c == '+' || c == '-') {
            return -1;
          }
          if (c == '{') {
            appendEscapedChar(capturedChar, outChars);
            break;
          }

          int i = index;
          i = advanceIfDigit(chars, i);
          if (i == index) {
            outChars.append('\0');
            return index;
          }
          i = advanceIfDigit(chars, i);
          if (i == (index)) return index;
          int code = parseCode(chars, index, i);
          index = i;
          outChars.append((char)code);
        }
        catch (Exception e) {
          return -1;
        }

        break;
      case '0':
      case '1':
      case '2':
      case '3':
      case '4':
      case '5':
      case '6':
      case '7':
        // octal

        char startC = c;
        // Reads up to three octal digits, taking the third only when the first is 0 to 3 so the
        // value stays within 0377. \12 gives 10; in \477 only 47 is read (39) and the trailing 7
        // stays literal. A non-octal character is pushed back with index--.
        int v = c - '0';
        if (index < chars.length()) {
          c = chars.charAt(index++);
          if ('0' <= c && c <= '7') {
            v <<= 3;
            v += c - '0';
            if (startC <= '3' && index < chars.length()) {
              c = chars.charAt(index++);
              if ('0' <= c && c <= '7') {
                v <<= 3;
                v += c - '0';
              }
              else {
                index--;
              }
            }
          }
          else {
            index--;
          }
        }

        outChars.append((char)v);
        break;
      default:
        // Unknown escapes are kept as a backslash plus the character.
        appendEscapedChar(c, outChars);
        break;
    }

    return index;
  }

  private static int parseCode(@NotNull String chars, int startIndex, int endIndex) {
    String codeString = chars.substring(startIndex, endIndex);
    // A single digit is padded with a leading zero before being parsed as hexadecimal.
    if ((endIndex - startIndex) == 1) {
      codeString = "0" + codeString;
    }

    return Integer.parseInt(codeString, 16);
  }

  private static int advanceIfDigit(@NotNull String s, int idx) {
    if (idx < s.length() && StringUtil.isHexDigit(s.charAt(idx))) {
      idx++;
    }
    return idx;
  }

  private static void appendEscapedChar(char c, @NotNull StringBuilder outChars) {
    outChars.append('\\');
    outChars.append(c);
  }

  public static class StringLiteralEscaper extends LiteralTextEscaper<StringLiteralExpression> {
    /**
     * Offsets from the most recent decode; getOffsetInHost depends on decode having run first.
     */
    private int[] outSourceOffsets;

    protected StringLiteralEscaper(@NotNull PsiLanguageInjectionHost host) {
      super((StringLiteralExpression)host);
    }

    public boolean decode(@NotNull TextRange rangeInsideHost, @NotNull StringBuilder outChars) {
      String text = rangeInsideHost.substring(myHost.getText());
      outChars.ensureCapacity(text.length());
      // One extra slot so the offset just past the last decoded character can be mapped.
      outSourceOffsets = new int[text.length() + 1];
      try {
        return parseStringCharacters(text, outChars, outSourceOffsets, myHost.isHeredoc(), myHost.isSingleQuote());
      }
      catch (ProcessCanceledException e) {
        throw e;
      }
      catch (Exception e) {
        throw new RuntimeException("Error decoding " + text + " out = " + outChars, e);
      }
    }

    public int getOffsetInHost(int offsetInDecoded, @NotNull TextRange rangeInsideHost) {
      // Decoded offsets beyond the recorded table give -1. Others are clamped to the range length
      // and shifted by the range start to become host offsets.
      int result = offsetInDecoded < outSourceOffsets.length ? outSourceOffsets[offsetInDecoded] : -1;
      if (result == -1) return -1;
      return Math.min(result, rangeInsideHost.getLength()) + rangeInsideHost.getStartOffset();
    }

    public boolean isOneLine() {
      // Literals, heredocs in particular, may span several lines.
      return false;
    }
  }

  @Override
  public PsiReference @NotNull [] getReferences() {
    // References come only from the registered reference providers.
    return ReferenceProvidersRegistry.getReferencesFromProviders(this);
  }

  @Override
  @NotNull
  public PhpType getType() {
    return PhpType.STRING;
  }
}
