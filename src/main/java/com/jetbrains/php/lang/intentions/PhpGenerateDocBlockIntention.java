/*
 * Offers an intention that inserts a generated PHPDoc block above the function or class field at
 * the caret, unless a doc comment already sits there. Both isAvailable and invoke find the target
 * through getElement, so they agree on which element is documented. When a field shares one
 * declaration with other fields, invoke first moves it into a declaration of its own. It then
 * passes the element to addComment, which builds the comment, inserts it and, when an editor is
 * present, moves the caret onto the generated marker.
 */
package com.jetbrains.php.lang.intentions;

import com.intellij.codeInsight.intention.PsiElementBaseIntentionAction;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.actions.generation.PhpGeneratePhpDocBlocksAction;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.inspections.classes.PhpHierarchyChecksInspection;
import com.jetbrains.php.lang.inspections.phpdoc.PhpDocCommentGenerator;
import com.jetbrains.php.lang.inspections.quickfix.type.PhpChangeFieldTypeToMatchSuperQuickFix;
import com.jetbrains.php.lang.intentions.changeVisibility.PhpChangeVisibilityIntentionBase;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.PhpClassFieldsList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpGenerateDocBlockIntention extends PsiElementBaseIntentionAction {
    /**
     * Excluding PhpDocMethod keeps the intention off function elements that belong to the
     * doc-comment PSI rather than to code.
     */
    private static final Condition<PsiElement> FUNCTION_CONDITION = Conditions.and(Function.INSTANCEOF,
                                                                                   Conditions.not(PhpDocMethod.class::isInstance));
    /**
     * Only fields whose parent is a CLASS_FIELDS node qualify, so getElement walks past a Field
     * under any other parent.
     */
    private static final Condition<PsiElement> FIELD_CONDITION = Conditions.and(Field.INSTANCEOF,
                                                                               (Condition<PsiElement>)field -> PhpPsiUtil
                                                                                 .isOfType(field.getParent(), PhpElementTypes.CLASS_FIELDS));
    private static final Condition<PsiElement> FIELD_OR_FUNCTION_CONDITION = Conditions.or(FIELD_CONDITION, FUNCTION_CONDITION);

    @Override
    public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
        PsiElement targetElement = getElement(element);
        if (targetElement instanceof Function) {
            addComment(project, editor, targetElement);
        }
        else if (targetElement instanceof Field) {
            Field field = (Field)targetElement;
            PhpClassFieldsList classFields = field.getParentList();
            // A field with no parent list has no declaration to split or to anchor a comment to,
            // so nothing happens.
            if (classFields == null) {
                return;
            }

            // For example, in `public $a = 1, $b;` with the caret on $b, $b is moved into a
            // declaration of its own, and the comment goes on that new declaration.
            if (PhpHierarchyChecksInspection.isGroupedDeclarations(classFields)) {
                // extract single field
                PsiElement extractedField = extractFieldFromGroupedDeclaration(project, field, classFields);
                addComment(project, editor, extractedField);
            }
            else {
                addComment(project, editor, targetElement);
            }
        }
    }

    /**
     * Rebuilds field as a standalone declaration with the same modifier, readonly flag, name,
     * default value text and declared type. It removes the original from the group and inserts the
     * new declaration just before the group. Returns the Field inside the inserted statement, or
     * null if none is found, so callers must use the returned element rather than field.
     */
    @Nullable
    private static Field extractFieldFromGroupedDeclaration(@NotNull Project project,
                                                            @NotNull Field field,
                                                            @NotNull PsiElement classFields) {
        String defaultValue = PhpChangeVisibilityIntentionBase.getDefaultValueText(field);
        PsiElement newField = PhpPsiElementFactory
          .createClassField(project, field.getModifier(), field.isReadonly(), field.getName(), defaultValue,
                            PhpChangeFieldTypeToMatchSuperQuickFix.getDeclaredTypeString(project, field.getDeclaredType(), field));
        // The replacement is built first because building it reads field's modifier, name, default
        // value and type, and field is deleted here together with its comma delimiter.
        PhpCodeEditUtil.removeStatementWithDelivery(field, PhpTokenTypes.opCOMMA);
        PsiElement addedField = classFields.getParent().addBefore(newField, classFields);
        return (Field)PhpPsiUtil.getChildByCondition(addedField, Field.INSTANCEOF);
    }


    /**
     * Does nothing when the target is null, no comment is generated or no anchor element is found.
     * constructDocComment runs before the null check, so it can receive a null target.
     */
    private static void addComment(@NotNull Project project, Editor editor, @Nullable PsiElement targetElement) {
        PhpDocComment comment = PhpDocCommentGenerator.constructDocComment(project, targetElement, true);
        if (targetElement != null && comment != null) {
            PsiElement beforeElement = PhpGeneratePhpDocBlocksAction.PhpGeneratePhpDocBlocksActionHandler.getBeforeElement(targetElement);
            if (beforeElement != null) {
                TextRange docRange = PhpCodeEditUtil.insertDocCommentBeforeAndGetTextRange(beforeElement, comment);
                if (editor != null) {
                    PhpDocCommentGenerator.tryMoveCaretOnMarker(editor, docRange);
                }
            }
        }
    }

    @Override
    public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
        PsiElement targetElement = getElement(element);
        if (targetElement != null) {
            PsiElement beforeElement = PhpGeneratePhpDocBlocksAction.PhpGeneratePhpDocBlocksActionHandler.getBeforeElement(targetElement);
            if (beforeElement != null) {
                // A doc comment directly before the anchor, with whitespace skipped, means the
                // element is already documented, so the intention is not offered.
                PsiElement prev = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(beforeElement, true);
                if (!(prev instanceof PhpDocComment)) {
                    setText(getNameText());
                    return true;
                }
            }
        }
        return false;
    }

    @Nullable
    private static PsiElement getElement(PsiElement element) {
        // Checks element itself first (non-strict) and then its ancestors, and returns the nearest
        // qualifying field or function. The walk stops at a GroupStatement, so a caret inside a
        // body does not select the enclosing function.
        return PhpPsiUtil.getParentByCondition(element, false, FIELD_OR_FUNCTION_CONDITION, GroupStatement.INSTANCEOF);
    }

    @NotNull
    @Override
    public String getFamilyName() {
        return getNameText();
    }

    @IntentionFamilyName
    public static String getNameText() {
        return PhpBundle.message("intention.generate.phpdoc");
    }
}
