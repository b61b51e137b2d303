// Stand-in for the IDE platform's TemplateDataElementType: the element type of a template file's data-language part, naming the template's text token and the outer-fragment token.
package com.intellij.psi.templateLanguages;

import com.intellij.lang.Language;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class TemplateDataElementType extends com.intellij.psi.tree.ILazyParseableElementType {
  private final IElementType myTemplateElementType;
  private final IElementType myOuterElementType;

  public TemplateDataElementType(@NonNls @NotNull String debugName, @NotNull Language language,
                                 @NotNull IElementType templateElementType, @NotNull IElementType outerElementType) {
    super(debugName, language);
    myTemplateElementType = templateElementType;
    myOuterElementType = outerElementType;
  }

  /**
   * Parses the data language's tree of a template file: the data language's parser reads the text outside the template's
   * constructs; each run of template tokens stays in the tree as one leaf of the outer element type, placed as a comment is.
   */
  @Override
  protected com.intellij.lang.ASTNode doParseContents(@NotNull com.intellij.lang.ASTNode chameleon, @NotNull com.intellij.psi.PsiElement psi) {
    com.intellij.psi.PsiFile file = psi.getContainingFile();
    com.intellij.openapi.project.Project project = psi.getProject();
    com.intellij.lang.ParserDefinition data = com.intellij.lang.LanguageParserDefinitions.INSTANCE.forLanguage(file.getLanguage());
    com.intellij.lang.ParserDefinition base = com.intellij.lang.LanguageParserDefinitions.INSTANCE.forLanguage(file.getViewProvider().getBaseLanguage());
    if (data == null || base == null) throw new IllegalStateException("no parser definition for the data of " + file.getName());
    CharSequence text = chameleon.getChars();
    java.util.List<com.intellij.openapi.util.TextRange> outer = new java.util.ArrayList<>();
    for (com.intellij.openapi.util.TextRange range : collectTemplateModifications(text, base.createLexer(project)).getOuterRanges()) {
      int last = outer.size() - 1;
      if (last >= 0 && outer.get(last).getEndOffset() == range.getStartOffset()) outer.set(last, new com.intellij.openapi.util.TextRange(outer.get(last).getStartOffset(), range.getEndOffset()));
      else outer.add(range);
    }
    // the data text: the file's text without the outer ranges, lexed by the data language's lexer
    StringBuilder dataText = new StringBuilder();
    int from = 0;
    for (com.intellij.openapi.util.TextRange range : outer) {
      dataText.append(text, from, range.getStartOffset());
      from = range.getEndOffset();
    }
    dataText.append(text, from, text.length());
    com.intellij.lexer.Lexer dataLexer = data.createLexer(project);
    dataLexer.start(dataText, 0, dataText.length(), 0);
    // the tokens over the whole text: data tokens at their places (split where an outer range falls inside one), outer leaves between
    java.util.List<IElementType> types = new java.util.ArrayList<>();
    java.util.List<Integer> starts = new java.util.ArrayList<>();
    int next = 0, shift = 0;
    for (int dataAt = 0; ; ) {
      int tokenEnd = dataLexer.getTokenType() == null ? dataText.length() : dataLexer.getTokenEnd();
      while (next < outer.size() && outer.get(next).getStartOffset() - shift <= tokenEnd && (outer.get(next).getStartOffset() - shift < tokenEnd || dataLexer.getTokenType() == null)) {
        com.intellij.openapi.util.TextRange range = outer.get(next++);
        if (range.getStartOffset() - shift > dataAt) { types.add(dataLexer.getTokenType()); starts.add(dataAt + shift); }
        dataAt = range.getStartOffset() - shift;
        types.add(myOuterElementType);
        starts.add(range.getStartOffset());
        shift += range.getLength();
      }
      if (dataLexer.getTokenType() == null) break;
      if (tokenEnd > dataAt) { types.add(dataLexer.getTokenType()); starts.add(dataAt + shift); }
      dataAt = tokenEnd;
      dataLexer.advance();
    }
    com.intellij.lexer.Lexer lexer = new com.intellij.lexer.LexerBase() {
      private int myIndex;
      @Override public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) { myIndex = 0; }
      @Override public int getState() { return 0; }
      @Override public IElementType getTokenType() { return myIndex < types.size() ? types.get(myIndex) : null; }
      @Override public int getTokenStart() { return myIndex < types.size() ? starts.get(myIndex) : text.length(); }
      @Override public int getTokenEnd() { return myIndex + 1 < types.size() ? starts.get(myIndex + 1) : text.length(); }
      @Override public void advance() { myIndex++; }
      @Override public @NotNull CharSequence getBufferSequence() { return text; }
      @Override public int getBufferEnd() { return text.length(); }
    };
    // This stub hands outer leaves to the data parser as comment tokens, while the platform parses
    // the data text alone and inserts the outer leaves into the finished tree afterwards.
    com.intellij.lang.ParserDefinition withOuter = new com.intellij.lang.ParserDefinition() {
      @Override public @NotNull com.intellij.lexer.Lexer createLexer(com.intellij.openapi.project.Project p) { return lexer; }
      @Override public @NotNull com.intellij.lang.PsiParser createParser(com.intellij.openapi.project.Project p) { return data.createParser(p); }
      @Override public @NotNull com.intellij.psi.tree.IFileElementType getFileNodeType() { return data.getFileNodeType(); }
      @Override public @NotNull com.intellij.psi.tree.TokenSet getWhitespaceTokens() { return data.getWhitespaceTokens(); }
      @Override public @NotNull com.intellij.psi.tree.TokenSet getCommentTokens() { return com.intellij.psi.tree.TokenSet.orSet(data.getCommentTokens(), com.intellij.psi.tree.TokenSet.create(myOuterElementType)); }
      @Override public @NotNull com.intellij.psi.tree.TokenSet getStringLiteralElements() { return data.getStringLiteralElements(); }
      @Override public @NotNull com.intellij.psi.PsiElement createElement(com.intellij.lang.ASTNode node) { return data.createElement(node); }
      @Override public @NotNull com.intellij.psi.PsiFile createFile(@NotNull com.intellij.psi.FileViewProvider viewProvider) { return data.createFile(viewProvider); }
    };
    com.intellij.lang.PsiBuilder builder = new com.intellij.lang.impl.PsiBuilderImpl(project, withOuter, lexer, chameleon, text);
    return data.createParser(project).parse(this, builder);
  }

  /** The token of the template language that holds data-language text. */
  public @NotNull IElementType getTemplateElementType() { return myTemplateElementType; }

  /** The token under which the data language sees the template's own constructs. */
  public @NotNull IElementType getOuterElementType() { return myOuterElementType; }

  /** The ranges the data language sees as outer fragments: every token of the template lexer but the data text. */
  protected @NotNull TemplateDataModifications collectTemplateModifications(@NotNull CharSequence sourceCode, @NotNull com.intellij.lexer.Lexer baseLexer) {
    TemplateDataModifications modifications = new TemplateDataModifications();
    baseLexer.start(sourceCode);
    while (baseLexer.getTokenType() != null) {
      if (baseLexer.getTokenType() != myTemplateElementType) {
        com.intellij.openapi.util.TextRange range = new com.intellij.openapi.util.TextRange(baseLexer.getTokenStart(), baseLexer.getTokenEnd());
        modifications.addOuterRange(range, isInsertionToken(baseLexer.getTokenType(), range.subSequence(sourceCode)));
      }
      baseLexer.advance();
    }
    return modifications;
  }

  /** Whether the template token stands for text inserted into the data language (an outer fragment that yields data text). */
  protected boolean isInsertionToken(@org.jetbrains.annotations.Nullable IElementType tokenType, @NotNull CharSequence tokenSequence) {
    return false;
  }
}
