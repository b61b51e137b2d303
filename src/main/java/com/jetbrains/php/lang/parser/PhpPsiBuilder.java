package com.jetbrains.php.lang.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The builder all PHP and PhpDoc parsing routines work against: the platform builder plus token
 * comparisons that eat on success, "expected" errors, and the language-level switches of the grammar.
 */
public class PhpPsiBuilder implements PsiBuilder {
  private final PsiBuilder myBuilder;
  @Nullable private final Project myProject;
  private final PhpLanguageLevel myLanguageLevel;
  /**
   * Grammar mode flags: they hold until a caller sets them again; nothing here resets them.
   */
  private boolean myInsideGenericArray;
  private boolean myAllowMultilineDocTypes;

  public PhpPsiBuilder(@Nullable Project project, @NotNull PsiBuilder builder) {
    myBuilder = builder;
    myProject = project;
    // Without a project there is no language level, and every feature check below answers true, so
    // the grammar accepts all features.
    myLanguageLevel = project != null ? PhpLanguageLevel.current(project) : null;
  }

  public boolean compare(final IElementType type) {
    return getTokenType() == type;
  }

  public boolean compare(final TokenSet types) {
    return types.contains(getTokenType());
  }

  public boolean compareAndEat(final IElementType type) {
    // Advances only on a match, so a failed test can be followed by another without rewinding.
    if (!compare(type)) return false;
    advanceLexer();
    return true;
  }

  public boolean compareAndEat(final TokenSet types) {
    if (!compare(types)) return false;
    advanceLexer();
    return true;
  }

  /**
   * Eats the token when it is current; otherwise reports it as expected and eats nothing.
   */
  public boolean match(final IElementType type) {
    if (compareAndEat(type)) return true;
    error(PhpParserErrors.expected(type));
    return false;
  }

  /**
   * Eats the token when it is current; otherwise reports the given message and eats nothing.
   */
  public boolean match(final IElementType type, @NotNull String errorMessage) {
    if (compareAndEat(type)) return true;
    error(errorMessage);
    return false;
  }

  public boolean match(final TokenSet types) {
    if (compareAndEat(types)) return true;
    error(PhpParserErrors.expected(types));
    return false;
  }

  /**
   * The type of the token after the current one, whitespace and comments skipped.
   */
  @Nullable
  public IElementType lookAhead() {
    return myBuilder.lookAhead(1);
  }

  /**
   * "->", or "?->", which arrives as opQUEST followed by ARROW (the caller eats both).
   */
  public boolean compareArrowOrNullsafeArrow() {
    // && binds before ||. This only looks and eats neither token.
    return compare(PhpTokenTypes.ARROW) || compare(PhpTokenTypes.opQUEST) && lookAhead() == PhpTokenTypes.ARROW;
  }

  public void remapToIdentifier() {
    remapCurrentToken(PhpTokenTypes.IDENTIFIER);
  }

  /**
   * "fn" starts an arrow function only where the language level has arrow functions; below that it is a plain name.
   */
  public boolean compareFnWithoutRemapping() {
    // Matches the keyword or an identifier spelled fn in any case, and leaves the token's type as
    // it is.
    return compare(PhpTokenTypes.kwFN) || (compare(PhpTokenTypes.IDENTIFIER) && "fn".equalsIgnoreCase(getTokenText()));
  }

  public void remapBackToFnIfNeeded() {
    // Remaps whatever current token is not already kwFN, so call it only after
    // compareFnWithoutRemapping matched.
    if (!compare(PhpTokenTypes.kwFN)) remapCurrentToken(PhpTokenTypes.kwFN);
  }

  public void remapCurrentTokenWithDocQuestion() {
    remapCurrentToken(PhpDocTokenTypes.DOC_QUESTION_MARK);
  }

  public void remapCurrentTokenWithDocPipe() {
    remapCurrentToken(PhpDocTokenTypes.DOC_PIPE);
  }

  public boolean attributesSupported() {
    return myLanguageLevel == null || myLanguageLevel.hasFeature(PhpLanguageFeature.ATTRIBUTES);
  }

  public boolean arrowFunctionSyntaxSupported() {
    return myLanguageLevel == null || myLanguageLevel.hasFeature(PhpLanguageFeature.ARROW_FUNCTION_SYNTAX);
  }

  public boolean readonlyPropertiesSupported() {
    return myLanguageLevel == null || myLanguageLevel.hasFeature(PhpLanguageFeature.READONLY_PROPERTIES);
  }

  /**
   * Whether the current raw token (whitespace included) ends the line: a line break, a closing tag or the end of the text.
   */
  public boolean endOfLineRawToken() {
    IElementType raw = myBuilder.rawLookup(0);
    // Null means no raw token is left: the end of the text counts as a line end, as does a closing
    // tag.
    if (raw == null || raw == PhpTokenTypes.PHP_CLOSING_TAG) return true;
    int start = myBuilder.rawTokenTypeStart(0);
    // Start of the next raw token, which is where the current one ends; the loop also stops at the
    // text's length.
    int end = myBuilder.rawTokenTypeStart(1);
    CharSequence text = myBuilder.getOriginalText();
    for (int i = start; i < end && i < text.length(); i++) {
      char c = text.charAt(i);
      // Either character counts, so \r\n, \n and a lone \r all end the line; a token with a break
      // anywhere inside, like a multiline string, does too.
      if (c == '\n' || c == '\r') return true;
    }
    return false;
  }

  public boolean isInsideGenericArray() {
    return myInsideGenericArray;
  }

  public void setInsideGenericArray(boolean insideGenericArray) {
    myInsideGenericArray = insideGenericArray;
  }

  public boolean isAllowMultilineDocTypes() {
    return myAllowMultilineDocTypes;
  }

  public void setAllowMultilineDocTypes(boolean allowMultilineDocTypes) {
    myAllowMultilineDocTypes = allowMultilineDocTypes;
  }

  /**
   * May be null, when the builder was made without a project.
   */
  @Override public Project getProject() { return myProject; }
  @Override public @NotNull CharSequence getOriginalText() { return myBuilder.getOriginalText(); }
  @Override public void advanceLexer() { myBuilder.advanceLexer(); }
  @Override public @Nullable IElementType getTokenType() { return myBuilder.getTokenType(); }
  @Override public @Nullable String getTokenText() { return myBuilder.getTokenText(); }
  @Override public int getCurrentOffset() { return myBuilder.getCurrentOffset(); }
  @Override public @Nullable IElementType lookAhead(int steps) { return myBuilder.lookAhead(steps); }
  @Override public @Nullable IElementType rawLookup(int steps) { return myBuilder.rawLookup(steps); }
  @Override public int rawTokenTypeStart(int steps) { return myBuilder.rawTokenTypeStart(steps); }
  @Override public int rawTokenIndex() { return myBuilder.rawTokenIndex(); }
  @Override public void remapCurrentToken(IElementType type) { myBuilder.remapCurrentToken(type); }
  @Override public @NotNull Marker mark() { return myBuilder.mark(); }
  @Override public void error(@NotNull String messageText) { myBuilder.error(messageText); }
  @Override public boolean eof() { return myBuilder.eof(); }
  @Override public @NotNull ASTNode getTreeBuilt() { return myBuilder.getTreeBuilt(); }
  @Override public void setDebugMode(boolean dbgMode) { myBuilder.setDebugMode(dbgMode); }
  @Override public <T> @Nullable T getUserData(@NotNull Key<T> key) { return myBuilder.getUserData(key); }
  @Override public <T> void putUserData(@NotNull Key<T> key, @Nullable T value) { myBuilder.putUserData(key, value); }
}
