// Stand-in for the IDE platform's ComponentManager: the application or a project, holding services and a message bus.
package com.intellij.openapi.components;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.util.messages.MessageBus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ComponentManager extends UserDataHolder, Disposable {
  <T> T getService(@NotNull Class<T> serviceClass);

  <T> @Nullable T getServiceIfCreated(@NotNull Class<T> serviceClass);

  @NotNull MessageBus getMessageBus();

  boolean isDisposed();

  @NotNull Condition<?> getDisposed();

  <T> @NotNull T instantiateClass(@NotNull Class<T> aClass);

  default <T> @NotNull T instantiateClass(@NotNull String className, @NotNull com.intellij.openapi.extensions.PluginDescriptor pluginDescriptor) {
    try {
      @SuppressWarnings("unchecked") Class<T> aClass = (Class<T>)Class.forName(className, true, pluginDescriptor.getPluginClassLoader());
      return instantiateClass(aClass);
    }
    catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }
}
