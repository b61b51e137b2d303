/*
 * Answers the refactoring framework's name checks for PHP by delegating keyword and identifier
 * tests to PhpLangUtil; the project argument is not used.
 */
package com.jetbrains.php.lang;

import com.intellij.lang.refactoring.NamesValidator;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class PhpNamesValidator implements NamesValidator {
    @Override
    public boolean isKeyword(@NotNull String name, Project project) {
        return PhpLangUtil.isPhpReservedKeyword(name);
    }

    @Override
    public boolean isIdentifier(@NotNull String name, Project project) {
        return PhpLangUtil.isPhpIdentifier(name);
    }
}
