/*
 * Handles the "find cause" fix for a PHPDoc missing-throws problem. It locates the function that
 * owns the doc comment and collects the exceptions that function throws but its @throws tags do
 * not cover. With exactly one such cause, it jumps straight to the throw site. Otherwise it lists
 * the causes in a chooser popup, and picking one navigates the same way. Each navigation ends with
 * a hint naming the exception type.
 */
package com.jetbrains.php.lang.inspections.phpdoc;

import com.intellij.codeInsight.hint.HintManager;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.ide.util.PsiNavigationSupport;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiFile;
import com.intellij.ui.SimpleListCellRenderer;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.inspections.exception.PhpExceptionAnalysisService.PhpThrownExceptionItem;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.ListSelectionModel;

import org.jetbrains.annotations.NotNull;

public class PhpFindCauseOfExceptionsQuickFix implements LocalQuickFix {
  /**
   * The fix holds no state, so one shared instance serves every problem.
   */
  static final LocalQuickFix INSTANCE = new PhpFindCauseOfExceptionsQuickFix();

  /**
   * Maximum number of characters of throw-site text shown in one popup row.
   */
  private static final int MAX_LENGTH = 75;

  @IntentionFamilyName
  @NotNull
  public String getFamilyName() {
    return PhpBundle.message("find.cause");
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    // Navigation and hints target the currently selected editor; without one the fix does nothing.
    Editor editor = FileEditorManager.getInstance(project).getSelectedTextEditor();
    if (editor == null) {
      return;
    }
    PhpDocComment docComment = (PhpDocComment)PhpPsiUtil.getParentByCondition(descriptor.getStartElement(), false, PhpDocComment.INSTANCEOF);
    if (docComment == null) {
      return;
    }
    // A doc comment may belong to something other than a function, and then there is nothing to
    // analyse.
    Function function = ObjectUtils.tryCast(docComment.getOwner(), Function.class);
    if (function == null) {
      return;
    }
    PsiFile file = function.getContainingFile();
    // The text is captured once so the popup renderer can cut each throw range out of it.
    String fileText = file.getText();
    Set<PhpType> docExceptions = PhpDocMissingThrowsInspection.getDocExceptions(function, docComment);
    // Keeps only thrown items whose exception type still lacks a matching @throws entry.
    List<PhpThrownExceptionItem> ranges = ContainerUtil
      .filter(PhpDocMissingThrowsInspection.getExceptionClasses(function), cause -> isUndocumented(function, docExceptions, cause));

    // don't show chosen popup if there is only one possible cause
    if (ranges.size() == 1) {
      navigate(editor, file, ranges.get(0));
      return;
    }
    // Each row shows the source of its throw range, cut by StringUtil.first to 75 characters with
    // an ellipsis, so a 100-character statement shows its first 75.
    JBPopup popup = JBPopupFactory.getInstance().createPopupChooserBuilder(ranges)
      .setSelectionMode(ListSelectionModel.SINGLE_SELECTION)
      .setTitle(PhpBundle.message("find.exception.cause.table.title"))
      .setMovable(false)
      .setResizable(false)
      .setRequestFocus(true)
      .setItemChosenCallback(cause -> navigate(editor, file, cause))
      .setRenderer(SimpleListCellRenderer.create(
        "",
        item -> StringUtil.first(item.getThrownRange().substring(fileText), MAX_LENGTH, true)
      ))
      .createPopup();
    popup.showInBestPositionFor(editor);
  }

  private static void navigate(Editor editor, PsiFile file, PhpThrownExceptionItem item) {
    // The cursor lands at the start of the throw range.
    int offset = item.getThrownRange().getStartOffset();
    // navigate to the place where exception has been thrown
    PsiNavigationSupport.getInstance().createNavigatable(file.getProject(), file.getVirtualFile(), offset).navigate(true);
    // display an exception type in nice fqn in tooltip
    PhpType exceptionType = item.getException().global(file.getProject());
    // The namespace comes from the function around the throw site; with no enclosing function,
    // null is passed and the type is not shortened against any namespace.
    Function function = (Function)PhpPsiUtil.getParentByCondition(file.findElementAt(offset), Function.INSTANCEOF);
    String exceptionString = exceptionType.toStringRelativized(function != null ? function.getNamespaceName() : null);
    HintManager.getInstance().showInformationHint(editor,
                                                  PhpBundle.message("php.find.clause.throws", StringUtil.escapeXmlEntities(exceptionString)));
  }

  /**
   * Wraps the item's exception type in a one-element set and counts it undocumented when at least
   * one non-empty type comes back; limit(1) stops the stream at the first match.
   */
  private static boolean isUndocumented(Function function, Set<PhpType> docExceptions, PhpThrownExceptionItem item) {
    return PhpDocMissingThrowsInspection
      .getUndocumentedExceptions(Collections.singleton(item.first), function, docExceptions)
      .filter(t -> !t.isEmpty())
      .limit(1)
      .count() >= 1;
  }

  @Override
  public boolean startInWriteAction() {
    // The fix only navigates and shows UI, never editing the document, so it runs outside a write
    // action.
    return false;
  }
}
