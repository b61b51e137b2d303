/*
 * Holds one generated accessor: the method parsed from a template, the doc comment that preceded
 * it, the class and field it was built for, and its kind. PhpAccessorsGenerator fills these while
 * walking the children of a class parsed from template text. getCompletionLookupString turns a
 * method's modifier text, name and parameter names into a compact signature key.
 */
package com.jetbrains.php.lang.intentions.generators;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.impl.MethodImpl;

import org.jetbrains.annotations.NotNull;

/**
 * @see PhpAccessorsGenerator
 */
public class PhpAccessorMethodData {
    /**
     * The generator records FLUENT_SETTER whenever a fluent setter was requested, even when a
     * static field made it fall back to the plain setter template.
     */
    public enum Type {GETTER, SETTER, FLUENT_SETTER}

    private final PhpClass targetClass;
    /**
     * Null when no doc comment came before the method in the parsed template.
     */
    private final PhpDocComment docComment;
    private final Method method;
    private final PhpAccessorMethodData.Type accessorType;
    private final Field classField;

    public PhpAccessorMethodData(final Field classField, final PhpClass targetClass, final PhpDocComment docComment,
                                 final Method method, @NotNull final PhpAccessorMethodData.Type accessorType) {
        this.targetClass = targetClass;
        this.docComment = docComment;
        this.method = method;
        this.accessorType = accessorType;
        this.classField = classField;
    }


    public PhpDocComment getDocComment() {
        return docComment;
    }

    public Method getMethod() {
        return method;
    }

    public PhpClass getTargetClass() {
        return targetClass;
    }

    public Type getAccessorType() {
        return accessorType;
    }

    public Field getClassField() {
        return classField;
    }

    public String getCompletionLookupString() {
        return getCompletionLookupString(method);
    }

    /**
     * Returns a string suitable for using to look up method during completion
     */
    @NotNull
    public static String getCompletionLookupString(@NotNull final Method method) {
        final StringBuilder lookupBuilder = new StringBuilder();
        // MethodImpl exposes its modifier list directly; for any other Method the child of type
        // MODIFIER_LIST is searched for instead.
        final PsiElement modifierList = method instanceof MethodImpl ? ((MethodImpl) method).getModifierList() :
            PhpPsiUtil.getChildOfType(method, PhpElementTypes.MODIFIER_LIST);
        // With no modifier list, the key starts directly at "function" with no leading space.
        if (modifierList != null) {
            lookupBuilder.append(modifierList.getText()).append(' ');
        }
        final String methodName = method.getName();

        lookupBuilder.append("function ").append(methodName).append('(');
        boolean first = true;
        for (Parameter parameter : method.getParameters()) {
            if (first) {
                first = false;
            } else {
                lookupBuilder.append(',');
            }

            lookupBuilder.append('$').append(parameter.getName());
        }
        lookupBuilder.append(')');
        return lookupBuilder.toString();
    }
}
