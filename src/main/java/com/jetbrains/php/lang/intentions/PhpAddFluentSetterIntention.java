/*
 * Offers a fluent setter for a field that is not readonly, not static and has no setter found by
 * PhpAccessorsGenerator; the base class handles the caret checks and the insertion.
 */
package com.jetbrains.php.lang.intentions;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.intentions.generators.PhpAccessorMethodData;
import com.jetbrains.php.lang.intentions.generators.PhpAccessorsGenerator;
import com.jetbrains.php.lang.psi.elements.Field;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * Generate a fluent setter for one of this class's fields.
 */
public class PhpAddFluentSetterIntention extends PhpAddFieldAccessorBase {

    @Override
    protected PhpAccessorMethodData[] createAccessors(PsiElement field) {
        PhpAccessorsGenerator generator = new PhpAccessorsGenerator((Field)field);
        // Passes true as the first flag, where the plain setter intention passes false.
        return generator.createSetters(true, false);
    }

    @Override
    protected boolean isAvailable(Field field) {
        if (field.isReadonly()) {
            return false;
        }
        // Static fields are excluded only by this setter variant, and findSetters must return an
        // empty array.
        return !field.getModifier().isStatic() && new PhpAccessorsGenerator(field).findSetters().length == 0;
    }

    @Override
    public @Nls @NotNull String getFamilyName() {
        return PhpBundle.message("add.fluent.setter");
    }

    @NotNull
    @Override
    public String getText() {
        return PhpBundle.message("add.fluent.setter");
    }
}
