/*
 * Holds the inputs for one run of a quality tool on a file: the PSI file and its virtual file, the
 * inspection, the profile, the project, the interpreter, the tool path, the message limit, the
 * timeout and whether the run is on-the-fly. These are fixed at construction, either passed one by
 * one or copied from a QualityToolConfiguration. Two fields change later: the temp file path, set
 * through setTempFile, and a context element. The name helpers strip the last extension from the
 * temp file or the original file.
 */
package com.jetbrains.php.tools.quality;

import com.intellij.codeInspection.InspectionProfile;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.PathUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class QualityToolAnnotatorInfo<T extends QualityToolValidationInspection> {
  /**
   * Null when no PSI file was given or it has no virtual file.
   */
  private final VirtualFile myOriginalFile;

  /**
   * Stays null until setTempFile is called, so the temp-file getters depend on that call having
   * happened first.
   */
  private String myTempFile;
  private final PsiFile myPsiFile;

  @NotNull
  private final T myInspection;
  private final InspectionProfile myProfile;
  @NotNull
  private final Project myProject;
  private final boolean myIsOnTheFly;

  private PsiElement myContextElement;

  private final String myInterpreterId;
  private final String myToolPath;
  private final int myMaxMessagesPerFile;
  private final int myTimeout;

  public QualityToolAnnotatorInfo(@Nullable PsiFile psiFile, @NotNull T inspection,
                                  @NotNull InspectionProfile profile, @NotNull Project project,
                                  @Nullable String interpreterId, @NotNull String toolPath,
                                  int maxMessagesPerFile, int timeout, boolean isOnTheFly) {
    myInspection = inspection;
    myProfile = profile;
    myProject = project;
    myPsiFile = psiFile;
    myOriginalFile = psiFile != null ? psiFile.getVirtualFile() : null;
    myInterpreterId = interpreterId;
    myToolPath = toolPath;
    myMaxMessagesPerFile = maxMessagesPerFile;
    myTimeout = timeout;
    myIsOnTheFly = isOnTheFly;
  }

  public QualityToolAnnotatorInfo(@Nullable PsiFile psiFile, @NotNull T inspection,
                                  @NotNull InspectionProfile profile, @NotNull Project project,
                                  @NotNull QualityToolConfiguration configuration, boolean isOnTheFly) {
    // Reads the interpreter id, tool path, message limit and timeout from the configuration once.
    // Later changes to the configuration do not reach this object.
    this(psiFile, inspection, profile, project, configuration.getInterpreterId(), configuration.getToolPath(),
         configuration.getMaxMessagesPerFile(), configuration.getTimeout(), isOnTheFly);
  }

  public String getTempFile() {
    return myTempFile;
  }

  public void setTempFile(@NotNull String tempFile) {
    myTempFile = tempFile;
  }

  public String getTempFilePath() {
    // Converts the stored temp path to '/' separators.
    return PathUtil.toSystemIndependentName(myTempFile);
  }

  public String getTempFileName() {
    // Takes the last path segment and drops its extension. For example, "/tmp/dir/a.php" gives
    // "a".
    return truncateExtension(PathUtil.getFileName(myTempFile));
  }

  public PsiFile getPsiFile() {
    return myPsiFile;
  }

  public @NotNull T getInspection() {
    return myInspection;
  }

  public @NotNull Project getProject() {
    return myProject;
  }

  @Nullable
  public String getInterpreterId() {
    return myInterpreterId;
  }

  public @NotNull String getToolPath() {
    return myToolPath;
  }

  @Nullable
  public VirtualFile getOriginalFile() {
    return myOriginalFile;
  }

  public String getOriginalFileName() {
    // Uses the virtual file captured at construction, so it relies on a PSI file with a virtual
    // file having been given.
    return truncateExtension(myOriginalFile.getName());
  }

  public InspectionProfile getProfile() {
    return myProfile;
  }

  /**
   * Cuts the name at the last dot only. For example, "ruleset.xml" gives "ruleset", "a.tar.gz"
   * gives "a.tar", "Makefile" is unchanged and ".hidden" gives an empty string.
   */
  private static String truncateExtension(@NotNull String fileName) {
    int extPos = fileName.lastIndexOf(".");
    return extPos >= 0 ? fileName.substring(0, extPos) : fileName;
  }

  public boolean isOnTheFly() {
    return myIsOnTheFly;
  }

  public PsiElement getContextElement() {
    return myContextElement;
  }

  public void setContextElement(PsiElement contextElement) {
    myContextElement = contextElement;
  }

  public int getMaxMessagesPerFile() {
    return myMaxMessagesPerFile;
  }

  public int getTimeout() {
    return myTimeout;
  }
}
