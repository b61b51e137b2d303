/*
 * Turns a Gherkin step into a PHP step-definition method. The method has an annotation with an
 * anchored regular expression built from the step text, a name built from the step's words, and
 * one parameter per value it captures. makeSnippet fixes the keyword, then snippetText does the
 * rest. It builds the pattern with prepareStepRegexp and scans the raw step for parameter names.
 * It gets a name from suggestMethodName and makes that name unique against the caller's set.
 */
package com.jetbrains.php.behat.steps.generation;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.behat.ContextInterfaceProvider;
import com.jetbrains.php.lang.PhpLangUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.cucumber.psi.GherkinStep;

public class BehatForceStepDefinitionsSnippetProvider implements BehatStepDefinitionsSnippetProvider {
  private static final Logger LOG = Logger.getInstance(BehatForceStepDefinitionsSnippetProvider.class);

  private static final Set<String> STEP_DEFINITION_KEYWORDS = ContainerUtil.newHashSet("given", "when", "then");
  /**
   * Matches a <placeholder>, digits followed by a space, comma or dot, a double-quoted string or a
   * single-quoted string; each match becomes one parameter.
   */
  private static final String ESCAPED_PARAM_PATTERN =
    "(<[^>]*>)|(\\d+)[ ,.]|(\"([^\\\\\"]*)\")|('([^\\\\']*)')";
  /**
   * The extra bare $ is only for name suggestion, so dollar signs never reach a method name.
   */
  private static final String FULL_ESCAPED_PARAM_PATTERN =
    ESCAPED_PARAM_PATTERN + "|(\\$)";
  private static final Pattern ESCAPED_PARAM_REGEXP = Pattern.compile(ESCAPED_PARAM_PATTERN);
  private static final String[][] REPLACE_PATTERNS = new String[][]{
    {"\\\\", "\\\\\\\\"},
    {"\\|", "\\\\|"},
    {"\\$", "\\\\\\$"},
    {"\\^", "\\\\^"},
    {"\\+", "\\+"},
    {"\\-", "\\\\-"},
    {"\\#", "\\\\#"},
    {"\\?", "\\\\?"},
    {"\\*", "\\\\*"},
    {"\\{", "\\\\{"},
    {"\\}", "\\\\}"},
    {"\\[", "\\\\["},
    {"\\]", "\\\\]"},
    {"\\(", "\\\\("},
    {"\\)", "\\\\)"},
    {"\\+", "\\\\+"},
    {"'([^\\\\']*)'", "\\\\'([^\\\\']*)\\\\'"},
    {"\"([^\\\\\"]*)\"", "\"([^\"]*)\""},
    {"\\/", "\\\\/"},
    {"(?<=^|[ .,])\\d+[ ]", "(\\\\d+) "},
    {"(?<=^|[ .,])\\d+[,]", "(\\\\d+),"},
    {"(?<=^|[ .,])\\d+[.]", "(\\\\d+)."},
    {"(?<=^|[ .,])\\d+$", "(\\\\d+)"},
    {"\\.", "\\\\."},
    {"(<[^>]*>)", "(.*)"}
  };
  private static final String FORMAT =
    "/**\n" +
    "* @%s /^%s$/\n" +
    " */\n" +
    "public function %s(%s) {\n" +
    "throw new %s();\n" +
    "}";

  private static final String DEFAULT_METHOD_NAME = "stepDefinition";
  private static final String ARGUMENT_TEMPLATE = "$arg";
  public static final String DEFAULT_KEYWORD = "Given";


  protected static String snippetText(@NotNull String stepKeyword, @NotNull String stepName, @Nullable BehatMultilineArgument multilineArgName,
                                      @NotNull Set<String> occupiedMethodNames,
                                      @NotNull Project project) {
    String escaped = Pattern.quote(stepName);
    escaped = StringUtil.trimEnd(StringUtil.trimStart(escaped, "\\Q"), "\\E");
    escaped = prepareStepRegexp(escaped);
    final List<String> arguments = new ArrayList<String>();
    // The trailing space lets a number at the very end match (\d+)[ ,.]; the wrapper caps matching
    // time, and anything thrown reaches the factory's fallback.
    Matcher matcher = ESCAPED_PARAM_REGEXP.matcher(StringUtil.newBombedCharSequence(stepName + " ", 1000));
    int counter = 1;
    while (matcher.find()) {
      final String argument = matcher.group();
      if (argument.startsWith("<")) {
        arguments.add("$" + argument.substring(1, argument.length() - 1));
      }
      else {
        arguments.add(ARGUMENT_TEMPLATE + counter);
        counter++;
      }
    }

    if (multilineArgName != null) {
      //noinspection ConstantConditions
      arguments.add(multilineArgName.getPresentableName());
    }

    String methodName = suggestMethodName(stepName);

    int idx = 1;
    String lowerCase = StringUtil.toLowerCase(methodName);

    // Names are compared in lowercase, so a taken name gets the smallest free suffix from 1; with
    // ihavein and ihavein1 taken, iHaveIn becomes iHaveIn2.
    if (occupiedMethodNames.contains(lowerCase)) {
      while (occupiedMethodNames.contains(lowerCase + idx)) {
        idx++;
      }
      methodName += idx;
    }

    return String.format(FORMAT, stepKeyword, escaped, methodName, arguments.size() > 0 ? StringUtil.join(arguments, ", ") : "",
                         ContextInterfaceProvider.chooseDummyStepException(project));
  }

  @NotNull
  private static String suggestMethodName(@NotNull String stepName) {
    String functionNameTemplate = stepName + " ";
    List<String> words = StringUtil.getWordsIn(functionNameTemplate.replaceAll(FULL_ESCAPED_PARAM_PATTERN, ""));
    if (words.isEmpty()) return DEFAULT_METHOD_NAME;
    String functionName = StringUtil.notNullize(StringUtil.toLowerCase(words.get(0)));
    for (int i = 1; i < words.size(); i++) {
      functionName += StringUtil.capitalize(words.get(i));
    }
    if (!PhpLangUtil.isPhpIdentifier(functionName)) {
      LOG.error("Generated function name is invalid identifier: " + functionName);
      return DEFAULT_METHOD_NAME;
    }
    return functionName;
  }

  public static String prepareStepRegexp(String stepName) {
    String result = stepName;
    for (String[] REPLACE_PATTERN : REPLACE_PATTERNS) {
      result = result.replaceAll(REPLACE_PATTERN[0], REPLACE_PATTERN[1]);
    }
    return result;
  }

  @Override
  public String makeSnippet(@NotNull GherkinStep step,
                            @NotNull String stepKeyword,
                            @NotNull String stepName,
                            @Nullable BehatMultilineArgument multilineArgName,
                            @NotNull Set<String> occupiedMethodNames) {


    // Any keyword other than given, when or then (case-insensitive) becomes Given.
    if (!STEP_DEFINITION_KEYWORDS.contains(StringUtil.toLowerCase(stepKeyword))) {
      stepKeyword = DEFAULT_KEYWORD;
    }
    return snippetText(stepKeyword, stepName, multilineArgName, occupiedMethodNames, step.getProject());
  }
}
