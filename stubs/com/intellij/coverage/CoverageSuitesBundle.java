// Stand-in for the IDE platform's CoverageSuitesBundle: the suites shown together, with their data merged.
package com.intellij.coverage;

import com.intellij.openapi.project.Project;
import com.intellij.rt.coverage.data.ClassData;
import com.intellij.rt.coverage.data.LineData;
import com.intellij.rt.coverage.data.ProjectData;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.Map;

public class CoverageSuitesBundle {
  private final CoverageSuite[] mySuites;

  public CoverageSuitesBundle(@NotNull CoverageSuite suite) { this(new CoverageSuite[]{suite}); }

  public CoverageSuitesBundle(CoverageSuite @NotNull [] suites) { mySuites = suites; }

  public CoverageSuite @NotNull [] getSuites() { return mySuites; }

  public @NotNull CoverageEngine getCoverageEngine() { return mySuites[0].getCoverageEngine(); }

  public @Nullable Project getProject() { return mySuites[0].getProject(); }

  public @NotNull String getPresentableName() {
    return String.join(", ", List.of(mySuites).stream().map(CoverageSuite::getPresentableName).toList());
  }

  /** The data of every suite, lines of the same file summed: null when no suite has data. */
  public @Nullable ProjectData getCoverageData() {
    ProjectData result = null;
    for (CoverageSuite suite : mySuites) {
      ProjectData data = suite.getCoverageData(null);
      if (data == null) continue;
      if (mySuites.length == 1) return data;
      if (result == null) result = new ProjectData();
      for (Map.Entry<String, ClassData> entry : data.getClasses().entrySet()) {
        ClassData merged = result.getOrCreateClassData(entry.getKey());
        LineData[] lines = entry.getValue().getLines();
        LineData[] old = merged.getLines();
        LineData[] sum = new LineData[Math.max(lines.length, old.length)];
        for (int i = 0; i < sum.length; i++) {
          LineData a = i < old.length ? old[i] : null, b = i < lines.length ? lines[i] : null;
          if (a == null || b == null) { sum[i] = a != null ? a : b; continue; }
          LineData line = new LineData(i, a.getMethodSignature());
          line.setHits(a.getHits() + b.getHits());
          sum[i] = line;
        }
        merged.setLines(sum);
      }
    }
    return result;
  }
}
