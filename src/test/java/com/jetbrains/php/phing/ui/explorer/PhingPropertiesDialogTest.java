package com.jetbrains.php.phing.ui.explorer;

import com.jetbrains.php.phing.PhingBuildFileProperty;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class PhingPropertiesDialogTest {
  @Test
  void propertiesTextRoundTripsAndSkipsLinesWithoutName() {
    // Blank lines and " =x" (no name) are dropped. "flag" gets an empty value, and only the first
    // '=' splits name from value, so the URL keeps "b=c".
    List<PhingBuildFileProperty> properties = PhingPropertiesDialog.textToProperties("env = prod\n\n =x\nflag\nurl=http://a/?b=c");
    assertEquals(3, properties.size());
    assertEquals("env", properties.get(0).getName());
    assertEquals("prod", properties.get(0).getValue());
    assertEquals("", properties.get(1).getValue());
    assertEquals("http://a/?b=c", properties.get(2).getValue());
    assertEquals("env=prod\nflag=\nurl=http://a/?b=c", PhingPropertiesDialog.propertiesToText(properties));
  }
}
