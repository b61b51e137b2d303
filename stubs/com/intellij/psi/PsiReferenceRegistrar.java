// Stand-in for the IDE platform's PsiReferenceRegistrar: collects reference providers with the element patterns they apply to.
package com.intellij.psi;

import com.intellij.patterns.ElementPattern;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PsiReferenceRegistrar {
  public static final double DEFAULT_PRIORITY = 0.0;
  public static final double HIGHER_PRIORITY = 100.0;
  public static final double LOWER_PRIORITY = -100.0;

  private final List<Registration> myRegistrations = new CopyOnWriteArrayList<>();

  public void registerReferenceProvider(@NotNull ElementPattern<? extends PsiElement> pattern, @NotNull PsiReferenceProvider provider) {
    registerReferenceProvider(pattern, provider, DEFAULT_PRIORITY);
  }

  public void registerReferenceProvider(@NotNull ElementPattern<? extends PsiElement> pattern, @NotNull PsiReferenceProvider provider,
                                        double priority) {
    myRegistrations.add(new Registration(pattern, provider, priority));
  }

  /** The references of every provider whose pattern accepts the element, higher priorities first. */
  public @NotNull List<PsiReference> getReferences(@NotNull PsiElement element) {
    List<Registration> matching = new ArrayList<>();
    for (Registration registration : myRegistrations) {
      if (registration.pattern.accepts(element, new ProcessingContext())) matching.add(registration);
    }
    matching.sort((a, b) -> Double.compare(b.priority, a.priority));
    List<PsiReference> result = new ArrayList<>();
    for (Registration registration : matching) {
      ProcessingContext context = new ProcessingContext();
      registration.pattern.accepts(element, context);
      for (PsiReference reference : registration.provider.getReferencesByElement(element, context)) result.add(reference);
    }
    return result;
  }

  private record Registration(ElementPattern<? extends PsiElement> pattern, PsiReferenceProvider provider, double priority) {
  }
}
