// Stand-in for the IDE platform's FileTemplatesScheme: the default (application) or the project set of file templates.
package com.intellij.ide.fileTemplates;

import org.jetbrains.annotations.NotNull;

public final class FileTemplatesScheme {
  public static final FileTemplatesScheme DEFAULT = new FileTemplatesScheme("Default");

  private final String myName;

  public FileTemplatesScheme(@NotNull String name) { myName = name; }

  public @NotNull String getName() { return myName; }

  @Override
  public String toString() { return myName; }
}
