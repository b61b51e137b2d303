// Stand-in for the IDE platform's BaseKeyedLazyInstance: an extension bean that creates its implementation class once, when first asked.
package com.intellij.serviceContainer;

import com.intellij.openapi.extensions.PluginAware;
import com.intellij.openapi.extensions.PluginDescriptor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BaseKeyedLazyInstance<T> implements PluginAware {
  private volatile T myInstance;
  private PluginDescriptor myPluginDescriptor;

  protected abstract @Nullable String getImplementationClassName();

  @Override
  public void setPluginDescriptor(@NotNull PluginDescriptor pluginDescriptor) {
    myPluginDescriptor = pluginDescriptor;
  }

  public @Nullable PluginDescriptor getPluginDescriptor() { return myPluginDescriptor; }

  @SuppressWarnings("unchecked")
  public @NotNull T getInstance() {
    T instance = myInstance;
    if (instance == null) {
      synchronized (this) {
        instance = myInstance;
        if (instance == null) {
          String className = getImplementationClassName();
          if (className == null) throw new IllegalStateException("no implementation class given for " + this);
          ClassLoader loader = myPluginDescriptor != null ? myPluginDescriptor.getPluginClassLoader() : getClass().getClassLoader();
          try {
            var constructor = Class.forName(className, true, loader).getDeclaredConstructor();
            constructor.setAccessible(true);
            instance = (T)constructor.newInstance();
          }
          catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + className, e);
          }
          myInstance = instance;
        }
      }
    }
    return instance;
  }
}
