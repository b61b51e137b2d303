/*
 * Supplies the project's configured default stubs directory as a runtime library root, resolving
 * the configured path through the local file system. An empty path yields no roots. A path that
 * does not resolve also yields no roots, and it is logged and shown as a warning notification only
 * when it differs from the last path already reported, which is remembered on the project.
 */
package com.jetbrains.php.config.library;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpRuntimeConfiguration;

import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

public class PhpConfiguredStubsLibraryRootProvider implements PhpLibraryRootProvider {

  private static final Logger LOG = Logger.getInstance(PhpConfiguredStubsLibraryRootProvider.class);
  /**
   * Project user-data slot holding the last unresolvable path that was reported, so repeated calls
   * with the same bad path warn only once.
   */
  private static final Key<String> CONFIGURED_PATH = Key.create("PhpConfiguredStubsLibraryRootProvider.configured.path");
  private static final String DEFAULT_STUBS_GROUP_DISPLAY_ID = "Default stubs";

  @Override
  @NotNull
  public Stream<VirtualFile> getLibraryRoots(@NotNull Project project) {
    String configuredPath = PhpRuntimeConfiguration.getInstance(project).getDefaultStubsPath();
    if (!configuredPath.isEmpty()) {
      VirtualFile localFile = LocalFileSystem.getInstance().findFileByPath(configuredPath);
      if (localFile != null) {
        return Stream.of(localFile);
      }
      else if (!configuredPath.equals(CONFIGURED_PATH.get(project))) {
        CONFIGURED_PATH.set(project, configuredPath);
        String message = PhpBundle.message("php.embedded.stubs.incorrect.path.warning.message", configuredPath);
        LOG.warn(message);
        Notifications.Bus.notify(new Notification(DEFAULT_STUBS_GROUP_DISPLAY_ID, PhpBundle
                                   .message("php.embedded.stubs.incorrect.path.warning.title"), message, NotificationType.WARNING),
                                 project);
      }
    }
    return Stream.empty();
  }

  @Override
  public boolean isRuntime() {
    return true;
  }
}
