// Stand-in for the IDE platform's Pointer: restores an object (a symbol, a usage) after the PSI it stands on has changed.
package com.intellij.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;
import java.util.function.Function;

public interface Pointer<T> {
  /** The object again, or null when what it stood on is gone. */
  @Nullable T dereference();

  /** A pointer that restores the underlying object and builds its own object from it; equal for the same key and underlying pointer. */
  static <T, U> @NotNull Pointer<T> delegatingPointer(@NotNull Pointer<? extends U> underlyingPointer, @NotNull Object key,
                                                      @NotNull Function<? super U, ? extends T> restoration) {
    return new DelegatingPointer<>(underlyingPointer, key, restoration);
  }

  final class DelegatingPointer<T, U> implements Pointer<T> {
    private final Pointer<? extends U> myUnderlyingPointer;
    private final Object myKey;
    private final Function<? super U, ? extends T> myRestoration;

    private DelegatingPointer(Pointer<? extends U> underlyingPointer, Object key, Function<? super U, ? extends T> restoration) {
      myUnderlyingPointer = underlyingPointer;
      myKey = key;
      myRestoration = restoration;
    }

    @Override
    public @Nullable T dereference() {
      U underlying = myUnderlyingPointer.dereference();
      return underlying == null ? null : myRestoration.apply(underlying);
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof DelegatingPointer && myKey.equals(((DelegatingPointer<?, ?>)o).myKey)
             && myUnderlyingPointer.equals(((DelegatingPointer<?, ?>)o).myUnderlyingPointer);
    }

    @Override
    public int hashCode() { return Objects.hash(myKey, myUnderlyingPointer); }
  }
}
