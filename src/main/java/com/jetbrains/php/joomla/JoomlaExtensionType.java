/*
 * Lists the kinds of Joomla projects or extensions the plugin can create, each pairing a localized
 * display name with a folder name; the empty-project kind has no folder.
 */
package com.jetbrains.php.joomla;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.jetbrains.php.joomla.JoomlaBundle.message;

public enum JoomlaExtensionType {
  J4COMPONENT(message("joomla.v.4.component.name"), "j4component"),
  COMPONENT(message("joomla.component.name"), "j3component"),
  MODULE(message("joomla.module"), "module"),
  PLUGIN(message("joomla.plugin"), "plugins"),
  TEMPLATE(message("joomla.template"), "template"),
  /**
   * Only constant with a null folder name, so callers of getFolderName must handle null for it.
   */
  EMPTY_PROJECT(message("empty.joomla.project.name"), null);

  private final @Nls String myText;
  private final String myDirectoryName;

  JoomlaExtensionType(@NotNull @Nls String text, @Nullable String directoryName) {
    myText = text;
    myDirectoryName = directoryName;
  }

  public @Nls String getText() {
    return myText;
  }

  public String getFolderName() {
    return myDirectoryName;
  }
}
