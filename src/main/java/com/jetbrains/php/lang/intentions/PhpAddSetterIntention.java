/*
 * Offers a plain setter for a field that is not readonly and has no setter found by
 * PhpAccessorsGenerator; static fields stay eligible, unlike in the fluent variant.
 */
package com.jetbrains.php.lang.intentions;

import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.intentions.generators.PhpAccessorMethodData;
import com.jetbrains.php.lang.intentions.generators.PhpAccessorsGenerator;
import com.jetbrains.php.lang.psi.elements.Field;

import org.jetbrains.annotations.NotNull;

public class PhpAddSetterIntention extends PhpAddFieldAccessorBase {

    /**
     * Resolved from the bundle once, when the class is initialized, and returned as both the
     * family name and the text.
     */
    @IntentionName
    @IntentionFamilyName
    public final static String TEXT = PhpBundle.message("add.setter");

    @Override
    protected PhpAccessorMethodData[] createAccessors(PsiElement element) {
        PhpAccessorsGenerator generator = new PhpAccessorsGenerator((Field)element);
        // Both flags are false, unlike the fluent setter intention, which passes true first.
        return generator.createSetters(false, false);
    }

    @Override
    protected boolean isAvailable(Field field) {
        if (field.isReadonly()) {
            return false;
        }
        return new PhpAccessorsGenerator(field).findSetters().length == 0;
    }

    @NotNull
    public String getFamilyName() {
        return TEXT;
    }

    @NotNull
    @Override
    public String getText() {
        return TEXT;
    }
}
