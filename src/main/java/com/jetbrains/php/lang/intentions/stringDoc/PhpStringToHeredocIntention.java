/*
 * Turns a single-quoted PHP string into a nowdoc and a double-quoted one into a heredoc by editing
 * the editor document directly. isAvailable and invoke both move from a closing quote token to its
 * previous sibling, and find the enclosing literal with getStringExpression. In an interactive
 * session, invoke asks for a tag name through getName and keeps the answer in myTagName as the
 * default for later calls. It strips the quotes and unescapes the body, builds the doc text, and
 * uses hasSemicolon to rewrite a following semicolon before replacing the literal.
 * startInWriteAction returns false, so the dialog can run first, and each edit runs in its own
 * write action.
 */
package com.jetbrains.php.lang.intentions.stringDoc;

import com.intellij.codeInsight.FileModificationService;
import com.intellij.codeInsight.intention.PsiElementBaseIntentionAction;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpWorkaroundUtil;
import com.jetbrains.php.lang.intentions.strings.PhpExtractSelectedStringPartAsFormatFunctionArgumentIntention;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.refactoring.PhpNameUtil;
import com.jetbrains.php.refactoring.rename.PhpHeredocRenameHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpStringToHeredocIntention extends PsiElementBaseIntentionAction {
  private final static String SINGLE_QUOTE = "'";
  public final static String SLASH = "\\";
  public final static String DOUBLE_QUOTE = "\"";
  public final static String HEREDOC_BEGIN = "<<<";
  /**
   * Holds the last tag name returned by the dialog; in a headless run it keeps its initial value.
   */
  private String myTagName = "EOF";

  @Nullable
  static PsiElement hasSemicolon(PsiElement expression) {
    PsiFile file = expression.getContainingFile();
    int nextElementOffset = expression.getTextRange().getEndOffset();
    PsiElement nextElement = PsiUtilCore.getElementAtOffset(file, nextElementOffset);

    if (nextElement instanceof PsiWhiteSpace) {
      int end = nextElement.getTextRange().getEndOffset();
      nextElement = PsiUtilCore.getElementAtOffset(file, end);
    }

    if (PhpPsiUtil.isOfType(nextElement, PhpTokenTypes.opSEMICOLON)) {
      return nextElement;
    }
    return null;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    ASTNode node = element.getNode();
    // A caret on the closing single quote is moved to the string body before it.
    if (PhpPsiUtil.isOfType(node, PhpTokenTypes.chRSINGLE_QUOTE)) {
      element = element.getPrevSibling();
    }
    boolean isSingleQuoted = PhpPsiUtil.isOfType(element, PhpTokenTypes.STRING_LITERAL_SINGLE_QUOTE, PhpTokenTypes.chLSINGLE_QUOTE);
    PsiElement stringExpression = getStringExpression(element);
    // Besides a plain STRING_LITERAL token, any literal whose first child is an opening double
    // quote counts, so interpolated strings made of several tokens are included.
    boolean doubleQuoted = PhpPsiUtil.isOfType(element, PhpTokenTypes.STRING_LITERAL) ||
                           stringLiteral(element, PhpTokenTypes.STRING_LITERAL, stringExpression);

    if (isSingleQuoted || doubleQuoted) {
      if (!ApplicationManager.getApplication().isHeadlessEnvironment()) {
        myTagName = getName(project, myTagName, stringExpression, doubleQuoted);
      }
      if (myTagName != null && stringExpression != null) {
        String text = stringExpression.getText();
        PsiElement firstChild = stringExpression.getFirstChild();
        if (firstChild == null) {
          return;
        }
        // The first child is the opening quote token, which may include a b or B prefix; its
        // length is cut from the front and the closing quote from the end, so b'x' gives x.
        int lengthOfFirstQuote = firstChild.getTextLength();
        String binary = "";
        String firstChildText = firstChild.getText();
        if (firstChildText.startsWith("b") || firstChildText.startsWith("B")) {
          binary = firstChildText.substring(0, 1);
        }
        String cutted = text.substring(lengthOfFirstQuote, text.length() - 1);
        cutted = unescapeSymbols(cutted, isSingleQuoted);
        // Nowdocs need the tag in single quotes, so any double quotes around the chosen name are
        // removed first; a heredoc keeps the name as typed, and only the closing tag is stripped:
        // "EOT" gives <<<"EOT" ... EOT.
        final String docChar = isSingleQuoted ? SINGLE_QUOTE : "";
        final String name = isSingleQuoted ? cutQuotes(myTagName) : myTagName;
        final int length = cutted.length();
        StringBuilder docText = new StringBuilder()
          .append(binary)
          .append(HEREDOC_BEGIN)
          .append(docChar)
          .append(name)
          .append(docChar)
          .append("\n")
          .append(length > 0 ? cutted + "\n" : "")
          .append(cutQuotes(name));
        final PsiFile file = element.getContainingFile();
        final PsiDocumentManager manager = PsiDocumentManager.getInstance(file.getProject());
        final Document doc = editor.getDocument();
        final int expressionTextOffset = stringExpression.getTextOffset();
        final int expressionEnd = expressionTextOffset + stringExpression.getTextLength();
        final PsiElement semicolon = hasSemicolon(stringExpression);
        // The text from the literal's end to the end of the semicolon becomes just ";", moving the
        // semicolon right after the closing tag. This later range is replaced first, so the
        // offsets of the literal stay valid for the second replacement.
        if (semicolon != null) {
          StringBuilder toReplace = new StringBuilder().append(";");
          final PsiElement thisStatement = PhpPsiUtil.getParentByCondition(element, Statement.INSTANCEOF);
          if (thisStatement != null) {
            PsiElement nextStatement = PhpPsiUtil.getNextSiblingIgnoreWhitespace(thisStatement, true);
            int semicolonLineNumber = doc.getLineNumber(semicolon.getTextOffset());
            // A newline is added after the semicolon when it is on the last line of the document,
            // when the next statement starts on the same line, or when the statement goes on past
            // the semicolon.
            if (semicolonLineNumber == doc.getLineCount() - 1 ||
                (nextStatement != null && semicolonLineNumber == doc.getLineNumber(nextStatement.getTextOffset())) ||
                thisStatement.getTextRange().getEndOffset() > semicolon.getTextOffset() + 1) {
              toReplace.append("\n");
            }
          }
          if (!FileModificationService.getInstance().prepareFileForWrite(element.getContainingFile())) {
            return;
          }
          ApplicationManager.getApplication().runWriteAction(
            () -> doc.replaceString(expressionEnd, semicolon.getTextOffset() + 1, toReplace)
          );
        }
        else {
          // Without a semicolon, the closing tag is ended with a newline so the following text
          // does not share its line.
          docText.append("\n");
        }
        if (!FileModificationService.getInstance().prepareFileForWrite(element.getContainingFile())) {
          return;
        }
        ApplicationManager.getApplication().runWriteAction(() ->
                                                             doc.replaceString(expressionTextOffset, expressionEnd, docText)
        );
        // Commits the document so the PSI matches the edited text.
        manager.commitDocument(doc);
      }
    }
  }

  @NotNull
  public static String cutQuotes(@NotNull String name) {
    // Removes the surrounding quotes only when the name is a PHP identifier in double quotes, e.g.
    // "EOT" becomes EOT; any other name is returned as is.
    if (PhpNameUtil.isPhpIdentifierInDoubleQuotes(name)) {
      name = name.substring(1, name.length() - 1);
    }

    return name;
  }

  @NotNull
  private static String unescapeSymbols(@NotNull String arg, boolean isSingleQuoted) {
    // For single-quoted strings, \' is reduced to ' first, then \\ to \; for double-quoted ones,
    // only \" is reduced, and other escapes stay as written because heredocs read them the same
    // way.
    if (isSingleQuoted) {
      arg = arg.replace(SLASH + SINGLE_QUOTE, SINGLE_QUOTE);
      arg = arg.replace(SLASH + SLASH, SLASH);
    }
    else {
      arg = arg.replace(SLASH + DOUBLE_QUOTE, DOUBLE_QUOTE);
    }
    return arg;
  }

  @Nullable
  public String getName(@NotNull Project project, @Nullable @NlsSafe String name, @Nullable PsiElement expression, boolean doubleQuotes) {
    return PhpHeredocRenameHandler.getNameFromDialog(project, PhpBundle
                                                       .message("dialog.title.enter.tag.name"),
                                                     expression, name, doubleQuotes, true);
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {

    if (!PhpWorkaroundUtil.isIntentionAvailable(element)) {
      return false;
    }

    ASTNode node = element.getNode();
    // node is taken before element is moved, so the null check tests the originally given element.
    if (PhpPsiUtil.isOfType(node, PhpTokenTypes.chRSINGLE_QUOTE) || PhpPsiUtil.isOfType(node, PhpTokenTypes.chRDOUBLE_QUOTE)) {
      element = element.getPrevSibling();
    }
    if (node == null) {
      return false;
    }
    final StringLiteralExpression stringLiteral = getStringExpression(element);

    // Declined when the other intention finds a selected part of a format string in this literal.
    if (PhpExtractSelectedStringPartAsFormatFunctionArgumentIntention.getSelectedFormatStringParameter(project, stringLiteral) != null) {
      return false;
    }

    // Single-quoted content or an opening single quote offers the nowdoc text; double-quoted
    // strings fall through to the heredoc text.
    if (stringLiteral(element, PhpTokenTypes.STRING_LITERAL_SINGLE_QUOTE, stringLiteral)) {
      setText(PhpBundle.message("intention.name.convert.string.literal.to.nowdoc"));
      return true;
    }

    if (stringLiteral(element, PhpTokenTypes.STRING_LITERAL, stringLiteral)) {
      setText(PhpBundle.message("intention.name.convert.string.literal.to.heredoc"));
      return true;
    }
    return false;
  }

  private static boolean stringLiteral(@Nullable PsiElement element, @NotNull IElementType elementType, @Nullable PsiElement stringExpression) {
    if (element != null) {
      // Also true when elementType is STRING_LITERAL and the literal starts with an opening double
      // quote, whatever token the element itself is.
      final boolean complexDoubleQuoteString = stringExpression != null && stringExpression.getNode().getFirstChildNode().getElementType() == PhpTokenTypes.chLDOUBLE_QUOTE && elementType == PhpTokenTypes.STRING_LITERAL;
      if (PhpPsiUtil.isOfType(element, elementType, PhpTokenTypes.chLSINGLE_QUOTE) || complexDoubleQuoteString) {
        return true;
      }
    }

    return false;
  }

  @Nullable
  private static StringLiteralExpression getStringExpression(@Nullable PsiElement element) {
    return (StringLiteralExpression)PhpPsiUtil.getParentByCondition(element, StringLiteralExpression.INSTANCEOF);
  }

  @Override
  @NotNull
  public String getFamilyName() {
    return PhpBundle.message("intention.family.name.convert.string.literal.to.heredoc.nowdoc");
  }

  @Override
  public boolean startInWriteAction() {
    return false;
  }
}
