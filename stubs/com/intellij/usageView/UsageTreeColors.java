// Stand-in for the IDE platform's UsageTreeColors: text attributes used in usage and hierarchy trees.
package com.intellij.usageView;

import com.intellij.openapi.editor.markup.TextAttributes;

import java.awt.Color;
import java.awt.Font;

public interface UsageTreeColors {
  TextAttributes NUMBER_OF_USAGES_ATTRIBUTES = new TextAttributes(Color.GRAY, null, null, null, Font.PLAIN);
  TextAttributes INVALID_ATTRIBUTES = new TextAttributes(Color.RED, null, null, null, Font.PLAIN);
  TextAttributes READONLY_ATTRIBUTES = new TextAttributes(Color.BLUE, null, null, null, Font.PLAIN);
}
