// Stand-in for the IDE platform's message bus Topic.
package com.intellij.util.messages;

import org.jetbrains.annotations.NotNull;

import java.lang.annotation.*;

public class Topic<L> {
  private final String myDisplayName;
  private final Class<L> myListenerClass;
  private final BroadcastDirection myBroadcastDirection;

  public Topic(@NotNull String displayName, @NotNull Class<L> listenerClass) { this(displayName, listenerClass, BroadcastDirection.TO_CHILDREN); }

  public Topic(@NotNull Class<L> listenerClass) { this(listenerClass.getSimpleName(), listenerClass); }

  public Topic(@NotNull Class<L> listenerClass, @NotNull BroadcastDirection direction) { this(listenerClass.getSimpleName(), listenerClass, direction); }

  public Topic(@NotNull String displayName, @NotNull Class<L> listenerClass, @NotNull BroadcastDirection direction) {
    myDisplayName = displayName;
    myListenerClass = listenerClass;
    myBroadcastDirection = direction;
  }

  public static <L> @NotNull Topic<L> create(@NotNull String displayName, @NotNull Class<L> listenerClass) { return new Topic<>(displayName, listenerClass); }

  public static <L> @NotNull Topic<L> create(@NotNull String displayName, @NotNull Class<L> listenerClass, @NotNull BroadcastDirection direction) {
    return new Topic<>(displayName, listenerClass, direction);
  }

  public @NotNull String getDisplayName() { return myDisplayName; }

  public @NotNull Class<L> getListenerClass() { return myListenerClass; }

  public @NotNull BroadcastDirection getBroadcastDirection() { return myBroadcastDirection; }

  @Override
  public String toString() { return myDisplayName; }

  public enum BroadcastDirection { TO_CHILDREN, TO_DIRECT_CHILDREN, NONE, TO_PARENT }

  @Retention(RetentionPolicy.SOURCE) @Target({ElementType.FIELD, ElementType.TYPE})
  public @interface AppLevel { }

  @Retention(RetentionPolicy.SOURCE) @Target({ElementType.FIELD, ElementType.TYPE})
  public @interface ProjectLevel { }
}
