/*
 * Contract for building PHP step-definition text from a step, its keyword and name, an optional
 * multiline argument and the lowercase method names already taken; it may fail with
 * BehatSnippetGenerationException.
 */
package com.jetbrains.php.behat.steps.generation;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.cucumber.psi.GherkinStep;

public interface BehatStepDefinitionsSnippetProvider {
  String makeSnippet(@NotNull GherkinStep step,
                     @NotNull String stepKeyword,
                     @NotNull String stepName,
                     @Nullable BehatMultilineArgument multilineArgName,
                     @NotNull Set<String> occupiedMethodNames) throws BehatSnippetGenerationException;
}
