/*
 * Completes the name of a field that overrides a parent field, copying the parent's declared type
 * when the field being written has none. A doc comment found above the caret decides what comes
 * after the name. The type goes right after the field list's modifiers. The document is committed,
 * and the classes the type names are imported into the enclosing `use` scope. Outside a doc
 * comment, a constant gets ` = ` after its name. Nothing happens unless the lookup object is a
 * Field.
 */
package com.jetbrains.php.completion.insert;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiUtilCore;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.PhpClassFieldsList;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclaration;
import com.jetbrains.php.refactoring.importReferences.PhpClassReferenceResolver;

import org.jetbrains.annotations.NotNull;

public class PhpOverriddenFieldInsertHandler implements InsertHandler<LookupElement> {

  private static final PhpOverriddenFieldInsertHandler INSTANCE = new PhpOverriddenFieldInsertHandler();

  protected PhpOverriddenFieldInsertHandler() {
  }

  public static PhpOverriddenFieldInsertHandler getInstance() {
    return INSTANCE;
  }

  @Override
  public void handleInsert(@NotNull final InsertionContext context, @NotNull LookupElement lookupElement) {
    final Object namedElement = lookupElement.getObject();
    if (namedElement instanceof Field) {
      final Editor editor = context.getEditor();
      // The caret offset, after the lookup text, is used to find an enclosing doc comment, while
      // the start offset is used to find the field being edited.
      final int offset = editor.getCaretModel().getOffset();
      final PsiFile file = context.getFile();
      PsiElement at = file.findElementAt(offset);
      final PhpDocComment phpDoc = PhpPsiUtil.getParentByCondition(at, true, PhpDocComment.INSTANCEOF, GroupStatement.INSTANCEOF);

      final PhpTypeDeclaration typeDeclaration = ((Field)namedElement).getTypeDeclaration();
      PsiElement currentField = PsiUtilCore.getElementAtOffset(context.getFile(), context.getStartOffset());
      Field field = (Field)PhpPsiUtil.getParentByCondition(currentField, Field.INSTANCEOF);
      // A type is added only when the overridden field declares one and the current field is
      // either not found or has no type of its own, so an existing declaration is never
      // duplicated.
      if (typeDeclaration != null && (field == null || field.getTypeDeclaration() == null)) {
        insertDeclaredType(context, editor, typeDeclaration, currentField);
      }

      if (phpDoc == null) {
        // A non-constant field gets an empty string, so in effect only constants outside a doc
        // comment get ` = ` after the name.
        PhpInsertHandlerUtil.insertStringAtCaret(editor, ((Field)namedElement).isConstant() ? " = " : "");
      }
    }
  }

  private static void insertDeclaredType(@NotNull InsertionContext context,
                                         Editor editor,
                                         PhpTypeDeclaration typeDeclaration,
                                         PsiElement currentField) {
    // The fields list holds the modifiers, so it is the anchor for the type text; without it, or
    // without a modifier list, nothing is inserted.
    final PhpClassFieldsList fieldsList = (PhpClassFieldsList)PhpPsiUtil.getParentByCondition(currentField,
                                                                                              PhpClassFieldsList.class::isInstance);
    if (fieldsList != null && fieldsList.getModifierList() != null) {
      // The type lands at the end of the modifier text with a leading space; for example,
      // `protected $x` with parent type `int` becomes `protected int $x`.
      context.getDocument().insertString(fieldsList.getModifierList().getTextRange().getEndOffset(), " " + typeDeclaration.getText());
      // The commit brings the PSI in line with the edited text before the scope lookup and import
      // below walk it.
      PsiDocumentManager.getInstance(context.getProject()).commitDocument(editor.getDocument());
      PhpPsiElement scopeHolder = PhpCodeInsightUtil.findScopeForUseOperator(fieldsList);
      if (scopeHolder != null) {
        // The resolver collects class references from the parent's type declaration, then adds
        // imports for them to the scope that holds `use` statements, relative to the fields list.
        PhpClassReferenceResolver resolver = new PhpClassReferenceResolver();
        resolver.processElement(typeDeclaration);
        resolver.importReferences(scopeHolder, fieldsList);
      }
    }
  }
}
