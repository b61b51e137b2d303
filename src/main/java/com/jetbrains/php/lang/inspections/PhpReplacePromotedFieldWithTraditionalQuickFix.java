/*
 * Quick fix that turns a constructor-promoted property into a class field declaration plus an
 * assignment in the constructor body. It copies the modifier, readonly flag, name, default value
 * and type onto a new field and inserts it into the containing class. It then strips the
 * visibility and readonly keywords so the parameter becomes ordinary, and inserts `$this->name =
 * $name;` into the method's body.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.impl.FieldImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpPromotedFieldParameterImpl;
import com.jetbrains.php.refactoring.PhpRefactoringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpReplacePromotedFieldWithTraditionalQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  protected PhpReplacePromotedFieldWithTraditionalQuickFix(@Nullable Parameter element) {
    super(element);
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull PsiFile file, @Nullable Editor editor, @NotNull PsiElement startElement,
                     @NotNull PsiElement endElement) {
    // The cast assumes the fix is only registered on promoted-field parameters; any other
    // parameter type would fail here.
    PhpPromotedFieldParameterImpl promotedField = (PhpPromotedFieldParameterImpl)startElement;
    PhpModifier modifier = promotedField.getModifier();
    PhpClass containingClass = PhpPsiUtil.getParentByCondition(startElement, PhpClass.INSTANCEOF);
    PsiElement visibility = PhpPsiUtil.getChildOfType(startElement, PhpTokenTypes.tsVISIBILITY_MODIFIERS);
    // Nothing is changed unless the parameter has a visibility keyword or is readonly, and sits
    // inside a class.
    if ((visibility == null && !promotedField.isReadonly()) || containingClass == null) {
      return;
    }
    PsiElement defaultValue = promotedField.getDefaultValue();
    String fieldName = promotedField.getName();
    // The default value is passed as source text, or null when the parameter has none. The
    // declared type is converted into a field type declaration in the context of the containing
    // class.
    PhpPsiElement traditionalField = PhpPsiElementFactory.createClassField(
      project,
      modifier,
      promotedField.isReadonly(),
      fieldName,
      defaultValue != null ? defaultValue.getText() : null,
      PhpRefactoringUtil.createFieldTypeDeclaration(project, promotedField.getDeclaredType(), containingClass));
    PhpCodeEditUtil.insertClassMember(containingClass, traditionalField);
    // Removing the keywords is what stops the parameter from being promoted. The field must
    // already be inserted before this, because the modifier was read from the parameter.
    if (visibility != null) {
      visibility.delete();
    }
    if (promotedField.isReadonly()) {
      PsiElement readonlyNode = FieldImpl.getReadonlyKeyword(promotedField);
      if (readonlyNode != null) {
        readonlyNode.delete();
      }
    }
    // Finds the group statement that is a direct child of the enclosing method, which is its body.
    // The assert assumes that body exists.
    PsiElement groupStatement =
      PhpPsiUtil.getChildByCondition(PhpPsiUtil.getParentByCondition(promotedField, Method.INSTANCEOF), GroupStatement.INSTANCEOF);
    assert groupStatement != null;
    // For field `x`, this gives `$this->x = $x;`. A by-reference parameter gives `$this->x =& $x;`
    // instead, so the field keeps the reference.
    AssignmentExpression assignmentExpression = PhpPsiElementFactory.createPhpPsiFromText(
      project,
      AssignmentExpression.class,
      String.format("$this->%s =%s $%s;", fieldName, promotedField.isPassByRef() ? "&" : "", fieldName));
    // The parent of the parsed assignment is its statement, so the trailing semicolon is inserted
    // too. It goes right after the body's first child, ahead of the existing statements.
    groupStatement.addAfter(assignmentExpression.getParent(), groupStatement.getFirstChild());
  }

  @Override
  public @IntentionName @NotNull String getText() {
    return getFamilyName();
  }

  @Override
  public @IntentionFamilyName @NotNull String getFamilyName() {
    return PhpBundle.message("intention.family.name.replace.with.traditional.property.declaration");
  }
}
