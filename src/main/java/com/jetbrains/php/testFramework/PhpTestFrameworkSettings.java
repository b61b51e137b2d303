/*
 * Holds the list of test framework configurations that the XML serializer reads and writes under a
 * settings tag.
 */
package com.jetbrains.php.testFramework;

import com.intellij.util.SmartList;
import com.intellij.util.xmlb.annotations.Tag;
import com.intellij.util.xmlb.annotations.XCollection;

import java.util.List;

import org.jetbrains.annotations.NotNull;

@Tag("settings")
public class PhpTestFrameworkSettings {
  private List<PhpTestFrameworkConfiguration> myConfigurations = new SmartList<>();

  /**
   * The serializer maps only the two element types listed here when reading or writing the
   * configurations element.
   */
  @XCollection(propertyElementName = "configurations", elementTypes = {
    PhpTestFrameworkConfigurationIml.class, PhpTestFrameworkBySdkConfiguration.class})
  @NotNull
  public List<PhpTestFrameworkConfiguration> getConfigurations() {
    return myConfigurations;
  }

  public void setConfigurations(@NotNull List<PhpTestFrameworkConfiguration> configurations) {
    // Stores the given list reference directly without copying it.
    myConfigurations = configurations;
  }
}
