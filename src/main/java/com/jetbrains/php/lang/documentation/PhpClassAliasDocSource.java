/*
 * Titles a class alias as "alias", then a link to the alias's fully qualified name with dots
 * turned into "::". When the alias resolves to an original class, " of " and that class's own
 * title follow.
 */
package com.jetbrains.php.lang.documentation;

import com.intellij.openapi.util.NlsSafe;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassAlias;

import org.jetbrains.annotations.NotNull;

public class PhpClassAliasDocSource extends PhpClassDocSource {

    public PhpClassAliasDocSource(@NotNull PhpClassAlias phpClass) {
        super(phpClass);
    }

    @Override
    public @NotNull @NlsSafe String getTitle() {
        StringBuilder builder = new StringBuilder();
        builder.append("alias ");
        appendLink(builder, myClass.getFQN().replace(".", "::"), myClass.getNamespaceName());
        // The cast relies on myClass still holding the PhpClassAlias passed to the constructor.
        PhpClass phpClass = ((PhpClassAlias) myClass).getOriginal();
        if (phpClass != null) {
            PhpClassDocSource delegate = new PhpClassDocSource(phpClass);
            builder.append(" of ").append(delegate.getTitle());
        }
        return builder.toString();
    }
}
