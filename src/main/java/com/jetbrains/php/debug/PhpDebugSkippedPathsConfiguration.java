package com.jetbrains.php.debug;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Transient;
import com.intellij.util.xmlb.annotations.XCollection;
import com.jetbrains.php.util.PhpConfigurationUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

@com.intellij.openapi.components.State(name = "PhpDebugIgnoredPathsSettings", storages = @Storage("php.xml"))
public class PhpDebugSkippedPathsConfiguration implements PersistentStateComponent<PhpDebugSkippedPathsConfiguration.State> {
  public static PhpDebugSkippedPathsConfiguration getInstance(@NotNull final Project project) {
    return project.getService(PhpDebugSkippedPathsConfiguration.class);
  }

  public static class State {
    /**
     * Notification is on by default when no stored value exists.
     */
    private boolean myNotify = true;
    private List<String> mySkippedFiles = new ArrayList<>();

    /**
     * The raw list is kept out of XML; only the serialized form below is written, so every stored
     * path goes through serializePath.
     */
    @Transient
    public List<String> getSkippedFiles() {
      return mySkippedFiles;
    }

    public void setSkippedFiles(List<String> skippedFiles) {
      mySkippedFiles = skippedFiles;
    }

    /**
     * Paths are stored as skipped_path elements with a path attribute inside skipped_paths, each
     * converted by serializePath on write.
     */
    @XCollection(propertyElementName = "skipped_paths", elementName = "skipped_path", valueAttributeName = "path")
    // for serialization
    public List<String> getSerializedIgnoredFiles() {
      List<String> serialized = new ArrayList<>();
      for (String ignoredFile : mySkippedFiles) {
        serialized.add(PhpConfigurationUtil.serializePath(ignoredFile));
      }
      return serialized;
    }

    // for deserialization
    public void setSerializedIgnoredFiles(List<String> ignoredFiles) {
      // Each stored path is converted back by deserializePath. The list is rebuilt and replaced
      // whole, never appended to.
      List<String> deserialized = new ArrayList<>();
      for (String ignoredFile : ignoredFiles) {
        deserialized.add(PhpConfigurationUtil.deserializePath(ignoredFile));
      }
      mySkippedFiles = deserialized;
    }

    @Attribute("notify")
    public boolean isNotify() {
      return myNotify;
    }

    public void setNotify(boolean notify) {
      myNotify = notify;
    }
  }

  private State myState = new State();

  @Override
  public State getState() {
    return myState;
  }

  @Override
  public void loadState(@NotNull State state) {
    // The loaded object replaces the current one, so callers must fetch getState() again instead
    // of keeping an older State.
    myState = state;
  }
}
