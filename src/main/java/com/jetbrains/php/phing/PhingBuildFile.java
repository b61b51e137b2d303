/*
 * Wraps one build file of a project together with its run settings: extra command-line options,
 * command-line properties and the names of targets to hide. The name, URL and existence checks
 * delegate to the VirtualFile.
 */
package com.jetbrains.php.phing;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Encapsulates the concrete build file.
 */
public class PhingBuildFile {
  private final Project myProject;
  private final VirtualFile myFile;
  /**
   * Null means that no extra options are set.
   */
  private String myCommandLineOptions;
  private List<PhingBuildFileProperty> myCommandLineProperties;
  private List<String> myTargetsToHide;

  public PhingBuildFile(VirtualFile file, Project project) {
    myFile = file;
    myProject = project;
    myCommandLineProperties = new ArrayList<>();
    myTargetsToHide = new ArrayList<>();
  }

  public VirtualFile getFile() {
    return myFile;
  }

  public Project getProject() {
    return myProject;
  }

  @NlsSafe
  public String getPresentableName() {
    return myFile.getPresentableName();
  }

  @NlsSafe
  public String getPresentableUrl() {
    return myFile.getPresentableUrl();
  }

  public boolean exists() {
    return myFile.exists();
  }

  @NlsSafe
  public String getName() {
    return myFile.getName();
  }

  @Nullable
  @NlsSafe
  public String getCommandLineOptions() {
    return myCommandLineOptions;
  }

  public void setCommandLineOptions(@Nullable final String commandLineOptions) {
    myCommandLineOptions = commandLineOptions;
  }

  @NotNull
  public List<PhingBuildFileProperty> getCommandLineProperties() {
    // Callers get a read-only view, while the setter stores the given list itself.
    return Collections.unmodifiableList(myCommandLineProperties);
  }

  public void setCommandLineProperties(@NotNull final List<PhingBuildFileProperty> commandLineProperties) {
    myCommandLineProperties = commandLineProperties;
  }

  @NotNull
  public List<String> getTargetsToHide() {
    // Unlike the properties, this returns the live list, so callers' changes alter this file's
    // hide settings.
    return myTargetsToHide;
  }

  public void setTargetsToHide(@NotNull final List<String> targetsToHide) {
    myTargetsToHide = targetsToHide;
  }

  public void addTargetToHide(final String targetName) {
    // Appends without checking for duplicates, into whatever list was last set.
    myTargetsToHide.add(targetName);
  }
}
