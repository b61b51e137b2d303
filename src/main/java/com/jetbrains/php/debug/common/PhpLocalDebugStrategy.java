/*
 * Debug strategy for local sessions that exposes a path mapper, either built from the project or
 * passed in. When a frame's file cannot be found locally, it puts an error on the debugger tree
 * node with a link that opens the CLI-script debugging help topic.
 */
package com.jetbrains.php.debug.common;

import com.intellij.openapi.help.HelpManager;
import com.intellij.openapi.project.Project;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.xdebugger.frame.XCompositeNode;
import com.intellij.xdebugger.frame.XDebuggerTreeNodeHyperlink;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.util.pathmapper.PhpPathMapper;

import java.awt.event.MouseEvent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpLocalDebugStrategy extends PhpDebugStrategy {
  /**
   * Fixed at construction; getPathMapper returns this same object.
   */
  @NotNull
  private final PhpPathMapper myPathMapper;

  public PhpLocalDebugStrategy(@NotNull Project project) {
    myPathMapper = PhpPathMapper.create(project);
  }

  public PhpLocalDebugStrategy(@NotNull PhpPathMapper pathMapper) {
    myPathMapper = pathMapper;
  }

  @NotNull
  @Override
  public PhpPathMapper getPathMapper() {
    return myPathMapper;
  }

  @Override
  public void onCannotFindLocalFile(@NotNull XCompositeNode node, @NotNull String remoteFilePath, @NotNull String localPath, Runnable reloader) {
    XDebuggerTreeNodeHyperlink tutorialLink = new PhpTutorialHyperlink(PhpBundle.message("debug.process.cannot.find.file.link"));
    // The message names the local path. The appended newline separates it from the tutorial link
    // that follows it.
    node.setErrorMessage(PhpBundle.message("debug.process.cannot.find.file", localPath) + "\n", tutorialLink);
  }

  private static class PhpTutorialHyperlink extends XDebuggerTreeNodeHyperlink {
    protected PhpTutorialHyperlink(@NotNull @Nls String linkText) {
      super(linkText);
    }

    @NotNull
    @Override
    public SimpleTextAttributes getTextAttributes() {
      // Drawn with link styling so the text reads as clickable.
      return SimpleTextAttributes.LINK_ATTRIBUTES;
    }

    @Override
    public void onClick(MouseEvent event) {
      HelpManager.getInstance().invokeHelp("php.debugging.cli_script");
    }
  }
}
