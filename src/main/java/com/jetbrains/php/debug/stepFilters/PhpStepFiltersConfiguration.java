/*
 * Holds a project's PHP debugger step-filter settings (flags for skipping magic methods and
 * constructors, plus lists of skipped function names and file paths) and has the platform persist
 * them in php.xml. The platform calls getState to save and loadState to swap in a whole new State,
 * so a State reference kept from before a load no longer reflects the settings. Function names are
 * written as they are, while file paths go through PhpConfigurationUtil on save and on load. The
 * live lists are marked transient, so only the serialized views are written.
 */
package com.jetbrains.php.debug.stepFilters;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Transient;
import com.intellij.util.xmlb.annotations.XCollection;
import com.jetbrains.php.util.PhpConfigurationUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

@com.intellij.openapi.components.State(name = "PhpStepFilterConfiguration", storages = @Storage("php.xml"))
public class PhpStepFiltersConfiguration implements PersistentStateComponent<PhpStepFiltersConfiguration.State> {
  /**
   * Starts with both flags off and both lists empty, so a project with no saved state skips
   * nothing.
   */
  private State myState = new State();

  public static PhpStepFiltersConfiguration getInstance(@NotNull Project project) {
    return project.getService(PhpStepFiltersConfiguration.class);
  }

  @Override
  public @NotNull State getState() {
    return myState;
  }

  @Override
  public void loadState(@NotNull State phpSkipFileConfiguration) {
    // Replaces the object rather than copying fields into it, so the loaded State becomes the live
    // one.
    myState = phpSkipFileConfiguration;
  }

  public static class State {
    private boolean mySkipMagicMethods = false;
    private boolean mySkipConstructors = false;
    private List<String> mySkippedFunctions = new ArrayList<>();
    private List<String> mySkippedFiles = new ArrayList<>();

    @Attribute("skip_magic_methods")
    public boolean isSkipMagicMethods() {
      return mySkipMagicMethods;
    }

    public void setSkipMagicMethods(boolean skipMagicMethods) {
      mySkipMagicMethods = skipMagicMethods;
    }

    @Attribute("skip_constructors")
    public boolean isSkipConstructors() {
      return mySkipConstructors;
    }

    public void setSkipConstructors(boolean skipConstructors) {
      mySkipConstructors = skipConstructors;
    }

    /**
     * The lists installed here are immutable empty lists, so callers that want to add entries
     * afterwards must set a new list instead of adding to the getters' results.
     */
    public void setEmptyFilter() {
      setSkippedFunctions(Collections.emptyList());
      setSkipMagicMethods(false);
      setSkipConstructors(false);
      setSkippedFiles(Collections.emptyList());
    }

    /**
     * Transient keeps the serializer from writing this list, because getSerializedIgnoredFunctions
     * writes the same data. The live list is returned, so edits to it change the state directly.
     */
    @Transient
    public @NotNull List<String> getSkippedFunctions() {
      return mySkippedFunctions;
    }

    public void setSkippedFunctions(List<String> skippedFunctions) {
      mySkippedFunctions = skippedFunctions;
    }

    /**
     * Writes each name as a skipped_function element with a name attribute inside
     * skipped_functions, from a copy of the list.
     */
    @XCollection(propertyElementName = "skipped_functions", elementName = "skipped_function", valueAttributeName = "name")
    public List<String> getSerializedIgnoredFunctions() {
      return new ArrayList<>(mySkippedFunctions);
    }

    /**
     * Each path goes through PhpConfigurationUtil.serializePath before being written as a file
     * attribute of a skipped_file element.
     */
    @XCollection(propertyElementName = "skipped_files", elementName = "skipped_file", valueAttributeName = "file")
    public List<String> getSerializedIgnoredFiles() {
      return mySkippedFiles.stream()
                           .map(PhpConfigurationUtil::serializePath)
                           .collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * Undoes serializePath for each loaded entry and collects into a new ArrayList, so the loaded
     * file list can be added to.
     */
    public void setSerializedIgnoredFiles(List<String> ignoredFiles) {
      mySkippedFiles = ignoredFiles.stream()
                                   .map(PhpConfigurationUtil::deserializePath)
                                   .collect(Collectors.toCollection(ArrayList::new));
    }

    public void setSerializedIgnoredFunctions(List<String> ignoredFunctions) {
      // Keeps the loader's list itself, with no copy or conversion, unlike the file setter above.
      mySkippedFunctions = ignoredFunctions;
    }

    public boolean isNothingToSkip() {
      // True only when both flags are false and both lists are empty.
      return !mySkipMagicMethods && !mySkipConstructors && mySkippedFunctions.size() <= 0 && mySkippedFiles.size() <= 0;
    }

    @Transient
    public @NotNull List<String> getSkippedFiles() {
      return mySkippedFiles;
    }

    public void setSkippedFiles(List<String> skippedFiles) {
      mySkippedFiles = skippedFiles;
    }
  }
}
