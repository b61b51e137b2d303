// Stand-in for the IDE platform's CodeStyleSettingsCustomizableOptions: the group titles and choice lists of the code style pages.
package com.intellij.psi.codeStyle;

import org.jetbrains.annotations.NotNull;

public class CodeStyleSettingsCustomizableOptions {
  private static final CodeStyleSettingsCustomizableOptions ourInstance = new CodeStyleSettingsCustomizableOptions();

  public static @NotNull CodeStyleSettingsCustomizableOptions getInstance() { return ourInstance; }

  /**
   * Fixed English titles here; the platform reads them from its localized message bundle.
   */
  public final String SPACES_AROUND_OPERATORS = "Around operators";
  public final String SPACES_BEFORE_PARENTHESES = "Before parentheses";
  public final String SPACES_BEFORE_LEFT_BRACE = "Before left brace";
  public final String SPACES_BEFORE_KEYWORD = "Before keywords";
  public final String SPACES_WITHIN = "Within";
  public final String SPACES_IN_TERNARY_OPERATOR = "In ternary operator (?:)";
  public final String SPACES_WITHIN_TYPE_ARGUMENTS = "Within type arguments";
  public final String SPACES_OTHER = "Other";

  public final String BLANK_LINES_KEEP = "Keep maximum blank lines";
  public final String BLANK_LINES = "Minimum blank lines";

  public final String WRAPPING_KEEP = "Keep when reformatting";
  public final String WRAPPING_BRACES = "Braces placement";
  public final String WRAPPING_COMMENTS = "Comments";
  public final String WRAPPING_METHOD_PARAMETERS = "Method declaration parameters";
  public final String WRAPPING_METHOD_ARGUMENTS_WRAPPING = "Method call arguments";
  public final String WRAPPING_CALL_CHAIN = "Chained method calls";
  public final String WRAPPING_IF_STATEMENT = "'if()' statement";
  public final String WRAPPING_FOR_STATEMENT = "'for()' statement";
  public final String WRAPPING_WHILE_STATEMENT = "'while()' statement";
  public final String WRAPPING_SWITCH_STATEMENT = "'switch' statement";
  public final String WRAPPING_TRY_STATEMENT = "'try' statement";
  public final String WRAPPING_BINARY_OPERATION = "Binary expressions";
  public final String WRAPPING_ASSIGNMENT = "Assignment statement";
  public final String WRAPPING_FIELDS_VARIABLES_GROUPS = "Group declarations";
  public final String WRAPPING_TERNARY_OPERATION = "Ternary operation";
  public final String WRAPPING_ARRAY_INITIALIZER = "Array initializer";
  public final String WRAPPING_EXTENDS_LIST = "Extends/implements list";

  public final String[] WRAP_OPTIONS = {"Do not wrap", "Wrap if long", "Chop down if long", "Wrap always"};
  public final String[] WRAP_OPTIONS_FOR_SINGLETON = {"Do not wrap", "Wrap if long", "Wrap always"};
  public final String[] BRACE_OPTIONS = {"Do not force", "When multiline", "Always"};
  public final String[] BRACE_PLACEMENT_OPTIONS = {"End of line", "Next line if wrapped", "Next line", "Next line shifted", "Next line, each shifted"};

  public final int[] WRAP_VALUES = {CommonCodeStyleSettings.DO_NOT_WRAP, CommonCodeStyleSettings.WRAP_AS_NEEDED,
    CommonCodeStyleSettings.CHOP_DOWN_IF_LONG, CommonCodeStyleSettings.WRAP_ALWAYS};
  public final int[] WRAP_VALUES_FOR_SINGLETON = {CommonCodeStyleSettings.DO_NOT_WRAP, CommonCodeStyleSettings.WRAP_AS_NEEDED,
    CommonCodeStyleSettings.WRAP_ALWAYS};
  public final int[] BRACE_VALUES = {CommonCodeStyleSettings.DO_NOT_FORCE, CommonCodeStyleSettings.FORCE_BRACES_IF_MULTILINE,
    CommonCodeStyleSettings.FORCE_BRACES_ALWAYS};
  public final int[] BRACE_PLACEMENT_VALUES = {CommonCodeStyleSettings.END_OF_LINE, CommonCodeStyleSettings.NEXT_LINE_IF_WRAPPED,
    CommonCodeStyleSettings.NEXT_LINE, CommonCodeStyleSettings.NEXT_LINE_SHIFTED, CommonCodeStyleSettings.NEXT_LINE_SHIFTED2};
}
