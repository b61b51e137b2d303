/*
 * Supplies the projects that currently listen for incoming debug connections.
 */
package com.jetbrains.php.debug.connection;

import com.intellij.openapi.project.Project;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface PhpListeningProjectsProvider {
  @NotNull
  List<Project> getListeningProjects();
}
