/*
 * Writes a collection as an int count followed by each element written by the item externalizer,
 * and reads it back by reading the count, building a collection from the supplier and reading that
 * many elements. Saving and reading must use the same item externalizer, or the stream falls out
 * of step.
 */
package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.util.io.DataExternalizer;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Collection;
import java.util.function.IntFunction;

import org.jetbrains.annotations.NotNull;

public class PhpCollectionExternalizer<T> implements DataExternalizer<Collection<T>> {
  private final DataExternalizer<T> myItemDataExternalizer;
  private final IntFunction<? extends Collection<T>> myCollectionSupplier;

  public PhpCollectionExternalizer(DataExternalizer<T> itemDataExternalizer, IntFunction<? extends Collection<T>> collectionSupplier) {
    myItemDataExternalizer = itemDataExternalizer;
    myCollectionSupplier = collectionSupplier;
  }

  @Override
  public void save(@NotNull DataOutput out, Collection<T> value) throws IOException {
    // The count goes first because read uses it to know how many items follow. For [a, b] the
    // stream holds 2, then a, then b.
    out.writeInt(value.size());
    for (T t : value) {
      myItemDataExternalizer.save(out, t);
    }
  }

  @Override
  public Collection<T> read(@NotNull DataInput in) throws IOException {
    int size = in.readInt();
    // The supplier receives the count, so it can size the collection. A set built here collapses
    // duplicates that save wrote out separately.
    Collection<T> collection = myCollectionSupplier.apply(size);

    for (int i = 0; i < size; i++) {
      collection.add(myItemDataExternalizer.read(in));
    }

    return collection;
  }
}
