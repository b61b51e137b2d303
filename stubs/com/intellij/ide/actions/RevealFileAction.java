// Stand-in for the IDE platform's RevealFileAction: opens a folder in the desktop's file manager.
package com.intellij.ide.actions;

import com.intellij.openapi.diagnostic.Logger;

import java.awt.*;
import java.io.IOException;
import java.nio.file.Path;

public final class RevealFileAction {
  private static final Logger LOG = Logger.getInstance(RevealFileAction.class);

  private RevealFileAction() { }

  /** Shows the file in the file manager (its folder is opened). */
  public static void openFile(Path file) { openDirectory(file.getParent()); }

  public static void openDirectory(Path directory) {
    if (!GraphicsEnvironment.isHeadless() && Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
      try {
        Desktop.getDesktop().open(directory.toFile());
        return;
      }
      catch (IOException e) {
        LOG.warn("Cannot open " + directory, e);
      }
    }
    LOG.info("Folder: " + directory);
  }
}
