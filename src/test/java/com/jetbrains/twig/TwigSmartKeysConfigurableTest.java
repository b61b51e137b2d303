package com.jetbrains.twig;

import com.intellij.openapi.application.impl.ApplicationImpl;
import org.junit.jupiter.api.Test;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TwigSmartKeysConfigurableTest {
  @Test
  void checkBoxesEditTheSmartKeyOptions() throws Exception {
    ApplicationImpl.getOrCreate(true);
    TwigSmartKeysConfiguration configuration = TwigSmartKeysConfiguration.getInstance();
    configuration.setSyncDelimiterEditing(true);
    configuration.setClosingDelimiterAutoInsertion(true);
    TwigSmartKeysConfigurable configurable = new TwigSmartKeysConfigurable();
    assertEquals("editor.preferences.twigOptions", configurable.getId());
    JComponent panel = configurable.createComponent();
    JCheckBox sync = (JCheckBox)panel.getComponent(0);
    assertEquals("Edit start and end delimiters together", sync.getText());
    assertTrue(sync.isSelected());
    assertFalse(configurable.isModified());

    sync.setSelected(false);
    assertTrue(configurable.isModified());
    configurable.apply();
    assertFalse(configuration.isSyncDelimiterEditing());
    assertTrue(configuration.isClosingDelimiterAutoInsertion());
    assertFalse(configurable.isModified());
    configuration.setSyncDelimiterEditing(true);
  }
}
