// Stand-in for the IDE platform's AbstractDomChildrenDescription: describes a kind of child of DOM elements.
package com.intellij.util.xml.reflect;

import com.intellij.openapi.util.Key;
import com.intellij.util.xml.DomElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.List;

public interface AbstractDomChildrenDescription {
  /** The children of this kind that the parent has (a list of DomElement; raw, so callers may read it as their own element type). */
  @SuppressWarnings("rawtypes")
  @NotNull List getValues(@NotNull DomElement parent);

  @NotNull Type getType();

  <T> @Nullable T getUserData(@NotNull Key<T> key);

  <T extends Annotation> @Nullable T getAnnotation(@NotNull Class<T> annotationClass);
}
