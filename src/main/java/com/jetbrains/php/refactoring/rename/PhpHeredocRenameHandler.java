/*
 * Renames a heredoc or nowdoc label when the caret is on its opening or closing token.
 * `getTargetElement` always resolves the caret to the opening `HEREDOC_START` token, including
 * when it sits on the closing token. `invoke` then extracts the old label from that token, asks
 * for a new one through a validating dialog, and builds a small heredoc text from which the
 * factory creates fresh start and end tokens. Both tokens are replaced inside one command and
 * write action. The static `getNameFromDialog` rejects invalid identifiers and labels that already
 * occur in the body as a closing line.
 */
package com.jetbrains.php.refactoring.rename;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.refactoring.rename.RenameHandler;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.intentions.stringDoc.PhpHeredocToStringIntention;
import com.jetbrains.php.lang.intentions.stringDoc.PhpStringToHeredocIntention;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.refactoring.PhpNameUtil;
import com.jetbrains.php.ui.SimpleRenameDialog;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpHeredocRenameHandler implements RenameHandler {

  @Override
  public boolean isAvailableOnDataContext(@NotNull DataContext dataContext) {
    return getTargetElement(dataContext) != null;
  }

  @Override
  public void invoke(@NotNull final Project project, @Nullable final Editor editor, @Nullable final PsiFile file, @Nullable DataContext dataContext) {
    final PsiElement elementHeredocStart = getTargetElement(editor, file);
    assert elementHeredocStart != null;

    @NlsSafe String text = elementHeredocStart.getText();

    String type = "";
    // A leading `b` or `B` marks a binary string, as in `b<<<EOT`, and must be kept when the old
    // name is extracted.
    if (text.startsWith("b") || text.startsWith("B")) {
      type = text.substring(0, 1);
    }

    // The prefix and the three `<` characters are skipped and whitespace is trimmed, then
    // `PhpNameUtil.trim` is given both quote characters. For `<<<"EOT"` the old name is therefore
    // taken as `EOT`.
    final String oldName = PhpNameUtil.trim(text.substring(3 + type.length()).trim(), '\'', '"');

    final PsiElement elementHeredoc = elementHeredocStart.getParent();
    if (elementHeredoc == null) {
      return;
    }
    // A nowdoc label is quoted with single quotes, so double quotes are only allowed for a real
    // heredoc.
    final boolean nowdoc = PhpHeredocToStringIntention.isNowdoc(elementHeredoc);
    // The start token's next sibling is the body, which the dialog searches for lines that would
    // end the heredoc too early.
    final String newName = getName(project, PhpBundle.message("rename"), elementHeredocStart.getNextSibling(), oldName, !nowdoc);
    if (newName == null) {
      return;
    }
    if (newName.equals(oldName)) {
      return; // no change
    }

    // This replaces every occurrence of the old name in the start token text, keeping the prefix
    // and quotes: `<<<"EOT"` becomes `<<<"END"`.
    String newText = StringUtil.replace(text, oldName, newName);

    // A throwaway heredoc is built with the start text, a one-line body and the closing label
    // without quotes, followed by `;`. The new start and end tokens are taken from this text.
    final String heredocText = newText + "\nheredoc\n" + PhpStringToHeredocIntention.cutQuotes(newName) + ";\n";
    final PsiElement elementHeredocEnd = PhpPsiUtil.getChildOfType(elementHeredoc, PhpTokenTypes.HEREDOC_END);
    final PsiElement newHeredocStart = PhpPsiElementFactory.createFromText(project, PhpTokenTypes.HEREDOC_START, heredocText);
    final PsiElement newHeredocEnd = PhpPsiElementFactory.createFromText(project, PhpTokenTypes.HEREDOC_END, heredocText);
    // If either token cannot be created, nothing is changed.
    if (newHeredocEnd != null && newHeredocStart != null) {
      // Wrapping the change in one command makes both replacements a single undoable step, and PSI
      // changes require a write action.
      CommandProcessor.getInstance().executeCommand(project, () -> ApplicationManager.getApplication().runWriteAction(() -> {
        elementHeredocStart.replace(newHeredocStart);
        // An unterminated heredoc has no end token, and in that case only the opening label is
        // replaced.
        if (elementHeredocEnd != null) {
          elementHeredocEnd.replace(newHeredocEnd);
        }
      }), PhpBundle.message("rename"), null);
    }
  }

  @Override
  public void invoke(@NotNull Project project, PsiElement @NotNull [] elements, @Nullable DataContext dataContext) {
  }

  @Nullable
  protected String getName(@NotNull Project project,
                           @NlsContexts.DialogTitle String dialogTitle,
                           @Nullable PsiElement stringLiteral,
                           @NotNull @Nls String text,
                           boolean doubleQuotesAvailable) {
    // Heredoc bodies have no surrounding quotes to strip, so `checkString` is false.
    return getNameFromDialog(project, dialogTitle, stringLiteral, text, doubleQuotesAvailable, false);
  }

  @Nullable
  public static String getNameFromDialog(Project project,
                                         @NlsContexts.DialogTitle String dialogTitle,
                                         @Nullable final PsiElement stringLiteral,
                                         @Nullable @Nls String text,
                                         boolean doubleQuotesAvailable,
                                         boolean checkString) {
    final SimpleRenameDialog dialog = new SimpleRenameDialog(project, dialogTitle, text) {
      @Override
      public void init() {
        // Validation is scheduled before `init` so that the initial name is checked as soon as the
        // dialog opens.
        scheduleInitialValidation();
        super.init();
      }

      @Override
      protected boolean isOKActionEnabledOnInit() {
        return true;
      }

      @Override
      @NotNull
      protected ValidationResult doValidateForm() {
        final String name = getName();

        // check identifier
        if (!PhpNameUtil.isValidHeredocIdentifier(name, doubleQuotesAvailable)) {
          return new ValidationResult(false, PhpBundle.message("validation.invalid.identifier", name));
        }

        String contents = null;
        if (stringLiteral != null) {
          contents = stringLiteral.getText();
        }

        if (contents != null) {
          // For a quoted string literal, the first and last characters are cut. The length check
          // keeps contents of two characters or fewer, such as `""`, unchanged.
          if (checkString && contents.length() > 2) {
            contents = contents.substring(1, contents.length() - 1); // cut quotes
          }

          // PHP would close the heredoc at a body line that is exactly the label followed by `;`.
          // For the name `END`, the body "a\nEND;\nb" matches the `contains` test and is rejected,
          // and the same applies when that line is the whole body, the first line or the last
          // line.
          final String semicolonName = name + ";";
          final String semicolonNameLineBreakBefore = "\n" + semicolonName;
          final String semicolonNameLineBreakAfter = semicolonName + "\n";
          final String semicolonNameLineBreaks = "\n" + semicolonName + "\n";

          // check ;
          if (contents.equals(semicolonName) ||
              contents.startsWith(semicolonNameLineBreakAfter) ||
              contents.endsWith(semicolonNameLineBreakBefore) ||
              contents.contains(semicolonNameLineBreaks)) {
            return new ValidationResult(false, PhpBundle.message("conflict.tag.name.contains.close.tag", semicolonName));
          }

          // The same four positions are then checked for the bare label without a semicolon, for
          // example a body line that is exactly `END`.
          final String nameLineBreakAfter = name + "\n";
          final String nameLineBreakBefore = "\n" + name;
          final String nameLineBreaks = "\n" + name + "\n";

          // check \n
          if (contents.equals(name) ||
              contents.startsWith(nameLineBreakAfter) ||
              contents.endsWith(nameLineBreakBefore) ||
              contents.contains(nameLineBreaks)) {
            return new ValidationResult(false, PhpBundle.message("conflict.tag.name.contains.close.tag", name));
          }
        }
        return ValidationResult.VALID;
      }
    };
    // Cancelling returns null, which `invoke` treats as aborting the rename.
    if (!dialog.showAndGet()) {
      return null;
    }
    return dialog.getName();
  }

  @Nullable
  private static PsiElement getTargetElement(@Nullable DataContext dataContext) {
    if (dataContext == null) {
      return null;
    }
    final Editor editor = CommonDataKeys.EDITOR.getData(dataContext);
    if (editor != null) {
      final PsiFile psiFile = CommonDataKeys.PSI_FILE.getData(dataContext);
      if (psiFile != null) {
        return getTargetElement(editor, psiFile);
      }
    }
    return null;
  }

  @Nullable
  private static PsiElement getTargetElement(@NotNull Editor editor, @NotNull PsiFile file) {
    // Only the token directly at the caret offset is examined, so the handler is offered only on
    // the heredoc start or end tokens.
    PsiElement element = file.findElementAt(editor.getCaretModel().getOffset());
    if (element != null) {
      final ASTNode node = element.getNode();
      if (node != null) {
        IElementType elementType = node.getElementType();
        if (PhpTokenTypes.HEREDOC_START.equals(elementType)) {
          return element;
        }
        else if (PhpTokenTypes.HEREDOC_END.equals(elementType)) {
          // From the closing token, the handler moves to the enclosing string literal and returns
          // its start token, so `invoke` always works from the opening label.
          PsiElement heredoc = element.getParent();
          if (heredoc instanceof StringLiteralExpression) {
            return PhpPsiUtil.getChildOfType(heredoc, PhpTokenTypes.HEREDOC_START);
          }
        }
      }
    }
    return null;
  }
}
