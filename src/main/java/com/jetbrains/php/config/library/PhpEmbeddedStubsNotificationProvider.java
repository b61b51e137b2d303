/*
 * Shows an editor banner over PHP files whose grandparent directory is named "stubs" and which
 * come from the stubs bundled inside the plugin jar, or from the compiled output directory in
 * internal mode. The banner offers three actions: open the stubs repository in a browser, open the
 * PHP runtime settings to set a stubs path, or hide the banner for good. Hiding it sets an
 * application-wide property and refreshes all editor notifications, so every open editor
 * re-queries this provider and gets no panel. Implementing DumbAware lets the banner appear while
 * indexing is in progress.
 */
package com.jetbrains.php.config.library;

import com.intellij.ide.BrowserUtil;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.JarFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.EditorNotificationPanel;
import com.intellij.ui.EditorNotifications;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpProjectConfigurable;
import com.jetbrains.php.lang.PhpFileType;
import com.jetbrains.php.ui.PhpUiUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * In "embedded" case we present a notification in the editor
 * offering to clone the stubs or to configure a stubs path
 */
public class PhpEmbeddedStubsNotificationProvider extends EditorNotifications.Provider<EditorNotificationPanel> implements DumbAware {

  /**
   * Key under which EditorNotifications tracks the panel this provider creates.
   */
  private static final Key<EditorNotificationPanel> KEY = Key.create("php.embedded.stubs.notification.provider");

  /**
   * Application-level flag, not tied to any project, set to "true" by the dismiss action; once
   * set, no panel is created in any project.
   */
  private static final String DO_NOT_SHOW_PROPERTY = "php.embedded.stubs.notification.provider.do.not.show.again.property";

  @NotNull
  @Override
  public Key<EditorNotificationPanel> getKey() {
    return KEY;
  }

  @Nullable
  @Override
  public EditorNotificationPanel createNotificationPanel(@NotNull VirtualFile file, @NotNull FileEditor fileEditor, @NotNull Project project) {
    // Checked before anything else, so a dismissed banner skips all file and path checks.
    if (PropertiesComponent.getInstance().isTrueValue(DO_NOT_SHOW_PROPERTY)) return null;

    // All four conditions must hold; for ".../stubs/standard/basic.php" the grandparent directory
    // is "stubs", so that file passes the name check.
    if (fileEditor instanceof TextEditor &&
        FileTypeRegistry.getInstance().isFileOfType(file, PhpFileType.INSTANCE) &&
        "stubs".equals(getStubsRootName(file)) &&
        isEmbeddedPhpRuntime(file)) {
      EditorNotificationPanel panel = new EditorNotificationPanel(fileEditor);

      panel.setText(PhpBundle.message("php.embedded.stubs.notification.provider.notification"));
      panel.createActionLabel(PhpBundle.message("php.embedded.stubs.notification.provider.clone"),
                              () -> BrowserUtil.browse("https://github.com/JetBrains/phpstorm-stubs/"));
      panel.createActionLabel(PhpBundle.message("php.embedded.stubs.notification.provider.provide"),
                              () -> {
                                // Opens the project's PHP settings with the runtime tab
                                // preselected, where the stubs path is configured.
                                PhpProjectConfigurable configurable = new PhpProjectConfigurable(project);
                                configurable.openPhpRuntimeTab(true);
                                PhpUiUtil.editConfigurable(project, configurable);
                              });
      panel.createActionLabel(PhpBundle.message("php.embedded.stubs.notification.provider.do.not.show.again"),
                              () -> {
                                PropertiesComponent.getInstance().setValue(DO_NOT_SHOW_PROPERTY, "true");
                                // Forces every editor to ask providers again; with the flag now
                                // true, this provider returns null and the banner disappears.
                                EditorNotifications.getInstance(project).updateAllNotifications();
                              });

      return panel;
    }

    return null;
  }

  /**
   * True for stubs from the internal output directory, checked only in internal mode, or for stubs
   * read from inside the plugin jar.
   */
  private static boolean isEmbeddedPhpRuntime(@NotNull VirtualFile file) {
    String path = file.getPath();

    //in internal mode stubs may come from the compiled output directory
    if (ApplicationManager.getApplication().isInternal() && path.contains("/out/classes/production/intellij.php.impl/stubs/")) {
      return true;
    }

    // Both conditions are required, so a copy of the stubs unpacked into an ordinary directory
    // does not count as embedded.
    return file.getFileSystem() instanceof JarFileSystem && path.contains("/php.jar!/stubs/");
  }

  /**
   * Returns the name of the file's grandparent directory, or null if there is none
   */
  @Nullable
  private static String getStubsRootName(@NotNull VirtualFile file) {
    VirtualFile parent = file.getParent();
    if (parent != null) {
      // A file sitting directly under a root directory has no grandparent, so null is returned and
      // the "stubs" name check fails.
      VirtualFile root = parent.getParent();
      if (root != null) {
        return root.getName();
      }
    }
    return null;
  }
}
