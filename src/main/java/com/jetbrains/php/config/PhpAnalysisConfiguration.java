package com.jetbrains.php.config;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.util.xmlb.XmlSerializerUtil;
import com.intellij.util.xmlb.annotations.XCollection;

import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.SimpleModificationTracker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Project settings of the exception analysis: how deep calls are followed to find thrown exceptions, which exception
 * classes need not be declared, and whether calls with constant arguments are skipped.
 */
@State(name = "PhpAnalysisConfiguration", storages = @Storage("php.xml"))
public class PhpAnalysisConfiguration implements PersistentStateComponent<PhpAnalysisConfiguration> {
  /**
   * Public so the XML serializer stores it. Change it through setCallTreeAnalysisDepth, because
   * writing the field directly does not bump the depth tracker.
   */
  public int callTreeAnalysisDepth = 1;
  /**
   * Errors and runtime exceptions are not expected to be declared with @throws.
   */
  @XCollection(propertyElementName = "unchecked_exceptions", elementName = "exception", valueAttributeName = "name")
  public List<String> uncheckedExceptions = new ArrayList<>(List.of("\\Error", "\\RuntimeException"));
  public boolean skipConstantParams = true;
  /**
   * Transient keeps the tracker out of the saved state. It only tells depth-keyed caches when to
   * drop their results.
   */
  private final transient SimpleModificationTracker myTreeAnalysisDepthTracker = new SimpleModificationTracker();

  public static @NotNull PhpAnalysisConfiguration getInstance(@NotNull Project project) {
    return project.getService(PhpAnalysisConfiguration.class);
  }

  public int getCallTreeAnalysisDepth() {
    return callTreeAnalysisDepth;
  }

  public void setCallTreeAnalysisDepth(int callTreeAnalysisDepth) {
    // Only a real change bumps the tracker, so setting the same depth again keeps cached results.
    if (this.callTreeAnalysisDepth != callTreeAnalysisDepth) {
      myTreeAnalysisDepthTracker.incModificationCount();
    }
    this.callTreeAnalysisDepth = callTreeAnalysisDepth;
  }

  /** Changes whenever the call tree analysis depth changes, so results cached for a depth are dropped. */
  public @NotNull ModificationTracker getTreeAnalysisDepthModificationTracker() {
    return myTreeAnalysisDepthTracker;
  }

  public @NotNull List<String> getUncheckedExceptions() {
    return uncheckedExceptions;
  }

  public void setUncheckedExceptions(@NotNull Collection<String> uncheckedExceptions) {
    // Copied into a new list, so later changes to the caller's collection do not reach the
    // settings.
    this.uncheckedExceptions = new ArrayList<>(uncheckedExceptions);
  }

  public boolean getSkipConstantParams() {
    return skipConstantParams;
  }

  public void setSkipConstantParams(boolean skipConstantParams) {
    this.skipConstantParams = skipConstantParams;
  }

  @Override
  public @NotNull PhpAnalysisConfiguration getState() {
    // The component is its own state, and the serializer reads the public fields directly.
    return this;
  }

  @Override
  public void loadState(@NotNull PhpAnalysisConfiguration state) {
    XmlSerializerUtil.copyBean(state, this);
    // copyBean sets callTreeAnalysisDepth without going through the setter, and the loaded depth
    // may differ. So the tracker is bumped on every load.
    myTreeAnalysisDepthTracker.incModificationCount();
  }
}
