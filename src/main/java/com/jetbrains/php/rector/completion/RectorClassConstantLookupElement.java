/*
 * Completion item that shows and inserts a PHP class as a class-name constant. Given a class named
 * `Foo`, the item reads `Foo::class`, with a constant icon, bold text and `string` as its type.
 * Insertion is delegated to the PHP reference insert handler.
 */
package com.jetbrains.php.rector.completion;

import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElementPresentation;
import com.jetbrains.php.PhpIcons;
import com.jetbrains.php.completion.PhpLookupElement;
import com.jetbrains.php.completion.insert.PhpReferenceInsertHandler;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RectorClassConstantLookupElement extends PhpLookupElement {
    private final String myLookupString;

    RectorClassConstantLookupElement(PhpClass clazz) {
        super(clazz);
        // Uses the short class name, not the fully qualified one. This same string serves as both
        // the lookup string and the rendered text.
        myLookupString = clazz.getName() + "::class";
    }

    @Override
    public @NotNull String getLookupString() {
        return myLookupString;
    }

    @Override
    protected void doRender(LookupElementPresentation presentation, @Nullable PhpType myPhpType, boolean deprecated) {
        // Base rendering runs first, so the text, icon and type set below replace whatever it
        // chose.
        super.doRender(presentation, myPhpType, deprecated);
        presentation.setItemText(myLookupString);
        presentation.setIcon(PhpIcons.CONSTANT);
        presentation.setTypeText("string");
        presentation.setItemTextBold(true);
    }

    @Override
    public void handleInsert(@NotNull InsertionContext context) {
        PhpReferenceInsertHandler.getInstance().handleInsert(context, this);
    }
}
