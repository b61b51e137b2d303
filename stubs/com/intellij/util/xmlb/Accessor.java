// Stand-in for the IDE platform's XML binding Accessor: one stored property of a bean (a field or a getter/setter pair).
package com.intellij.util.xmlb;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public interface Accessor {
  @NotNull String getName();

  @Nullable Object read(@NotNull Object bean);

  void set(@NotNull Object bean, @Nullable Object value);

  @NotNull Class<?> getValueClass();

  @NotNull Type getGenericType();

  <T extends Annotation> @Nullable T getAnnotation(@NotNull Class<T> annotationClass);
}
