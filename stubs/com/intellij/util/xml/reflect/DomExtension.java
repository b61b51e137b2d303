// Stand-in for the IDE platform's DomExtension: a child kind added to a DOM element at run time by a DomExtender.
package com.intellij.util.xml.reflect;

import com.intellij.openapi.util.Key;
import com.intellij.util.xml.Converter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.annotation.Annotation;

public interface DomExtension {
  @NotNull DomExtension setConverter(@NotNull Converter converter);

  @NotNull DomExtension addCustomAnnotation(@NotNull Annotation annotation);

  <T> void putUserData(@NotNull Key<T> key, @Nullable T value);
}
