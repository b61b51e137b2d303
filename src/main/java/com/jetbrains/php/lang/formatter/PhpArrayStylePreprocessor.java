/*
 * Runs before formatting and rewrites long-form PHP array and list constructs into short bracket
 * syntax. This happens only when the project language level supports it and the code style forces
 * the short declaration style. The PreFormatProcessor entry point hands valid PHP elements to a
 * visitor, which walks the PSI tree and collects one offset record per convertible construct. The
 * records are sorted, applied to the document in a single makeReplaces call, and the document is
 * committed. The returned range always equals the input range.
 */
package com.jetbrains.php.lang.formatter;

import com.intellij.application.options.CodeStyle;
import com.intellij.injected.editor.DocumentWindow;
import com.intellij.lang.ASTNode;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiInvalidElementAccessException;
import com.intellij.psi.impl.source.codeStyle.PreFormatProcessor;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.intentions.array.OffsetPair;
import com.jetbrains.php.lang.intentions.array.OffsetTriple;
import com.jetbrains.php.lang.intentions.array.PhpConvertArraySyntaxBase;
import com.jetbrains.php.lang.intentions.array.PhpConvertToShortArraySyntaxIntention;
import com.jetbrains.php.lang.intentions.array.PhpConvertToShortListSyntaxIntention;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PhpArrayStylePreprocessor implements PreFormatProcessor {
  @Override
  public @NotNull TextRange process(final @NotNull ASTNode element, final @NotNull TextRange range) {
    PsiElement psiElement = element.getPsi();
    // Elements that are not PHP, or no longer valid, pass through untouched.
    if (psiElement != null && psiElement.isValid() && psiElement.getLanguage().is(PhpLanguage.INSTANCE)) {
      return new PhpArrayFormatter(psiElement).process(range);
    }
    return range;
  }

  private static final class PhpArrayFormatter extends PhpElementVisitor {

    /**
     * Resolves the project, document and PHP code style from the element's file. If the element
     * turns out to be invalid, the catch leaves myProject null, and process treats that as "skip".
     */
    private PhpArrayFormatter(final @NotNull PsiElement element) {
      try {
        myElement = element;
        myProject = element.getProject();

        final PsiFile file = element.getContainingFile();

        myDocumentManager = PsiDocumentManager.getInstance(myProject);
        // Physical files take their document from the document manager; non-physical files take it
        // from their view provider, and it may be null.
        myDocument = file.isPhysical() ? myDocumentManager.getDocument(file) : file.getViewProvider().getDocument();
        myPhpCodeStyleSettings = CodeStyle.getCustomSettings(file, PhpCodeStyleSettings.class);

        offsetList = new ArrayList<>();
      }
      catch (PsiInvalidElementAccessException e) { // file is gone, processing is skipped
        myProject = null;
      }
    }

    TextRange process(final @NotNull TextRange range) {
      this.myRange = range;
      if (myProject == null) {
        return range;
      }
      if (myDocument == null) {
        return range;
      }

      PhpLanguageLevel preferableLanguageLevel = PhpProjectConfigurationFacade.getInstance(myProject).getLanguageLevel();

      // Three gates must all pass: the language level has short array syntax, the code style
      // forces short style, and the range does not overlap a non-editable fragment of an injected
      // document.
      if (preferableLanguageLevel.hasFeature(PhpLanguageFeature.SHORT_ARRAY_SYNTAX) &&
          myPhpCodeStyleSettings.FORCE_SHORT_DECLARATION_ARRAY_STYLE &&
          !isReadOnly(range, myDocument, myProject)) {


        // Flushes postponed PSI operations and unblocks the document, so the direct text
        // replacements below are allowed.
        myDocumentManager.doPostponedOperationsAndUnblockDocument(myDocument);

        myElement.accept(this);
        // Puts the collected records into OffsetPair's natural order before all replacements are
        // applied in one call.
        Collections.sort(offsetList);
        myIntention.makeReplaces(myDocument, offsetList);

        // Commits so the PSI reflects the rewritten text before formatting continues.
        myDocumentManager.commitDocument(myDocument);
      }

      return range;
    }

    @Override
    public void visitPhpArrayCreationExpression(ArrayCreationExpression expression) {
      // Only arrays whose whole text range lies inside the formatting range are recorded.
      if (myRange.contains(expression.getTextRange())) {
        super.visitPhpArrayCreationExpression(expression);
        PhpLanguageLevel preferableLanguageLevel = PhpProjectConfigurationFacade.getInstance(expression.getProject()).getLanguageLevel();
        if (PhpConvertToShortArraySyntaxIntention.isAvailableOnArrayExpression(preferableLanguageLevel, expression) &&
            myPhpCodeStyleSettings.FORCE_SHORT_DECLARATION_ARRAY_STYLE) {
          // Each record holds the left start, right start and end offsets computed by the array
          // intention. The left start is also the pair's first value.
          int endOffset = myIntention.getEndOffset(expression);
          int leftStartOffset = myIntention.getLeftStartOffset(expression);
          int rightStartOffset = myIntention.getRightStartOffset(expression);
          offsetList.add(new OffsetPair(leftStartOffset, new OffsetTriple(leftStartOffset, rightStartOffset, endOffset)));
        }
      }
    }

    @Override
    public void visitElement(final @NotNull PsiElement element) {
      // Matches a list keyword token when the language level has LIST_ASSIGN, short style is
      // forced, and the list intention accepts the token. The offsets come from the expression
      // that intention derives from the keyword.
      if (PhpPsiUtil.isOfType(element, PhpTokenTypes.kwLIST) &&
          PhpProjectConfigurationFacade.getInstance(element.getProject()).getLanguageLevel().hasFeature(PhpLanguageFeature.LIST_ASSIGN) &&
          myPhpCodeStyleSettings.FORCE_SHORT_DECLARATION_ARRAY_STYLE && PhpConvertToShortListSyntaxIntention.isAvailableOnArrayExpression(
        element)) {
        super.visitElement(element);
        int endOffset = myListIntention.getEndOffset(PhpConvertToShortListSyntaxIntention.getExpression(element));
        int leftStartOffset = myListIntention.getLeftStartOffset(PhpConvertToShortListSyntaxIntention.getExpression(element));
        int rightStartOffset = myListIntention.getRightStartOffset(PhpConvertToShortListSyntaxIntention.getExpression(element));
        offsetList.add(new OffsetPair(leftStartOffset, new OffsetTriple(leftStartOffset, rightStartOffset, endOffset)));
      }
      // Recurses into every child, so the walk continues below any element that is dispatched
      // here.
      element.acceptChildren(this);
    }

    private PhpCodeStyleSettings myPhpCodeStyleSettings;
    private Document myDocument;
    private Project myProject;
    private PsiElement myElement;

    /**
     * The array intention supplies offsets for arrays and also applies every replacement,
     * including the list records. The list intention only computes offsets.
     */
    private final PhpConvertArraySyntaxBase myIntention = new PhpConvertToShortArraySyntaxIntention();
    private final PhpConvertToShortListSyntaxIntention myListIntention = new PhpConvertToShortListSyntaxIntention();
    /**
     * Stays null if construction failed; in that case process returns before this list is used.
     */
    private List<OffsetPair> offsetList;
    /**
     * Set at the start of process and read by the visitor to bound which arrays are recorded.
     */
    TextRange myRange;
    private PsiDocumentManager myDocumentManager;
  }

  /**
   * Only injected documents (DocumentWindow) can have non-editable fragments here. Any other
   * document gets an empty list, so the result is false.
   */
  static boolean isReadOnly(@NotNull TextRange range, @NotNull Document document, @NotNull Project project) {
    List<TextRange> readOnlyFragments = document instanceof DocumentWindow
                                        ? InjectedLanguageManager.getInstance(project).getNonEditableFragments((DocumentWindow)document)
                                        : ContainerUtil.emptyList();
    return intersect(readOnlyFragments, range);
  }

  /**
   * Returns true at the first fragment that intersects r; an empty list gives false.
   */
  private static boolean intersect(@NotNull List<TextRange> trs, @NotNull TextRange r) {
    for (TextRange tr : trs) {
      if (tr.intersects(r)) {
        return true;
      }
    }
    return false;
  }
}
