// Stand-in for the IDE platform's VersionedStorageChange: the changes of one update of the project model.
package com.intellij.workspaceModel.storage;

import kotlin.collections.CollectionsKt;
import kotlin.sequences.Sequence;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class VersionedStorageChange {
  private final List<EntityChange<?>> myChanges;

  public VersionedStorageChange(@NotNull List<? extends EntityChange<?>> changes) { myChanges = new ArrayList<>(changes); }

  public @NotNull Sequence<EntityChange<?>> getAllChanges() { return CollectionsKt.asSequence(myChanges); }
}
