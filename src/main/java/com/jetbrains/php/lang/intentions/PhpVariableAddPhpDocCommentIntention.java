/*
 * Inserts a PhpDoc "@var" comment above the statement that holds the variable under the caret.
 * findVariable looks up that variable, and applyFix passes it to insertVarPhpDocComment. That
 * method builds the comment from a template and adds it before the statement. It then syncs the
 * document, selects the type placeholder so the user can type over it, and re-indents the new
 * line.
 */
package com.jetbrains.php.lang.intentions;

import com.intellij.codeInspection.IntentionAndQuickFixAction;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.formatter.PhpFormatterUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.Variable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpVariableAddPhpDocCommentIntention extends IntentionAndQuickFixAction {
  /**
   * Placeholder text that is later found in the inserted comment and selected in the editor.
   */
  private final static String TYPE_NAME = "TYPE_NAME";
  private final static String PHP_DOC_TEMPLATE_VAR = "/** @var " + TYPE_NAME + " $<var> */";


  @NotNull
  public String getName() {
    return getFamilyName();
  }

  @NotNull
  public String getFamilyName() {
    return getTitle();
  }

  public void applyFix(@NotNull Project project, PsiFile file, @Nullable Editor editor) {
    Variable variable = findVariable(file, editor);
    // Assumes isAvailable has already found a variable at the caret, so no null check is done
    // here.
    insertVarPhpDocComment(project, editor, variable, variable.getName());
  }

  public boolean isAvailable(@NotNull Project project, @Nullable Editor editor, PsiFile file) {
    return findVariable(file, editor) != null;
  }

  @Nullable
  public static Variable findVariable(@NotNull PsiFile file, @Nullable Editor editor) {
    if (editor == null) return null;
    // Files outside the project never get the intention.
    if (!file.getManager().isInProject(file)) return null;

    CaretModel caretModel = editor.getCaretModel();
    int position = caretModel.getOffset();

    // Non-strict lookup, so the element at the caret offset can itself be the variable.
    return PsiTreeUtil.findElementOfClassAtOffset(file, position, Variable.class, false);
  }

  public static void insertVarPhpDocComment(@NotNull final Project project,
                                            @NotNull final Editor editor,
                                            @NotNull final PsiElement anchor,
                                            @NotNull final String variableName) {
    final String actualCode = PHP_DOC_TEMPLATE_VAR.replace("<var>", variableName);
    // The comment goes before the whole statement that holds the anchor, not directly before the
    // variable; without such a statement nothing is inserted.
    final ASTNode statementNode = PhpFormatterUtil.getBoundStatement(anchor.getNode());
    if (statementNode == null) return;

    PsiElement statement = statementNode.getPsi();
    final PsiElement parent = statement.getParent();
    if (parent == null) return;

    final PsiElement elementToInsert = PhpPsiElementFactory.createFromText(project,
                                                                           PhpDocComment.class,
                                                                           actualCode);
    // A whitespace element is built and, when the factory yields one, placed right after the
    // inserted comment.
    final PsiElement newLine = PhpPsiElementFactory.createFromText(project, PsiWhiteSpace.class, "");
    if (elementToInsert != null) {
      PsiElement inserted = parent.addBefore(elementToInsert, statement);
      if (newLine != null) {
        parent.addAfter(newLine, inserted);
      }
      PsiDocumentManager manager = PsiDocumentManager.getInstance(project);
      Document document = manager.getDocument(parent.getContainingFile());
      if (document != null) {
        // Flushes pending PSI changes into the document, so the offsets read below from the
        // inserted comment match the editor text.
        manager.doPostponedOperationsAndUnblockDocument(document);
      }
      // select the type placeholder so it can be typed over
      String selection = TYPE_NAME;
      int selectionPos = inserted.getText().indexOf(selection);
      if (selectionPos >= 0) {
        int selectionStart = inserted.getTextOffset() + selectionPos;
        editor.getCaretModel().moveToOffset(selectionStart);
        // Moving right by the placeholder length with selection on selects it, so in the example
        // offsets 109 to 118 end up selected.
        editor.getCaretModel().moveCaretRelatively(selection.length(), 0, true, false, false);
      }

      final int line = editor.getDocument().getLineNumber(inserted.getTextOffset());
      // Re-indents the line holding the new comment so it lines up with the statement below it.
      CodeStyleManager.getInstance(project).adjustLineIndent(editor.getDocument(), editor.getDocument().getLineStartOffset(line));
    }
  }

  @IntentionFamilyName
  public static String getTitle() {
    return PhpBundle.message("intention.variable.add.phpdoc.comment.family.name");
  }
}
