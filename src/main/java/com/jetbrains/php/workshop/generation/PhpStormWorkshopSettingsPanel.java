package com.jetbrains.php.workshop.generation;

import java.awt.FlowLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

/**
 * The choice of the workshop project type to generate.
 */
public class PhpStormWorkshopSettingsPanel extends JPanel {
  /**
   * Lists every enum value in declaration order; the first one starts selected.
   */
  private final JComboBox<PhpStormWorkshopType> myTypeComboBox = new JComboBox<>(PhpStormWorkshopType.values());

  public PhpStormWorkshopSettingsPanel() {
    super(new FlowLayout(FlowLayout.LEFT));
    add(new JLabel("Project type:"));
    add(myTypeComboBox);
  }

  @NotNull
  public PhpStormWorkshopType getSettings() {
    final Object selected = myTypeComboBox.getSelectedItem();
    // With no selection, DOCKER is used, so callers always get a type.
    return selected instanceof PhpStormWorkshopType ? (PhpStormWorkshopType)selected : PhpStormWorkshopType.DOCKER;
  }
}
