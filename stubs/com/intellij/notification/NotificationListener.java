// Stand-in for the IDE platform's NotificationListener: reacts to a link clicked in a notification.
package com.intellij.notification;

import org.jetbrains.annotations.NotNull;

import javax.swing.event.HyperlinkEvent;

public interface NotificationListener {
  void hyperlinkUpdate(@NotNull Notification notification, @NotNull HyperlinkEvent event);
}
