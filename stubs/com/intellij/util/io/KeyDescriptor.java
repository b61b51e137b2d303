// Stand-in for the IDE platform's KeyDescriptor: an externalizer of index keys with their equality.
package com.intellij.util.io;

import java.util.Objects;

public interface KeyDescriptor<T> extends DataExternalizer<T>, EqualityPolicy<T> {
  @Override
  default int getHashCode(T value) { return Objects.hashCode(value); }

  @Override
  default boolean isEqual(T val1, T val2) { return Objects.equals(val1, val2); }
}
