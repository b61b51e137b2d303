/*
 * Project-level holder of the template debug cache path, which the platform persists. getState
 * builds a new State snapshot on each call, and loadState copies the path out, so the service
 * never holds on to a State object. In XML only the cachePath tag is written, with the path passed
 * through PhpConfigurationUtil on save and on load.
 */
package com.jetbrains.php.debug.template;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.xmlb.annotations.Tag;
import com.intellij.util.xmlb.annotations.Transient;
import com.jetbrains.php.util.PhpConfigurationUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpTemplateDebugStateService implements PersistentStateComponent<PhpTemplateDebugStateService.State> {
  private final Project myProject;
  private String myCachePath;

  public PhpTemplateDebugStateService(Project project) {
    myProject = project;
  }

  public boolean isWellConfigured() {
    // A null, empty or whitespace-only path means not configured.
    if (StringUtil.isEmptyOrSpaces(myCachePath)) {
      return false;
    }

    return true;
  }

  public @NlsSafe String getCachePath() {
    return myCachePath;
  }

  public void setCachePath(String cachePath) {
    myCachePath = cachePath;
  }

  @Override
  public @Nullable State getState() {
    // A fresh snapshot, so later setCachePath calls do not alter a State already handed to the
    // platform.
    return new State(myCachePath);
  }

  @Override
  public void loadState(@NotNull State state) {
    myCachePath = state.getCachePath();
  }

  @Tag("TemplateDebugState")
  public static class State {
    private String myCachePath;

    /**
     * The serializer creates States through this constructor when loading, starting with a null
     * path.
     */
    public State() {
      this(null);
    }

    private State(@Nullable String cachePath) {
      myCachePath = cachePath;
    }

    /**
     * Transient so the raw path is not written, because the serialized getter below writes it in
     * converted form.
     */
    @Transient
    @Nullable
    public String getCachePath() {
      return myCachePath;
    }

    public void setCachePath(String cachePath) {
      myCachePath = cachePath;
    }

    @Tag("cachePath")
    public @Nullable String getSerializedCachePath() {
      return PhpConfigurationUtil.serializePath(myCachePath);
    }

    public void setSerializedCachePath(@Nullable String cachePath) {
      // Called by the serializer on load to undo the conversion done by getSerializedCachePath.
      myCachePath = PhpConfigurationUtil.deserializePath(cachePath);
    }
  }
}
