// Stand-in for the IDE platform's ExtensionPointName.
package com.intellij.openapi.extensions;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.extensions.impl.ExtensionPointImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Stream;

public class ExtensionPointName<T> extends BaseExtensionPointName<T> {
  private final String myName;

  public ExtensionPointName(@NotNull String name) {
    super(name);
    myName = name;
  }

  public static <T> @NotNull ExtensionPointName<T> create(@NotNull String name) { return new ExtensionPointName<>(name); }

  public @NotNull String getName() { return myName; }

  public @NotNull ExtensionPointImpl<T> getPoint() { return ExtensionPointImpl.get(myName, null); }

  public @NotNull List<T> getExtensionList() { return getPoint().getExtensionList(); }

  public T @NotNull [] getExtensions() { return getPoint().getExtensions(); }

  public @NotNull List<T> getExtensionList(@Nullable ComponentManager area) { return ExtensionPointImpl.<T>get(myName, area).getExtensionList(); }

  public T @NotNull [] getExtensions(@Nullable ComponentManager area) { return ExtensionPointImpl.<T>get(myName, area).getExtensions(); }

  public @NotNull Stream<T> extensions() { return getExtensionList().stream(); }

  public boolean hasAnyExtensions() { return !getExtensionList().isEmpty(); }

  public void forEachExtensionSafe(@NotNull Consumer<? super T> consumer) {
    for (T extension : getExtensionList()) {
      try {
        consumer.accept(extension);
      }
      catch (RuntimeException e) {
        com.intellij.openapi.diagnostic.Logger.getInstance(ExtensionPointName.class).error(e);
      }
    }
  }

  public @Nullable T findFirstSafe(@NotNull Predicate<? super T> predicate) {
    for (T extension : getExtensionList()) {
      // A predicate that throws ends the search in this stub, unlike the platform, which logs the
      // error and goes on to the next extension.
      if (predicate.test(extension)) return extension;
    }
    return null;
  }

  public <R> @Nullable R computeSafeIfAny(@NotNull Function<? super T, ? extends R> processor) {
    for (T extension : getExtensionList()) {
      // An extension whose call throws ends the loop in this stub, unlike the platform, which logs
      // it and moves on.
      R result = processor.apply(extension);
      if (result != null) return result;
    }
    return null;
  }

  public <V extends T> @Nullable V findExtension(@NotNull Class<V> instanceOf) {
    for (T extension : getExtensionList()) {
      if (instanceOf.isInstance(extension)) return instanceOf.cast(extension);
    }
    return null;
  }

  public <V extends T> @NotNull V findExtensionOrFail(@NotNull Class<V> instanceOf) {
    V result = findExtension(instanceOf);
    if (result == null) throw new IllegalArgumentException("could not find extension implementation " + instanceOf + " in " + myName);
    return result;
  }

  public void addExtensionPointListener(@NotNull ExtensionPointListener<T> listener, @Nullable Disposable parentDisposable) {
    getPoint().addExtensionPointListener(listener, parentDisposable);
  }

  public void addExtensionPointListener(@NotNull ExtensionPointListener<T> listener) { addExtensionPointListener(listener, null); }

  /** Runs the listener whenever an extension is added or removed, until the disposable is disposed. */
  public void addChangeListener(@NotNull Runnable listener, @Nullable Disposable parentDisposable) {
    addExtensionPointListener(new ExtensionPointListener<>() {
      @Override public void extensionAdded(@NotNull T extension, @NotNull PluginDescriptor pluginDescriptor) { listener.run(); }

      @Override public void extensionRemoved(@NotNull T extension, @NotNull PluginDescriptor pluginDescriptor) { listener.run(); }
    }, parentDisposable);
  }

  @Override
  public String toString() { return myName; }
}
