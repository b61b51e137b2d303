// Stand-in for the IDE platform's SimpleCoverageAnnotator: line coverage of files and folders from the shown suites' data, keyed by path.
package com.intellij.coverage;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.rt.coverage.data.ClassData;
import com.intellij.rt.coverage.data.LineData;
import com.intellij.rt.coverage.data.ProjectData;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.Map;

public abstract class SimpleCoverageAnnotator implements CoverageAnnotator {
  private final Project myProject;

  protected SimpleCoverageAnnotator() { this(null); }

  public SimpleCoverageAnnotator(Project project) { myProject = project; }

  public Project getProject() { return myProject; }

  /** Lines of one file: those the data knows (total) and those run at least once (covered). */
  public static class FileCoverageInfo {
    public int totalLineCount;
    public int coveredLineCount;
  }

  /** The coverage of a file the data does not name; null leaves it out. */
  protected @Nullable FileCoverageInfo fillInfoForUncoveredFile(@NotNull File file) {
    return new FileCoverageInfo();
  }

  /** The file's line coverage in the data, or what fillInfoForUncoveredFile gives when the data does not name it. */
  public @Nullable FileCoverageInfo getFileCoverageInfo(@NotNull String path, @Nullable ProjectData data) {
    ClassData classData = data == null ? null : data.getClassData(getFilePath(path));
    if (classData == null) return fillInfoForUncoveredFile(new File(path));
    FileCoverageInfo info = new FileCoverageInfo();
    for (LineData line : classData.getLines()) {
      if (line == null) continue;
      info.totalLineCount++;
      if (line.getHits() > 0) info.coveredLineCount++;
    }
    return info;
  }

  @Override
  public @Nullable String getFileCoverageInformationString(@NotNull PsiFile file, @NotNull CoverageSuitesBundle currentSuite,
                                                           @NotNull CoverageDataManager manager) {
    VirtualFile virtualFile = file.getVirtualFile();
    if (virtualFile == null) return null;
    FileCoverageInfo info = getFileCoverageInfo(virtualFile.getPath(), currentSuite.getCoverageData());
    return info == null ? null : getLinesCoverageInformationString(info);
  }

  /** The line coverage of the files under the folder that the data names, summed. */
  @Override
  public @Nullable String getDirCoverageInformationString(@NotNull PsiDirectory directory, @NotNull CoverageSuitesBundle currentSuite,
                                                          @NotNull CoverageDataManager manager) {
    ProjectData data = currentSuite.getCoverageData();
    if (data == null) return null;
    String prefix = getFilePath(directory.getVirtualFile().getPath()) + "/";
    FileCoverageInfo sum = new FileCoverageInfo();
    for (Map.Entry<String, ClassData> entry : data.getClasses().entrySet()) {
      if (!entry.getKey().startsWith(prefix)) continue;
      FileCoverageInfo info = getFileCoverageInfo(entry.getKey(), data);
      if (info == null) continue;
      sum.totalLineCount += info.totalLineCount;
      sum.coveredLineCount += info.coveredLineCount;
    }
    return sum.totalLineCount == 0 ? null : getLinesCoverageInformationString(sum);
  }

  protected @Nullable String getLinesCoverageInformationString(@NotNull FileCoverageInfo info) {
    if (info.totalLineCount == 0) return null;
    return calcCoveragePercentage(info) + "% lines covered";
  }

  protected static int calcCoveragePercentage(@NotNull FileCoverageInfo info) {
    return info.totalLineCount == 0 ? 0 : (int)((double)info.coveredLineCount * 100 / info.totalLineCount);
  }

  /** The path in the form coverage data keys use: system-independent separators. */
  public static String getFilePath(String filePath) {
    return filePath == null ? null : filePath.replace('\\', '/');
  }
}
