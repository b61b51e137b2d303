// Stand-in for the IDE platform's DockerComposeCredentialsEditorLanguageContribution: what a language adds to the Docker Compose credentials editor.
package com.intellij.docker.remote;

import com.intellij.openapi.extensions.ExtensionPointName;
import org.jetbrains.annotations.NotNull;

/** T is the language's credentials contribution; the editor shows the language's default helpers path in the container. */
public abstract class DockerComposeCredentialsEditorLanguageContribution<T> {
  public static final ExtensionPointName<DockerComposeCredentialsEditorLanguageContribution<?>> EP_NAME =
    ExtensionPointName.create("com.intellij.docker.composeCredentialsEditorLanguageContribution");

  public abstract @NotNull String getDefaultHelpersPath();

  public abstract @NotNull T getLanguageContribution();
}
