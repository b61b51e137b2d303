// Stand-in for the IDE platform's FacetErrorPanel: a label showing the first failed check of its validators, hidden while all pass.
package com.intellij.facet.impl.ui;

import com.intellij.facet.ui.FacetEditorValidator;
import com.intellij.facet.ui.FacetValidatorsManager;
import com.intellij.facet.ui.ValidationResult;
import org.jetbrains.annotations.NotNull;

import javax.swing.*;
import java.awt.*;
import java.util.ArrayList;
import java.util.List;

public class FacetErrorPanel {
  private final JPanel myPanel = new JPanel(new BorderLayout());
  private final JLabel myLabel = new JLabel();
  private final List<FacetEditorValidator> myValidators = new ArrayList<>();
  private final FacetValidatorsManager myManager = new FacetValidatorsManager() {
    // The watched components are ignored here; the platform's panel revalidates when they change.
    @Override
    public void registerValidator(@NotNull FacetEditorValidator validator, JComponent... componentsToWatch) { myValidators.add(validator); }

    @Override
    public void validate() {
      for (FacetEditorValidator validator : myValidators) {
        ValidationResult result = validator.check();
        if (!result.isOk()) {
          myLabel.setText(result.getErrorMessage());
          myPanel.setVisible(true);
          return;
        }
      }
      myLabel.setText("");
      myPanel.setVisible(false);
    }
  };

  public FacetErrorPanel() {
    myLabel.setForeground(Color.RED);
    myPanel.add(myLabel, BorderLayout.CENTER);
    myPanel.setVisible(false);
  }

  public @NotNull JComponent getComponent() { return myPanel; }

  public @NotNull FacetValidatorsManager getValidatorsManager() { return myManager; }
}
