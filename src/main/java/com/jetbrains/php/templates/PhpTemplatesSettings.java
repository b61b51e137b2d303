/*
 * Keeps two per-project extension strings, one for new PHP files and one for new PHP classes, each
 * starting at the PHP file type's default extension and saved in the workspace file. The component
 * serves itself as its state, and loading copies the saved bean's fields into this instance.
 */
package com.jetbrains.php.templates;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.util.xmlb.XmlSerializerUtil;
import com.jetbrains.php.lang.PhpFileType;

import org.jetbrains.annotations.NotNull;

@State(
  name = "PhpTemplates",
  storages = @Storage("$WORKSPACE_FILE$")
)
public class PhpTemplatesSettings implements PersistentStateComponent<PhpTemplatesSettings> {

  public String NEW_PHP_FILE_LAST_EXTENSION = PhpFileType.INSTANCE.getDefaultExtension();
  public String NEW_PHP_CLASS_LAST_EXTENSION = PhpFileType.INSTANCE.getDefaultExtension();

  @Override
  public PhpTemplatesSettings getState() {
    return this;
  }


  @Override
  public void loadState(@NotNull PhpTemplatesSettings state) {
    XmlSerializerUtil.copyBean(state, this);
  }


  public static PhpTemplatesSettings getInstance(Project project) {
    return project.getService(PhpTemplatesSettings.class);
  }
}
