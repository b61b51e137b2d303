package com.jetbrains.php.phing.dom;

import com.intellij.openapi.util.Trinity;
import com.intellij.psi.PsiElement;
import com.intellij.util.xml.DomElement;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedProject;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds where a property is declared, walking the property providers in the order the build sees
 * them from the default target. The first provider that defines the property wins; the names of
 * every property visible from the context are collected as completion variants.
 */
public final class PropertyResolver extends PhingPropertyProviderFinder {
  private final String myPropertyName;
  /**
   * Keeps the order in which providers are found, and keeps a name only once when several
   * providers define it.
   */
  private final Set<String> myVariants = new LinkedHashSet<>();
  private PsiElement myResult;
  private PropertiesProvider myResultProvider;

  private PropertyResolver(@NotNull String propertyName, @Nullable DomElement contextElement) {
    super(contextElement);
    myPropertyName = propertyName;
  }

  /** The declaration (or null), the names visible from the context, and the provider that declares the property (or null). */
  public static @NotNull Trinity<PsiElement, Collection<String>, PropertiesProvider> resolve(@NotNull PhingPredefinedProject project,
                                                                                           @NotNull String propertyName,
                                                                                           @Nullable DomElement contextElement) {
    PropertyResolver resolver = new PropertyResolver(propertyName, contextElement);
    // The walk starts from the default target's unexpanded text, so providers are seen in the
    // order a default build would meet them.
    resolver.execute(project, project.findDefaultTarget().getRawText());
    return Trinity.create(resolver.myResult, resolver.myVariants, resolver.myResultProvider);
  }

  @Override
  protected void propertyProviderFound(PropertiesProvider propertiesProvider) {
    propertiesProvider = checkPropertyProvider(propertiesProvider);
    for (Iterator<String> it = propertiesProvider.getNamesIterator(); it.hasNext(); ) {
      myVariants.add(it.next());
    }
    // Only the first provider that defines the property counts; later ones do not override it. An
    // empty value still counts as defined, which is how task-set properties are reported.
    if (myResult == null && propertiesProvider.getPropertyValue(myPropertyName) != null) {
      // If this provider gives no navigation element, myResult stays null, and the next provider
      // that defines the property replaces both fields.
      myResult = propertiesProvider.getNavigationElement(myPropertyName);
      myResultProvider = propertiesProvider;
    }
  }
}
