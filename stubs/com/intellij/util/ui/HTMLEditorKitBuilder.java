// Stand-in for the IDE platform's HTMLEditorKitBuilder: editor kits for html text panes.
package com.intellij.util.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.text.html.HTMLEditorKit;

public final class HTMLEditorKitBuilder {
  private HTMLEditorKitBuilder() {
  }

  public static @NotNull HTMLEditorKit simple() {
    return new HTMLEditorKit();
  }
}
