// Stand-in for the IDE platform's EventDispatcher: a list of listeners and a multicaster that calls them all.
package com.intellij.util;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import org.jetbrains.annotations.NotNull;

import java.lang.reflect.Proxy;
import java.util.EventListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EventDispatcher<T extends EventListener> {
  private final List<T> myListeners = new CopyOnWriteArrayList<>();
  private final T myMulticaster;

  private EventDispatcher(@NotNull Class<T> listenerClass) {
    myMulticaster = listenerClass.cast(Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class<?>[]{listenerClass}, (proxy, method, args) -> {
      if (method.getDeclaringClass() == Object.class) {
        return switch (method.getName()) {
          case "equals" -> proxy == args[0];
          case "hashCode" -> System.identityHashCode(proxy);
          default -> "multicaster of " + listenerClass.getName();
        };
      }
      // A throwing listener stops this loop; the platform's dispatcher still calls the remaining
      // listeners.
      for (T listener : myListeners) method.invoke(listener, args);
      return null;
    }));
  }

  public static <T extends EventListener> @NotNull EventDispatcher<T> create(@NotNull Class<T> listenerClass) { return new EventDispatcher<>(listenerClass); }

  /** Calling a method on it calls it on every listener. */
  public @NotNull T getMulticaster() { return myMulticaster; }

  public void addListener(@NotNull T listener) { myListeners.add(listener); }

  public void addListener(@NotNull T listener, @NotNull Disposable parentDisposable) {
    myListeners.add(listener);
    Disposer.register(parentDisposable, () -> myListeners.remove(listener));
  }

  public void removeListener(@NotNull T listener) { myListeners.remove(listener); }

  public boolean hasListeners() { return !myListeners.isEmpty(); }

  public @NotNull List<T> getListeners() { return myListeners; }
}
