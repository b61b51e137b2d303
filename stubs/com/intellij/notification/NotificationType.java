// Stand-in for the IDE platform's NotificationType: the severity of a notification.
package com.intellij.notification;

public enum NotificationType {
  IDE_UPDATE, INFORMATION, WARNING, ERROR
}
