/*
 * Defines the singleton language that the Composer log token and file element types belong to; it
 * is case sensitive and has no associated file type.
 */
package com.jetbrains.php.composer.actions.log.lang;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.LanguageFileType;

import org.jetbrains.annotations.NotNull;

public final class ComposerLogLanguage extends Language{
    public static final Language INSTANCE = new ComposerLogLanguage();

    private ComposerLogLanguage() {
        super("Composer Log");
    }

    @Override
    public LanguageFileType getAssociatedFileType() {
        return null;
    }

    @NotNull
    @Override
    public String getDisplayName() {
        return "Composer Log";
    }

    @Override
    public boolean isCaseSensitive() {
        return true;
    }
}
