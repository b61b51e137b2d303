// Stand-in for the IntelliLang plug-in's TemporaryPlacesRegistry: the hosts a user injected a language into by hand, per project.
package org.intellij.plugins.intelliLang.inject;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiLanguageInjectionHost;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TemporaryPlacesRegistry {
  public static final String SUPPORT_ID = "temp";
  private static final Map<Project, TemporaryPlacesRegistry> INSTANCES = new ConcurrentHashMap<>();

  private final List<Place> myPlaces = new ArrayList<>();
  private final LanguageInjectionSupport mySupport = new LanguageInjectionSupport() {
    @Override
    public @NotNull String getId() { return SUPPORT_ID; }

    @Override
    public Class<?> @NotNull [] getPatternClasses() { return new Class<?>[0]; }

    @Override
    public boolean isApplicableTo(PsiLanguageInjectionHost host) { return true; }

    @Override
    public boolean useDefaultInjector(PsiLanguageInjectionHost host) { return false; }
  };

  public static @NotNull TemporaryPlacesRegistry getInstance(@NotNull Project project) {
    // Instances stay in a static map and are never dropped, unlike the platform's project service,
    // which ends with its project.
    return INSTANCES.computeIfAbsent(project, p -> new TemporaryPlacesRegistry());
  }

  public @NotNull LanguageInjectionSupport getLanguageInjectionSupport() {
    return mySupport;
  }

  /** Injects the language into the host until it is removed (a later language for the same host replaces it). */
  public synchronized void addHost(@NotNull PsiLanguageInjectionHost host, @NotNull InjectedLanguage language) {
    removeHost(host);
    myPlaces.add(new Place(host, language));
  }

  public synchronized boolean removeHost(@NotNull PsiLanguageInjectionHost host) {
    return myPlaces.removeIf(place -> place.host == host);
  }

  /** The language injected by hand into the host of the file, or null; hosts no longer valid are forgotten. */
  public synchronized @Nullable InjectedLanguage getLanguageFor(@NotNull PsiLanguageInjectionHost host, @Nullable PsiFile containingFile) {
    myPlaces.removeIf(place -> !place.host.isValid());
    for (Place place : myPlaces) {
      if (place.host == host && (containingFile == null || containingFile.equals(place.host.getContainingFile()))) return place.language;
    }
    return null;
  }

  private static final class Place {
    final PsiLanguageInjectionHost host;
    final InjectedLanguage language;

    Place(PsiLanguageInjectionHost host, InjectedLanguage language) {
      this.host = host;
      this.language = language;
    }
  }
}
