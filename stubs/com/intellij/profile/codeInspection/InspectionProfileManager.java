// Stand-in for the IDE platform's InspectionProfileManager: the current inspection profile and the severities.
package com.intellij.profile.codeInspection;

import com.intellij.codeInsight.daemon.impl.SeverityRegistrar;
import com.intellij.codeInspection.ex.InspectionProfileImpl;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public class InspectionProfileManager {
  private static final InspectionProfileManager ourApplicationManager = new InspectionProfileManager();

  private final SeverityRegistrar mySeverityRegistrar = new SeverityRegistrar();
  private final InspectionProfileImpl myCurrentProfile = new InspectionProfileImpl("Default");

  protected InspectionProfileManager() { }

  public static @NotNull InspectionProfileManager getInstance() { return ourApplicationManager; }

  /**
   * Unlike the platform, not a ProjectInspectionProfileManager.
   */
  public static @NotNull InspectionProfileManager getInstance(@NotNull Project project) { return InspectionProjectProfileManager.getInstance(project); }

  public @NotNull InspectionProfileImpl getCurrentProfile() { return myCurrentProfile; }

  public @NotNull SeverityRegistrar getSeverityRegistrar() { return mySeverityRegistrar; }
}
