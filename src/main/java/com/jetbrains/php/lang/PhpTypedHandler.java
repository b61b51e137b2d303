/*
 * Reacts to characters typed in the editor, mostly in PHP files. Before a character is inserted it
 * may swallow it or move the caret; after insertion it may add text, reindent a line or open
 * completion. beforeCharTyped stores in myOpenTagStringInsideXmlTag whether a "<?" is being typed
 * inside an HTML tag, and charTyped reads that flag for the same keystroke, so the two calls
 * depend on running in that order. checkAutoPopup opens completion after "$", "->", "::" and "new
 * ". Most branches that read PSI commit the document first so the tree includes the character just
 * typed.
 */
package com.jetbrains.php.lang;

import com.intellij.application.options.CodeStyle;
import com.intellij.codeInsight.AutoPopupController;
import com.intellij.codeInsight.editorActions.TypedHandlerDelegate;
import com.intellij.lang.ASTNode;
import com.intellij.lang.html.HTMLLanguage;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorModificationUtil;
import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.ObjectUtils;
import com.intellij.util.text.CharArrayUtil;
import com.jetbrains.php.completion.PhpCompletionUtil;
import com.jetbrains.php.completion.smartEnter.PhpSmartKeysConfiguration;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.Statement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.jetbrains.php.lang.lexer.PhpTokenTypes.CAST_OPERATORS;
import static com.jetbrains.php.lang.psi.PhpPsiUtil.isOfType;

public class PhpTypedHandler extends TypedHandlerDelegate {
  /**
   * Assigned on every beforeCharTyped call: true only when '?' follows '<' at a point inside an
   * HTML tag. charTyped reads it to skip expanding "<?" to "<?php" there.
   */
  private boolean myOpenTagStringInsideXmlTag;

  @NotNull
  @Override
  public Result beforeCharTyped(char c, @NotNull Project project, @NotNull final Editor editor, @NotNull PsiFile file, @NotNull FileType fileType) {
    if (c == ',' && file instanceof PhpFile) {
      // The popup condition is checked later, against the updated file. It requires the element
      // before the caret to sit directly in a ParameterList and to have an earlier IDENTIFIER
      // sibling.
      AutoPopupController.getInstance(project).autoPopupMemberLookup(editor, obj -> {
        int offset = editor.getCaretModel().getOffset();
        PsiElement lastElement = obj.findElementAt(offset - 1);

        return lastElement != null && lastElement.getParent() instanceof ParameterList &&
               PhpPsiUtil.getPrevSiblingByCondition(lastElement, element -> PhpPsiUtil.isOfType(element, PhpTokenTypes.IDENTIFIER)) != null;
      });
    }
    final CaretModel caret = editor.getCaretModel();
    int offset = caret.getOffset();

    myOpenTagStringInsideXmlTag = c == '?' && offset > 0 && editor.getDocument().getCharsSequence().charAt(offset - 1) == '<' && insideXmlTag(file, offset);
    // Example: after "<?" has been expanded to "<?php", typing 'p' or 'h' right after the
    // five-character tag is dropped, so "php" typed by hand is not doubled.
    if (redundantCharAfterOpenTag(editor, c, file)) return Result.STOP;

    // If the character before the caret already belongs to an "->" token, or to the "=>" of a hash
    // array element, the typed '>' is swallowed rather than inserted.
    if (c == '>' && offset > 0) {
      PsiElement e = file.findElementAt(offset - 1);
      if (isOfType(e, PhpTokenTypes.ARROW)) return Result.STOP;
      if (isOfType(e, PhpTokenTypes.opHASH_ARRAY) && isOfType(e.getParent(), PhpElementTypes.HASH_ARRAY_ELEMENT)) return Result.STOP;
    }

    if (c == ')') {
      PsiElement e = file.findElementAt(offset);
      // The caret must sit on the last character of a cast token. For "(int)" at offsets 10 to 15,
      // the caret is at 14 and 15 - 1 == 14, so typing ')' just steps over the existing ')'.
      if (e != null &&
          CAST_OPERATORS.contains(e.getNode().getElementType()) &&
          e.getTextRange().getEndOffset() - 1 == offset) {
        caret.moveToOffset(offset + 1);
        return Result.STOP;
      }
    }

    if (c == ';' && PhpSmartKeysConfiguration.getInstance().isAutoInsertSemicolonAfterFunctionCall()) {
      tryMoveCaretAfterFunctionCallRParen(file, editor);
    }

    return super.beforeCharTyped(c, project, editor, file, fileType);
  }

  /**
   * Scans lexer tokens from the caret to the end of the line and gives up on anything except ')'
   * and whitespace, recording where the last ')' ends. Example: in "foo(bar(|))", typing ';' moves
   * the caret past "))", so the semicolon lands at the end of the call.
   */
  private static void tryMoveCaretAfterFunctionCallRParen(@NotNull PsiFile file, @NotNull Editor editor) {
    final int caretOffset = editor.getCaretModel().getOffset();
    final HighlighterIterator it = editor.getHighlighter().createIterator(caretOffset);

    int afterLastParenOffset = -1;
    while (!it.atEnd() && !isAtLineEnd(it)) {
      if (it.getTokenType() == PhpTokenTypes.chRPAREN) {
        afterLastParenOffset = it.getEnd();
      }
      else if (it.getTokenType() != PhpTokenTypes.WHITE_SPACE) {
        return;
      }

      it.advance();
    }

    // A negative value means no ')' was found before the line break.
    if (afterLastParenOffset < 0 || afterLastParenOffset < caretOffset) {
      return;
    }

    final PsiElement element = file.findElementAt(caretOffset);
    // Both lookups stop at the enclosing Statement, so a call or closure outside the current
    // statement is not counted. The caret must be inside a call but not inside an anonymous
    // function, because a ';' there belongs to the closure body.
    final Statement statement = (Statement)PhpPsiUtil.getParentByCondition(element, Statement.INSTANCEOF);
    final FunctionReference functionCall = (FunctionReference)PhpPsiUtil.getParentByCondition(element, true, FunctionReference.INSTANCEOF,
                                                                                              Statement.INSTANCEOF);
    final Function anonymousFunction = (Function)PhpPsiUtil.getParentByCondition(element, true, Function.INSTANCEOF, Statement.INSTANCEOF);

    if (!isOfType(statement, PhpElementTypes.STATEMENT) || functionCall == null || anonymousFunction != null) {
      return;
    }

    // A trailing error leaf marks the statement as unterminated; a statement that already ends
    // properly keeps the caret where it is.
    if (PsiTreeUtil.getDeepestLast(statement) instanceof PsiErrorElement) {
      final int endOffset = statement.getTextRange().getEndOffset();

      // it.getStart() is where the scan stopped, either the line-break whitespace or the end of
      // the text.
      if (endOffset == afterLastParenOffset || endOffset == it.getStart()) {
        editor.getCaretModel().moveToOffset(endOffset);
      }
    }
  }

  /**
   * Only a whitespace token that contains a line break ends the scan. Spaces between parentheses
   * let the scan continue.
   */
  private static boolean isAtLineEnd(@NotNull HighlighterIterator it) {
    if (it.getTokenType() == PhpTokenTypes.WHITE_SPACE) {
      CharSequence tokenText = it.getDocument().getImmutableCharSequence().subSequence(it.getStart(), it.getEnd());
      return CharArrayUtil.containLineBreaks(tokenText);
    }

    return false;
  }

  /**
   * The file may be null here because isImmediatePaintingEnabled takes it from a DataContext.
   */
  private static boolean redundantCharAfterOpenTag(@NotNull Editor editor, char c, @Nullable PsiFile file) {
    if (c == 'p' || c == 'h') {
      return findFullPhpTagAtOffset(file, editor.getCaretModel().getOffset()) != null;
    }
    return false;
  }

  /**
   * Returns the opening-tag token that ends right before offset, but only when its text is five
   * characters long like "<?php"; the two-character "<?" gives null. An offset of zero or a null
   * file also gives null.
   */
  @Nullable
  public static PsiElement findFullPhpTagAtOffset(@Nullable PsiFile file, int offset) {
    if (offset <= 0 || file == null) {
      return null;
    }
    PsiElement openTag = file.findElementAt(offset - 1);
    return isOfType(openTag, PhpTokenTypes.PHP_OPENING_TAG) && openTag.getTextLength() == 5 ? openTag : null;
  }

  /**
   * Characters that beforeCharTyped will swallow are not painted ahead of insertion, so they never
   * flash on screen.
   */
  @Override
  public boolean isImmediatePaintingEnabled(@NotNull Editor editor, char c, @NotNull DataContext dataContext) {
    return !redundantCharAfterOpenTag(editor, c, dataContext.getData(CommonDataKeys.PSI_FILE));
  }

  /**
   * Runs before the typed character is inserted, so the caret is still in front of it. Every
   * branch returns CONTINUE; the only effect is opening completion.
   */
  @NotNull
  public Result checkAutoPopup(final char charTyped, @NotNull final Project project, @NotNull final Editor editor, @NotNull PsiFile psiFile) {
    if (!(psiFile instanceof PhpFile)) {
      return Result.CONTINUE;
    }
    if (charTyped == '$') {
      PhpCompletionUtil.showCompletion(editor);
    } else if (charTyped == '>') {
      int offset = editor.getCaretModel().getOffset();
      CharSequence text = editor.getDocument().getCharsSequence();
      // '>' completes an arrow when '-' is directly before the caret or one character further
      // back.
      if ((offset >= 1 && text.charAt(offset - 1) == '-') || (offset >= 2 && text.charAt(offset - 2) == '-')) {
        PhpCompletionUtil.showCompletion(editor);
      }
    } else if (charTyped == ':') {
      int offset = editor.getCaretModel().getOffset();
      if (offset >= 1 && editor.getDocument().getCharsSequence().charAt(offset - 1) == ':') {
        PhpCompletionUtil.showCompletion(editor);
      }
    } else if (charTyped == ' ') {
      int offset = editor.getCaretModel().getOffset();
      // Example: "$x = new" followed by a space opens completion, but "renew" does not, because
      // 'e' can start an identifier. The check offset > 3 keeps offset - 4 in range.
      if (offset > 3 && "new".equals(editor.getDocument().getCharsSequence().subSequence(offset - 3, offset).toString()) &&
      		!Character.isJavaIdentifierStart(editor.getDocument().getCharsSequence().charAt(offset - 4))) {
        PhpCompletionUtil.showCompletion(editor);
      }
    } else if (charTyped == '(') {
      return Result.CONTINUE;
    }

    return Result.CONTINUE;
  }

  /**
   * Runs after insertion, so offset is the position just past the typed character.
   */
  @NotNull
  @Override
  public Result charTyped(char charTyped, @NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file) {
    int offset = editor.getCaretModel().getOffset();

    // '<' two characters back means "<?" was just formed. This applies to every file type, as long
    // as there is a single caret and the setting is on.
    if (
      (!myOpenTagStringInsideXmlTag) &&
      editor.getCaretModel().getCaretCount() == 1 &&
      charTyped == '?' &&
      offset > 1 &&
      '<' == editor.getDocument().getCharsSequence().charAt(offset - 2) &&
      PhpSmartKeysConfiguration.getInstance().isAutoInsertFullPhpOpenTag()
    ) {
      PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());
      PsiElement prevElement = file.findElementAt(offset - 1);
      // Only the bare two-character tag is expanded to "<?php", so the text is checked after
      // committing the document.
      if (isOfType(prevElement, PhpTokenTypes.PHP_OPENING_TAG) && prevElement.getText().equals("<?")) {
        EditorModificationUtil.insertStringAtCaret(editor, "php");
        PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());
      }
    }

    // Everything below applies to PHP files only.
    if (!(file instanceof PhpFile)) {
      return Result.CONTINUE;
    }

    switch (charTyped) {
      case ':':
        PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());

        PsiElement e = file.findElementAt(offset - 1);

        if (e != null) {
          e = e.getParent();
          final IElementType type = PsiUtilCore.getElementType(e);
          // A ':' that ends a "case" or "default" label reindents that label line, because the
          // label's indent may change once the parser recognizes it.
          if (e != null && (type == PhpElementTypes.CASE || type == PhpElementTypes.CASE_DEFAULT)) {
            CodeStyleManager.getInstance(project).adjustLineIndent(file, e.getTextOffset());
          }
        }

        break;

      case ';':
        autoIndentBreak(project, editor, file, offset);

        break;

      case '=':
        // The uncommitted tree is checked first as a cheap filter. After the commit, the '=' must
        // parse as an assignment inside an array value before '>' is appended, turning "['a' ="
        // into "['a' =>".
        final PsiElement possibleArrayValue = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(file.findElementAt(offset - 1), true);

        if (isOfType(possibleArrayValue, PhpElementTypes.ARRAY_VALUE)) {
          PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());

          final PsiElement typedEquals = file.findElementAt(offset - 1);
          final AssignmentExpression assignmentExpression = typedEquals != null ?
                                                               ObjectUtils.tryCast(typedEquals.getParent(), AssignmentExpression.class) : null;

          if (assignmentExpression != null && isOfType(assignmentExpression.getParent(), PhpElementTypes.ARRAY_VALUE)) {
            EditorModificationUtil.insertStringAtCaret(editor, ">");
          }
        }

        break;
      case ' ':
        if (offset > 4 && "/** ".equals(editor.getDocument().getCharsSequence().subSequence(offset - 4, offset).toString())) {
          final PhpDocComment comment = PsiTreeUtil.findElementOfClassAtOffset(file, offset, PhpDocComment.class, false);

          // If the doc comment already has a proper end and no errors, nothing is inserted.
          if (comment != null && isCompleteDocComment(comment)) {
            return Result.STOP;
          }

          final PsiComment cStyleComment = PsiTreeUtil.findElementOfClassAtOffset(file, offset, PsiComment.class, false);

          if (cStyleComment == null || cStyleComment.getTokenType() != PhpTokenTypes.C_STYLE_COMMENT) {
            EditorModificationUtil.insertStringAtCaret(editor, " */");
            editor.getCaretModel().moveCaretRelatively(-3, 0, false, false, false);
            PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());
          }

          // Offset is read again because the caret may have moved.
          offset = editor.getCaretModel().getOffset();

          final PhpDocComment docComment = PsiTreeUtil.findElementOfClassAtOffset(file, offset, PhpDocComment.class, false);
          final PhpPsiElement target = docComment != null ? docComment.getNextPsiSibling() : null;
          final String typeTag = "@var";
          // Asks for a "@var" doc text describing the element that follows the comment. A null
          // result means nothing more is inserted.
          final String varDoc = PhpCodeUtil.getVarDocComment(target, project, typeTag);

          if (varDoc != null) {
            EditorModificationUtil.insertStringAtCaret(editor, varDoc);

            // For a statement the caret goes just past "@var ", five characters after the old
            // offset. A foreach whose doc text starts with a newline uses eight instead.
            int additionalOffset = typeTag.length() + 1;

            if (target instanceof ForeachStatement && varDoc.startsWith("\n")) {
              additionalOffset = 8;
            }

            if (target instanceof Statement) {
              editor.getCaretModel().moveToOffset(offset + additionalOffset);
            } else {
              EditorModificationUtil.insertStringAtCaret(editor, " ");
            }

            // Foreach statement code style (space between '(' and '$', for example) conforms to established code style
            if (target instanceof ForeachStatement) {
              PsiDocumentManager psiDocumentManager = PsiDocumentManager.getInstance(project);

              psiDocumentManager.commitDocument(editor.getDocument());

              // Reformats only the gap between the comment and the foreach, and only when the
              // foreach starts after the caret.
              if (offset < target.getTextOffset()) {
                CodeStyleManager.getInstance(project).reformatRange(file, offset, target.getTextOffset());
              }
            }
          }
        }

        break;

      case '@':
        // An '@' typed on a doc-comment line that holds only '*' is moved next to the star by
        // stripExtraSpaces.
        if (isInDocComment(project, editor, file, offset)) {
          stripExtraSpaces(editor, offset);
        }
        break;

      case '{':
        // '{' returns DEFAULT instead of CONTINUE, unlike every other case.
        return Result.DEFAULT;

      case '-':
        // "$this-" becomes "$this->" and opens member completion right away.
        if (offset > 6 && "$this-".equals(editor.getDocument().getCharsSequence().subSequence(offset - 6, offset).toString())) {
          EditorModificationUtil.insertStringAtCaret(editor, ">");
          PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());
          PhpCompletionUtil.showCompletion(editor);
        }
    }

    return Result.CONTINUE;
  }

  private static boolean insideXmlTag(@NotNull PsiFile file, int offset) {
    // The element is looked up in the file's HTML view, because PHP files can mix in HTML.
    PsiElement elementAt = file.getViewProvider().findElementAt(offset, HTMLLanguage.INSTANCE);
    return elementAt != null && PsiTreeUtil.getParentOfType(elementAt, XmlTag.class) != null;
  }

  /**
   * Works only when the style does not indent break relative to case. A break directly under a
   * case, or inside the case's group statement, is reindented after its ';'.
   */
  private static void autoIndentBreak(@NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file, int offset) {
    final boolean indentBreak =
      CodeStyle.getLanguageSettings(file, PhpLanguage.INSTANCE).INDENT_BREAK_FROM_CASE;
    if (!indentBreak) {
      PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());

      PsiElement e = file.findElementAt(offset - 1);
      if (e != null) {
        e = e.getParent();

        if (isOfType(e, PhpElementTypes.BREAK)) {
          PsiElement parent = e.getParent();
          if (parent instanceof GroupStatement) parent = parent.getParent();
          if (isOfType(parent, PhpElementTypes.CASE)) {
            CodeStyleManager.getInstance(project).adjustLineIndent(file, e.getTextOffset());
          }
        }
      }
    }
  }

  /**
   * Walks the children until the closing token. It returns false on an error element, an ignored
   * doc token or a child without a node, and true when it reaches the end token or runs out of
   * children.
   */
  private static boolean isCompleteDocComment(PhpDocComment docComment) {
    PsiElement child = docComment.getFirstChild();

    while (child != null) {
      ASTNode childNode = child.getNode();

      if (childNode == null) {
        return false;
      }

      IElementType elementType = childNode.getElementType();

      if (child instanceof PsiErrorElement || elementType == PhpDocTokenTypes.DOC_IGNORED) {
        return false;
      } else if (elementType == PhpDocTokenTypes.DOC_COMMENT_END) {
        break;
      }

      child = child.getNextSibling();
    }

    return true;
  }

  /**
   * Drops the last character of the line, which is expected to be the typed '@'. If what is left
   * trims to "*", the line is rewritten as its indent plus "* @". Example: "   *     @" becomes "
   * * @".
   */
  private static void stripExtraSpaces(Editor editor, int atOffset) {
    Document document = editor.getDocument();
    int line = document.getLineNumber(atOffset);
    int lineStart = document.getLineStartOffset(line);
    int lineEnd = document.getLineEndOffset(line);
    String original = document.getText(new TextRange(lineStart, lineEnd));
    String replacement = original.substring(0, original.length() - 1);
    if ("*".equals(replacement.trim())) {
      int starPos = replacement.indexOf('*');
      replacement = replacement.substring(0, starPos + 1) + " @";
      document.replaceString(lineStart, lineEnd, replacement);
    }
  }

  /**
   * Commits first so the lookup at offset sees the inserted '@'. It returns true only when that
   * element's direct parent is a doc comment.
   */
  private static boolean isInDocComment(final Project project, final Editor editor, PsiFile file, int offset) {
    PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());

    PsiElement e = file.findElementAt(offset);
    if (e != null) {
      PsiElement parent = e.getParent();
      return parent instanceof PhpDocComment;
    }
    return false;
  }
}
