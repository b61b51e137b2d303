// Stand-in for the IDE platform's FileTemplate: a named text template with ${NAME} variables, used to create files and code.
package com.intellij.ide.fileTemplates;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;

public interface FileTemplate {
  FileTemplate[] EMPTY_ARRAY = new FileTemplate[0];

  @NotNull String getName();

  @NotNull String getExtension();

  @NotNull String getText();

  void setText(String text);

  /** The text with every ${NAME} (or $NAME) of the given properties replaced by its value; unknown variables stay as written. */
  @NotNull String getText(@NotNull Properties attributes) throws IOException;

  @NotNull String getText(@NotNull Map<String, Object> attributes) throws IOException;

  boolean isReformatCode();

  void setReformatCode(boolean reformat);

  boolean isLiveTemplateEnabled();

  void setLiveTemplateEnabled(boolean value);
}
