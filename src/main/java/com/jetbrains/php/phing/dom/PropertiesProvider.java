package com.jetbrains.php.phing.dom;

import com.intellij.psi.PsiElement;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Something in a build file that defines properties: the project (its predefined and command-line
 * properties) or a property task. The properties are found in the order the build would see them.
 */
public interface PropertiesProvider {
  /** The names of the properties this provider defines. */
  @NotNull Iterator<String> getNamesIterator();

  /** The value of the property, or null when this provider does not define it. */
  @Nullable String getPropertyValue(String propertyName);

  /** Where the property is declared, for navigation; null when this provider does not define it. */
  @Nullable PsiElement getNavigationElement(String propertyName);
}
