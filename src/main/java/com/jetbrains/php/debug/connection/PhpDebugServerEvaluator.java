/*
 * An external connection handler bound to one fixed project. It accepts every incoming connection
 * and maps remote file paths through the supplied path extractor.
 */
package com.jetbrains.php.debug.connection;

import com.intellij.openapi.project.Project;
import com.intellij.util.SmartList;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class PhpDebugServerEvaluator<C extends PhpDebugConnection> extends PhpDebugExternalConnectionHandler<C> {
  private final PhpDebugPathExtractor myPathExtractor;

  public PhpDebugServerEvaluator(@NotNull final Project project,
                                 @NotNull final C connection,
                                 @NotNull final PhpDebugPathExtractor pathExtractor,
                                 @NotNull final String debuggerId) {
    // Wraps the single project in a provider, so the base handler only ever sees this project as
    // listening.
    super(connection, debuggerId, new PhpSingleProjectProvider(project));
    myPathExtractor = pathExtractor;
  }

  @Override
  protected boolean canAcceptConnection(@NotNull final Project project, @NotNull final String requestUri, @NotNull final String remoteFilePath) {
    // every connection is accepted
    return true;
  }

  @Override
  @NotNull
  protected String extractPath(@NotNull String remoteFilePath) {
    return myPathExtractor.extractPath(remoteFilePath);
  }
  /**
   * A provider that always returns the same one-element list holding the project.
   */
  private static class PhpSingleProjectProvider implements PhpListeningProjectsProvider {
    private final List<Project> myProject;

    PhpSingleProjectProvider(@NotNull Project project) {
      myProject = new SmartList<Project>(project);
    }

    @Override
    @NotNull
    public List<Project> getListeningProjects() {
      return myProject;
    }
  }
}
