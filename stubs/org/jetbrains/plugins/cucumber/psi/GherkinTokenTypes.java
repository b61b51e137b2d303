// Stand-in for the platform's Cucumber plug-in: the token types of Gherkin.
package org.jetbrains.plugins.cucumber.psi;

public interface GherkinTokenTypes {
  GherkinElementType COMMENT = new GherkinElementType("COMMENT");
  GherkinElementType TEXT = new GherkinElementType("TEXT");
  GherkinElementType COLON = new GherkinElementType("COLON");
  GherkinElementType TAG = new GherkinElementType("TAG");
  GherkinElementType FEATURE_KEYWORD = new GherkinElementType("FEATURE_KEYWORD");
  GherkinElementType BACKGROUND_KEYWORD = new GherkinElementType("BACKGROUND_KEYWORD");
  GherkinElementType SCENARIO_KEYWORD = new GherkinElementType("SCENARIO_KEYWORD");
  GherkinElementType SCENARIO_OUTLINE_KEYWORD = new GherkinElementType("SCENARIO_OUTLINE_KEYWORD");
  GherkinElementType EXAMPLES_KEYWORD = new GherkinElementType("EXAMPLES_KEYWORD");
  GherkinElementType STEP_KEYWORD = new GherkinElementType("STEP_KEYWORD");
  GherkinElementType PIPE = new GherkinElementType("PIPE");
  GherkinElementType TABLE_CELL = new GherkinElementType("TABLE_CELL");
  GherkinElementType PYSTRING = new GherkinElementType("PYSTRING_TEXT");
}
