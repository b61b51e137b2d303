// Stand-in for the IDE platform's SkipDefaultValuesSerializationFilters: leaves out properties that hold the value a new bean has.
package com.intellij.util.xmlb;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class SkipDefaultValuesSerializationFilters implements SerializationFilter {
  private final Map<Class<?>, Object> myDefaults = new ConcurrentHashMap<>();

  public SkipDefaultValuesSerializationFilters(Object @NotNull ... defaultBeans) {
    for (Object bean : defaultBeans) myDefaults.put(bean.getClass(), bean);
  }

  /** A bean of the class made with its no-argument constructor, or null if it has none. */
  protected @Nullable Object getDefaultBean(@NotNull Object bean) {
    Class<?> beanClass = bean.getClass();
    Object result = myDefaults.get(beanClass);
    if (result == null) {
      result = XmlSerializer.newInstance(beanClass);
      if (result == null) return null;
      myDefaults.put(beanClass, result);
    }
    return result;
  }

  @Override
  public boolean accepts(@NotNull Accessor accessor, @NotNull Object bean) {
    Object defaultBean = getDefaultBean(bean);
    if (defaultBean == null) return true;
    Object value = accessor.read(bean);
    Object defaultValue = accessor.read(defaultBean);
    if (value == null || defaultValue == null) return value != defaultValue;
    if (XmlSerializer.isSimple(value.getClass())) return !Objects.equals(value, defaultValue);
    // beans and collections: compare what they write
    return !XmlSerializer.writeValueForComparison(value).equals(XmlSerializer.writeValueForComparison(defaultValue));
  }
}
