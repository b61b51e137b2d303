// Stand-in for the IDE platform's DataManager: the data context of a Swing component asks the component and its parents that provide data.
package com.intellij.ide;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataProvider;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Component;

public class DataManager {
  private static final DataManager ourInstance = new DataManager();

  public static @NotNull DataManager getInstance() { return ourInstance; }

  /** The first value that the component or one of its parents (innermost first) provides for a data id. */
  public @NotNull DataContext getDataContext(@Nullable Component component) {
    return dataId -> {
      for (Component c = component; c != null; c = c.getParent()) {
        if (c instanceof DataProvider provider) {
          Object value = provider.getData(dataId);
          if (value != null) return value;
        }
      }
      return null;
    };
  }

  /** The data context of the focused component, once known (at once here). */
  public @NotNull org.jetbrains.concurrency.Promise<com.intellij.openapi.actionSystem.DataContext> getDataContextFromFocusAsync() {
    // The null component gives a context that finds no data; the platform resolves with the
    // focused component's context.
    org.jetbrains.concurrency.AsyncPromise<com.intellij.openapi.actionSystem.DataContext> promise = new org.jetbrains.concurrency.AsyncPromise<>();
    promise.setResult(getDataContext(null));
    return promise;
  }

  private final java.util.Map<DataContext, java.util.Map<com.intellij.openapi.util.Key<?>, Object>> myContextData =
    java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());

  /** Keeps a value with the data context for later readers of the same context. */
  public <T> void saveInDataContext(@Nullable DataContext dataContext, @NotNull com.intellij.openapi.util.Key<T> dataKey, @Nullable T data) {
    if (dataContext == null) return;
    myContextData.computeIfAbsent(dataContext, c -> java.util.Collections.synchronizedMap(new java.util.HashMap<>())).put(dataKey, data);
  }

  /** The value kept with the data context under the key, or null. */
  @SuppressWarnings("unchecked")
  public <T> @Nullable T loadFromDataContext(@NotNull DataContext dataContext, @NotNull com.intellij.openapi.util.Key<T> dataKey) {
    java.util.Map<com.intellij.openapi.util.Key<?>, Object> data = myContextData.get(dataContext);
    return data == null ? null : (T)data.get(dataKey);
  }
}
