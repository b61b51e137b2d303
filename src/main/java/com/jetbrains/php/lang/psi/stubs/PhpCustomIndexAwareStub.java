package com.jetbrains.php.lang.psi.stubs;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

/**
 * Stub that carries the values of the custom function indexes, keyed by the index number.
 */
public interface PhpCustomIndexAwareStub<T> {
  /**
   * The keys are index numbers. The values are untyped, so the reader must know the type that each
   * index stores.
   */
  Int2ObjectMap<Object> getCustomIndexMap();
}
