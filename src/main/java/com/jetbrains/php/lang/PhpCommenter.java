/*
 * Toggles line and block comments in PHP files that mix PHP code with template data such as HTML,
 * treating each stretch of PHP or template text as its own fragment. createLineCommentingState and
 * createBlockCommentingState lex the affected range with an editor highlighter and store, per
 * document line, a list of RangeInfo fragments (range marker, language, and the offset past any
 * opening tag) in a MyCommenterData. The comment, uncomment and check methods then fetch the
 * fragments covering an offset range through processRangeInfos. They apply PHP comment syntax
 * inside PHP fragments and the template language's own commenter elsewhere. PHP text that still
 * contains "?>" is wrapped in a block comment rather than a line comment, so the closing tag stays
 * outside the comment.
 */
package com.jetbrains.php.lang;

import com.intellij.application.options.CodeStyle;
import com.intellij.codeInsight.generation.CommenterDataHolder;
import com.intellij.codeInsight.generation.SelfManagingCommenter;
import com.intellij.codeInsight.generation.SelfManagingCommenterUtil;
import com.intellij.diagnostic.AttachmentFactory;
import com.intellij.lang.Commenter;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageCommenters;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.editor.highlighter.EditorHighlighterFactory;
import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.templateLanguages.OuterLanguageElement;
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.Processor;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.text.CharArrayUtil;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Self-managing: the platform first asks for a MyCommenterData state and then passes it back to
 * every later call for the same operation.
 */
public class PhpCommenter implements Commenter, SelfManagingCommenter<PhpCommenter.MyCommenterData> {
  private static final Logger LOG = Logger.getInstance(PhpCommenter.class);

  public static final String LINE_COMMENT_PREFIX = "//";
  public static final String LINE_COMMENT_HASH_PREFIX = "#";
  public static final String BLOCK_COMMENT_PREFIX = "/*";
  public static final String BLOCK_COMMENT_SUFFIX = "*/";

  public String getLineCommentPrefix() {
    return LINE_COMMENT_PREFIX;
  }

  @Override
  public @NotNull List<String> getLineCommentPrefixes() {
    // Both "//" and "#" count as PHP line comment prefixes, but only "//" is ever inserted by this
    // class.
    return Arrays.asList(LINE_COMMENT_PREFIX, LINE_COMMENT_HASH_PREFIX);
  }

  @NotNull
  public String getBlockCommentPrefix() {
    return BLOCK_COMMENT_PREFIX;
  }

  @NotNull
  public String getBlockCommentSuffix() {
    return BLOCK_COMMENT_SUFFIX;
  }

  @Override
  public String getCommentedBlockCommentPrefix() {
    // Null means no replacement markers are defined for block comments nested inside the commented
    // block.
    return null;
  }

  @Override
  public String getCommentedBlockCommentSuffix() {
    return null;
  }

  @Override
  public MyCommenterData createLineCommentingState(final int fromLine, final int toLine, @NotNull Document document, @NotNull PsiFile file) {
    final int rangeStart = document.getLineStartOffset(fromLine);
    // rangeEndExcl is one past the last line's end, so it takes in that line's newline; it is
    // clamped to the document length when toLine is the last line.
    int rangeEndIncl = document.getLineEndOffset(toLine);
    final int rangeEndExcl = Math.min(rangeEndIncl + 1, document.getTextLength());

    return buildCommenterData(fromLine, toLine, document, file, rangeStart, rangeEndExcl);
  }

  private static MyCommenterData buildCommenterData(int fromLine,
                                                    int toLine,
                                                    Document document,
                                                    PsiFile file,
                                                    int rangeStart,
                                                    int rangeEndExcl) {
    Project project = file.getProject();
    // The LINE_COMMENT_ADD_SPACE code style setting decides whether "// " or "//" is inserted; see
    // getPhpLineCommentPrefix.
    boolean addSpace = CodeStyle.getLanguageSettings(file, PhpLanguage.INSTANCE).LINE_COMMENT_ADD_SPACE;

    // A fresh highlighter over the whole document gives token boundaries, including PHP opening
    // and closing tags; the iterator starts at the token that contains rangeStart.
    EditorHighlighter editorHighlighter = EditorHighlighterFactory.getInstance().createEditorHighlighter(project, file.getVirtualFile());
    editorHighlighter.setText(document.getCharsSequence());
    HighlighterIterator iterator = editorHighlighter.createIterator(rangeStart);

    // One fragment list per line from fromLine to toLine; index 0 stands for fromLine.
    @SuppressWarnings("unchecked")
    List<RangeInfo>[] lists = new List[toLine - fromLine + 1];

    final FileViewProvider fileViewProvider = file.getViewProvider();
    Language phpLanguage = PhpLanguage.INSTANCE;
    PsiElement at = fileViewProvider.findElementAt(rangeStart, phpLanguage);
    // At the very end of the document no element may exist at rangeStart, so the character before
    // it is tried.
    if (at == null && rangeStart > 0) at = fileViewProvider.findElementAt(rangeStart - 1, phpLanguage);
    // The range counts as starting in PHP code only when the element is in PHP and its parent is
    // not the PHP HTML element.
    boolean withinCode = at != null && !PhpPsiUtil.isOfType(at.getParent(), PhpElementTypes.HTML)
                         && at.getLanguage() == PhpLanguage.INSTANCE;
    if (at != null) {
      IElementType type = at.getNode().getElementType();
      // If the range starts right on an opening tag, the loop below will meet that tag and switch
      // into code, so the state must begin as outside code.
      if (type == PhpTokenTypes.PHP_OPENING_TAG || type == PhpTokenTypes.PHP_ECHO_OPENING_TAG) withinCode = false;
    }
    
    // startOfOneTemplateData is where the current fragment began; writableOffset is how far past
    // that start a comment may be inserted, which is nonzero only for PHP fragments that begin
    // with a tag.
    int startOfOneTemplateData = rangeStart;
    int writableOffset = 0;
    int line = 0;
    lists[line] = new SmartList<>();
    // Tokens ending up to one character past rangeEndExcl are visited, so a closing tag that ends
    // just at the range end is still seen.
    while (!iterator.atEnd() && iterator.getEnd() <= rangeEndExcl + 1) {
      final IElementType tokenType = iterator.getTokenType();

      // An opening tag ends the template fragment before it and starts a PHP fragment at the tag
      // itself.
      if (tokenType == PhpTokenTypes.PHP_OPENING_TAG || tokenType == PhpTokenTypes.PHP_ECHO_OPENING_TAG) {
        if (withinCode) {
          // An opening tag while already inside code is inconsistent; the range text is logged.
          dumpErrorInfo(document, rangeStart, rangeEndExcl, rangeStart + ":"); //PhpCommenter, inside php code!
          assert false;
        }
        withinCode = true;
        int endOfOneTemplateData = iterator.getStart();
        // If the first tag starts before rangeStart, the min turns the template fragment into an
        // empty range at the tag start instead of one whose start is past its end.
        int absoluteStartOfOneTemplateData = Math.min(startOfOneTemplateData, endOfOneTemplateData);
        addRangeInfo(absoluteStartOfOneTemplateData, endOfOneTemplateData,
                     writableOffset, detectTemplateLanguageAt(fileViewProvider, startOfOneTemplateData), line, rangeStart, document, lists);

        startOfOneTemplateData = endOfOneTemplateData;
        // The PHP fragment's writable part begins after the tag, so the tag length is the base
        // offset and the adjustments below refine it.
        writableOffset = iterator.getEnd() - iterator.getStart();

        // Don't add space after last character of opening PHP tokens as series of lines comment toggling
        // would lead to addition of spaces (e.g. <?php // <?php // <?php //)
        if (tokenType == PhpTokenTypes.PHP_ECHO_OPENING_TAG) {
          writableOffset--;
        }
        else if (tokenType == PhpTokenTypes.PHP_OPENING_TAG && writableOffset > "<?".length()) {
          // This applies only to the full "<?php" tag and not to a bare "<?". It shifts past the
          // whitespace character that must follow the tag.
          writableOffset++;
        }
      }
      else if (tokenType == PhpTokenTypes.PHP_CLOSING_TAG) {
        if (!withinCode) {
          dumpErrorInfo(document, rangeStart, rangeEndExcl, rangeStart + ":"); //PhpCommenter, outside php code!
          assert false;
        }
        withinCode = false;
        int endOfOneTemplateData = iterator.getEnd();
        addRangeInfo(startOfOneTemplateData, endOfOneTemplateData, writableOffset, phpLanguage, line, rangeStart, document, lists);

        startOfOneTemplateData = endOfOneTemplateData;
        // Template fragments have no tag to skip, so text can be written from their first
        // character.
        writableOffset = 0;
      }

      // Token text is clipped to start at rangeStart so newlines before the range are not counted.
      int actualStart = Math.max(iterator.getStart(), rangeStart);
      int actualEnd = iterator.getEnd();
      CharSequence docCharSequence = document.getCharsSequence();
      // A range that fails the check is skipped, so its newlines do not advance the line index.
      if (checkValidRange(docCharSequence, iterator, actualStart, actualEnd)) {
        CharSequence charsSequence = docCharSequence.subSequence(actualStart, actualEnd);

        // Each newline in a token opens the next line's list; the length check keeps a final
        // newline from overrunning the array.
        int newLines = StringUtil.countChars(charsSequence, '\n');
        for (int i = 0; i < newLines && lists.length != line + 1; i++) {
          lists[++line] = new SmartList<>();
        }
      }
      iterator.advance();
    }
    // The last fragment runs to rangeEndExcl; if it would be empty because the previous boundary
    // sits exactly there, it is stretched by one so its marker is not empty.
    int lastMarkerOffset = rangeEndExcl + (startOfOneTemplateData == rangeEndExcl ? 1 : 0);
    // When that end would pass the document length, no closing fragment is added and only the
    // remaining lists are filled.
    if (lastMarkerOffset <= document.getTextLength()) {
      addRangeInfo(startOfOneTemplateData,
                   lastMarkerOffset,
                   writableOffset, withinCode ? phpLanguage : detectTemplateLanguageAt(fileViewProvider,
                                                                                       startOfOneTemplateData), line, rangeStart, document, lists);
      // Lines not reached by any newline still get empty lists, so every entry is non-null for the
      // lookups in MyCommenterData.
      for (int i = line + 1; i < lists.length; i++) {
        lists[i] = new SmartList<>();
      }
    }
    // hasSelection is false when the range is empty, as with block commenting from a bare caret.
    return new MyCommenterData(lists, fromLine, addSpace, rangeStart != rangeEndExcl);
  }

  /**
   * Returns false and logs the token, offsets and the document when start passes end or end passes
   * the text length.
   */
  private static boolean checkValidRange(@NotNull final CharSequence charSequence,
                                         @NotNull final HighlighterIterator iterator,
                                         final int actualStart,
                                         final int actualEnd) {
    if (actualStart > actualEnd || actualEnd > charSequence.length()) {
      LOG.error("Invalid PHP commenter range: doc length = " + charSequence.length() + ", start = " + actualStart + 
                ", end = " + actualEnd + ", iterator.tokenType = " + iterator.getTokenType() + ", iterator.start = " + iterator.getStart() + 
                ", iterator.end = " + iterator.getEnd() + ", iterator.text = " + charSequence.subSequence(iterator.getStart(), iterator.getEnd()),
                new Throwable(), AttachmentFactory.createContext(charSequence));
      return false;
    }
    return true;
  }

  /**
   * Finds the language of template text at an offset, which may be a language embedded in the
   * template rather than the template data language itself.
   */
  private static Language detectTemplateLanguageAt(@NotNull final FileViewProvider viewProvider,
                                                   final int startOfOneTemplateData) {
    if (viewProvider instanceof TemplateLanguageFileViewProvider) {
      final Language rootLanguage = ((TemplateLanguageFileViewProvider)viewProvider).getTemplateDataLanguage();
      PsiElement currElement = viewProvider.findElementAt(startOfOneTemplateData, rootLanguage);
      // Leading whitespace carries no useful language, so the element after it is used.
      if (currElement instanceof PsiWhiteSpace) {
        currElement = currElement.getNextSibling();
      }
      // Null or an outer language element (PHP inside the template tree) means plain template
      // data, so the template data language is returned.
      return currElement == null || currElement instanceof OuterLanguageElement ? rootLanguage : currElement.getLanguage();
    }
    else {
      LOG.error("TemplateLanguageFileViewProvider expected, got " + viewProvider.getClass().getSimpleName() + " with"
                + " base language " + viewProvider.getBaseLanguage());
      // For a provider that is not a template one, the error is logged and the base language is
      // used.
      return viewProvider.getBaseLanguage();
    }
  }

  /**
   * Logs the given prefix followed by the text of the whole range being commented.
   */
  private static void dumpErrorInfo(Document document, int rangeStart, int rangeEndExcl, String errorDetailMessage) {
    LOG.error(errorDetailMessage + document.getCharsSequence().subSequence(rangeStart, rangeEndExcl));
  }

  private static void addRangeInfo(int startOfOneTemplateData,
                                   int endOfOneTemplateData,
                                   int writableOffset,
                                   Language templateLanguage,
                                   int line,
                                   int rangeStart,
                                   Document document, List<RangeInfo>[] lists) {
    // lastCharacter marks a one-character fragment at rangeStart that lies at its line's end, i.e.
    // an empty line whose only character is the newline.
    boolean lastCharacter = startOfOneTemplateData == rangeStart && startOfOneTemplateData + 1 == endOfOneTemplateData &&
                            document.getLineEndOffset(document.getLineNumber(startOfOneTemplateData)) == startOfOneTemplateData; // empty line
    // Such a fragment reaching the document end is shortened by one so the marker stays inside the
    // document.
    RangeMarker rangeMarker = document.createRangeMarker(startOfOneTemplateData,
                                                         lastCharacter && endOfOneTemplateData >=
                                                                          document.getTextLength()
                                                         ? endOfOneTemplateData - 1
                                                         : endOfOneTemplateData, false);
    // A fragment at the range start must grow when a prefix is inserted at its first offset, or
    // the prefix would fall outside its marker.
    if (startOfOneTemplateData == rangeStart || lastCharacter) {
      // inline toggling: /*a*/b<?php $a; ?>|
      rangeMarker.setGreedyToLeft(true);
    }

    // RangeInfo also makes the marker greedy to the right, so text inserted at its end stays
    // inside.
    RangeInfo rangeInfo = new RangeInfo(rangeMarker, templateLanguage, writableOffset);

    lists[line].add(rangeInfo);
  }

  public MyCommenterData createBlockCommentingState(final int documentStart,
                                                    final int documentEnd,
                                                    @NotNull Document document,
                                                    @NotNull PsiFile file) {
    // The line span is derived from the selection, with documentEnd treated as exclusive.
    final int fromLine = document.getLineNumber(documentStart);
    // A non-empty selection ending at a line start does not include that line: a selection from 10
    // to 20, where 20 starts a line, uses the line of offset 19.
    final int toLine = document.getLineNumber(documentStart != documentEnd ? documentEnd - 1 : documentStart);

    MyCommenterData data = buildCommenterData(fromLine, toLine, document, file, documentStart, documentEnd);
    // Stored so fixSelectionEnd can tell an empty selection, whose end equals this start, from a
    // non-empty one.
    data.myBlockRangeStart = documentStart;
    return data;
  }

  /**
   * Comments every fragment on the line from offset onward, each with its own language's syntax.
   */
  public void commentLine(final int line,
                          final int offset,
                          @NotNull Document document,
                          @NotNull final MyCommenterData data) {
    // The line end moves as prefixes are inserted, so it is re-read after each fragment below.
    int originalLineEndOffset = document.getLineEndOffset(line);
    data.processRangeInfos(document, offset, originalLineEndOffset, new Processor<RangeInfo>() {
      private RangeInfo prev;
      private int lineEndOffset = originalLineEndOffset;

      @Override
      public boolean process(RangeInfo r) {
        // Each fragment is commented from the end of the previous one, which its greedy marker has
        // already moved past the inserted text, up to the nearer of the fragment end and line end.
        int rEndOffset = r.getFirst().getEndOffset();
        int nearestEnd = Math.min(lineEndOffset, rEndOffset);
        lineCommentForPair(prev != null ? prev.getFirst().getEndOffset() : offset, nearestEnd, r, document, PhpLanguage.INSTANCE, data.myAddSpace);
        prev = r;
        // A fragment running past the line end continues on later lines, so the walk stops there.
        if (nearestEnd != rEndOffset) {
          return false;
        }
        lineEndOffset = document.getLineEndOffset(line);
        return true;
      }
    });
  }

  /**
   * Inserts one fragment's comment between the given offsets.
   */
  private static void lineCommentForPair(int startOffset, int endOffset, RangeInfo rangePair, Document document, Language phpLanguage,
                                         boolean addSpace) {
    if (rangePair.second == phpLanguage) {
      // At the fragment start the insertion point skips the opening tag, so "<?php $a;" becomes
      // "<?php // $a;".
      startOffset = rangePair.correctToWritableOffset(startOffset);
      // When skipping the tag passes endOffset there is nothing to comment in this fragment.
      if (startOffset <= endOffset) {
        CharSequence text = document.getCharsSequence();
        // A trailing "?>" is left outside the comment.
        endOffset = getEndOffsetWithoutPhpClosingTag(text, endOffset);
        if (containsPhpClosingTagSymbols(text, startOffset, endOffset)) {
          // The suffix goes in first so startOffset is not shifted by the insertion.
          document.insertString(endOffset, BLOCK_COMMENT_SUFFIX);
          document.insertString(startOffset, BLOCK_COMMENT_PREFIX);
        }
        else {
          document.insertString(startOffset, getPhpLineCommentPrefix(document, startOffset, addSpace));
        }
      }
    }
    else {
      // Template text uses its language's line comment prefix, or a block comment when that
      // language has no line comment.
      Commenter commenter = LanguageCommenters.INSTANCE.forLanguage(rangePair.second);
      if (commenter.getLineCommentPrefix() != null) {
        document.insertString(startOffset, commenter.getLineCommentPrefix());
      }
      else if (commenter.getBlockCommentPrefix() != null && commenter.getBlockCommentSuffix() != null) {
        document.insertString(endOffset, commenter.getBlockCommentSuffix());
        document.insertString(startOffset, commenter.getBlockCommentPrefix());
      }
    }
  }

  private static String getPhpLineCommentPrefix(@NotNull Document document, int startOffset, boolean addSpace) {
    // "// " is used only when spacing is enabled and the comment starts the line's non-blank text
    // on a non-blank line.
    return addSpace && isOnNewLineBeforeNonSpace(document, startOffset) ? LINE_COMMENT_PREFIX + ' ' : LINE_COMMENT_PREFIX;
  }

  /*
  Returns true if startOffset is the first offset of non-whitespace character on the line,
  and false otherwise
   */
  private static boolean isOnNewLineBeforeNonSpace(@NotNull Document document, int startOffset) {
    CharSequence documentCharsSequence = document.getCharsSequence();
    // Scans back over spaces, tabs and carriage returns; hitting a newline means only blanks
    // precede startOffset on its line. On the document's first line no newline is found and the
    // result is false.
    int nonSpaceIndex = CharArrayUtil.shiftBackward(documentCharsSequence, startOffset - 1, " \t\r");
    if (nonSpaceIndex >= 0 && documentCharsSequence.charAt(nonSpaceIndex) == '\n') {
      // Then scans forward; reaching another newline means the line is blank, and reaching the
      // document end also gives false.
      nonSpaceIndex = CharArrayUtil.shiftForward(documentCharsSequence, startOffset, " \t\r");
      if (nonSpaceIndex < documentCharsSequence.length()) {
        return documentCharsSequence.charAt(nonSpaceIndex) != '\n';
      }
    }
    return false;
  }

  /**
   * Removes the comment markers that commentLine added, fragment by fragment.
   */
  public void uncommentLine(final int line,
                            int offset,
                            @NotNull Document document,
                            @NotNull final MyCommenterData data) {
    // An offset on another line is reset to this line's start.
    if (document.getLineNumber(offset) != line) {
      offset = document.getLineStartOffset(line);
    }
    final int offsetFinal = offset;
    data.processRangeInfos(document, offsetFinal, document.getLineEndOffset(line), rangeInfo -> {
      // Markers are looked for at or after the point past any opening tag.
      int commentStart = Math.max(rangeInfo.getWritableOffset(), offsetFinal);
      Commenter commenter = LanguageCommenters.INSTANCE.forLanguage(rangeInfo.second);
      int markerEndOffset = rangeInfo.getFirst().getEndOffset();
      int rangeEnd = Math.min(document.getLineEndOffset(line), markerEndOffset);
      String commentPrefix = commenter.getLineCommentPrefix();
      if (commenter instanceof PhpCommenter) {
        // For PHP the expected prefix uses the same spacing rule as insertion, so "// " is tried
        // first.
        commentPrefix = getPhpLineCommentPrefix(document, commentStart, data.myAddSpace);
      }

      CharSequence text = document.getCharsSequence();
      // Block markers are removed when the template language has no line comment, or when the PHP
      // text was wrapped because of "?>".
      if (commentPrefix == null || blockCommentedBecauseOfPhpClosingTag(rangeInfo, document, commentStart, line)) {
        int newRangeEnd = commentPrefix == null ? rangeEnd : getEndOffsetWithoutPhpClosingTag(text, rangeEnd);
        // The suffix is removed first so commentStart stays valid for the prefix.
        deleteBlockCommentSuffix(commenter, newRangeEnd, document);
        deleteBlockCommentPrefix(commenter, commentStart, document);
      }
      else if (CharArrayUtil.regionMatches(text, commentStart, commentPrefix)) {
        document.deleteString(commentStart, commentStart + commentPrefix.length());
      }
      else if (CharArrayUtil.regionMatches(text, commentStart, commentPrefix.trim())) {
        document.deleteString(commentStart, commentStart + commentPrefix.trim().length());
      }
      // Continue with the next fragment only if this one ended within the line.
      return rangeEnd == markerEndOffset;
    });
  }

  /**
   * Deletes the suffix only when it actually ends at rangeEnd.
   */
  private static void deleteBlockCommentSuffix(Commenter commenter, int rangeEnd, Document document) {
    String blockCommentSuffix = commenter.getBlockCommentSuffix();
    if (blockCommentSuffix != null && CharArrayUtil.regionMatches(document.getCharsSequence(), rangeEnd - blockCommentSuffix.length(), blockCommentSuffix)) {
      document.deleteString(rangeEnd - blockCommentSuffix.length(), rangeEnd);
    }
  }

  /**
   * Deletes the prefix only when it actually starts at commentStart.
   */
  private static void deleteBlockCommentPrefix(Commenter commenter, int commentStart, Document document) {
    String blockCommentPrefix = commenter.getBlockCommentPrefix();
    if (blockCommentPrefix != null && CharArrayUtil.regionMatches(document.getCharsSequence(), commentStart, blockCommentPrefix)) {
      document.deleteString(commentStart, commentStart + blockCommentPrefix.length());
    }
  }

  public boolean isLineCommented(final int line,
                                 int offset,
                                 @NotNull Document document,
                                 @NotNull final MyCommenterData data) {
    final int finalOffset = offset;
    // Looks up the fragment covering the offset, which may belong to a neighbouring line's list.
    RangeInfo rangePair = data.findFragmentDescriptorPair(line, finalOffset);
    if (rangePair != null) {
      // Uses the line comment prefix, or the block prefix for languages without one.
      String commentPrefix = getCommentPrefix(rangePair);
      if (commentPrefix != null) {
        // Skips an opening tag at the fragment start, where commentLine puts the prefix.
        offset = rangePair.correctToWritableOffset(finalOffset);
        if (CharArrayUtil.regionMatches(document.getCharsSequence(), offset, commentPrefix)) {
          return true;
        }
        // A PHP line wrapped in block markers because of "?>" also counts as commented.
        if (blockCommentedBecauseOfPhpClosingTag(rangePair, document, offset, line)) return true;
      }
    }
    return false;
  }

  private static boolean blockCommentedBecauseOfPhpClosingTag(@NotNull RangeInfo rangeInfo,
                                                              @NotNull Document document,
                                                              int startOffset,
                                                              int line) {
    if (rangeInfo.second == PhpLanguage.INSTANCE) {
      CharSequence text = document.getCharsSequence();
      int endOffset = getEndOffsetWithoutPhpClosingTag(text, document.getLineEndOffset(line));
      if (CharArrayUtil.regionMatches(text, startOffset, BLOCK_COMMENT_PREFIX) &&
          CharArrayUtil.regionMatches(text, endOffset - BLOCK_COMMENT_SUFFIX.length(), BLOCK_COMMENT_SUFFIX) &&
          containsPhpClosingTagSymbols(text, startOffset, endOffset)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns the offset before a "?>" ending at endOffset, else endOffset; for "$a; ?>" ending at
   * 10 the result is 8.
   */
  private static int getEndOffsetWithoutPhpClosingTag(@NotNull CharSequence text, int endOffset) {
    if (CharArrayUtil.regionMatches(text, endOffset - "?>".length(), "?>")) {
      return endOffset - "?>".length();
    }

    return endOffset;
  }

  /**
   * Any "?>" between the offsets counts, even one inside a string.
   */
  private static boolean containsPhpClosingTagSymbols(@NotNull CharSequence text, int startOffset, int endOffset) {
    return CharArrayUtil.indexOf(text, "?>", startOffset, endOffset) != -1;
  }

  @Nullable
  private static String getCommentPrefix(@NotNull RangeInfo rangePair) {
    Commenter commenter = LanguageCommenters.INSTANCE.forLanguage(rangePair.second);
    if (commenter != null) {
      String commentPrefix = commenter.getLineCommentPrefix();
      if (commentPrefix == null) {
        commentPrefix = commenter.getBlockCommentPrefix();
      }
      return commentPrefix;
    }
    return null;
  }

  @Override
  public String getCommentPrefix(final int line, @NotNull Document document, @NotNull MyCommenterData data) {
    // The fragment is the one covering the line's first offset.
    RangeInfo rangePair = data.findFragmentDescriptorPair(line, document.getLineStartOffset(line));
    return rangePair != null ? getCommentPrefix(rangePair) : null;
  }

  /**
   * PHP fragments are handed to the processor one at a time, while all template fragments are
   * treated as one span from the first to the last. That span is processed only after every PHP
   * fragment succeeded; a false from any call makes the result false.
   */
  private static boolean blockProcess(int selectionStart,
                                      int selectionEnd,
                                      @NotNull Document document,
                                      @NotNull MyCommenterData data, BlockRangeProcessor blockRangeProcessor) {
    Ref<RangeInfo> firstTemplateRange = new Ref<>();
    Ref<RangeInfo> lastTemplateRange = new Ref<>();
    boolean completed = data.processRangeInfos(document, selectionStart, selectionEnd, info -> {
      if (info.second != PhpLanguage.INSTANCE) {
        if (firstTemplateRange.get() == null) firstTemplateRange.set(info);
        lastTemplateRange.set(info);
        return true;
      }
      return blockRangeProcessor.processPhpBlock(info, document.getCharsSequence());
    });

    if (completed && firstTemplateRange.get() != null) {
      completed = blockRangeProcessor.processTemplateData(firstTemplateRange.get(), lastTemplateRange.get(), document.getCharsSequence());
    }
    return completed;
  }

  @Override
  public TextRange getBlockCommentRange(int selectionStart, int selectionEnd, @NotNull Document document, @NotNull MyCommenterData data) {
    // True only if every PHP fragment and the template span are already block commented.
    boolean allRangesAreCommented = blockProcess(selectionStart, fixSelectionEnd(selectionEnd, data),
                                                 document, data, new BlockRangeProcessor() {
      @Override
      public boolean processPhpBlock(RangeInfo r, CharSequence seq) {
        final int writableOffset = r.getWritableOffset();
        // A fragment whose writable part starts after the selection is ignored.
        if (writableOffset > selectionEnd) return true;
        // With incode true the end drops a trailing "?>" or newline; a fragment whose end is then
        // before its start has nothing to check.
        final int writableEndOffset = r.getWritableEndOffset(seq, true);
        if (writableEndOffset < writableOffset) return true;
        return blockCommented(writableOffset, writableEndOffset, BLOCK_COMMENT_PREFIX, BLOCK_COMMENT_SUFFIX, seq);
      }

      private boolean blockCommented(int offset, int endOffset, String prefix, String suffix, CharSequence seq) {
        return prefix != null && suffix != null &&
               CharArrayUtil.regionMatches(seq, offset, prefix) &&
               CharArrayUtil.regionMatches(seq, endOffset - suffix.length(), suffix);
      }

      @Override
      public boolean processTemplateData(RangeInfo s, RangeInfo e, CharSequence seq) {
        // The template span is checked with the first template fragment's language markers.
        String blockCommentSuffix = getBlockCommentSuffix(s);
        String blockCommentPrefix = getBlockCommentPrefix(s);
        return blockCommented(s.getWritableOffset(), e.getWritableEndOffset(seq, false),
                              blockCommentPrefix, blockCommentSuffix, seq);
      }
    });
    // The whole selection is reported as the commented range.
    return allRangesAreCommented ? new TextRange(selectionStart, selectionEnd) : null;
  }

  @Override
  public String getBlockCommentPrefix(int selectionStart, @NotNull Document document, @NotNull MyCommenterData data) {
    RangeInfo rangePair = data.findFragmentDescriptorPair(document, selectionStart);
    return getBlockCommentPrefix(rangePair);
  }

  @Nullable
  private static String getBlockCommentPrefix(@Nullable RangeInfo rangePair) {
    if (rangePair != null) {
      Commenter commenter = LanguageCommenters.INSTANCE.forLanguage(rangePair.second);
      if (commenter != null) {
        return commenter.getBlockCommentPrefix();
      }
    }
    return null;
  }

  @Override
  public String getBlockCommentSuffix(int selectionEnd, @NotNull Document document, @NotNull MyCommenterData data) {
    // The suffix comes from the fragment holding the last selected character.
    RangeInfo rangePair = data.findFragmentDescriptorPair(document, fixSelectionEnd(selectionEnd, data));
    return getBlockCommentSuffix(rangePair);
  }

  /**
   * A non-empty selection's end is exclusive, so one is subtracted; a selection from 10 to 20
   * looks up offset 19, and an empty one at 10 stays at 10.
   */
  private static int fixSelectionEnd(int selectionEnd, MyCommenterData data) {
    return data.myBlockRangeStart != selectionEnd ? selectionEnd - 1 : selectionEnd;
  }

  @Nullable
  private static String getBlockCommentSuffix(@Nullable RangeInfo rangePair) {
    if (rangePair != null) {
      Commenter commenter = LanguageCommenters.INSTANCE.forLanguage(rangePair.second);
      if (commenter != null) {
        return commenter.getBlockCommentSuffix();
      }
    }
    return null;
  }

  public void uncommentBlockComment(int startOffset, int endOffset, Document document, PhpCommenter.MyCommenterData data) {
    // Without a selection, the markers around the given range are removed with PHP's own prefix
    // and suffix.
    if (!data.myHasSelection) {
      SelfManagingCommenterUtil.uncommentBlockComment(startOffset, endOffset, document, getBlockCommentPrefix(), getBlockCommentSuffix());
      return;
    }
    blockProcess(startOffset, fixSelectionEnd(endOffset, data), document, data, new BlockRangeProcessor() {
      private void uncomment(RangeInfo r, int writableStart, int writableEnd, Document document) {
        Commenter commenter = LanguageCommenters.INSTANCE.forLanguage(r.getSecond());
        // Each marker is removed only where it is found; the suffix goes first so the start offset
        // stays valid.
        deleteBlockCommentSuffix(commenter, writableEnd, document);
        deleteBlockCommentPrefix(commenter, writableStart, document);
      }

      @Override
      public boolean processPhpBlock(RangeInfo r, CharSequence seq) {
        uncomment(r, r.getWritableOffset(), r.getWritableEndOffset(seq, true), document);
        return true;
      }

      @Override
      public boolean processTemplateData(RangeInfo s, RangeInfo e, CharSequence seq) {
        uncomment(s, s.getWritableOffset(), e.getWritableEndOffset(seq, false), document);
        return true;
      }
    });
  }

  @NotNull
  public TextRange insertBlockComment(final int startOffset, final int endOffset, Document document, PhpCommenter.MyCommenterData data) {
    // Greedy on both sides, the marker grows over prefixes and suffixes inserted at its edges, so
    // the returned range covers the new comment.
    final RangeMarker rangeMarker = document.createRangeMarker(startOffset, endOffset);
    rangeMarker.setGreedyToRight(true);
    rangeMarker.setGreedyToLeft(true);
    blockProcess(startOffset, fixSelectionEnd(endOffset, data), document, data, new BlockRangeProcessor() {
      public boolean processPhpBlock(RangeInfo r, CharSequence seq) {
        final int writableOffset = r.getWritableOffset();
        // The max keeps the suffix from landing before the prefix when the writable end falls
        // before the writable start.
        final int writableEndOffset = Math.max(writableOffset, r.getWritableEndOffset(seq, true));
        // Fragments starting at or after the selection end are left alone.
        if (writableOffset >= rangeMarker.getEndOffset()) return true;
        // Suffix before prefix, so writableOffset is not shifted by the first insertion.
        document.insertString(writableEndOffset, BLOCK_COMMENT_SUFFIX);
        document.insertString(writableOffset, BLOCK_COMMENT_PREFIX);
        return true;
      }

      public boolean processTemplateData(RangeInfo s, RangeInfo e, CharSequence seq) {
        String commentPrefix = getBlockCommentPrefix(s);
        String commentSuffix = getBlockCommentSuffix(s);
        if (commentPrefix != null && commentSuffix != null) {
          // One comment wraps all template fragments, from the first one's start to the last one's
          // end.
          document.insertString(e.getWritableEndOffset(seq, false), commentSuffix);
          document.insertString(s.first.getStartOffset(), commentPrefix);
        }
        return true;
      }
    });
    return TextRange.create(rangeMarker);
  }

  /**
   * Callbacks for blockProcess; returning false stops the walk.
   */
  static interface BlockRangeProcessor {
    boolean processPhpBlock(RangeInfo r, CharSequence seq);

    boolean processTemplateData(RangeInfo s, RangeInfo e, CharSequence seq);
  }

  /**
   * A fragment: its marker, its language, and the distance from the marker start to the first
   * offset where a comment may go.
   */
  static class RangeInfo extends Pair<RangeMarker, Language> {
    private final int myActualCodeOffset;

    RangeInfo(RangeMarker first, Language second, int actualCodeOffset) {
      super(first, second);
      first.setGreedyToRight(true);
      myActualCodeOffset = actualCodeOffset;
    }

    public int getWritableOffset() {
      return first.getStartOffset() + myActualCodeOffset;
    }

    /**
     * Only an offset exactly at the fragment start is moved past the tag; a fragment at 100 with
     * offset 6 maps 100 to 106 and leaves 103 unchanged.
     */
    public int correctToWritableOffset(int startOffset) {
      // /*<?php $a;*/<?php $b;?> |;
      if (startOffset == first.getStartOffset()) {
        startOffset += myActualCodeOffset;
      }
      return startOffset;
    }

    /**
     * With incode true a trailing "?>", or else a trailing newline, is left out so block markers
     * go before it.
     */
    public int getWritableEndOffset(CharSequence chars, boolean incode) {
      int offset = first.getEndOffset();
      if (incode) {
        if (CharArrayUtil.regionMatches(chars, offset - "?>".length(), "?>")) {
          offset -= "?>".length();
        }
        else {
          if (offset > 0 && chars.charAt(offset - 1) == '\n') {
            offset--;
          }
        }
      }
      return offset;
    }
  }

  /**
   * The commenting state: fragment lists per line, plus settings captured when the state was
   * built.
   */
  static class MyCommenterData extends CommenterDataHolder {
    /**
     * Indexed by document line minus myLineIndexOffset; no entry is null, but lists may be empty.
     */
    final List<RangeInfo>[] myLists;
    final int myLineIndexOffset;
    /**
     * Set only for block commenting; it stays 0 when the state is built for line commenting.
     */
    int myBlockRangeStart;
    boolean myAddSpace;
    private final boolean myHasSelection;

    MyCommenterData(List<RangeInfo>[] lists, int lineIndexOffset, boolean addSpace, boolean hasSelection) {
      myLists = lists;
      myLineIndexOffset = lineIndexOffset;
      myAddSpace = addSpace;
      myHasSelection = hasSelection;
    }

    private RangeInfo findFragmentDescriptorPair(Document document, int offset) {
      return findFragmentDescriptorPair(document.getLineNumber(offset), offset);
    }

    @Nullable
    private RangeInfo findFragmentDescriptorPair(final int line, final int lineStart) {
      Pair<RangeInfo, Integer> infoIntegerPair = findFragmentDescriptorAndLineIndex(line, lineStart);
      return Pair.getFirst(infoIntegerPair);
    }

    @Nullable
    private Pair<RangeInfo, Integer> findFragmentDescriptorAndLineIndex(final int line, final int lineStart) {
      int lineIndex = line - myLineIndexOffset;

      if (lineIndex < 0 || lineIndex >= myLists.length) return null;

      int originalLineIndex = lineIndex;
      RangeInfo rangePair = findInLine(lineStart, lineIndex);

      // Failing that, the last fragment of the nearest earlier non-empty line is tried.
      if (rangePair == null) {
        if (lineIndex > 0) {
          lineIndex--;
          while (lineIndex >= 0 && myLists[lineIndex].size() == 0) lineIndex--;
        }

        boolean appropriatePrev = lineIndex >= 0 && myLists[lineIndex].size() > 0;
        if (appropriatePrev) {
          RangeInfo pair = myLists[lineIndex].get(myLists[lineIndex].size() - 1);
          if (containsInRange(lineStart, pair)) {
            rangePair = pair;
          }
        }
      }

      // Then the next non-empty line is searched, and after that the first fragment of the
      // non-empty line beyond it.
      if (rangePair == null) {
        lineIndex = skipEmptiesForward(originalLineIndex);
        if (lineIndex < myLists.length) {
          rangePair = findInLine(lineStart, lineIndex);

          if (rangePair == null) {
            lineIndex = skipEmptiesForward(lineIndex);

            boolean appropriateNext = lineIndex < myLists.length && myLists[lineIndex].size() > 0;
            if (appropriateNext) {
              RangeInfo pair = myLists[lineIndex].get(0);
              if (containsInRange(lineStart, pair)) {
                rangePair = pair;
              }
            }
          }
        }
      }
      // The list index is returned too so buildRanges can walk on from this fragment.
      return rangePair != null ? new Pair<>(rangePair, lineIndex) : null;
    }

    private int skipEmptiesForward(int originalLineIndex) {
      int lineIndex;
      lineIndex = originalLineIndex + 1;
      while (lineIndex < myLists.length && myLists[lineIndex].size() == 0) lineIndex++;
      return lineIndex;
    }

    private RangeInfo findInLine(final int lineStart, final int lineIndex) {
      RangeInfo rangePair = null;
      for (RangeInfo pair : myLists[lineIndex]) {
        if (containsInRange(lineStart, pair)) {
          rangePair = pair;
          break;
        }
      }
      return rangePair;
    }

    /**
     * Half-open test: the start offset is inside, the end offset is not.
     */
    private static boolean containsInRange(final int lineStart, final Pair<RangeMarker, Language> pair) {
      return lineStart >= pair.first.getStartOffset() && lineStart < pair.first.getEndOffset();
    }

    /**
     * @param startOffset, inclusive
     * @param endOffset,   exclusive
     */
    private Collection<RangeInfo> buildRanges(Document document, int startOffset, int endOffset) {

      // Collects, in list order, the fragments from the one covering startOffset to the one
      // covering endOffset - 1.
      int line = document.getLineNumber(startOffset);
      Pair<RangeInfo, Integer> startPosition = findFragmentDescriptorAndLineIndex(line, startOffset);
      if (startPosition != null) {
        int endLine = document.getLineNumber(endOffset > 0 ? endOffset - 1 : 0);
        // An empty range uses the start fragment as both ends.
        Pair<RangeInfo, Integer> endPosition = startOffset < endOffset ? findFragmentDescriptorAndLineIndex(endLine, endOffset - 1) : startPosition;
        if (endPosition != null) {
          // A LinkedHashSet keeps document order and drops repeats.
          LinkedHashSet<PhpCommenter.RangeInfo> rangeInfos = new LinkedHashSet<>();
          PhpCommenter.RangeInfo rangeInfo = startPosition.first;
          int atLine = startPosition.second;
          int atPosition = myLists[atLine].indexOf(rangeInfo);

          while (true) {
            rangeInfos.add(rangeInfo);
            if (rangeInfo == endPosition.first) {
              return rangeInfos;
            }
            atPosition++;
            // At the end of a list the walk moves to the next line, skipping empty lists.
            if (atPosition == myLists[atLine].size()) {
              atPosition = 0;
              atLine++;
              while (myLists[atLine].size() == 0) atLine++;
            }
            rangeInfo = myLists[atLine].get(atPosition);
          }
        }
      }
      // If either end has no fragment, nothing is processed.
      return Collections.emptyList();
    }

    public boolean processRangeInfos(Document document,
                                     int lineStartOffset,
                                     int lineEndOffset, Processor<RangeInfo> processor) {
      // Returns false when the processor stopped early, which blockProcess treats as not
      // completed.
      return ContainerUtil.process(buildRanges(document, lineStartOffset, lineEndOffset), processor);
    }
  }
}
