/*
 * Offers a getter and a setter together for a non-readonly field, using PhpAccessorsGenerator both
 * to look up existing accessors and to build the new methods.
 */
package com.jetbrains.php.lang.intentions;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.intentions.generators.PhpAccessorMethodData;
import com.jetbrains.php.lang.intentions.generators.PhpAccessorsGenerator;
import com.jetbrains.php.lang.psi.elements.Field;

import org.jetbrains.annotations.NotNull;

public class PhpAddGetterAndSetterIntention extends PhpAddFieldAccessorBase {

    @NotNull
    @Override
    public String getFamilyName() {
        return PhpBundle.message("intention.family.name.add.getter.setter");
    }

    @NotNull
    @Override
    public String getText() {
        return PhpBundle.message("intention.family.name.add.getter.setter");
    }

    @Override
    protected PhpAccessorMethodData[] createAccessors(PsiElement field) {
        PhpAccessorsGenerator generator = new PhpAccessorsGenerator((Field)field);
        return generator.createAccessors(false, false);
    }

    @Override
    protected boolean isAvailable(Field field) {
        if (field.isReadonly()) {
            return false;
        }
        PhpAccessorsGenerator generator = new PhpAccessorsGenerator(field);
        // Available when either accessor is missing, so one of them may already exist; readonly
        // fields are rejected above even when only the getter is missing.
        return generator.findGetters().length == 0 || generator.findSetters().length == 0;
    }

}
