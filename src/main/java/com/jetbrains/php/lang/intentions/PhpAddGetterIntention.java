/*
 * Offers a getter for a field that has no getter found by PhpAccessorsGenerator; unlike the setter
 * intentions, it rejects neither readonly nor static fields.
 */
package com.jetbrains.php.lang.intentions;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.intentions.generators.PhpAccessorMethodData;
import com.jetbrains.php.lang.intentions.generators.PhpAccessorsGenerator;
import com.jetbrains.php.lang.psi.elements.Field;

import org.jetbrains.annotations.NotNull;

public class PhpAddGetterIntention extends PhpAddFieldAccessorBase {

    protected PhpAccessorMethodData[] createAccessors(PsiElement element) {
        // The cast relies on the base isAvailable having confirmed that the caret element's parent
        // is a Field.
        PhpAccessorsGenerator generator = new PhpAccessorsGenerator((Field)element);
        return generator.createGetters(false);
    }

    @Override
    protected boolean isAvailable(Field field) {
        return new PhpAccessorsGenerator(field).findGetters().length == 0;
    }

    @NotNull
    public String getFamilyName() {
        return PhpBundle.message("intention.family.name.add.getter");
    }

    @NotNull
    @Override
    public String getText() {
        return PhpBundle.message("intention.family.name.add.getter");
    }



}
