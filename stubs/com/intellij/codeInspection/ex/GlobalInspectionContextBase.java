// Stand-in for the IDE platform's GlobalInspectionContextBase: one run of global inspections over a scope, with its reference graph and profile.
package com.intellij.codeInspection.ex;

import com.intellij.analysis.AnalysisScope;
import com.intellij.codeInspection.GlobalInspectionContext;
import com.intellij.codeInspection.InspectionProfileEntry;
import com.intellij.codeInspection.reference.RefElement;
import com.intellij.codeInspection.reference.RefEntity;
import com.intellij.codeInspection.reference.RefManager;
import com.intellij.codeInspection.reference.RefManagerImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.profile.codeInspection.InspectionProjectProfileManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

public class GlobalInspectionContextBase extends UserDataHolderBase implements GlobalInspectionContext {
  private final Project myProject;
  private final StdJobDescriptors myStdJobDescriptors = new StdJobDescriptors();
  private AnalysisScope myCurrentScope;
  private RefManagerImpl myRefManager;
  private InspectionProfileImpl myExternalProfile;

  public GlobalInspectionContextBase(@NotNull Project project) {
    myProject = project;
    for (com.intellij.codeInspection.lang.InspectionExtensionsFactory factory : com.intellij.codeInspection.lang.InspectionExtensionsFactory.EP_NAME.getExtensionList()) {
      com.intellij.codeInspection.lang.GlobalInspectionContextExtension<?> extension = factory.createGlobalInspectionContextExtension();
      if (extension != null) register(extension);
    }
  }

  private <T> void register(@NotNull com.intellij.codeInspection.lang.GlobalInspectionContextExtension<T> extension) {
    @SuppressWarnings("unchecked") T value = (T)extension;
    putUserData(extension.getID(), value);
  }

  @Override
  public @NotNull Project getProject() { return myProject; }

  public @Nullable AnalysisScope getCurrentScope() { return myCurrentScope; }

  public void setCurrentScope(@NotNull AnalysisScope scope) { myCurrentScope = scope; }

  @Override
  public synchronized @NotNull RefManager getRefManager() {
    if (myRefManager == null) myRefManager = new RefManagerImpl(myProject, myCurrentScope, this);
    return myRefManager;
  }

  @Override
  public @NotNull StdJobDescriptors getStdJobDescriptors() { return myStdJobDescriptors; }

  @Override
  public <T> T getExtension(@NotNull Key<T> key) { return getUserData(key); }

  public <T> void putExtension(@NotNull Key<T> key, T extension) { putUserData(key, extension); }

  @Override
  public boolean isSuppressed(@NotNull RefEntity entity, @NotNull String inspectionToolId) {
    return entity instanceof RefElement element && element.isSuppressed(inspectionToolId);
  }

  @Override
  public void incrementJobDoneAmount(@NotNull JobDescriptor job, @NotNull String message) {
    // This stub only counts the job up and drops the message; the platform also shows the message
    // as progress text.
    job.setDoneAmount(job.getDoneAmount() + 1);
  }

  public void setExternalProfile(@Nullable InspectionProfileImpl profile) { myExternalProfile = profile; }

  public @NotNull InspectionProfileImpl getCurrentProfile() {
    return myExternalProfile != null ? myExternalProfile : InspectionProjectProfileManager.getInstance(myProject).getCurrentProfile();
  }

  /** The profile's entries by short name. */
  public @NotNull Map<String, Tools> getTools() { return new LinkedHashMap<>(getCurrentProfile().getToolsMap()); }

  /** Whether the file is in the run's scope and the tool is not suppressed for it. */
  public boolean isToCheckFile(@Nullable PsiFile file, @NotNull InspectionProfileEntry tool) {
    if (file == null) return false;
    if (myCurrentScope != null && !myCurrentScope.contains((PsiElement)file)) return false;
    return !tool.isSuppressedFor(file);
  }

  /** Whether the element's PSI is still there and the tool is not suppressed on it. */
  public boolean isToCheckMember(@NotNull RefElement owner, @NotNull InspectionProfileEntry tool) {
    PsiElement element = owner.getPsiElement();
    return element != null && !owner.isSuppressed(tool.getShortName());
  }

  public void cleanup() {
    if (myRefManager != null) myRefManager.cleanup();
    myRefManager = null;
  }
}
