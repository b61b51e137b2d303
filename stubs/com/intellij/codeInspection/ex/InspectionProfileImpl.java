// Stand-in for the IDE platform's InspectionProfileImpl: a profile holding every registered inspection, each on or off (by default as registered) with its level.
package com.intellij.codeInspection.ex;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInsight.daemon.HighlightDisplayKey;
import com.intellij.codeInspection.InspectionEP;
import com.intellij.codeInspection.InspectionProfile;
import com.intellij.codeInspection.InspectionProfileEntry;
import com.intellij.codeInspection.LocalInspectionEP;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class InspectionProfileImpl implements InspectionProfile {
  private static final ExtensionPointName<InspectionEP> GLOBAL_INSPECTION = ExtensionPointName.create("com.intellij.globalInspection");

  private final String myName;
  private Map<String, ToolsImpl> myTools;
  private String mySingleTool;

  public InspectionProfileImpl(@NotNull String name) { myName = name; }

  /** One entry in the profile: the wrapper, whether it is on, and its level. */
  public static final class ToolsImpl implements Tools {
    private final InspectionToolWrapper<?, ?> myWrapper;
    private boolean myEnabled;
    private HighlightDisplayLevel myLevel;

    ToolsImpl(@NotNull InspectionToolWrapper<?, ?> wrapper, boolean enabled, @NotNull HighlightDisplayLevel level) {
      myWrapper = wrapper;
      myEnabled = enabled;
      myLevel = level;
    }

    @Override
    public @NotNull InspectionToolWrapper<?, ?> getTool() { return myWrapper; }

    /**
     * This stub ignores the element and keeps one on/off state per tool, while the platform's
     * entry can be switched differently per scope.
     */
    @Override
    public @Nullable InspectionToolWrapper<?, ?> getEnabledTool(@Nullable PsiElement element) { return myEnabled ? myWrapper : null; }

    @Override
    public @NotNull String getShortName() { return myWrapper.getShortName(); }

    @Override
    public boolean isEnabled() { return myEnabled; }

    public void setEnabled(boolean enabled) { myEnabled = enabled; }

    public @NotNull HighlightDisplayLevel getLevel() { return myLevel; }

    public void setLevel(@NotNull HighlightDisplayLevel level) { myLevel = level; }
  }

  private synchronized @NotNull Map<String, ToolsImpl> tools() {
    if (myTools == null) {
      myTools = new LinkedHashMap<>();
      for (LocalInspectionEP ep : LocalInspectionEP.LOCAL_INSPECTION.getExtensionList()) add(new LocalInspectionToolWrapper(ep), ep);
      for (InspectionEP ep : GLOBAL_INSPECTION.getExtensionList()) add(new GlobalInspectionToolWrapper(ep), ep);
    }
    return myTools;
  }

  private void add(@NotNull InspectionToolWrapper<?, ?> wrapper, @NotNull InspectionEP ep) {
    HighlightDisplayLevel level = ep.level == null ? null : HighlightDisplayLevel.find(ep.level);
    String shortName = ep.getShortName();
    HighlightDisplayKey.findOrRegister(shortName, ep.getDisplayName() != null ? ep.getDisplayName() : shortName);
    myTools.put(shortName, new ToolsImpl(wrapper, ep.enabledByDefault, level != null ? level : HighlightDisplayLevel.WARNING));
  }

  @Override
  public @NotNull String getName() { return myName; }

  @Override
  public @Nullable InspectionToolWrapper<?, ?> getInspectionTool(@NotNull String shortName, @Nullable PsiElement element) {
    ToolsImpl tools = tools().get(shortName);
    return tools == null ? null : tools.getTool();
  }

  @Override
  public @Nullable InspectionToolWrapper<?, ?> getInspectionTool(@NotNull String shortName, @Nullable Project project) {
    return getInspectionTool(shortName, (PsiElement)null);
  }

  /** Changes the settings of the inspection named by the key (its short name) with the consumer. */
  @SuppressWarnings("unchecked")
  public <T extends InspectionProfileEntry> void modifyToolSettings(@NotNull com.intellij.openapi.util.Key<T> shortNameKey, @NotNull PsiElement psiElement,
                                                                   @NotNull com.intellij.util.Consumer<? super T> toolConsumer) {
    InspectionProfileEntry tool = getUnwrappedTool(shortNameKey.toString(), psiElement);
    if (tool != null) toolConsumer.consume((T)tool);
  }

  @Override
  public @Nullable InspectionProfileEntry getUnwrappedTool(@NotNull String shortName, @NotNull PsiElement element) {
    InspectionToolWrapper<?, ?> wrapper = getInspectionTool(shortName, element);
    return wrapper == null ? null : wrapper.getTool();
  }

  @Override
  public boolean isToolEnabled(@Nullable HighlightDisplayKey key, @Nullable PsiElement element) {
    if (key == null) return false;
    ToolsImpl tools = tools().get(key.toString());
    return tools != null && tools.isEnabled();
  }

  @Override
  public @NotNull HighlightDisplayLevel getErrorLevel(@NotNull HighlightDisplayKey key, @Nullable PsiElement element) {
    ToolsImpl tools = tools().get(key.toString());
    return tools == null ? HighlightDisplayLevel.WARNING : tools.getLevel();
  }

  public void setErrorLevel(@NotNull HighlightDisplayKey key, @NotNull HighlightDisplayLevel level, @Nullable Project project) {
    ToolsImpl tools = tools().get(key.toString());
    if (tools != null) tools.setLevel(level);
  }

  @Override
  public @Nullable Tools getTools(@NotNull String name, @Nullable Project project) { return tools().get(name); }

  public @NotNull Map<String, ? extends Tools> getToolsMap() { return tools(); }

  @Override
  public @NotNull List<Tools> getAllEnabledInspectionTools(@Nullable Project project) {
    List<Tools> result = new ArrayList<>();
    for (ToolsImpl tools : tools().values()) if (tools.isEnabled()) result.add(tools);
    return result;
  }

  public void enableTool(@NotNull String shortName, @Nullable Project project) { setToolEnabled(shortName, true); }

  public void disableTool(@NotNull String shortName, @Nullable Project project) { setToolEnabled(shortName, false); }

  public void setToolEnabled(@NotNull String shortName, boolean enabled) {
    ToolsImpl tools = tools().get(shortName);
    if (tools != null) tools.setEnabled(enabled);
  }

  @Override
  public @Nullable String getSingleTool() { return mySingleTool; }

  public void setSingleTool(@Nullable String shortName) { mySingleTool = shortName; }

  /** Runs the change on the profile's modifiable model; the stand-in's model is the profile itself. */
  public void modifyProfile(@NotNull Consumer<? super InspectionProfileModifiableModel> consumer) {
    consumer.accept(new InspectionProfileModifiableModel(this));
  }
}
