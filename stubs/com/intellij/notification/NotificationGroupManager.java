// Stand-in for the IDE platform's NotificationGroupManager: gives the notification group of an id.
package com.intellij.notification;

import org.jetbrains.annotations.NotNull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NotificationGroupManager {
  private static final NotificationGroupManager ourInstance = new NotificationGroupManager();
  private final Map<String, NotificationGroup> myGroups = new ConcurrentHashMap<>();

  public static @NotNull NotificationGroupManager getInstance() { return ourInstance; }

  public @NotNull NotificationGroup getNotificationGroup(@NotNull String groupId) {
    return myGroups.computeIfAbsent(groupId, NotificationGroup::new);
  }
}
