/*
 * Provides a link in a debugger tree node that opens the advanced path-mapping dialog for one
 * remote file on a named server. The server is looked up by name at click time, and the reload
 * callback runs only when the dialog closes with OK.
 */
package com.jetbrains.php.debug.common;

import com.intellij.openapi.project.Project;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.xdebugger.frame.XDebuggerTreeNodeHyperlink;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.config.servers.PhpServer;
import com.jetbrains.php.debug.ui.PhpMappingAdvancedResolveDialog;
import com.jetbrains.php.ui.PhpUiUtil;

import java.awt.event.MouseEvent;

import org.jetbrains.annotations.NotNull;

public class PhpEditMappingsHyperlink extends XDebuggerTreeNodeHyperlink {
  private final Project myProject;
  private final String myServerName;
  private final String myRemoteFilePath;
  private final Runnable myReloader;

  PhpEditMappingsHyperlink(@NotNull Project project, @NotNull String serverName, @NotNull String remoteFilePath, Runnable reloader) {
    super(PhpBundle.message("debug.edit.path.mappings"));

    myProject = project;
    myServerName = serverName;
    myRemoteFilePath = remoteFilePath;
    myReloader = reloader;
  }

  @Override
  public @NotNull SimpleTextAttributes getTextAttributes() {
    return SimpleTextAttributes.LINK_ATTRIBUTES;
  }

  @Override
  public void onClick(MouseEvent event) {
    // If no server with this name exists at click time, the click does nothing.
    PhpServer server = PhpProjectConfigurationFacade.getInstance(myProject).findServer(myServerName);
    if (server != null) {
      PhpMappingAdvancedResolveDialog dialog = new PhpMappingAdvancedResolveDialog(myProject, myRemoteFilePath, server);
      PhpUiUtil.show(dialog);
      if (dialog.isOK()) {
        // The callback is run without a null check, so callers must supply one.
        myReloader.run();
      }
    }
  }
}
