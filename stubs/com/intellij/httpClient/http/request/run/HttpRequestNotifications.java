// Stand-in for the HTTP client plug-in's HttpRequestNotifications: balloons of HTTP request runs.
package com.intellij.httpClient.http.request.run;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public final class HttpRequestNotifications {
  private HttpRequestNotifications() { }

  public static void showErrorBalloon(@NotNull Project project, @NotNull String title, @NotNull String message) {
    new Notification("HTTP Client", title, message, NotificationType.ERROR).notify(project);
  }
}
