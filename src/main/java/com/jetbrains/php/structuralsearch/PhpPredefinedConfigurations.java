/*
 * Builds the built-in PHP structural search templates in three categories. Each private builder
 * fills its own list through a lambda that fixes the category and the PHP file type. The
 * createPredefinedTemplates method joins the general, expression and suspicious lists in that
 * order into one array. The class holds only static factory code and cannot be instantiated.
 */
package com.jetbrains.php.structuralsearch;

import com.intellij.structuralsearch.PredefinedConfigurationUtil;
import com.intellij.structuralsearch.plugin.ui.Configuration;
import com.intellij.util.TriConsumer;
import com.jetbrains.php.lang.PhpFileType;

import java.util.ArrayList;
import java.util.Collection;

final public class PhpPredefinedConfigurations {
  /**
   * Each configuration carries one of these category strings, chosen by the builder that creates
   * it.
   */
  private static final String GENERAL_CATEGORY = "PHP/General";
  private static final String EXPRESSIONS_CATEGORY = "PHP/Expressions";
  private static final String SUSPICIOUS_CATEGORY = "PHP/Suspicious";

  private PhpPredefinedConfigurations() {
  }

  public static Configuration[] createPredefinedTemplates() {
    final Collection<Configuration> configurations = new ArrayList<>();

    configurations.addAll(createGeneralConfigurations());
    configurations.addAll(createExpressionsConfigurations());
    configurations.addAll(createMiscConfigurations());

    // Configuration.EMPTY_ARRAY only supplies the element type for toArray; the returned array is
    // sized to the collected list.
    return configurations.toArray(Configuration.EMPTY_ARRAY);
  }

  private static Collection<Configuration> createGeneralConfigurations() {
    final Collection<Configuration> configurations = new ArrayList<>();
    // Name and reference name get the same text in every call below; the third argument is the
    // pattern source.
    final TriConsumer<String, String, String> addGeneralTemplate =
      (name, refName, template) -> configurations
        .add(PredefinedConfigurationUtil.createLegacyConfiguration(name, refName, template, GENERAL_CATEGORY, PhpFileType.INSTANCE));

    addGeneralTemplate.accept("Class", "Class", "class 'a {}");
    addGeneralTemplate.accept("All public fields of the class", "All public fields of the class", "class '_a {public 'b+;}");
    addGeneralTemplate.accept("All public methods of the class", "All public methods of the class", "class '_a {public function 'b+()}");
    addGeneralTemplate.accept("All constants of the class", "All constants of the class", "class '_a {const 'b+}");
    addGeneralTemplate.accept("Interface", "Interface", "interface 'a {}");
    addGeneralTemplate.accept("Trait", "Trait", "trait 'a {}");
    addGeneralTemplate.accept("Class that extends another", "Class that extends another", "class 'a extends '_b {}");
    // The {2,2} count asks for exactly two implemented interfaces, so a class implementing one or
    // three does not match.
    addGeneralTemplate.accept("Class that implements two interfaces", "Class that implements two interfaces",
                              "class 'a implements '_b{2,2} {}");

    return configurations;
  }

  private static Collection<Configuration> createExpressionsConfigurations() {
    final Collection<Configuration> configurations = new ArrayList<>();
    final TriConsumer<String, String, String> addExpressionTemplate =
      (name, refName, template) -> configurations
        .add(PredefinedConfigurationUtil.createLegacyConfiguration(name, refName, template, EXPRESSIONS_CATEGORY, PhpFileType.INSTANCE));

    addExpressionTemplate.accept("Assignment", "Assignment", "'_a = '_b");
    // Here {2,2} limits the call to exactly two arguments.
    addExpressionTemplate.accept("Function call with 2 parameters", "Function call with 2 parameters", "'a('_p{2,2})");
    addExpressionTemplate.accept("Instance method call", "Instance method call", "'_a->'_b()");
    addExpressionTemplate.accept("Static method call", "Static method call", "'_a::'_b()");
    addExpressionTemplate.accept("Field access", "Field access", "'_a->'_b");
    addExpressionTemplate.accept("Constructor call", "Constructor call", "new '_b()");
    addExpressionTemplate.accept("Instanceof", "Instanceof", "'_a instanceof '_b");

    return configurations;
  }

  private static Collection<Configuration> createMiscConfigurations() {
    final Collection<Configuration> configurations = new ArrayList<>();
    final TriConsumer<String, String, String> addMiscTemplate =
      (name, refName, template) -> configurations
        .add(PredefinedConfigurationUtil.createLegacyConfiguration(name, refName, template, SUSPICIOUS_CATEGORY, PhpFileType.INSTANCE));

    // Reusing '_a for both the class and the method name forces the method to be named like its
    // class, e.g. class Foo with function Foo().
    addMiscTemplate.accept("Old style constructor", "Old style constructor", "class '_a{1,1} {function '_a()}");
    // {0,0} means the body must contain no statements.
    addMiscTemplate.accept("Empty 'if' statement", "Empty 'if' statement", "if () {'_s{0,0}}");
    // The regex keeps only method names that start with two underscores followed by at least one
    // more character, such as __get.
    addMiscTemplate.accept("Explicit magic method call", "Explicit magic method call", "'_a->'_b:[regex( ^__.+$ )]()");
    addMiscTemplate.accept("Final method inside final class", "Final method inside final class",
                           "final class '_a {public final function 'b+()}");
    addMiscTemplate.accept("Assigning the return value of new by reference", "Assigning the return value of new by reference",
                           "'_a = &new '_b");
    // '_a{0,1} allows zero or one argument, so calls passing the second parameter are excluded.
    addMiscTemplate.accept("'parse_str(...)' call without second parameter", "'parse_str(...)' call without second parameter",
                           "parse_str('_a{0,1})");
    addMiscTemplate.accept("'fopen(...)' call without binary safe modifier", "'fopen(...)' call without binary safe modifier",
                           "fopen('_a, \"'_b:[!regex( ^.*b$ )]\", '_c{0,1}, '_d{0,1})");
    addMiscTemplate.accept("'error_reporting(...)' without predefined constant as argument",
                           "'error_reporting(...)' without predefined constant as argument", "error_reporting('_a:[!ref( \"define(\\''_b:[regex( E_STRICT|E_DEPRECATED|E_USER_DEPRECATED|E_RECOVERABLE_ERROR|E_STRICT|E_ALL )]\\', '_c) \" )])");

    return configurations;
  }
}
