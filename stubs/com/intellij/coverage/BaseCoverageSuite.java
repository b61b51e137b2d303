// Stand-in for the IDE platform's BaseCoverageSuite: a suite whose data its coverage runner reads from the data file once.
package com.intellij.coverage;

import com.intellij.openapi.project.Project;
import com.intellij.rt.coverage.data.ProjectData;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;

public abstract class BaseCoverageSuite implements CoverageSuite {
  private String myName;
  private CoverageFileProvider myCoverageDataFileProvider;
  private long myLastCoverageTimeStamp;
  private boolean myCoverageByTestEnabled;
  private boolean myTracingEnabled;
  private boolean myTrackTestFolders;
  private CoverageRunner myRunner;
  private Project myProject;
  private ProjectData myData;

  public BaseCoverageSuite() { }

  public BaseCoverageSuite(String name,
                           @Nullable CoverageFileProvider coverageDataFileProvider,
                           long lastCoverageTimeStamp,
                           boolean coverageByTestEnabled,
                           boolean tracingEnabled,
                           boolean trackTestFolders,
                           CoverageRunner coverageRunner,
                           Project project) {
    myName = name;
    myCoverageDataFileProvider = coverageDataFileProvider;
    myLastCoverageTimeStamp = lastCoverageTimeStamp;
    myCoverageByTestEnabled = coverageByTestEnabled;
    myTracingEnabled = tracingEnabled;
    myTrackTestFolders = trackTestFolders;
    myRunner = coverageRunner;
    myProject = project;
  }

  @Override
  public @NotNull String getPresentableName() { return myName == null ? "" : myName; }

  @Override
  public @Nullable String getCoverageDataFileName() {
    return myCoverageDataFileProvider == null ? null : myCoverageDataFileProvider.getCoverageDataFilePath();
  }

  @Override
  public long getLastCoverageTimeStamp() { return myLastCoverageTimeStamp; }

  public boolean isCoverageByTestEnabled() { return myCoverageByTestEnabled; }

  public boolean isTracingEnabled() { return myTracingEnabled; }

  public boolean isTrackTestFolders() { return myTrackTestFolders; }

  @Override
  public boolean isValid() { return myCoverageDataFileProvider != null && myCoverageDataFileProvider.isValid(); }

  /** Reads the data file through the suite's runner the first time; null when there is no readable file. */
  @Override
  public synchronized @Nullable ProjectData getCoverageData(@Nullable CoverageDataManager coverageDataManager) {
    if (myData == null && myRunner != null && isValid()) {
      myData = myRunner.loadCoverageData(new File(getCoverageDataFileName()), this);
    }
    return myData;
  }

  @Override
  public @Nullable CoverageRunner getRunner() { return myRunner; }

  @Override
  public @Nullable Project getProject() { return myProject; }
}
