// Stand-in for the IDE platform's EntityChange: one change of the project model (an entity added, removed or replaced).
package com.intellij.workspaceModel.storage;

import org.jetbrains.annotations.NotNull;

public abstract class EntityChange<T extends WorkspaceEntity> {
  private EntityChange() { }

  public static final class Added<T extends WorkspaceEntity> extends EntityChange<T> {
    private final T myEntity;

    public Added(@NotNull T entity) { myEntity = entity; }

    public @NotNull T getEntity() { return myEntity; }

    @Override
    public String toString() { return "Added " + myEntity; }
  }

  public static final class Removed<T extends WorkspaceEntity> extends EntityChange<T> {
    private final T myEntity;

    public Removed(@NotNull T entity) { myEntity = entity; }

    public @NotNull T getEntity() { return myEntity; }

    @Override
    public String toString() { return "Removed " + myEntity; }
  }

  public static final class Replaced<T extends WorkspaceEntity> extends EntityChange<T> {
    private final T myOldEntity;
    private final T myNewEntity;

    public Replaced(@NotNull T oldEntity, @NotNull T newEntity) {
      myOldEntity = oldEntity;
      myNewEntity = newEntity;
    }

    public @NotNull T getOldEntity() { return myOldEntity; }

    public @NotNull T getNewEntity() { return myNewEntity; }

    @Override
    public String toString() { return "Replaced " + myOldEntity + " with " + myNewEntity; }
  }
}
