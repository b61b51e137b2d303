/*
 * Recognizes WordPress hook calls in PHP PSI: a plain function call whose name WPHookType maps to
 * a registration or invocation kind, with the hook name read from its first argument. The
 * getPotentialHookFrom methods check the call and find the type, then
 * getHookNameFromFirstParameter turns the argument into a list of literal and dynamic
 * WPHookNamePart values through the recursive parseHookElement. In stringLiteralOnly mode, dynamic
 * pieces are refused. The remaining helpers render names for display, walk from a string literal
 * up to its call, and gather related usages through WPHookRegistrationLineMarkerProvider.
 */
package com.jetbrains.php.wordpress.hooks;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.patterns.PsiElementPattern;
import com.intellij.patterns.PsiNamePatternCondition;
import com.intellij.patterns.StandardPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WPHookUtils {
    private static final Logger LOG = Logger.getInstance(WPHookUtils.class);

    private WPHookUtils() {
    }

    /**
     * Matches a PARAMETER_LIST whose parent is a FUNCTION_CALL named one of methodNames; for
     * elements that are not a FunctionReference the name is null, so oneOf fails and they never
     * match.
     */
    public static PsiElementPattern.Capture<PsiElement> getHookMethodParameterListCapture(String[] methodNames) {
        PsiElementPattern.Capture<PsiElement> functionCallCapture = PlatformPatterns.psiElement(PhpElementTypes.FUNCTION_CALL)
                .with(new PsiNamePatternCondition<PsiElement>("withFunctionCallName", StandardPatterns.string().oneOf(methodNames)) {
                    @Override
                    public String getPropertyValue(@NotNull Object o) {
                        return o instanceof FunctionReference ? ((FunctionReference)o).getName() : null;
                    }
                });
        return PlatformPatterns.psiElement().withElementType(PhpElementTypes.PARAMETER_LIST).withParent(functionCallCapture);
    }

    //skip if registration method is class method(unable to work with them)
    @Nullable
    public static WPHook getPotentialHookFromRegistration(@Nullable PsiElement psiElement, boolean stringLiteralOnly) {
        if (!(psiElement instanceof FunctionReference)) {
            return null;
        }
        if (psiElement instanceof MethodReference) {
            return null;
        }
        FunctionReference reference = (FunctionReference)psiElement;
        String functionName = reference.getName();
        // A null type means the function name is neither a known registration nor a known
        // invocation method, so ordinary calls stop here.
        WPHookType type = WPHookType.findByRegistrationMethod(functionName);
        if (type == null) {
            return null;
        }

        WPHookName hookName = getHookNameFromRegistration(reference, stringLiteralOnly);
        if (hookName == null) {
            return null;
        }
        return new WPHook(hookName, type);
    }

    //skip if invocation method is class method(unable to work with them)
    @Nullable
    public static WPHook getPotentialHookFromInvocation(@Nullable PsiElement psiElement, boolean stringLiteralOnly) {
        if (!(psiElement instanceof FunctionReference)) {
            return null;
        }
        if (psiElement instanceof MethodReference) {
            return null;
        }
        FunctionReference reference = (FunctionReference)psiElement;
        String functionName = reference.getName();
        WPHookType type = WPHookType.findByInvocationMethod(functionName);
        if (type == null) {
            return null;
        }

        WPHookName hookName = getHookNameFromInvocation(reference, stringLiteralOnly);
        if (hookName == null) {
            return null;
        }
        return new WPHook(hookName, type);
    }

    //null if dynamic hook(ex. $variable)
    @Nullable
    private static WPHookName getHookNameFromRegistration(FunctionReference reference, boolean stringLiteralOnly) {
        return getHookNameFromFirstParameter(reference, stringLiteralOnly);
    }

    /**
     * Reads the same first argument as registration does, so a registration and an invocation of
     * one hook yield equal names.
     */
    @Nullable
    public static WPHookName getHookNameFromInvocation(FunctionReference reference, boolean stringLiteralOnly) {
        return getHookNameFromFirstParameter(reference, stringLiteralOnly);
    }

    //null if dynamic hook(ex. $variable)
    @Nullable
    private static WPHookName getHookNameFromFirstParameter(FunctionReference reference, boolean stringLiteralOnly) {
        // Null when the call has no arguments.
        PsiElement parameter = reference.getParameter(0);
        if (parameter == null) {
            return null;
        }
        List<WPHookNamePart> parts = parseHookElement(parameter, 0, stringLiteralOnly);
        if (parts == null) {
            // The debug log is written only in non-literal mode.
            if (!stringLiteralOnly) {
                LOG.debug("Found no hook description in " + parameter.getText());
            }
            return null;
        }
        WPHookName name = new WPHookName(parts);
        // Second gate for literal-only mode: besides parsing, the parts must also satisfy
        // WPHookName.isPureString.
        if (stringLiteralOnly && !name.isPureString()) {
            return null;
        }
        return name;
    }

    /**
     * Returns the ordered name parts, or null when the element cannot be read as a hook name.
     * level is the recursion depth: a dynamic piece is accepted only below the top level, so a
     * bare $tag argument gives null, while 'save_' . $tag gives ["save_" literal, "$tag" dynamic].
     */
    @Nullable
    private static List<WPHookNamePart> parseHookElement(@Nullable PsiElement element, int level, boolean stringLiteralOnly) {
        if (element == null) {
            return null;
        }
        if (element instanceof StringLiteralExpression) {
            // No PSI children means no interpolation; getContents gives the text without quotes,
            // and any text containing a newline is rejected.
            if (element.getChildren().length == 0) {
                String text = ((StringLiteralExpression)element).getContents();
                if (text.contains("\n")) {
                    return null;
                }
                return Collections.singletonList(new WPHookNamePart(text, true));
            }
            // Interpolated string: composite AST children (embedded expressions) become dynamic
            // parts, STRING_LITERAL tokens become literal parts, and brace and quote tokens are
            // dropped; any other token type throws. In literal-only mode such a string falls
            // through and ends as null.
            if (!stringLiteralOnly) { //complex string literal
                ASTNode node = element.getNode();
                ASTNode[] nodes = node.getChildren(null);
                List<WPHookNamePart> result = new ArrayList<>(nodes.length);
                Collection<IElementType> ignoredTypes = Arrays.asList(
                        PhpTokenTypes.chLBRACE,
                        PhpTokenTypes.chRBRACE,
                        PhpTokenTypes.DOLLAR_LBRACE,
                        PhpTokenTypes.chLDOUBLE_QUOTE,
                        PhpTokenTypes.chRDOUBLE_QUOTE
                );
                for (ASTNode astNode : nodes) {
                    IElementType type = astNode.getElementType();
                    WPHookNamePart part;
                    if (astNode instanceof CompositeElement) {
                        part = new WPHookNamePart(astNode.getText(), false);
                    } else if (type == PhpTokenTypes.STRING_LITERAL) {
                        part = new WPHookNamePart(astNode.getText(), true);
                    } else if (ignoredTypes.contains(type)) {
                        continue;
                    } else {
                        throw new IllegalStateException("Unexpected type " + type);
                    }
                    result.add(part);
                }
                return result;
            }
        }
        // Each operand is parsed one level deeper. A null left side fails the whole expression; a
        // null right side falls through to the dynamic fallback below, which keeps the entire
        // concatenation as one dynamic part when nested, or null at the top.
        if (element instanceof BinaryExpression) {
            if (element.getNode().getElementType() == PhpElementTypes.CONCATENATION_EXPRESSION) {
                IElementType operation = ((BinaryExpression)element).getOperationType();
                if (operation == PhpTokenTypes.opCONCAT) {
                    List<WPHookNamePart> left = parseHookElement(((BinaryExpression)element).getLeftOperand(), level + 1, stringLiteralOnly);
                    if (left == null) {
                        return null;
                    }
                    List<WPHookNamePart> right = parseHookElement(((BinaryExpression)element).getRightOperand(), level + 1, stringLiteralOnly);
                    if (right != null) {
                        List<WPHookNamePart> result = new ArrayList<>(left.size() + right.size());
                        result.addAll(left);
                        result.addAll(right);
                        return result;
                    }
                } else {
                    // Other operations on a concatenation node are not hook names.
                    return null;
                }
            }
        }
        // Fallback for nested composite expressions such as variables or calls: their source text
        // is kept as a single dynamic part.
        if (level > 0 && !stringLiteralOnly && element.getNode() instanceof CompositeElement) {
            //dynamic element
            return Collections.singletonList(new WPHookNamePart(element.getText(), false));
        }

        return null;
    }

    /**
     * Literal parts are copied and each dynamic part becomes "***", so ["save_", "$tag"] renders
     * as "save_***"; a pure string name is returned unchanged.
     */
    @NotNull
    static String createStarredPresentation(WPHookName name) {
        String pureStringText = name.getPureStringText();
        if (pureStringText != null) {
            return pureStringText;
        }

        StringBuilder sb = new StringBuilder();
        for (WPHookNamePart part : name.getParts()) {
            if (part.isStringValue()) {
                sb.append(part.getText());
            } else {
                sb.append("***");
            }
        }
        return sb.toString();
    }

    /**
     * Like the starred form, but each dynamic part's source text is wrapped in braces: ["save_",
     * "$tag"] renders as "save_{$tag}".
     */
    static String createDescriptivePresentation(WPHookName name) {
        String pureStringText = name.getPureStringText();
        if (pureStringText != null) {
            return pureStringText;
        }

        StringBuilder sb = new StringBuilder();
        for (WPHookNamePart part : name.getParts()) {
            if (part.isStringValue()) {
                sb.append(part.getText());
            } else {
                sb.append('{').append(part.getText()).append('}');
            }
        }
        return sb.toString();
    }

    /**
     * True when element is a string literal whose enclosing call is a hook registration.
     * Non-literal mode is used, so calls with partly dynamic names also count. The position of the
     * literal is not checked here.
     */
    public static boolean isRegistration(PsiElement element) {
        StringLiteralExpression hookName = ObjectUtils.tryCast(element, StringLiteralExpression.class);
        if (hookName != null) {
            WPHook registration = getPotentialHookFromRegistration(functionReferenceFromStringLiteral(hookName), false);
            return registration != null;
        }
        return false;
    }

    public static boolean isHookRegistration(PsiElement element) {
        // Adds the check that the literal is the call's first argument, the slot that holds the
        // hook name.
        return WPHookCallbackReferenceContributor.isIthParameter(element, 0) && isRegistration(element);
    }

    public static boolean isInvocation(PsiElement element) {
        StringLiteralExpression hookName = ObjectUtils.tryCast(element, StringLiteralExpression.class);
        if (hookName != null) {
            WPHook registration = getPotentialHookFromInvocation(functionReferenceFromStringLiteral(hookName), false);
            return registration != null;
        }
        return false;
    }

    public static boolean isHookInvocation(PsiElement element) {
        return WPHookCallbackReferenceContributor.isIthParameter(element, 0) && isInvocation(element);
    }

    /**
     * Assumes the literal sits directly in the argument list, so its grandparent is the call. The
     * result is not type-checked; the getPotentialHookFrom methods reject anything that is not a
     * function call.
     */
    @Nullable
    public static PsiElement functionReferenceFromStringLiteral(@NotNull final StringLiteralExpression hookName) {
        final PsiElement paramList = hookName.getParent();
        if (paramList != null) {
            return paramList.getParent();
        }
        return null;
    }

    @NotNull
    public static Stream<StringLiteralExpression> getHookUsages(@NotNull StringLiteralExpression hookName) {
        // Collects every interaction in ALL mode and keeps those whose first argument is a string
        // literal. Calls with a dynamic first argument are dropped. The returned stream is lazy.
        Stream<StringLiteralExpression> stream = WPHookRegistrationLineMarkerProvider
                .collectHookInteractions(functionReferenceFromStringLiteral(hookName),
                        WPHookRegistrationLineMarkerProvider.MyHookInteractionsCollector.Mode.ALL)
                .stream()
                .map(fr -> ObjectUtils.tryCast(fr.getParameter(0), StringLiteralExpression.class))
                .filter(Objects::nonNull);
        return stream;
    }
}
