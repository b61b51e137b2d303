// Stand-in for the IDE platform's component container: creates services declared in the descriptors or marked @Service.
package com.intellij.openapi.components.impl;

import com.intellij.ide.plugins.PluginDescriptorRegistry;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.components.impl.stores.ComponentStoreImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.util.messages.MessageBus;
import com.intellij.util.messages.impl.MessageBusImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ComponentManagerImpl extends UserDataHolderBase implements ComponentManager {
  private final Map<Class<?>, Object> myServices = new ConcurrentHashMap<>();
  private final Set<Class<?>> myCreating = ConcurrentHashMap.newKeySet();
  private final MessageBusImpl myMessageBus;
  private final ComponentStoreImpl myStore = new ComponentStoreImpl(this instanceof Project ? new org.jdom.Element("project").setAttribute("version", "4")
                                                                                               : new org.jdom.Element("application"), this::getSettingsFile);
  private volatile boolean myDisposed;

  protected ComponentManagerImpl(@NotNull String listenersTag) { myMessageBus = new MessageBusImpl(this, listenersTag); }

  /** "applicationService" or "projectService": the descriptor element this container reads. */
  protected abstract @NotNull String getServiceTag();

  protected abstract @NotNull Service.Level getServiceLevel();

  /** The file a storage of this container's persistent services is kept in (its file name, a macro of StoragePathMacros, or "" when none is named); null where it keeps none. */
  protected abstract @Nullable java.nio.file.Path getSettingsFile(@NotNull String fileSpec);

  /** Writes the settings of this container's persistent services that changed since they were read or last written. */
  protected void saveSettings() { myStore.save(); }

  /** The settings of this container's persistent services as they would be written now, by component name. */
  public @NotNull Map<String, org.jdom.Element> getSettingsStates() { return myStore.states(); }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T getService(@NotNull Class<T> serviceClass) {
    Object existing = myServices.get(serviceClass);
    if (existing != null) return (T)existing;
    synchronized (this) {
      existing = myServices.get(serviceClass);
      if (existing != null) return (T)existing;
      Object created = createService(serviceClass);
      if (created != null) myServices.put(serviceClass, created);
      return (T)created;
    }
  }

  private @Nullable Object createService(@NotNull Class<?> serviceClass) {
    String name = serviceClass.getName();
    // The first matching declaration wins here; the platform lets a declaration marked overrides
    // replace another.
    for (PluginDescriptorRegistry.Declaration declaration : PluginDescriptorRegistry.getInstance().getServices()) {
      if (!declaration.name().endsWith(getServiceTag())) continue;
      String implementation = declaration.get("serviceImplementation");
      String serviceInterface = declaration.get("serviceInterface");
      if (name.equals(serviceInterface) || (serviceInterface == null && name.equals(implementation))) {
        return instantiateService(implementation, declaration);
      }
    }
    Service service = serviceClass.getAnnotation(Service.class);
    if (service != null && Arrays.asList(service.value()).contains(getServiceLevel())) return instantiateService(serviceClass);
    return null;
  }

  private Object instantiateService(String implementation, PluginDescriptorRegistry.Declaration declaration) {
    try {
      return instantiateService(Class.forName(implementation, true, declaration.plugin().getPluginClassLoader()));
    }
    catch (ClassNotFoundException e) {
      throw new IllegalStateException("Cannot load service " + implementation, e);
    }
  }

  private Object instantiateService(Class<?> implementation) {
    if (!myCreating.add(implementation)) throw new IllegalStateException("Cyclic service initialization: " + implementation.getName());
    try {
      Object service = instantiateClass(implementation);
      myStore.initComponent(service);
      return service;
    }
    finally {
      myCreating.remove(implementation);
    }
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> @Nullable T getServiceIfCreated(@NotNull Class<T> serviceClass) { return (T)myServices.get(serviceClass); }

  /** Creates a class the way the platform does: a Kotlin object's instance, or the constructor whose parameters this container can give. */
  @Override
  @SuppressWarnings("unchecked")
  public <T> @NotNull T instantiateClass(@NotNull Class<T> aClass) {
    try {
      Field instance = kotlinObjectInstance(aClass);
      if (instance != null) return (T)instance.get(null);
      Constructor<?>[] constructors = aClass.getDeclaredConstructors();
      Arrays.sort(constructors, Comparator.comparingInt((Constructor<?> c) -> c.getParameterCount()).reversed());
      for (Constructor<?> constructor : constructors) {
        Object[] arguments = arguments(constructor.getParameterTypes());
        if (arguments == null) continue;
        constructor.setAccessible(true);
        return (T)constructor.newInstance(arguments);
      }
      throw new IllegalStateException("No constructor of " + aClass.getName() + " takes what " + this + " can give");
    }
    catch (ReflectiveOperationException e) {
      Throwable cause = e.getCause() != null ? e.getCause() : e;
      throw new IllegalStateException("Cannot create " + aClass.getName() + ": " + cause, cause);
    }
  }

  private static @Nullable Field kotlinObjectInstance(@NotNull Class<?> aClass) {
    try {
      Field field = aClass.getDeclaredField("INSTANCE");
      if (Modifier.isStatic(field.getModifiers()) && field.getType() == aClass &&
          Arrays.stream(aClass.getDeclaredConstructors()).allMatch(c -> Modifier.isPrivate(c.getModifiers()))) {
        field.setAccessible(true);
        return field;
      }
    }
    catch (NoSuchFieldException ignored) {
    }
    return null;
  }

  private Object @Nullable [] arguments(Class<?> @NotNull [] types) {
    Object[] result = new Object[types.length];
    for (int i = 0; i < types.length; i++) {
      Object argument = argument(types[i]);
      if (argument == null) return null;
      result[i] = argument;
    }
    return result;
  }

  /** A constructor argument this container can give: itself (the project or the application), or a coroutine scope. */
  protected @Nullable Object argument(@NotNull Class<?> type) {
    if (type.isInstance(this)) return this;
    if (type == Application.class || type == ComponentManager.class) return ApplicationManager.getApplication();
    if (type.getName().equals("kotlinx.coroutines.CoroutineScope")) return ServiceCoroutineScopes.create(this);
    return null;
  }

  @Override
  public @NotNull MessageBus getMessageBus() { return myMessageBus; }

  @Override
  public boolean isDisposed() { return myDisposed; }

  @Override
  public @NotNull Condition<?> getDisposed() { return o -> isDisposed(); }

  @Override
  public void dispose() {
    myDisposed = true;
    // Disposed in the map's unspecified order; the platform disposes services in reverse order of
    // creation.
    for (Object service : myServices.values()) {
      if (service instanceof com.intellij.openapi.Disposable disposable) Disposer.dispose(disposable);
    }
    myMessageBus.dispose();
  }

  public boolean isProject() { return this instanceof Project; }
}
