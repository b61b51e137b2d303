// Stand-in for the IDE platform's CompletionContributor: an extension that adds items to completion lists, by default through the providers it registered for patterns.
package com.intellij.codeInsight.completion;

import com.intellij.patterns.ElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public abstract class CompletionContributor {
  private final List<Registration> myRegistrations = new ArrayList<>();

  private record Registration(@Nullable CompletionType type, ElementPattern<? extends PsiElement> place,
                              CompletionProvider<CompletionParameters> provider) { }

  /** Runs the provider when completion of the type (any type when null) is asked for at a place the pattern accepts. */
  public final void extend(@Nullable CompletionType type, @NotNull ElementPattern<? extends PsiElement> place,
                           @NotNull CompletionProvider<CompletionParameters> provider) {
    myRegistrations.add(new Registration(type, place, provider));
  }

  /** Adds this contributor's items: each registered provider whose type and pattern match the caret's element, until one stops the result. */
  public void fillCompletionVariants(@NotNull CompletionParameters parameters, @NotNull CompletionResultSet result) {
    // Providers run in registration order here; the platform runs those registered for the
    // completion type before those registered for any type.
    for (Registration registration : myRegistrations) {
      if (result.isStopped()) return;
      if (registration.type() != null && registration.type() != parameters.getCompletionType()) continue;
      ProcessingContext context = new ProcessingContext();
      if (registration.place().accepts(parameters.getPosition(), context)) {
        registration.provider().addCompletionVariants(parameters, context, result);
      }
    }
  }

  /** Called before the copy of the file is made: may change the dummy identifier and the offsets. */
  public void beforeCompletion(@NotNull CompletionInitializationContext context) {
  }

}
