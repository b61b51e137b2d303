/*
 * Provides a link in a debugger tree node that opens the PHP servers settings and runs the reload
 * callback only if the user confirms the dialog.
 */
package com.jetbrains.php.debug.common;

import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.xdebugger.frame.XDebuggerTreeNodeHyperlink;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.servers.PhpServersConfigurable;

import java.awt.event.MouseEvent;

import org.jetbrains.annotations.NotNull;

public class PhpEditServersHyperlink extends XDebuggerTreeNodeHyperlink {
  private final Project myProject;
  private final Runnable myReloader;

  PhpEditServersHyperlink(@NotNull Project project, Runnable reloader) {
    super(PhpBundle.message("debug.configure.servers"));
    myProject = project;
    myReloader = reloader;
  }

  @Override
  public @NotNull SimpleTextAttributes getTextAttributes() {
    return SimpleTextAttributes.LINK_ATTRIBUTES;
  }

  @Override
  public void onClick(MouseEvent event) {
    // Cancelling the settings dialog skips the reload; the callback is run without a null check,
    // so it must be supplied.
    boolean isOk = ShowSettingsUtil.getInstance().editConfigurable(myProject, new PhpServersConfigurable(myProject));
    if (isOk) {
      myReloader.run();
    }
  }
}
