package com.jetbrains.php.lang.annotator;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInsight.intention.LowPriorityAction;
import com.intellij.lang.ASTNode;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocElementTypes;
import com.jetbrains.php.lang.highlighter.PhpHighlightingData;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.PhpTypeCodeFragment;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Finally;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpGoto;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpModifierList;
import com.jetbrains.php.lang.psi.elements.PhpReturnType;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclaration;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.StatementWithArgument;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpAnnotatorVisitor extends PhpElementVisitor {
    private static final TokenSet POSSIBLE_TYPE_HINT = TokenSet.create(PhpTokenTypes.kwARRAY, PhpTokenTypes.kwCALLABLE, PhpElementTypes.CLASS_REFERENCE, PhpDocElementTypes.phpDocType);

    private final @NotNull AnnotationHolder holder;

    private static class PhpDeleteElementQuickFixLowPriority extends PhpDeleteElementQuickFix implements LowPriorityAction {

        private PhpDeleteElementQuickFixLowPriority(@NotNull PsiElement element, @Nls String text) {
            super(element, text);
        }
    }

    private static boolean isTypeCanBePartOfIntersection(@NotNull ClassReference reference) {
        String className = reference.getName();
        // parent, self and static are rejected case-insensitively, because PHP keywords ignore
        // case.
        if ("parent".equalsIgnoreCase(className) ||
                "self".equalsIgnoreCase(className) ||
                "static".equalsIgnoreCase(className)) {
            return false;
        }

        PhpType localType = reference.resolveLocalType();

        PhpType standaloneTypes = PhpType.or(PhpType.MIXED, PhpType.or(PhpType.VOID, PhpType.NEVER));
        // mixed, void and never return true here so that the intersection check, rather than the
        // primitive test, handles them.
        if (PhpType.intersects(standaloneTypes, localType)) {
            return true;
        }

        // Any primitive part, for example int, excludes the reference from an intersection.
        return !ContainerUtil.exists(localType.getTypes(), PhpType::isPrimitiveType);
    }

    private static int getPluralDimension(ClassReference reference) {
        PsiElement sibling = reference;
        int res = 0;
        // Counts trailing "[]" pairs after the reference, so "Foo[][]" gives 2. A "[" without a
        // matching "]" next ends the loop without counting that pair.
        while (PhpPsiUtil.isOfType(sibling = PhpPsiUtil.getNextSiblingIgnoreWhitespace(sibling, true), PhpTokenTypes.chLBRACKET) && PhpPsiUtil.isOfType(sibling = PhpPsiUtil.getNextSiblingIgnoreWhitespace(sibling, true), PhpTokenTypes.chRBRACKET)) {
            res++;
        }
        return res;
    }

    private static @NotNull TextRange getRangeUntilLastBracket(@NotNull ClassReference reference) {
        PsiElement lastBracket = reference;
        PsiElement next;
        // Walks over every following bracket token, paired or not, so the range covers "Foo[][" up
        // to its last bracket.
        while (PhpPsiUtil.isOfType(next = PhpPsiUtil.getNextSiblingIgnoreWhitespace(lastBracket, true), PhpTokenTypes.tsBRACKETS)) {
            lastBracket = next;
        }
        final TextRange range = TextRange.create(reference.getTextRange().getStartOffset(), lastBracket.getTextRange().getEndOffset());
        return range;
    }

    private static IntentionAction[] getFixesForIncorrectVoidUsages(PhpTypeDeclaration typeDeclaration, ClassReference reference) {
        ArrayList<IntentionAction> fixes = new ArrayList<>();
        PhpType type = typeDeclaration.getType();
        PhpType nonNullableType = type.filterNull();
        // Without union type support, no fix is offered for a multi-type declaration, since both
        // fixes could produce a union.
        if (nonNullableType.size() > 1 && !PhpLanguageFeature.UNION_TYPES.isSupported(typeDeclaration.getProject())) {
            return IntentionAction.EMPTY_ARRAY;
        }
        // false|void gets no fix, so the nullable fix is not offered for that pair.
        if (nonNullableType.equals(PhpType.or(PhpType.FALSE, PhpType.VOID))) {
            return IntentionAction.EMPTY_ARRAY;
        }
        // Void is removed when it sits in a union, or when it stands alone anywhere other than a
        // return type.
        if (nonNullableType.size() > 1 ||
                (type.equals(PhpType.VOID) && !(typeDeclaration instanceof PhpReturnType))) {
            // remove void type
            fixes.add(new PhpChangeTypeQuickFix(reference, null));
        }
        // Adding null is offered only when the type is not already nullable and is not plain void.
        if (!type.isNullable() && !type.equals(PhpType.VOID)) {
            // add null type
            fixes.add(new PhpChangeTypeQuickFix(reference, PhpType.NULL.toString()));
        }
        return fixes.toArray(IntentionAction.EMPTY_ARRAY);
    }

    private void checkDuplicateTypes(Collection<ClassReference> references) {
        Collection<ClassReference> processedReferences = new HashSet<>();
        for (ClassReference reference : references) {
            ClassReference duplicatedReference = ContainerUtil.find(processedReferences, r -> isDuplicatedBy(reference, r));
            if (duplicatedReference != null) {
                // The matched reference is removed, so a third equal entry is compared against an
                // empty slot and starts a new pair rather than being reported again against the
                // first.
                processedReferences.remove(duplicatedReference);
                // Both members of a duplicate pair get an error, each naming the other, so the
                // user can remove either one.
                registerDuplicatedReference(reference, duplicatedReference);
                registerDuplicatedReference(duplicatedReference, reference);
            }
            else {
                processedReferences.add(reference);
            }
        }
    }

    private static boolean isDuplicatedBy(@NotNull ClassReference reference, @NotNull ClassReference possibleDuplicate) {
        final PhpType referenceFQN = reference.resolveLocalType();
        final PhpType possibleDuplicateFQN = possibleDuplicate.resolveLocalType();
        return coveredBy(reference.getProject(), referenceFQN, possibleDuplicateFQN) || coveredBy(reference.getProject(), possibleDuplicateFQN, referenceFQN);
    }

    private static boolean coveredBy(@NotNull Project project, PhpType referenceFQN, PhpType possibleDuplicateFQN) {
        // A polymorphic class signature such as static is only treated as covered by object. The
        // literal-equality and global checks below are skipped for it.
        if (ContainerUtil.exists(referenceFQN.getTypes(), PhpTypeSignatureKey.POLYMORPHIC_CLASS::isSigned)) {
            return PhpType.OBJECT.equals(possibleDuplicateFQN);
        }
        if (referenceFQN.equals(possibleDuplicateFQN)) {
            return true;
        }
        // Names are made global only after the cheap equality test, because that test already
        // settles most identical pairs.
        referenceFQN = referenceFQN.global(project);
        possibleDuplicateFQN = possibleDuplicateFQN.global(project);
        // The check is one-directional, so bool covers false. isDuplicatedBy calls it both ways
        // round, so the order of the two references in the declaration does not matter.
        if (PhpType.BOOLEAN.equals(referenceFQN) && PhpType.FALSE.equals(possibleDuplicateFQN)) {
            return true;
        }
        // Any type with at least one non-primitive part counts as covered by object.
        if (!referenceFQN.filterOut(PhpType::isPrimitiveType).isEmpty() && PhpType.OBJECT.equals(possibleDuplicateFQN)) {
            return true;
        }
        if (PhpType.ITERABLE.equals(referenceFQN) && (PhpType.TRAVERSABLE.equals(possibleDuplicateFQN) || PhpType.ARRAY.equals(possibleDuplicateFQN))) {
            return true;
        }
        return false;
    }

    private void registerDuplicatedReference(ClassReference reference, ClassReference duplicatedReference) {
        createErrorAnnotation(holder,
                reference,
                PhpBundle.message("is.duplicated.by.0", duplicatedReference.getText()),
                new PhpRemoveUnionTypeReference(reference, duplicatedReference));
    }

    private void registerInvalidNullabilityNotationError(PsiElement quest, boolean nullReferenceExists, boolean isIntersectionType) {
        // Intersection types get no fixes, because neither deleting "?" nor adding null as a union
        // member produces a valid intersection.
        IntentionAction @NotNull [] fixes = isIntersectionType ? IntentionAction.EMPTY_ARRAY : getUnionTypeFixes(quest, nullReferenceExists);
        final String message = isIntersectionType
                ? PhpBundle.message("intersection.types.and.the.nullable.type.notation.cannot.be.mixed")
                : PhpBundle.message("union.types.and.the.nullable.type.notation.cannot.be.mixed");
        createErrorAnnotation(holder, quest, message, fixes);
    }

    private @NotNull IntentionAction @NotNull [] getUnionTypeFixes(PsiElement quest, boolean nullReferenceExists) {
        final PhpDeleteElementQuickFix deleteQuestionMark = new PhpDeleteElementQuickFixLowPriority(quest, PhpBundle.message("quick.fix.delete", "?"));
        // If null is already a member, only deleting "?" is offered, since adding null again would
        // create a duplicate.
        final IntentionAction[] actions = nullReferenceExists ? new IntentionAction[]{deleteQuestionMark} :
                new IntentionAction[]{deleteQuestionMark, new PhpReplaceNullableNotationWithNullAsPartOfUnionType(quest)};
        return actions;
    }

    private static boolean isVoid(@Nullable ClassReference classReference) {
        if (classReference == null) {
            return false;
        }
        return PhpType.VOID.equals(classReference.resolveLocalType());
    }

    private static PsiElement getDeclaredTypeNode(@Nullable PsiElement element) {
        if (element == null) return null;
        if (PhpPsiUtil.isOfType(element, POSSIBLE_TYPE_HINT)) return element;
        return PhpPsiUtil.getChildOfType(element, POSSIBLE_TYPE_HINT);
    }

    @Override
    public void visitPhpReturnType(PhpReturnType returnType) {
        super.visitPhpReturnType(returnType);
        for (ClassReference classReference : returnType.getClassReferences()) {
            if (returnType.isNullable() && isVoid(classReference)) {
                createErrorAnnotation(holder,
                        returnType,
                        PhpBundle.message("void.type.cannot.be.nullable"),
                        new PhpDeleteElementQuickFix(returnType.getFirstChild(), PhpBundle.message("make.non.nullable")));
            }

            // Type code fragments are skipped because they have no enclosing class, and the check
            // would always report static for them.
            if (!(returnType.getContainingFile() instanceof PhpTypeCodeFragment) &&
                    isStaticKeywordClassReference(classReference) && PhpPsiUtil.getParentByCondition(returnType, PhpClass.INSTANCEOF) == null) {
                createErrorAnnotation(holder, returnType, PhpBundle.message("cannot.use.static.as.function.return.type.declaration"));
            }
        }
    }

    public static boolean isStaticKeywordClassReference(ClassReference classReference) {
        return classReference != null && PhpPsiUtil.isOfType(classReference.getFirstChild(), PhpTokenTypes.kwSTATIC);
    }

    private static boolean isCompatible(@NotNull Project project, String parameterType, @NotNull PhpType defaultValueType, boolean strict, boolean isComputableCompileTimeDefaultValue) {
        // Strict comparison is used only when the parameter type cannot be extended or a default
        // type can be. Otherwise control falls through to the conversion-based checks.
        if (strict || isComputableCompileTimeDefaultValue) {
            if (PhpType.isNotExtendablePrimitiveType(parameterType) ||
                    !ContainerUtil.all(defaultValueType.getTypes(), t -> PhpType.isNotExtendablePrimitiveType(t))) {
                return isCompatibleStrict(parameterType, defaultValueType);
            }
        }
        // A string default is never accepted for an int or float parameter, even in the loose
        // conversion check.
        if (("\\float".equals(parameterType) || "\\int".equals(parameterType)) && PhpType.intersects(PhpType.STRING, defaultValueType)) {
            return false;
        }
        return new PhpType().add(parameterType).isConvertibleFrom(defaultValueType, PhpIndex.getInstance(project));
    }

    public static boolean isComputableCompileTimeDefaultValue(@NotNull PsiElement defaultValue) {
        return ContainerUtil.all(PhpPsiUtil.findChildrenNonStrict(defaultValue, PhpExpression.class), expression -> isComputableCompileTime((PsiElement)expression));
    }

    private static boolean isComputableCompileTime(@NotNull PsiElement defaultValue) {
        // Only the constants true, false and null count as compile-time computable. Class
        // constants and new expressions never do.
        return (!(defaultValue instanceof ConstantReference) || PhpLangUtil.isTrue(defaultValue) || PhpLangUtil.isNull(defaultValue) || PhpLangUtil.isFalse(defaultValue)) &&
                !(defaultValue instanceof ClassConstantReference) && !(defaultValue instanceof NewExpression);
    }

    private static boolean isCompatibleStrict(String parameterType, @NotNull PhpType defaultValueType) {
        if (PhpType.intersects(defaultValueType, PhpType.MIXED)) {
            return true;
        }

        // A float parameter also accepts an int default, because it is compared against FLOAT_INT.
        boolean isFloat = "\\float".equals(parameterType);

        if ((PhpType.isArray(parameterType) || "\\iterable".equals(parameterType))
                && ContainerUtil.exists(defaultValueType.getTypes(), type -> PhpType.isArray(type) || "\\iterable".equals(type))) {
            return true;
        }
        return PhpType.intersects(isFloat ? PhpType.FLOAT_INT : new PhpType().add(parameterType), defaultValueType);
    }

    private void checkInvalidClassName(@Nullable ClassReference element) {
        // Only references written with a leading "\" and no further namespace are checked against
        // the reserved class names.
        if (element == null || !"\\".equals(element.getImmediateNamespaceName())) {
            return;
        }

        String type = element.getText();
        if (PhpLangUtil.isPhpReservedClassName(PhpLangUtil.toName(type))) {
            createErrorAnnotation(holder, element, PhpBundle.message("annotator.invalid.class.name", type));
        }
    }

    private void checkBreakOrContinue(StatementWithArgument breakOrContinue, AnnotationHolder holder) {
        Integer arg;
        PsiElement argument = breakOrContinue.getArgument();
        if (argument == null) {
            // A break or continue without an argument targets one enclosing loop level.
            arg = 1;
        }
        else {
            arg = PhpCodeInsightUtil.toInt(argument);
        }

        Statement loopStatement;
        if (arg != null) {
            loopStatement = PhpPsiUtil.getLoopStatement(breakOrContinue, arg);
        }
        else {
            // A non-integer argument is still resolved against one level, so a missing loop is
            // reported. The message then says "any" instead of a number.
            loopStatement = PhpPsiUtil.getLoopStatement(breakOrContinue, 1);
        }

        if (loopStatement == null) {
            createErrorAnnotation(holder, breakOrContinue, PhpBundle.message("annotator.cannot.break.continue", arg != null ? arg : "any"));
        }
        else {
            Finally finallyStatement = (Finally)PhpPsiUtil.getParentByCondition(breakOrContinue, true, Finally.INSTANCEOF);
            checkJumpOutOfFinallyStatement(finallyStatement, breakOrContinue, loopStatement);
        }
    }

    @Override
    public void visitPhpGoto(PhpGoto element) {
        super.visitPhpGoto(element);
        Finally finallyStatement = (Finally)PhpPsiUtil.getParentByCondition(element, true, Finally.INSTANCEOF);
        for (ResolveResult resolveResult : element.multiResolve(false)) {
            PsiElement targetLabel = resolveResult.getElement();
            PsiElement targetFinally = PhpPsiUtil.getParentByCondition(targetLabel, true, Finally.INSTANCEOF);
            // Jumping into a finally block is an error unless the goto is already inside that same
            // finally block.
            if (targetFinally != null && targetFinally != finallyStatement) {
                createErrorAnnotation(holder, element, PhpBundle.message("jump.into.a.finally.block.is.disallowed"));
            }
            else if (finallyStatement != null) {
                checkJumpOutOfFinallyStatement(finallyStatement, element, targetLabel);
            }
        }
    }

    private void checkJumpOutOfFinallyStatement(@Nullable Finally finallyStatement, @Nullable PsiElement jumpFrom, @Nullable PsiElement jumpTo) {
        // A jump target outside the enclosing finally block is an error. A null target or no
        // enclosing finally is never reported.
        if (jumpTo != null && finallyStatement != null && !PsiTreeUtil.isAncestor(finallyStatement, jumpTo, true)) {
            createErrorAnnotation(holder, jumpFrom, PhpBundle.message("annotator.jump.out.of.finally"));
        }
    }

    private void checkMemberModifiers(@NotNull PhpClassMember member, @NotNull PhpModifierList modifierList, AnnotationHolder holder) {
        ASTNode[] nodes = modifierList.getNode().getChildren(null);
        int staticMod = 0;
        int visibilityMod = 0;
        int abstractnessMod = 0;
        int finalityMod = 0;
        int readonlyMod = 0;

        PhpClass containingClass = member.getContainingClass();
        final PhpModifier modifier = member.getModifier();
        final boolean isInterface = containingClass != null && containingClass.isInterface();
        final Project project = member.getProject();

        for (ASTNode node : nodes) {
            final IElementType type = node.getElementType();
            // readonly is accepted here even though it is not in the variable-modifier set, since
            // isReadonlyKeyword recognises it separately.
            if (PhpTokenTypes.tsVARIABLE_MODIFIERS.contains(type) || isReadonlyKeyword(project, node)) {
                final boolean isClassConstant = member instanceof Field && ((Field)member).isConstant();
                if (type == PhpTokenTypes.kwSTATIC) {
                    staticMod++;
                    if (isClassConstant) {
                        createErrorAnnotation(holder, node.getPsi(), PhpBundle.message("static.modifier.is.not.allowed.here"), new PhpDeleteElementQuickFix(node.getPsi()));
                    }
                }
                else if (type == PhpTokenTypes.kwABSTRACT) {
                    if (member instanceof Field) {
                        createErrorAnnotation(holder, node.getPsi(), PhpBundle.message("fields.cannot.be.declared.abstract"), new PhpDeleteElementQuickFix(node.getPsi()));
                    }
                    else if (finalityMod > 0 || isInterface || modifier.isPrivate() && (containingClass == null || !containingClass.isTrait())) {
                        createErrorAnnotation(holder, node.getPsi(), PhpBundle.message("abstract.modifier.is.not.allowed.here"), new PhpDeleteElementQuickFix(node.getPsi()));
                    }
                    abstractnessMod++;
                }
                else if (type == PhpTokenTypes.kwFINAL) {
                    if (member instanceof Field && !((Field)member).isConstant()) {
                        createErrorAnnotation(holder, node.getPsi(), PhpBundle.message("fields.cannot.be.declared.final"), new PhpDeleteElementQuickFix(node.getPsi()));
                    }
                    else if ((abstractnessMod > 0 || isInterface) && !isClassConstant) {
                        createErrorAnnotation(holder, node.getPsi(), PhpBundle.message("final.modifier.is.not.allowed.here"), new PhpDeleteElementQuickFix(node.getPsi()));
                    }
                    else if (isClassConstant && modifier.isPrivate() && PhpLanguageFeature.FINAL_CLASS_CONSTANTS.isSupported(project)) {
                        createErrorAnnotation(holder, node.getPsi(), PhpBundle.message("private.constant.cannot.be.final"), new PhpDeleteElementQuickFix(node.getPsi()));
                    }
                    finalityMod++;
                }
                else if (isReadonlyKeyword(project, node)) {
                    highlightInfo(node, PhpHighlightingData.KEYWORD);
                    if (modifierList.hasStatic()) {
                        createErrorAnnotation(holder, node.getPsi(), PhpBundle.message("static.property.cannot.be.readonly"), new PhpDeleteElementQuickFix(node.getPsi()));
                    }
                    readonlyMod++;
                }
                else if (PhpTokenTypes.tsVISIBILITY_MODIFIERS.contains(type)) {
                    if (isInterface && (PhpTokenTypes.kwPRIVATE == type || PhpTokenTypes.kwPROTECTED == type)) {
                        createErrorAnnotation(holder, node.getPsi(), PhpBundle.message("access.type.for.interface.member.must.be.omitted"), new PhpDeleteElementQuickFix(node.getPsi()));
                    }

                    visibilityMod++;
                }

                // This is checked after each modifier, so each repeat beyond the first gets its
                // own error and delete fix.
                if (staticMod > 1 || abstractnessMod > 1 || finalityMod > 1 || visibilityMod > 1 || readonlyMod > 1) {
                    createErrorAnnotation(holder, node.getPsi(), PhpBundle.message("multiple.modifiers.are.not.allowed"), new PhpDeleteElementQuickFix(node.getPsi()));
                }
            }
        }
    }
}
