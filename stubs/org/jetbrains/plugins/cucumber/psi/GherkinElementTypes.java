// Stand-in for the platform's Cucumber plug-in: the node types of Gherkin trees.
package org.jetbrains.plugins.cucumber.psi;

import com.intellij.psi.tree.IFileElementType;

public interface GherkinElementTypes {
  IFileElementType GHERKIN_FILE = new IFileElementType("GHERKIN_FILE", GherkinLanguage.INSTANCE);
  GherkinElementType FEATURE = new GherkinElementType("FEATURE");
  GherkinElementType SCENARIO = new GherkinElementType("SCENARIO");
  GherkinElementType SCENARIO_OUTLINE = new GherkinElementType("SCENARIO_OUTLINE");
  GherkinElementType STEP = new GherkinElementType("STEP");
  GherkinElementType EXAMPLES_BLOCK = new GherkinElementType("EXAMPLES_BLOCK");
  GherkinElementType TABLE = new GherkinElementType("TABLE");
  GherkinElementType TABLE_HEADER_ROW = new GherkinElementType("TABLE_HEADER_ROW");
  GherkinElementType TABLE_ROW = new GherkinElementType("TABLE_ROW");
  GherkinElementType TABLE_CELL = new GherkinElementType("TABLE_CELL");
  GherkinElementType PYSTRING = new GherkinElementType("PYSTRING");
  GherkinElementType TAG = new GherkinElementType("TAG");
}
