// Stand-in for the IDE platform's extension point: creates the extensions that the descriptors declare for it, once.
package com.intellij.openapi.extensions.impl;

import com.intellij.ide.plugins.PluginDescriptorRegistry;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.extensions.ExtensionPointListener;
import com.intellij.openapi.extensions.PluginAware;
import com.intellij.openapi.util.Disposer;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Tag;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ExtensionPointImpl<T> {
  /** The attributes that name an extension's class, in the order they are looked for. */
  public static final List<String> CLASS_ATTRIBUTES =
    List.of("implementation", "implementationClass", "instance", "className", "class", "serviceImplementation", "factoryClass", "providerClass");

  private static final Map<ComponentManager, Map<String, ExtensionPointImpl<?>>> POINTS = Collections.synchronizedMap(new WeakHashMap<>());

  private final String myName;
  private final ComponentManager myArea;
  private volatile List<T> myExtensions;
  private final List<T> myRegistered = new CopyOnWriteArrayList<>();
  private final List<ExtensionPointListener<T>> myListeners = new CopyOnWriteArrayList<>();

  private ExtensionPointImpl(@NotNull String name, @NotNull ComponentManager area) {
    myName = name;
    myArea = area;
  }

  @SuppressWarnings("unchecked")
  public static <T> @NotNull ExtensionPointImpl<T> get(@NotNull String name, @Nullable ComponentManager area) {
    ComponentManager owner = area == null ? ApplicationManager.getApplication() : area;
    return (ExtensionPointImpl<T>)POINTS.computeIfAbsent(owner, k -> new ConcurrentHashMap<>())
      .computeIfAbsent(name, n -> new ExtensionPointImpl<>(n, owner));
  }

  public @NotNull String getName() { return myName; }

  public @NotNull List<T> getExtensionList() {
    List<T> extensions = myExtensions;
    if (extensions == null) {
      synchronized (this) {
        if (myExtensions == null) {
          List<T> created = new ArrayList<>();
          for (PluginDescriptorRegistry.Declaration declaration : PluginDescriptorRegistry.getInstance().getExtensions(myName)) {
            @SuppressWarnings("unchecked") T extension = (T)createExtension(declaration, myArea);
            created.add(extension);
          }
          myExtensions = created;
        }
        extensions = myExtensions;
      }
    }
    if (myRegistered.isEmpty()) return Collections.unmodifiableList(extensions);
    List<T> result = new ArrayList<>(extensions);
    result.addAll(myRegistered);
    return result;
  }

  @SuppressWarnings("unchecked")
  public T @NotNull [] getExtensions() {
    List<T> list = getExtensionList();
    return list.toArray((T[])Array.newInstance(getExtensionClass(), list.size()));
  }

  /** The interface or bean class that the extension point is declared with. */
  public @NotNull Class<?> getExtensionClass() {
    PluginDescriptorRegistry.ExtensionPointDeclaration declaration = PluginDescriptorRegistry.getInstance().getExtensionPoint(myName);
    if (declaration == null) return Object.class;
    String className = declaration.beanClass() != null ? declaration.beanClass() : declaration.interfaceName();
    try {
      return Class.forName(className, false, declaration.plugin().getPluginClassLoader());
    }
    catch (ClassNotFoundException e) {
      throw new IllegalStateException("Extension point " + myName + " names a missing class " + className, e);
    }
  }

  public void registerExtension(@NotNull T extension, @NotNull Disposable parentDisposable) {
    myRegistered.add(extension);
    for (ExtensionPointListener<T> listener : myListeners) listener.extensionAdded(extension, PluginDescriptorRegistry.getInstance().getPlugins().get(0));
    // Removal on disposal tells no listener in this stub, unlike the platform, which calls
    // extensionRemoved on each one.
    Disposer.register(parentDisposable, () -> myRegistered.remove(extension));
  }

  public void addExtensionPointListener(@NotNull ExtensionPointListener<T> listener, @Nullable Disposable parentDisposable) {
    myListeners.add(listener);
    if (parentDisposable != null) Disposer.register(parentDisposable, () -> myListeners.remove(listener));
  }

  /** Creates one declared extension: the bean of its extension point filled from the element, or the class it names. */
  public static @NotNull Object createExtension(@NotNull PluginDescriptorRegistry.Declaration declaration, @NotNull ComponentManager area) {
    PluginDescriptorRegistry.ExtensionPointDeclaration point = PluginDescriptorRegistry.getInstance().getExtensionPoint(declaration.name());
    if (point != null && point.beanClass() != null) {
      Object bean = area.instantiateClass(point.beanClass(), declaration.plugin());
      fillBean(bean, declaration.attributes());
      if (bean instanceof PluginAware aware) aware.setPluginDescriptor(declaration.plugin());
      return bean;
    }
    String className = implementationClassName(declaration);
    if (className == null) throw new IllegalStateException("Extension " + declaration.name() + " names no class: " + declaration.attributes());
    return area.instantiateClass(className, declaration.plugin());
  }

  public static @Nullable String implementationClassName(@NotNull PluginDescriptorRegistry.Declaration declaration) {
    for (String attribute : CLASS_ATTRIBUTES) {
      String value = declaration.get(attribute);
      if (value != null && !value.isEmpty()) return value;
    }
    return null;
  }

  private static void fillBean(@NotNull Object bean, @NotNull Map<String, String> attributes) {
    for (Map.Entry<String, String> entry : attributes.entrySet()) {
      Field field = findField(bean.getClass(), entry.getKey());
      if (field == null) continue;
      try {
        field.setAccessible(true);
        field.set(bean, convert(entry.getValue(), field.getType()));
      }
      catch (IllegalAccessException e) {
        throw new IllegalStateException(e);
      }
    }
  }

  private static @Nullable Field findField(@NotNull Class<?> aClass, @NotNull String name) {
    for (Class<?> c = aClass; c != null && c != Object.class; c = c.getSuperclass()) {
      for (Field field : c.getDeclaredFields()) {
        if (Modifier.isStatic(field.getModifiers())) continue;
        Attribute attribute = field.getAnnotation(Attribute.class);
        Tag tag = field.getAnnotation(Tag.class);
        if ((attribute != null && attribute.value().equals(name)) || (tag != null && tag.value().equals(name))) return field;
      }
    }
    for (Class<?> c = aClass; c != null && c != Object.class; c = c.getSuperclass()) {
      for (Field field : c.getDeclaredFields()) {
        if (!Modifier.isStatic(field.getModifiers()) && field.getName().equals(name)) return field;
      }
    }
    return null;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static Object convert(@NotNull String value, @NotNull Class<?> type) {
    if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(value);
    if (type == int.class || type == Integer.class) return Integer.parseInt(value);
    if (type == long.class || type == Long.class) return Long.parseLong(value);
    if (type == double.class || type == Double.class) return Double.parseDouble(value);
    if (type.isEnum()) return Enum.valueOf((Class<? extends Enum>)type, value);
    return value;
  }
}
