/*
 * Quick fix that builds a new PHPDoc comment for the element a problem points at and inserts it
 * into the file. applyFix first maps the reported PSI element, by its token type, to two elements:
 * the one the comment is generated for and the one it is inserted before. Identifiers use their
 * parent, and a field or constant parent is lifted one level further. Variables use the enclosing
 * field, and string literals use the enclosing constant and its statement. Once a comment is
 * inserted, the caret is moved within the inserted range in the selected editor.
 */
package com.jetbrains.php.lang.inspections.phpdoc;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Statement;

import org.jetbrains.annotations.NotNull;

/**
 * Inserts PHPDoc block automatically if suitable element could be found
 */
public final class GeneratePhpDocQuickFix implements LocalQuickFix {

  /**
   * Shared instances; the flag differs only in what is passed to
   * PhpDocCommentGenerator.constructDocComment.
   */
  public static final GeneratePhpDocQuickFix INSTANCE = new GeneratePhpDocQuickFix(false);
  public static final GeneratePhpDocQuickFix ON_THE_FLY = new GeneratePhpDocQuickFix(true);

  /**
   * Passed unchanged to constructDocComment and used nowhere else in this class.
   */
  private final boolean myOnTheFly;

  /**
   * Private, so INSTANCE and ON_THE_FLY are the only instances.
   */
  private GeneratePhpDocQuickFix(boolean onTheFly) {
    myOnTheFly = onTheFly;
  }

  @NotNull
  @Override
  public String getFamilyName() {
    return PhpBundle.message("intention.family.name.generate.phpdoc.comment");
  }

  @Override
  public void applyFix(@NotNull final Project project, @NotNull final ProblemDescriptor descriptor) {
    final PsiElement element = descriptor.getPsiElement();
    PsiElement insertParent = null;
    PsiElement forElement = null;
    // If the token type matches none of the three branches, insertParent stays null and the fix
    // does nothing.
    final IElementType elementType = element.getNode().getElementType();
    if (elementType == PhpTokenTypes.IDENTIFIER) {
      // for methods, functions, fields target is parent of identifier
      insertParent = element.getParent();
      // For a field or constant, both the generation target and the insertion point become the
      // element one level above it, not the field or constant itself.
      if (insertParent instanceof Field || insertParent instanceof Constant) {
        insertParent = insertParent.getParent();
      }
      forElement = insertParent;
    }
    else if (elementType == PhpTokenTypes.VARIABLE) {
      // for fields
      forElement = PhpPsiUtil.getParentByCondition(element, true, Field.INSTANCEOF);
      // With no enclosing Field, insertParent stays null and nothing is inserted.
      if (forElement != null) {
        insertParent = forElement.getParent();
      }
    }
    else if (elementType == PhpTokenTypes.STRING_LITERAL_SINGLE_QUOTE ||
             elementType == PhpTokenTypes.STRING_LITERAL) {
      // strings that could be interpreted as constants
      forElement = PhpPsiUtil.getParentByCondition(element, true, Constant.INSTANCEOF);
      if (forElement != null) {
        // The comment is generated from the Constant but inserted before its enclosing Statement.
        insertParent = PhpPsiUtil.getParentByCondition(forElement, Statement.INSTANCEOF);
      }
    }
    // forElement is non-null whenever insertParent is, because each branch derives insertParent
    // from forElement or sets them equal.
    if (insertParent != null) {
      final PhpDocComment docComment = PhpDocCommentGenerator.constructDocComment(project, forElement, myOnTheFly);
      // A null result from the generator means nothing is inserted.
      if (docComment != null) {
        final TextRange textRange = PhpCodeEditUtil.insertDocCommentBeforeAndGetTextRange(insertParent, docComment);
        final Editor editor = FileEditorManager.getInstance(project).getSelectedTextEditor();
        // With no selected text editor, the comment stays inserted but the caret is not moved.
        if (editor != null) {
          PhpDocCommentGenerator.tryMoveCaretOnMarker(editor, textRange);
        }
      }
    }
  }
}
