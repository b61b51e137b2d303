// Stand-in for the copyright plug-in's UpdateCopyright: updates the copyright notice of one file (prepare finds what to change, complete changes it).
package com.maddyhome.idea.copyright.psi;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.maddyhome.idea.copyright.CopyrightProfile;

public abstract class UpdateCopyright {
  private final Project myProject;
  private final Module myModule;
  private final VirtualFile myRoot;
  private final CopyrightProfile myOptions;

  protected UpdateCopyright(Project project, Module module, VirtualFile root, CopyrightProfile options) {
    myProject = project;
    myModule = module;
    myRoot = root;
    myOptions = options;
  }

  public abstract void prepare();

  public abstract void complete() throws Exception;

  public Project getProject() { return myProject; }

  public Module getModule() { return myModule; }

  public VirtualFile getRoot() { return myRoot; }

  public CopyrightProfile getOptions() { return myOptions; }
}
