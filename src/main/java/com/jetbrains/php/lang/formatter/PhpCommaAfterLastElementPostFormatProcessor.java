/*
 * Adds a trailing comma after the last element of multi-line PHP arrays, parameter lists, closure
 * use lists, call argument lists and unset/isset lists, when the matching code-style settings and
 * project language level allow it. Both entry points check the settings, then run a ListingVisitor
 * over the element or range. The visitor writes commas straight into the document and adds each
 * inserted length to a running delta. PSI offsets stay stale until the single commit at the end,
 * so every insertion offset is shifted by that delta. The returned range is lengthened by the same
 * amount.
 */
package com.jetbrains.php.lang.formatter;

import com.intellij.formatting.IndentInfo;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiRecursiveElementVisitor;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.impl.source.codeStyle.PostFormatProcessor;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.PhpFileType;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.ArrayHashElement;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpIsset;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpUnset;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.Variable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PhpCommaAfterLastElementPostFormatProcessor implements PostFormatProcessor {
  /**
   * Closing tokens that may follow the final whitespace: lists end with ")", while arrays may be
   * written as array(...) or [...].
   */
  private static final TokenSet RPAREN = TokenSet.create(PhpTokenTypes.chRPAREN);
  private static final TokenSet RPAREN_RBRACKET = TokenSet.create(PhpTokenTypes.chRPAREN, PhpTokenTypes.chRBRACKET);

  @Override
  @NotNull
  public PsiElement processElement(@NotNull PsiElement source, @NotNull CodeStyleSettings settings) {
    if (source.isValid() && source.getContainingFile().getFileType() == PhpFileType.INSTANCE) {
      PhpCodeStyleSettings phpSettings = settings.getCustomSettings(PhpCodeStyleSettings.class);
      // Array commas have no language-level check; the other three kinds also need a minimum PHP
      // level. This only decides whether to walk at all, and the visitor checks each element
      // again.
      if (phpSettings.COMMA_AFTER_LAST_ARRAY_ELEMENT
          || isTrailingCommaAllowedInParameterList(source, phpSettings)
          || isTrailingCommaAllowedInUseList(source, phpSettings)
          || isTrailingCommaAllowedInFunctionCall(source, phpSettings)) {
        new ListingVisitor(source, source.getTextRange(), settings).processTree();
      }
    }
    return source;
  }

  @Override
  @NotNull
  public TextRange processText(@NotNull PsiFile source, @NotNull TextRange rangeToReformat, @NotNull CodeStyleSettings settings) {
    if (source.isValid() && source.getFileType() == PhpFileType.INSTANCE) {
      PhpCodeStyleSettings phpSettings = settings.getCustomSettings(PhpCodeStyleSettings.class);
      if (phpSettings.COMMA_AFTER_LAST_ARRAY_ELEMENT
          || isTrailingCommaAllowedInParameterList(source, phpSettings)
          || isTrailingCommaAllowedInUseList(source, phpSettings)
          || isTrailingCommaAllowedInFunctionCall(source, phpSettings)) {

        return new ListingVisitor(source, rangeToReformat, settings).processTree();
      }
    }
    return rangeToReformat;
  }

  private static boolean isTrailingCommaAllowedInParameterList(PsiElement source, PhpCodeStyleSettings phpSettings) {
    // Trailing commas in parameter lists need PHP 8.0 or later.
    return PhpLanguageLevel.current(source.getProject()).isAtLeast(PhpLanguageLevel.PHP800) && phpSettings.COMMA_AFTER_LAST_PARAMETER;
  }

  private static boolean isTrailingCommaAllowedInUseList(PsiElement source, PhpCodeStyleSettings phpSettings) {
    return PhpLanguageLevel.current(source.getProject()).isAtLeast(PhpLanguageLevel.PHP800) && phpSettings.COMMA_AFTER_LAST_CLOSURE_USE_VAR;
  }

  private static boolean isTrailingCommaAllowedInFunctionCall(PsiElement source, PhpCodeStyleSettings phpSettings) {
    // Trailing commas in call arguments need only PHP 7.3 or later.
    return PhpLanguageLevel.current(source.getProject()).isAtLeast(PhpLanguageLevel.PHP730) && phpSettings.COMMA_AFTER_LAST_ARGUMENT;
  }

  private static class ListingVisitor extends PsiRecursiveElementVisitor {
    @NotNull private final TextRange myRange;
    @NotNull private final PsiElement myElement;
    /**
     * Stays null when the element is invalid or has no document; processTree then does nothing and
     * returns the range unchanged.
     */
    @Nullable private Document myDocument;
    /**
     * Total characters inserted so far. It is added to stale PSI offsets and used to lengthen the
     * result range.
     */
    private int myDelta;
    private Project myProject;
    private final CodeStyleSettings mySettings;

    ListingVisitor(@NotNull PsiElement element, @NotNull TextRange range, @NotNull CodeStyleSettings settings) {
      myRange = range;
      myElement = element;
      if (myElement.isValid()) {
        myProject = myElement.getProject();
        PsiFile file = myElement.getContainingFile();
        PsiDocumentManager documentManager = PsiDocumentManager.getInstance(myProject);
        // Physical files get their document from the document manager, and non-physical ones from
        // their view provider.
        myDocument = file.isPhysical() ? documentManager.getDocument(file) : file.getViewProvider().getDocument();
      }
      mySettings = settings;
    }

    public TextRange processTree() {
      if (myDocument != null) {
        myElement.accept(this);
        // Commits only when something was inserted, so the PSI matches the edited text afterwards.
        if (myDelta > 0) {
          PsiDocumentManager documentManager = PsiDocumentManager.getInstance(myProject);
          documentManager.commitDocument(myDocument);
        }
      }

      // grown keeps the start and lengthens the range, e.g. [10,50) with two commas inserted
      // becomes [10,52).
      return myRange.grown(myDelta);
    }

    @Override
    public void visitElement(@NotNull PsiElement element) {
      // Children are visited first. Every later element then ends at or after each earlier
      // insertion point, so adding the whole delta to its end offset is correct.
      super.visitElement(element);

      // Elements outside the range get no comma, though their children were already visited.
      if (!myRange.contains(element.getTextRange())) {
        return;
      }

      PhpCodeStyleSettings phpSettings = mySettings.getCustomSettings(PhpCodeStyleSettings.class);
      PsiElement parent = element.getParent();
      // An existing trailing comma, or whitespace without a line break, makes the next-sibling
      // check in the helper fail, so no second comma is added.
      if (phpSettings.COMMA_AFTER_LAST_ARRAY_ELEMENT
               && (PhpPsiUtil.isOfType(element, PhpElementTypes.HASH_ARRAY_ELEMENT, PhpElementTypes.ARRAY_VALUE))
               && parent instanceof ArrayCreationExpression) {
        insertCommaBetweenElementAndLineBreak(element, element.getNextSibling(), RPAREN_RBRACKET);

      }
      else if (isTrailingCommaAllowedInParameterList(element, phpSettings)
               && element instanceof Parameter
               && !((Parameter)element).isVariadic()
               && parent instanceof ParameterList
               && parent.getLastChild().equals(element)) {
        insertCommaBetweenElementAndLineBreak(element, parent.getNextSibling(), RPAREN);
      }
      else if (isTrailingCommaAllowedInUseList(element, phpSettings)
               && element instanceof Variable
               && parent instanceof PhpUseList) {
        insertCommaBetweenElementAndLineBreak(element, element.getNextSibling(), RPAREN);
      }
      else if (isTrailingCommaAllowedInFunctionCall(element, phpSettings) && element instanceof PhpExpression) {
        if (parent instanceof ParameterList && parent.getParent() instanceof FunctionReference && parent.getLastChild().equals(element)) {
          insertCommaBetweenElementAndLineBreak(element, parent.getNextSibling(), RPAREN);
        }
        if (parent instanceof PhpUnset || parent instanceof PhpIsset) {
          insertCommaBetweenElementAndLineBreak(element, element.getNextSibling(), RPAREN);
        }
      }
    }

    private void insertCommaBetweenElementAndLineBreak(PsiElement element, PsiElement whiteSpace, TokenSet parentheses) {
      // Only a line break followed directly by a closing token qualifies, so single-line lists
      // stay unchanged.
      if (whiteSpace instanceof PsiWhiteSpace && StringUtil.containsLineBreak(whiteSpace.getText())) {
        PsiElement next = whiteSpace.getNextSibling();
        if (myDocument != null && next != null && parentheses.contains(next.getNode().getElementType())) {
          // After a heredoc, the comma goes on a new line indented one level instead of right
          // after the closing marker. For example, with four-space indent "\n    ," inserts six
          // characters.
          String toInsert = endsWithHeredoc(element) ? "\n" + getIndentString() + "," : ",";
          // The stale PSI end offset plus earlier insertions gives the live position. For example,
          // an end of 30 after two commas means inserting at 32.
          myDocument.insertString(element.getTextRange().getEndOffset() + myDelta, toInsert);
          myDelta += toInsert.length();
        }
      }
    }

    private static boolean endsWithHeredoc(@NotNull PsiElement element) {
      // For key => value entries the value is tested; for any other element, its last child.
      if (element.getNode().getElementType() == PhpElementTypes.HASH_ARRAY_ELEMENT) {
        PhpPsiElement value = ((ArrayHashElement)element).getValue();
        return value != null && value.getNode().getElementType() == PhpElementTypes.HEREDOC;
      }
      PsiElement lastChild = element.getLastChild();
      return lastChild != null && lastChild.getNode().getElementType() == PhpElementTypes.HEREDOC;
    }

    private String getIndentString() {
      final CommonCodeStyleSettings.IndentOptions options = mySettings.getCommonSettings(PhpLanguage.INSTANCE).getIndentOptions();
      if (options == null) {
        return "";
      }
      // Builds one indent level as spaces or tabs, following the PHP indent options.
      return new IndentInfo(0, options.INDENT_SIZE, 0).generateNewWhiteSpace(options);
    }
  }
}
