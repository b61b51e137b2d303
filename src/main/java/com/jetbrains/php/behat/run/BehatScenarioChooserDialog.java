/*
 * Dialog that lets the user pick one Gherkin scenario by its display name. The constructor indexes
 * the scenarios by name and then hands the filter and initial selection to the base dialog; name
 * lookups and the element list both read that index.
 */
package com.jetbrains.php.behat.run;

import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.behat.BehatBundle;
import com.jetbrains.php.behat.BehatUtil;
import com.jetbrains.php.phpunit.PhpPsiChooserDialog;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.cucumber.psi.GherkinStepsHolder;

public final class BehatScenarioChooserDialog extends PhpPsiChooserDialog<GherkinStepsHolder> {

  /**
   * Keyed by scenario name, so scenarios that share a name keep only the last one added.
   */
  private final Map<String,GherkinStepsHolder> myScenarios =  new HashMap<>();

  /**
   * Iteration order follows the HashMap, not the order the scenarios were passed in.
   */
  public Collection<GherkinStepsHolder> getList() {
    return myScenarios.values();
  }

  @Override
  public @Nullable GherkinStepsHolder getInstanceByName(String name) {
    // Linear scan with a null-tolerant comparison, so a null name matches only a null key.
    for (Map.Entry<String, GherkinStepsHolder> scenario : myScenarios.entrySet()) {
      if (StringUtil.equals(scenario.getKey(), name)) {
        return scenario.getValue();
      }
    }
    return null;
  }

  @Override
  protected @NlsSafe String getElementName(@NotNull GherkinStepsHolder element) {
    return BehatUtil.getScenarioName(element);
  }

  public BehatScenarioChooserDialog(GherkinStepsHolder[] scenarios,
                                    Condition<GherkinStepsHolder> filter,
                                    JComponent parent,
                                    @Nullable String initialSelection) {
    super(parent, BehatBundle.message("php.behat.run.configuration.ui.choose.scenario.dialog.title"));
    for (GherkinStepsHolder scenario : scenarios) {
      myScenarios.put(BehatUtil.getScenarioName(scenario), scenario);
    }

    // Runs after the map is filled, so the base dialog's setup sees every scenario.
    super.initialization(filter, initialSelection);
  }

}
