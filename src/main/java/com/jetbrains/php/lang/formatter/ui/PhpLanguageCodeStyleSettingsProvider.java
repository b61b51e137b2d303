/*
 * Supplies PHP's part of the IDE code style settings. It names PHP as its language and gives each
 * settings panel a PHP preview sample. It picks which platform options each panel shows and under
 * what labels, and adds PHP-only options backed by fields of PhpCodeStyleSettings. getCodeSample
 * and customizeSettings are both keyed by SettingsType, so each sample holds constructs that the
 * options registered for that panel reformat. customizeDefaults adjusts starting values, the
 * nested PSR1PSR2CodeStyle writes a fixed preset over whatever its base class applies, and
 * getRightMargin narrows the preview margin for the wrapping panel.
 */
package com.jetbrains.php.lang.formatter.ui;

import com.intellij.application.options.IndentOptionsEditor;
import com.intellij.lang.Language;
import com.intellij.openapi.application.ApplicationBundle;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CodeStyleSettingsCustomizable;
import com.intellij.psi.codeStyle.CodeStyleSettingsCustomizable.OptionAnchor;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.codeStyle.LanguageCodeStyleSettingsProvider;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpFileType;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.formatter.PhpCodeStyleSettings;
import com.jetbrains.php.lang.formatter.PhpPredefinedCodeStyleBase;

import org.jetbrains.annotations.NotNull;

import static com.intellij.psi.codeStyle.CodeStyleSettingsCustomizable.BRACE_PLACEMENT_VALUES;
import static com.intellij.psi.codeStyle.CodeStyleSettingsCustomizable.WRAP_VALUES;
import static com.intellij.psi.codeStyle.CodeStyleSettingsCustomizable.WRAP_VALUES_FOR_SINGLETON;
import static com.intellij.psi.codeStyle.CodeStyleSettingsCustomizableOptions.getInstance;

/**
 * Keeps no instance state: each method returns a constant, returns a new object, or writes into
 * objects passed in by the caller, so one instance can serve repeated calls in any order.
 */
public class PhpLanguageCodeStyleSettingsProvider extends LanguageCodeStyleSettingsProvider {

  /**
   * Preview for the spacing panel. Each PHP-specific spacing option registered below has a
   * construct here to act on: declare(strict_types=1) for spaces in declare, the named argument x:
   * 1, function() and fn() closures, ?: and ??, the return type after bar(), the backed type in
   * enum a: int, !0 for unary not, -> for object access, and <?=foo()?> for short echo tags. The
   * text block strips the common leading whitespace, and the trailing backslash joins the last
   * line to the closing delimiter, so the sample ends at </div> with no final newline.
   */
  private static final String SPACING_CODE_SAMPLE =
    """
      <?php
      declare(strict_types=1);

      class Foo
      {
          function foo($x, $z)
          {
              global $k, $s1;
              $obj->foo(x: 1)->bar();
              $arr = array(0 => "zero", 1 => "one");
        call_func(function() { return 0; });
        call_func(fn() => 0);
              for ($i = 0; $i < $x; $i++) {
                  $y += ($y ^ 0x123) << 2;
              }
              $k = $x > 15 ? 1 : 2;
              $k = $x ?: 0;
              $k = $x ?? $z;
              $k = $x <=> $z;
              do {
                  try {
                      if (!0 > $x && !$x < 10) {
                          while ($x != $y) {
                              $x = f($x * 3 + 5);
                          }
                          $z += 2;
                      } elseif ($x > 20) {
                          $z = $x << 1;
                      } else {
                          $z = $x | 2;
                      }
                      $j = (int)$z;
                      switch ($j) {
                          case 0:
                              $s1 = 'zero';
                              break;
                          case 2:
                              $s1 = 'two';
                              break;
                          default:
                              $s1 = 'other';
                      }
                  } catch (exception $e) {
                      $t = $one[0];
                      $u = $one['str'];
                      $v = $one[$x[1]];
                      echo $val{foo . $num}[$cell{$a}];
                  } finally {
                      // do something
                  }
              } while ($x < 0);
          }
      }
      function bar() : Foo
      {
      }
      enum a: int {}
      ?><div><?=foo()?></div>\
      """;

  /**
   * Fallback preview for panels without their own sample. Spacing, blank lines and indentation are
   * deliberately irregular, with several statements packed onto one line and runs of empty lines,
   * so any whitespace setting visibly changes the formatted result.
   */
  private static final String GENERAL_CODE_SAMPLE =
  "<?php\n" +
  "#[Attribute] #[Attribute(1,2)] class Foo {\n" +
  "  var $x;\n" +
  "  var $y;\n" +
  "\n" +
  "  \n" +
  "/* C-style comment */    var $arr;\n" +
  "\n" +
  "function foo (#[Attribute(1,2)] $x, $z)\n" +
  "{\n" +
  "global $k,$s1;\n" +
  "  for ($i = 0; $i < $x; $i++) { /* Another C-style comment */$y += ($y ^ 0x123) <<   2;   }\n" +
  "\n" +
  "\n" +
  "    \n" +
  "$k = $x > 15 ? 1 : 2;\n" +
  "      do   {\n" +
  "  try {if(0 < $x && $x < 10) {\n" +
  "         while ($x != $y) {$x = f($x * 3 + 5);\n" +
  "          }\n" +
  "          $z += 2;}elseif   (   $x > 20    ) { $z = $x << 1;\n" +
  "        }else {\n" +
  "    $z = $x | 2;  }\n" +
  "     $j = (int) $z;\n" +
  "        switch($j) {   case 0:\n" +
  "             $s1 = 'zero';         break;\n" +
  "           case 2:\n" +
  "              $s1 = 'two';\n" +
  "            break;\n" +
  "           default:\n" +
  "$s1 = 'other';\n" +
  "        }\n" +
  "      }catch (exception $e) {\n" +
  "echo $val{         foo.$num      }[$cell{$a}];\n" +
  "      }\n" +
  "    }\n" +
  "    while(true);\n" +
  "}}" +
  "?>";

  /**
   * Preview for the blank lines panel: a namespace line followed by use statements, two classes
   * with fields, constants and methods, runs of two and three empty lines inside and after a
   * class, and a top-level function. Together these exercise the namespace, use statement,
   * constant, property, method, return statement and after-function counts, and the
   * keep-blank-lines limits.
   */
  private static final String BLANK_LINE_CODE_SAMPLE =
    "<?php\n" +
    "namespace Acme\\Package;\n" +
    "use Acme\\Foo;\n" +
    "use Acme\\Bar;\n" +
    "class Foo {\n" +
    "    var $x;\n" +
    "    var $y;\n" +
    "    function foo() {\n" +
    "\n" +
    "    }\n" +
    "}\n" +
    "class Bar {\n" +
    "    const X = 1;\n" +
    "    const Y = 2;\n" +
    "    var $a;\n" +
    "    var $b;\n" +
    "    function bar() {\n" +
    "        $a = \"a\";\n" +
    "" +
    "\n" +
    "\n" +
    "        $b = \"b\";\n" +
    "" +
    "\n" +
    "        \n" +
    "    }\n" +
    "" +
    "function bar_2() {\n" +
    " return this::$a . this::$b;\n" +
    "}\n" +
    "\n" +
    "function bar_3() {\n" +
    "echo \"null\";\n" +
    " return null;\n" +
    "}\n" +
    "\n" +
    "\n" +
    "\n" +
    "}\n" +
    "\n" +
    "\n" +
    "function function_declaration() {\n" +
    "\n" +
    "}\n" +
    "register_function('function_declaration');\n" +
    "?>";

  /**
   * Preview for the wrapping and braces panel, holding one construct for each PHP-specific
   * wrapping option: a group use list, an anonymous class, a braced namespace, attributes on
   * functions and parameters, single-statement if, for and while bodies, nested arrays, a long
   * chained call, named arguments, a trailing-comma array and a match expression. Many lines are
   * longer than the 40-column margin that getRightMargin sets for this panel, so wrap settings
   * change the preview.
   */
  private static final String WRAPPING_CODE_SAMPLE =
    "<?php\n" +
    "use N\\{ClassName,AnotherClassName,OneMoreClassName};\n" +
    "$instance = new class {};" +
    "namespace A {\n" +
    "#[Attribute] #[Attribute(1,2)] function foo() {return 0;}\n" +
    "\n" +
    "function bar($x,\n" +
    "$y, int $z=1) {\n" +
    "$x = 0;\n" +
    "// $x = 1\n" +
    "do { $y += 1; }\n" +
    "while ($y < 10);\n" +
    "if (true) $x = 10;\n" +
    "elseif ($y < 10) $x = 5;\n" +
    "else if (true) $x = 5;\n" +
    "for($i=0;$i<10;$i++) $yy = $x > 2 ?1:2;\n" +
    "while(true) $x = 0;\n" +
    "do {$x += 1;} while (true);\n" +
    "foreach(array(\"a\"=>0,\"b\"=>1,\n" +
    "\"c\"=>2) as $e1){echo $e1;}\n" +
    "$count = 10;\n" +
    "$x = array(\"x\",\"y\",\n" +
    "array(1=>\"abc\",\n" +
    "2=>\"def\",3=>\"ghi\"));\n" +
    "$zz = array(0.1,0.2,\n" +
    "0.3,0.4);\n" +
    "$x = array(\n" +
    "0 => \"zero\",\n" +
    "123 => \"one two three\",\n" +
    "25 => \"two five\"\n" +
    ");bar(0,bar(1,\n" +
    "\"b\"));\n" +
    "}\n" +
    "\n" +
    "abstract class Foo extends FooBaseClass implements Bar1, Bar2, Bar3 {\n" +
    "\n" +
    "  var $numbers = array(\"one\", \"two\", \"three\", \"four\", \"five\", \"six\");\n" +
    " var $v = 0; // comment \n" +
    " public $path = \"root\"; // comment\n" +
    "\n" +
    "const FIRST = 'first';\n" +
    "const SECOND = 0;const Z = -1;\n" +
    "\n" +
    "function bar($v,\n" +
    "$w=\"a\") {\n" +
    "$y=$w;\n" +
    "$result = foo(\"arg1\",\n" +
    "\"arg2\",\n" +
    "10);\n" +
    "switch($v) {\n" +
    "case 0:\n" +
    "return 1;\n" +
    "case 1:\n" +
    "echo '1';\n" +
    "break;\n" +
    "case 2:\n" +
    "break;\n" +
    "default:\n" +
    "$result = 10;\n" +
    "}" +
    "return $result;\n" +
    "}\n" +
    "\n" +
    "  public static function fOne(#[Attribute(1,2)]$argA, $argB, $argC, $argD, $argE, $argF, $argG, $argH) {\n" +
    "    $x = $argA + $argB + $argC + $argD + $argE + $argF + $argG + $argH;\n" +
    "    list($field1, $field2, $field3, $filed4, $field5, $field6) = explode(\",\", $x);\n" +
    "    fTwo($argA, $argB, $argC, fThree($argD, $argE, $argF, $argG, $argH));\n" +
    "    $z = $argA == \"Some string\" ? \"yes\" : \"no\";\n" +
    "    $colors = array(\"red\", \"green\", \"blue\", \"black\", \"white\", \"gray\");\n" +
    "    $count = count($colors);\n" +
    "    for ($i = 0; $i < $count; $i++)\t{\n" +
    "      $colorString = $colors[$i];\n" +
    "    }\n" +
    "  }\n" +
    "\n" +
    "  function fTwo($strA, $strB, $strC, $strD) {\n" +
    "    if ($strA == \"one\" || $strB == \"two\" || $strC == \"three\") {\n" +
    "      return $strA + $strB + $strC;\n" +
    "    }\n" +
    "    $x = $foo->one(\"a\", \"b\")->two(\"c\", \"d\", \"e\")->three(\"fg\")->four();\n" +
    "    $y = a()->b()->c();\n" +
    "    return $strD;\n" +
    "  }\n" +
    "\n" +
    "  function fThree($strA, $strB, $strC, $strD, $strE) {\n" +
    "    try {\n" +
    "}catch(Exception $e){\n" +
    "foo();\n" +
    "}\n" +
    "finally {\n" +
    " // do something\n" +
    "}\n" +
    "    return $strA + $strB + $strC + $strD + $strE;\n" +
    "  }\n" +
    "\n" +
    "  protected abstract function fFour();\n" +
    "\n" +
    "}\n" +
    "}\n" +
    "function f($a, $ab, $abc) {}\n" +
    "f(\n" +
    "a: 1,\n" +
    "ab:2,\n" +
    "abc:3\n" +
    ");\n" +
    "$j = 0;\n" +
    "\n" +
    "function f2(array $arr) {}\n" +
    "f2([0 => 5,\n" +
    "    1 => 7,]);\n" +
    "\n" +
    "echo match($j) {\n" +
    "0    =>'zero',2 => 'two',\n" +
    "  42=> 'forty-two',\n" +
    "default=>throw new Exception()\n" +
    "};";

  /**
   * Small preview for the indent panel: nested bodies are written with no indentation, and a
   * return whose value sits on the next line shows how continuation indent is applied.
   */
  private static final String INDENT_SAMPLE =
    "<?php\n" +
    "function foo() {\n" +
    "if($x>5){\n" +
    "echo \"bar\";\n" +
    "}\n" +
    "return\n" +
    "\"string\";\n" +
    "}\n";

  /**
   * Binds this provider to PHP, so its samples, options and defaults apply only to that language's
   * settings.
   */
  @Override
  public @NotNull Language getLanguage() {
    return PhpLanguage.INSTANCE;
  }

  /**
   * Chooses the preview text for one settings panel. For example, SPACING_SETTINGS yields
   * SPACING_CODE_SAMPLE.
   */
  @Override
  public String getCodeSample(@NotNull SettingsType settingsType) {
    return switch (settingsType) {
      case SPACING_SETTINGS -> SPACING_CODE_SAMPLE;
      case BLANK_LINES_SETTINGS -> BLANK_LINE_CODE_SAMPLE;
      case WRAPPING_AND_BRACES_SETTINGS -> WRAPPING_CODE_SAMPLE;
      case INDENT_SETTINGS -> INDENT_SAMPLE;
      // Any settings type not listed above, the commenter panel included, shows the general
      // sample.
      default -> GENERAL_CODE_SAMPLE;
    };
  }

  /**
   * Registers what one settings panel shows for PHP. Each branch first lists the platform's
   * standard options by name, then relabels or moves some of them, and adds PHP-only options. A
   * custom option's string argument names the PhpCodeStyleSettings field it reads and writes, and
   * its group argument decides which section of the panel holds it. A settings type with no branch
   * gets no options from this method.
   */
  @Override
  public void customizeSettings(@NotNull CodeStyleSettingsCustomizable consumer, @NotNull SettingsType settingsType) {
    if (settingsType == SettingsType.SPACING_SETTINGS) {

      // Standard spacing options shown for PHP. Every option the rest of this branch renames,
      // moves or anchors a custom option to is in this list.
      consumer.showStandardOptions("SPACE_BEFORE_METHOD_CALL_PARENTHESES",
                                   "SPACE_BEFORE_METHOD_PARENTHESES",
                                   "SPACE_BEFORE_IF_PARENTHESES",
                                   "SPACE_BEFORE_WHILE_PARENTHESES",
                                   "SPACE_BEFORE_FOR_PARENTHESES",
                                   "SPACE_BEFORE_CATCH_PARENTHESES",
                                   "SPACE_BEFORE_SWITCH_PARENTHESES",

                                   "SPACE_AROUND_ASSIGNMENT_OPERATORS",
                                   "SPACE_AROUND_LOGICAL_OPERATORS",
                                   "SPACE_AROUND_EQUALITY_OPERATORS",
                                   "SPACE_AROUND_RELATIONAL_OPERATORS",
                                   "SPACE_AROUND_BITWISE_OPERATORS",
                                   "SPACE_AROUND_ADDITIVE_OPERATORS",
                                   "SPACE_AROUND_MULTIPLICATIVE_OPERATORS",
                                   "SPACE_AROUND_SHIFT_OPERATORS",

                                   "SPACE_BEFORE_CLASS_LBRACE",
                                   "SPACE_BEFORE_METHOD_LBRACE",
                                   "SPACE_BEFORE_IF_LBRACE",
                                   "SPACE_BEFORE_ELSE_LBRACE",
                                   "SPACE_BEFORE_WHILE_LBRACE",
                                   "SPACE_BEFORE_FOR_LBRACE",
                                   "SPACE_BEFORE_DO_LBRACE",
                                   "SPACE_BEFORE_SWITCH_LBRACE",
                                   "SPACE_BEFORE_TRY_LBRACE",
                                   "SPACE_BEFORE_CATCH_LBRACE",
                                   "SPACE_BEFORE_ARRAY_INITIALIZER_LBRACE",

                                   "SPACE_WITHIN_PARENTHESES",
                                   "SPACE_WITHIN_METHOD_CALL_PARENTHESES",
                                   "SPACE_WITHIN_METHOD_PARENTHESES",
                                   "SPACE_WITHIN_IF_PARENTHESES",
                                   "SPACE_WITHIN_WHILE_PARENTHESES",
                                   "SPACE_WITHIN_FOR_PARENTHESES",
                                   "SPACE_WITHIN_CATCH_PARENTHESES",
                                   "SPACE_WITHIN_SWITCH_PARENTHESES",

                                   "SPACE_BEFORE_QUEST",
                                   "SPACE_AFTER_QUEST",
                                   "SPACE_BEFORE_COLON",
                                   "SPACE_AFTER_COLON",

                                   "SPACE_WITHIN_BRACKETS",
                                   "SPACE_WITHIN_ARRAY_INITIALIZER_BRACES",

                                   "SPACE_AFTER_COMMA",
                                   "SPACE_BEFORE_COMMA",
                                   "SPACE_AFTER_SEMICOLON",
                                   "SPACE_BEFORE_SEMICOLON",

                                   "SPACE_AFTER_TYPE_CAST",
                                   "SPACE_AROUND_UNARY_OPERATOR",

                                   "SPACE_BEFORE_FINALLY_KEYWORD",
                                   "SPACE_BEFORE_FINALLY_LBRACE",
                                   "SPACE_BEFORE_ELSE_KEYWORD",
                                   "SPACE_BEFORE_WHILE_KEYWORD",
                                   "SPACE_BEFORE_CATCH_KEYWORD");

      // Relabels a standard option without changing the setting it stores, so formatter code keeps
      // reading the common field by its original name.
      consumer.renameStandardOption("SPACE_AROUND_RELATIONAL_OPERATORS", PhpBundle.message("code.style.option.relational.operators"));

      // The four options from here on join the operators section alongside the standard
      // around-operator options, because each is given the SPACES_AROUND_OPERATORS group.
      consumer.showCustomOption(PhpCodeStyleSettings.class,
                                "CONCAT_SPACES",
                                PhpBundle.message("code.style.option.concatenation"),
                                getInstance().SPACES_AROUND_OPERATORS);

      consumer.showCustomOption(PhpCodeStyleSettings.class,
                                "SPACES_AROUND_ARROW",
                                PhpBundle.message("code.style.option.object.access.operator"),
                                getInstance().SPACES_AROUND_OPERATORS);

      consumer.showCustomOption(PhpCodeStyleSettings.class,
                                "SPACES_AROUND_NULL_COALESCE_OPERATOR",
                                PhpBundle.message("code.style.option.null.coalescing.operator"),
                                getInstance().SPACES_AROUND_OPERATORS);

      consumer.showCustomOption(PhpCodeStyleSettings.class,
                                "SPACE_AROUND_ASSIGNMENT_IN_DECLARE",
                                PhpBundle.message("code.style.option.assignment.in.declare.statement"),
                                getInstance().SPACES_AROUND_OPERATORS);

      // The return-type, union-type, named-argument and enum-backed-type colon options go under
      // the platform's "other" spacing group, in the order they are registered here.
      consumer.showCustomOption(PhpCodeStyleSettings.class,
                                "SPACE_BEFORE_COLON_IN_RETURN_TYPE",
                                PhpBundle.message("code.style.option.before.colon.in.return.type"),
                                getInstance().SPACES_OTHER);

      consumer.showCustomOption(PhpCodeStyleSettings.class,
                                "SPACE_AFTER_COLON_IN_RETURN_TYPE",
                                PhpBundle.message("code.style.option.after.colon.in.return.type"),
                                getInstance().SPACES_OTHER);

      consumer.showCustomOption(PhpCodeStyleSettings.class,
                                "SPACES_AROUND_PIPE_IN_UNION_TYPE",
                                PhpBundle.message("code.style.option.space.around.pipe.in.union.types"),
                                getInstance().SPACES_OTHER);

      consumer.showCustomOption(PhpCodeStyleSettings.class,
                                "SPACE_BEFORE_COLON_IN_NAMED_ARGUMENT",
                                PhpBundle.message("code.style.option.before.colon.in.named.argument"),
                                getInstance().SPACES_OTHER);
      consumer.showCustomOption(PhpCodeStyleSettings.class,
                                "SPACE_AFTER_COLON_IN_NAMED_ARGUMENT",
                                PhpBundle.message("code.style.option.after.colon.in.named.argument"),
                                getInstance().SPACES_OTHER);

      consumer.showCustomOption(PhpCodeStyleSettings.class,
                                "SPACE_BEFORE_COLON_IN_ENUM_BACKED_TYPE",
                                PhpBundle.message("code.style.option.before.colon.in.enum.backed.type"),
                                getInstance().SPACES_OTHER);
      consumer.showCustomOption(PhpCodeStyleSettings.class,
                                "SPACE_AFTER_COLON_IN_ENUM_BACKED_TYPE",
                                PhpBundle.message("code.style.option.after.colon.in.enum.backed.type"),
                                getInstance().SPACES_OTHER);

      // The before and within variants of the call and declaration options get the same labels.
      // They sit in different groups, before-parentheses and within-parentheses, so each group
      // shows the label once.
      consumer.renameStandardOption("SPACE_BEFORE_METHOD_CALL_PARENTHESES", PhpBundle.message("code.style.option.function.call.parentheses"));
      consumer.renameStandardOption("SPACE_BEFORE_METHOD_PARENTHESES", PhpBundle.message("code.style.option.function.declaration.parentheses"));
      consumer.renameStandardOption("SPACE_WITHIN_METHOD_CALL_PARENTHESES", PhpBundle.message("code.style.option.function.call.parentheses"));
      consumer.renameStandardOption("SPACE_WITHIN_METHOD_PARENTHESES", PhpBundle.message("code.style.option.function.declaration.parentheses"));
      consumer.renameStandardOption("SPACE_BEFORE_METHOD_LBRACE", PhpBundle.message("code.style.option.function.left.brace"));

      // Both array initializer options share the parentheses label. The before-brace one is then
      // moved into the before-parentheses group, so it sits with the other "space before ("
      // options.
      consumer.renameStandardOption("SPACE_BEFORE_ARRAY_INITIALIZER_LBRACE", PhpBundle.message("code.style.option.array.initializer.parentheses"));
      consumer.renameStandardOption("SPACE_WITHIN_ARRAY_INITIALIZER_BRACES", PhpBundle.message("code.style.option.array.initializer.parentheses"));
      consumer.moveStandardOption("SPACE_BEFORE_ARRAY_INITIALIZER_LBRACE", getInstance().SPACES_BEFORE_PARENTHESES);

      // Unary not gets separate before and after switches as custom options. The standard unary
      // operator option is relabeled just below for the additive operators.
      consumer.showCustomOption(PhpCodeStyleSettings.class,
                                "SPACE_BEFORE_UNARY_NOT",
                                PhpBundle.message("code.style.option.before.unary.not"),
                                getInstance().SPACES_OTHER);
      consumer.showCustomOption(PhpCodeStyleSettings.class,
                                "SPACE_AFTER_UNARY_NOT",
                                PhpBundle.message("code.style.option.after.unary.not"),
                                getInstance().SPACES_OTHER);

      consumer.renameStandardOption("SPACE_AROUND_UNARY_OPERATOR", PhpBundle.message("code.style.option.unary.additive.operators"));

      // Adds a ternary option for the gap between ? and : when they are adjacent, as in the ?:
      // line of the spacing sample.
      consumer.showCustomOption(PhpCodeStyleSettings.class,
                                "SPACE_BETWEEN_TERNARY_QUEST_AND_COLON",
                                PhpBundle.message("code.style.option.between.and"),
                                getInstance().SPACES_IN_TERNARY_OPERATOR);

      // Anchored after SPACE_WITHIN_BRACKETS, so this option is placed next to the plain brackets
      // option instead of at the end of the within group.
      consumer.showCustomOption(PhpCodeStyleSettings.class,
                                "SPACES_AROUND_VAR_WITHIN_BRACKETS",
                                PhpBundle.message("code.style.option.brackets.around.variable.expression"),
                                getInstance().SPACES_WITHIN,
                                OptionAnchor.AFTER,
                                "SPACE_WITHIN_BRACKETS");

      // Covers the spaces inside <?= ... ?> tags, as in the last line of the spacing sample.
      consumer.showCustomOption(PhpCodeStyleSettings.class,
                                "SPACES_WITHIN_SHORT_ECHO_TAGS",
                                PhpBundle.message("code.style.option.and"),
                                getInstance().SPACES_WITHIN);

      consumer.renameStandardOption("SPACE_AROUND_SHIFT_OPERATORS", PhpBundle.message("code.style.option.shift.operators"));

      // The closure option is anchored after the call parentheses option. The arrow function
      // option below passes no anchor, so it takes the group's default position.
      consumer.showCustomOption(PhpCodeStyleSettings.class,
                                "SPACE_BEFORE_CLOSURE_LEFT_PARENTHESIS",
                                PhpBundle.message("code.style.option.anonymous.function.parentheses"),
                                getInstance().SPACES_BEFORE_PARENTHESES, OptionAnchor.AFTER, "SPACE_BEFORE_METHOD_CALL_PARENTHESES");
      consumer.showCustomOption(PhpCodeStyleSettings.class,
                                "SPACE_BEFORE_SHORT_CLOSURE_LEFT_PARENTHESIS",
                                PhpBundle.message("code.style.option.arrow.function.parentheses"),
                                getInstance().SPACES_BEFORE_PARENTHESES);
      consumer.renameStandardOption("SPACE_AROUND_MULTIPLICATIVE_OPERATORS", PhpBundle.message("code.style.option.multiplicative.operators"));

    }
    else if (settingsType == SettingsType.BLANK_LINES_SETTINGS) {
      // Standard blank line options shown for PHP. The package and import options are kept but
      // relabeled below to namespace and use statements, since PHP has neither packages nor
      // imports.
      consumer.showStandardOptions("BLANK_LINES_AROUND_CLASS",
                                   "BLANK_LINES_AROUND_FIELD",
                                   "BLANK_LINES_AROUND_METHOD",
                                   "BLANK_LINES_BEFORE_METHOD_BODY",
                                   "BLANK_LINES_AFTER_CLASS_HEADER",
                                   "BLANK_LINES_BEFORE_CLASS_END",
                                   "KEEP_BLANK_LINES_IN_DECLARATIONS",
                                   "KEEP_BLANK_LINES_IN_CODE",
                                   "KEEP_BLANK_LINES_BEFORE_RBRACE",
                                   "BLANK_LINES_BEFORE_PACKAGE",
                                   "BLANK_LINES_AFTER_PACKAGE",
                                   "BLANK_LINES_BEFORE_IMPORTS",
                                   "BLANK_LINES_AFTER_IMPORTS");

      consumer.renameStandardOption("BLANK_LINES_AROUND_FIELD", PhpBundle.message("code.style.option.around.property"));

      consumer.renameStandardOption("BLANK_LINES_BEFORE_PACKAGE", PhpBundle.message("code.style.option.before.namespace"));
      consumer.renameStandardOption("BLANK_LINES_AFTER_PACKAGE", PhpBundle.message("code.style.option.after.namespace"));

      consumer.renameStandardOption("BLANK_LINES_BEFORE_IMPORTS", PhpBundle.message("code.style.option.before.use.statements"));
      consumer.renameStandardOption("BLANK_LINES_AFTER_IMPORTS", PhpBundle.message("code.style.option.after.use.statements"));

      // Renaming leaves the stored fields unchanged: the after-class-header count still feeds
      // BLANK_LINES_AFTER_CLASS_HEADER and only its label changes.
      consumer.renameStandardOption("BLANK_LINES_AFTER_CLASS_HEADER", PhpBundle.message("code.style.option.before.class.body"));
      consumer.renameStandardOption("BLANK_LINES_BEFORE_CLASS_END", PhpBundle.message("code.style.option.after.class.body"));


      // These custom options store their counts in PhpCodeStyleSettings fields, not in the common
      // settings.
      consumer.showCustomOption(PhpCodeStyleSettings.class,
                                "BLANK_LINES_AROUND_CONSTANTS",
                                PhpBundle.message("code.style.option.around.class.constants"),
                                getInstance().BLANK_LINES);
      // Each anchored option here names a standard option listed at the top of this branch. For
      // example, the group use count is placed right after "before use statements".
      consumer.showCustomOption(PhpCodeStyleSettings.class,
                                "BLANK_LINES_BETWEEN_IMPORTS",
                                PhpBundle.message("code.style.option.between.group.use.statements"),
                                getInstance().BLANK_LINES,
                                OptionAnchor.AFTER,
                                "BLANK_LINES_BEFORE_IMPORTS");
      // Anchored before the namespace option, so the count after <?php comes first, matching its
      // position in a file.
      consumer.showCustomOption(PhpCodeStyleSettings.class,
                                "BLANK_LINES_AFTER_OPENING_TAG",
                                PhpBundle.message("code.style.option.after.opening.tag"),
                                getInstance().BLANK_LINES,
                                OptionAnchor.BEFORE,
                                "BLANK_LINES_BEFORE_PACKAGE");
      consumer.showCustomOption(PhpCodeStyleSettings.class,
                                "BLANK_LINES_AFTER_FUNCTION",
                                PhpBundle.message("code.style.option.after.function"),
                                getInstance().BLANK_LINES);
      consumer.showCustomOption(PhpCodeStyleSettings.class,
                                "BLANK_LINES_BEFORE_RETURN_STATEMENT",
                                PhpBundle.message("code.style.option.before.return.statement"),
                                getInstance().BLANK_LINES,
                                OptionAnchor.AFTER,
                                "BLANK_LINES_BEFORE_METHOD_BODY");

      // Keep-blank-lines limit for the start of a block, placed before the matching limit for the
      // end of a block so the two read as a pair.
      consumer.showCustomOption(PhpCodeStyleSettings.class,
                                "KEEP_BLANK_LINES_AFTER_LBRACE",
                                PhpBundle.message("code.style.option.after"),
                                getInstance().BLANK_LINES_KEEP,
                                OptionAnchor.BEFORE,
                                "KEEP_BLANK_LINES_BEFORE_RBRACE");
    }
    else if (settingsType == SettingsType.WRAPPING_AND_BRACES_SETTINGS) {
      // Standard wrapping and brace options shown for PHP. Every option later renamed in this
      // branch, or named as an anchor by a custom option, is in this list.
      consumer.showStandardOptions("RIGHT_MARGIN",
                                   "WRAP_ON_TYPING",
                                   "KEEP_LINE_BREAKS",
                                   "KEEP_FIRST_COLUMN_COMMENT",
                                   "KEEP_CONTROL_STATEMENT_IN_ONE_LINE",

                                   "BRACE_STYLE",
                                   "CLASS_BRACE_STYLE",
                                   "METHOD_BRACE_STYLE",
                                   "LAMBDA_BRACE_STYLE",

                                   "EXTENDS_LIST_WRAP",
                                   "EXTENDS_KEYWORD_WRAP",
                                   "CALL_PARAMETERS_WRAP",
                                   "CALL_PARAMETERS_LPAREN_ON_NEXT_LINE",
                                   "CALL_PARAMETERS_RPAREN_ON_NEXT_LINE",
                                   "METHOD_PARAMETERS_WRAP",
                                   "METHOD_PARAMETERS_LPAREN_ON_NEXT_LINE",
                                   "METHOD_PARAMETERS_RPAREN_ON_NEXT_LINE",

                                   "IF_BRACE_FORCE",
                                   "DOWHILE_BRACE_FORCE",
                                   "WHILE_BRACE_FORCE",
                                   "FOR_BRACE_FORCE",

                                   "ELSE_ON_NEW_LINE",
                                   "WHILE_ON_NEW_LINE",
                                   "CATCH_ON_NEW_LINE",
                                   "FINALLY_ON_NEW_LINE",

                                   "INDENT_CASE_FROM_SWITCH",

                                   "ALIGN_MULTILINE_PARAMETERS",
                                   "ALIGN_MULTILINE_PARAMETERS_IN_CALLS",
                                   "ALIGN_MULTILINE_FOR",
                                   "ALIGN_MULTILINE_BINARY_OPERATION",
                                   "ALIGN_MULTILINE_ARRAY_INITIALIZER_EXPRESSION",
                                   "ALIGN_MULTILINE_EXTENDS_LIST",

                                   "METHOD_CALL_CHAIN_WRAP",
                                   "ALIGN_MULTILINE_CHAINED_METHODS",
                                   "FOR_STATEMENT_WRAP",
                                   "FOR_STATEMENT_LPAREN_ON_NEXT_LINE",
                                   "FOR_STATEMENT_RPAREN_ON_NEXT_LINE",
                                   "BINARY_OPERATION_WRAP",
                                   "BINARY_OPERATION_SIGN_ON_NEXT_LINE",
                                   "TERNARY_OPERATION_WRAP",
                                   "TERNARY_OPERATION_SIGNS_ON_NEXT_LINE",
                                   "ARRAY_INITIALIZER_WRAP",
                                   "ARRAY_INITIALIZER_LBRACE_ON_NEXT_LINE",
                                   "ARRAY_INITIALIZER_RBRACE_ON_NEXT_LINE",
                                   "ASSIGNMENT_WRAP",
                                   "PLACE_ASSIGNMENT_SIGN_ON_NEXT_LINE",
                                   "PARENTHESES_EXPRESSION_LPAREN_WRAP",
                                   "PARENTHESES_EXPRESSION_RPAREN_WRAP",
                                   "ALIGN_MULTILINE_TERNARY_OPERATION",

                                   "MODIFIER_LIST_WRAP",

                                   "KEEP_SIMPLE_METHODS_IN_ONE_LINE",
                                   "KEEP_SIMPLE_CLASSES_IN_ONE_LINE",
                                   "SPECIAL_ELSE_IF_TREATMENT",

                                   "ALIGN_GROUP_FIELD_DECLARATIONS",
                                   "INDENT_BREAK_FROM_CASE");

      // The array initializer brace options are relabeled with the same keys as the custom
      // if-parenthesis options below, so both pairs read alike.
      consumer.renameStandardOption("ARRAY_INITIALIZER_LBRACE_ON_NEXT_LINE", PhpBundle.message("code.style.option.new.line.after"));
      consumer.renameStandardOption("ARRAY_INITIALIZER_RBRACE_ON_NEXT_LINE", PhpBundle.message("code.style.option.place.on.new.line2"));

      // The if statement gets its own parenthesis line-break options through PhpCodeStyleSettings
      // fields. Both are anchored before IF_BRACE_FORCE, so they sit above the force-braces choice
      // in the if group.
      consumer.showCustomOption(PhpCodeStyleSettings.class,
                                "IF_LPAREN_ON_NEXT_LINE",
                                PhpBundle.message("code.style.option.new.line.after"),
                                getInstance().WRAPPING_IF_STATEMENT, OptionAnchor.BEFORE, "IF_BRACE_FORCE");

      consumer.showCustomOption(PhpCodeStyleSettings.class,
                                "IF_RPAREN_ON_NEXT_LINE",
                                PhpBundle.message("code.style.option.place.on.new.line2"),
                                getInstance().WRAPPING_IF_STATEMENT, OptionAnchor.BEFORE, "IF_BRACE_FORCE");


      // Relabels the method and lambda brace styles as function and closure choices. The values
      // still live in the common METHOD_BRACE_STYLE and LAMBDA_BRACE_STYLE fields that
      // customizeDefaults and the PSR preset set.
      consumer.renameStandardOption("METHOD_BRACE_STYLE", PhpBundle.message("code.style.option.in.function.declaration"));
      consumer.renameStandardOption("LAMBDA_BRACE_STYLE", PhpBundle.message("code.style.option.in.closure.declaration"));

      consumer.renameStandardOption("METHOD_PARAMETERS_WRAP", PhpBundle.message("code.style.option.function.declaration.parameters"));
      consumer.renameStandardOption("CALL_PARAMETERS_WRAP", PhpBundle.message("code.style.option.function.constructor.call.arguments"));

      // A drop-down for anonymous classes that offers the platform's full list of brace
      // placements. Label and value arrays are matched by index, so the label picked stores the
      // value at the same position.
      consumer.showCustomOption(PhpCodeStyleSettings.class,
                                "ANONYMOUS_BRACE_STYLE",
                                PhpBundle.message("code.style.option.in.anonymous.class.declaration"),
                                getInstance().WRAPPING_BRACES, OptionAnchor.AFTER, "CLASS_BRACE_STYLE",
                                getInstance().BRACE_PLACEMENT_OPTIONS, BRACE_PLACEMENT_VALUES);

      // Placed after the function brace style option, since it also decides where the braces of a
      // function go.
      consumer.showCustomOption(PhpCodeStyleSettings.class,
                                "FORCE_EMPTY_METHODS_IN_ONE_LINE",
                                PhpBundle.message("code.style.option.force.empty.functions.braces.in.one.line"),
                                getInstance().WRAPPING_BRACES, OptionAnchor.AFTER, "METHOD_BRACE_STYLE");

      // values: as is, always, never
      consumer.showCustomOption(PhpCodeStyleSettings.class,
                                "PLACE_PARENS_FOR_CONSTRUCTOR",
                                PhpBundle.message("code.style.option.place.for.constructor"),
                                getInstance().WRAPPING_METHOD_ARGUMENTS_WRAPPING,
                                new String[]{
                                  PhpBundle.message("code.style.option.place.braces.for.constructor.as.is"),
                                  PhpBundle.message("code.style.option.place.braces.for.constructor.always"),
                                  PhpBundle.message("code.style.option.place.braces.for.constructor.never")},
                                new int[]{0, 1, 2});

      // Relabels the standard for-loop wrap so the one option also covers foreach, as in the
      // foreach line of the wrapping sample.
      consumer.renameStandardOption("FOR_STATEMENT_WRAP", PhpBundle.message("code.style.option.for.foreach.statements"));

      // Lives in the method parameters group and is stored in PhpCodeStyleSettings. The PSR preset
      // below turns it on.
      consumer.showCustomOption(PhpCodeStyleSettings.class,
                                "KEEP_RPAREN_AND_LBRACE_ON_ONE_LINE",
                                PhpBundle.message("code.style.option.keep.and.on.one.line"),
                                getInstance().WRAPPING_METHOD_PARAMETERS);

      // Alignment of consecutive assignments is a PHP setting shown in the assignment group. Class
      // constant alignment below goes in the field groups section.
      consumer.showCustomOption(PhpCodeStyleSettings.class,
                                "ALIGN_ASSIGNMENTS",
                                PhpBundle.message("code.style.option.align.consecutive.assignments"),
                                getInstance().WRAPPING_ASSIGNMENT);

      consumer.showCustomOption(PhpCodeStyleSettings.class,
                                "ALIGN_CLASS_CONSTANTS",
                                PhpBundle.message("code.style.option.align.constants"),
                                getInstance().WRAPPING_FIELDS_VARIABLES_GROUPS);

      // Relabels both the standard field alignment option and the group title itself, so the group
      // heading also covers constants.
      consumer.renameStandardOption("ALIGN_GROUP_FIELD_DECLARATIONS", PhpBundle.message("code.style.option.align.properties.in.columns"));
      consumer.renameStandardOption(getInstance().WRAPPING_FIELDS_VARIABLES_GROUPS,
                                 PhpBundle.message("code.style.option.class.field.constant.groups"));

      // Controls whether the semicolon ending a multi-line call chain goes on its own line, as
      // shown by the chained call in fTwo of the wrapping sample.
      consumer.showCustomOption(PhpCodeStyleSettings.class,
                                "MULTILINE_CHAINED_CALLS_SEMICOLON_ON_NEW_LINE",
                                PhpBundle.message("code.style.option.place.on.new.line"),
                                getInstance().WRAPPING_CALL_CHAIN);

      // Anchored after the multiline array alignment option, so key and value alignment sits with
      // the other array options. The sample array with keys 0, 123 and 25 shows its effect.
      consumer.showCustomOption(PhpCodeStyleSettings.class,
                                "ALIGN_KEY_VALUE_PAIRS",
                                PhpBundle.message("code.style.option.align.key.value.pairs"),
                                getInstance().WRAPPING_ARRAY_INITIALIZER,
                                OptionAnchor.AFTER,
                                "ALIGN_MULTILINE_ARRAY_INITIALIZER_EXPRESSION");

      // Here the group argument is a bundle message instead of a predefined group, so the option
      // gets a section with that title. The PHP opening tag and match expression options below
      // work the same way.
      consumer.showCustomOption(PhpCodeStyleSettings.class,
                                "RETURN_TYPE_ON_NEW_LINE",
                                PhpBundle.message("code.style.option.return.type.on.new.line"),
                                PhpBundle.message("code.style.option.function.return.type"));

      consumer.showCustomOption(PhpCodeStyleSettings.class,
                                "ALIGN_INLINE_COMMENTS",
                                PhpBundle.message("code.style.option.align.inline.comments"),
                                getInstance().WRAPPING_COMMENTS);

      consumer.showCustomOption(PhpCodeStyleSettings.class,
                                "NEW_LINE_AFTER_PHP_OPENING_TAG",
                                PhpBundle.message("code.style.option.new.line.after.php.tag"),
                                PhpBundle.message("code.style.option.php.opening.tag"));

      // Both options here join the method arguments wrapping group, the same group as the
      // constructor parentheses drop-down above.
      consumer.showCustomOption(PhpCodeStyleSettings.class,
                                "ALIGN_NAMED_ARGUMENTS",
                                PhpBundle.message("label.align.named.arguments"),
                                getInstance().WRAPPING_METHOD_ARGUMENTS_WRAPPING);

      consumer.showCustomOption(PhpCodeStyleSettings.class,
                                "TREAT_MULTILINE_ARRAYS_AND_LAMBDAS_MULTILINE",
                                PhpBundle.message("code.style.option.multiline.arrays.lambdas"),
                                getInstance().WRAPPING_METHOD_ARGUMENTS_WRAPPING);

      consumer.showCustomOption(PhpCodeStyleSettings.class,
                                "ALIGN_MATCH_ARM_BODIES",
                                PhpBundle.message("code.style.option.match.expression.align.match.arm.bodies"),
                                PhpBundle.message("code.style.option.match.expression"));

      // Limits namespace braces to two choices. Picking the second label stores
      // CommonCodeStyleSettings.NEXT_LINE, since values are taken by the same index as labels.
      consumer.showCustomOption(PhpCodeStyleSettings.class,
                                "NAMESPACE_BRACE_STYLE",
                                PhpBundle.message("code.style.option.in.namespace"),
                                getInstance().WRAPPING_BRACES, OptionAnchor.BEFORE, "CLASS_BRACE_STYLE",
                                new String[]{ApplicationBundle.message("wrapping.brace.placement.end.of.line"),
                                  ApplicationBundle.message("wrapping.brace.placement.next.line")},
                                new int[]{CommonCodeStyleSettings.END_OF_LINE,
                                  CommonCodeStyleSettings.NEXT_LINE});

      // A null group with labels and values makes this a standalone wrap-style drop-down using the
      // platform's full list of wrap choices, shown by the use N\{...} line of the wrapping
      // sample.
      consumer.showCustomOption(PhpCodeStyleSettings.class,
                                "GROUP_USE_WRAP",
                                PhpBundle.message("code.style.option.group.use"),
                                null,
                                getInstance().WRAP_OPTIONS,
                                WRAP_VALUES);

      // Attribute wraps use the singleton variant of the wrap choices, offered both for
      // declaration attributes and, below, for parameter attributes.
      consumer.showCustomOption(PhpCodeStyleSettings.class,
                                "ATTRIBUTES_WRAP",
                                PhpBundle.message("code.style.option.attributes"),
                                null,
                                getInstance().WRAP_OPTIONS_FOR_SINGLETON,
                                WRAP_VALUES_FOR_SINGLETON);

      consumer.showCustomOption(PhpCodeStyleSettings.class,
                                "PARAMETERS_ATTRIBUTES_WRAP",
                                PhpBundle.message("code.style.option.parameter.attributes"),
                                null,
                                getInstance().WRAP_OPTIONS_FOR_SINGLETON,
                                WRAP_VALUES_FOR_SINGLETON);
    }
    else if (settingsType == SettingsType.COMMENTER_SETTINGS) {
      // The commenter panel shows only these two line comment options. The two calls each register
      // one option.
      consumer.showStandardOptions("LINE_COMMENT_AT_FIRST_COLUMN");
      consumer.showStandardOptions("LINE_COMMENT_ADD_SPACE");
    }
  }

  /**
   * Changes the platform defaults for PHP before any user or preset value applies. Class and
   * function braces go on the next line, the blank line after a namespace is 0 and before it 1,
   * there is no space after a cast, and continuation indent is 4. Fields not set here keep the
   * platform's values.
   */
  @Override
  protected void customizeDefaults(@NotNull CommonCodeStyleSettings commonSettings,
                                   @NotNull CommonCodeStyleSettings.IndentOptions indentOptions) {
    commonSettings.CLASS_BRACE_STYLE = CommonCodeStyleSettings.NEXT_LINE;
    commonSettings.METHOD_BRACE_STYLE = CommonCodeStyleSettings.NEXT_LINE;
    // With this off, else if is not treated as a single construct by default.
    commonSettings.SPECIAL_ELSE_IF_TREATMENT = false;
    commonSettings.SPACE_AFTER_TYPE_CAST = false;
    commonSettings.BLANK_LINES_BEFORE_PACKAGE = 1;
    commonSettings.BLANK_LINES_AFTER_PACKAGE = 0;
    commonSettings.BLANK_LINES_AROUND_FIELD = 0;
    indentOptions.CONTINUATION_INDENT_SIZE = 4;
  }

  /**
   * Predefined style that writes a fixed set of values into a CodeStyleSettings. The no-argument
   * constructor uses the fixed PSR_1_PSR_2 name, and the other takes the list name from the
   * caller.
   */
  public static class PSR1PSR2CodeStyle extends PhpPredefinedCodeStyleBase {
    /**
     * Marked NlsSafe, so this name is shown as is instead of being looked up in a message bundle.
     */
    @NlsSafe private static final String PSR_1_PSR_2 = "PSR1/PSR2";

    public PSR1PSR2CodeStyle(@NotNull @NlsContexts.ListItem String name) {
      super(name);
    }

    public PSR1PSR2CodeStyle() {
      super(PSR_1_PSR_2);
    }

    /**
     * Calls the base apply first, then overwrites. On any field both set, this method's value
     * wins. Moving the super call to the end would let the base values override these.
     */
    @Override
    public void apply(CodeStyleSettings settings) {
      super.apply(settings);
      // Common settings are read for the language the base class reports. Indent options below are
      // looked up by PhpFileType instead.
      CommonCodeStyleSettings commonSettings = settings.getCommonSettings(getLanguage());

      // Forces braces on every do, for, if and while body. For example, the single-statement if in
      // the wrapping sample gains braces once this preset is applied.
      commonSettings.DOWHILE_BRACE_FORCE = CommonCodeStyleSettings.FORCE_BRACES_ALWAYS;
      commonSettings.FOR_BRACE_FORCE = CommonCodeStyleSettings.FORCE_BRACES_ALWAYS;
      commonSettings.IF_BRACE_FORCE = CommonCodeStyleSettings.FORCE_BRACES_ALWAYS;
      commonSettings.WHILE_BRACE_FORCE = CommonCodeStyleSettings.FORCE_BRACES_ALWAYS;

      // Class and function braces go on the next line, while all other blocks keep them at the end
      // of the line.
      commonSettings.CLASS_BRACE_STYLE = CommonCodeStyleSettings.NEXT_LINE;
      commonSettings.METHOD_BRACE_STYLE = CommonCodeStyleSettings.NEXT_LINE;
      commonSettings.BRACE_STYLE = CommonCodeStyleSettings.END_OF_LINE;
      commonSettings.BLANK_LINES_AFTER_PACKAGE = 1;

      // Indent is four spaces with tabs off. Continuation indent is not set here, so it keeps the
      // value from earlier defaults or the base apply.
      CommonCodeStyleSettings.IndentOptions indentOptions = settings.getIndentOptions(PhpFileType.INSTANCE);
      indentOptions.INDENT_SIZE = 4;
      indentOptions.USE_TAB_CHARACTER = false;

      // Control keywords get a space before their parentheses, but function declarations and calls
      // do not.
      commonSettings.SPACE_BEFORE_IF_PARENTHESES = true;
      commonSettings.SPACE_BEFORE_WHILE_PARENTHESES = true;
      commonSettings.SPACE_BEFORE_FOR_PARENTHESES = true;
      commonSettings.SPACE_BEFORE_TRY_PARENTHESES = true;
      commonSettings.SPACE_BEFORE_SWITCH_PARENTHESES = true;
      commonSettings.SPACE_BEFORE_CATCH_PARENTHESES = true;
      commonSettings.SPACE_BEFORE_METHOD_PARENTHESES = false;
      commonSettings.SPACE_BEFORE_METHOD_CALL_PARENTHESES = false;

      commonSettings.SPACE_WITHIN_IF_PARENTHESES = false;
      commonSettings.SPACE_WITHIN_WHILE_PARENTHESES = false;
      commonSettings.SPACE_WITHIN_FOR_PARENTHESES = false;
      commonSettings.SPACE_WITHIN_TRY_PARENTHESES = false;
      commonSettings.SPACE_WITHIN_SWITCH_PARENTHESES = false;
      commonSettings.SPACE_WITHIN_CATCH_PARENTHESES = false;

      commonSettings.SPACE_BEFORE_IF_LBRACE = true;
      commonSettings.SPACE_BEFORE_WHILE_LBRACE = true;
      commonSettings.SPACE_BEFORE_ELSE_LBRACE = true;
      commonSettings.SPACE_BEFORE_FOR_LBRACE = true;
      commonSettings.SPACE_BEFORE_DO_LBRACE = true;
      commonSettings.SPACE_BEFORE_SWITCH_LBRACE = true;

      // else, while after do, and catch stay on the closing brace's line, and later the call
      // arguments only wrap as needed.
      commonSettings.ELSE_ON_NEW_LINE = false;
      commonSettings.SPACE_BEFORE_COMMA = false;

      // Long parameter lists in declarations are chopped one per line, with the opening and
      // closing parentheses on their own lines and no alignment to the first parameter.
      commonSettings.METHOD_PARAMETERS_WRAP = CommonCodeStyleSettings.CHOP_DOWN_IF_LONG;
      commonSettings.ALIGN_MULTILINE_PARAMETERS = false;
      commonSettings.METHOD_PARAMETERS_LPAREN_ON_NEXT_LINE = true;
      commonSettings.METHOD_PARAMETERS_RPAREN_ON_NEXT_LINE = true;

      commonSettings.SPACE_WITHIN_ARRAY_INITIALIZER_BRACES = false;
      commonSettings.SPACE_AFTER_TYPE_CAST = false;
      commonSettings.SPACE_AROUND_UNARY_OPERATOR = false;
      commonSettings.SPACE_WITHIN_PARENTHESES = false;

      commonSettings.CALL_PARAMETERS_WRAP = CommonCodeStyleSettings.WRAP_AS_NEEDED;
      commonSettings.ALIGN_MULTILINE_PARAMETERS_IN_CALLS = false;
      commonSettings.CALL_PARAMETERS_LPAREN_ON_NEXT_LINE = false;
      commonSettings.CALL_PARAMETERS_RPAREN_ON_NEXT_LINE = false;

      commonSettings.SPACE_WITHIN_METHOD_PARENTHESES = false;
      commonSettings.SPACE_WITHIN_METHOD_CALL_PARENTHESES = false;
      commonSettings.INDENT_CASE_FROM_SWITCH = true;

      commonSettings.WHILE_ON_NEW_LINE = false;
      commonSettings.CATCH_ON_NEW_LINE = false;

      // Long array initializers are chopped the same way as declaration parameters, with brackets
      // on their own lines.
      commonSettings.ARRAY_INITIALIZER_WRAP = CommonCodeStyleSettings.CHOP_DOWN_IF_LONG;
      commonSettings.ARRAY_INITIALIZER_LBRACE_ON_NEXT_LINE = true;
      commonSettings.ARRAY_INITIALIZER_RBRACE_ON_NEXT_LINE = true;


      // PHP-only values are set on the custom settings object. Upper-case flags are cleared and
      // lower-case flags set for boolean and null constants, so the pairs never both ask for a
      // case.
      PhpCodeStyleSettings phpSettings = settings.getCustomSettings(PhpCodeStyleSettings.class);
      phpSettings.UPPER_CASE_BOOLEAN_CONST = false;
      phpSettings.UPPER_CASE_NULL_CONST = false;
      phpSettings.LOWER_CASE_BOOLEAN_CONST = true;
      phpSettings.LOWER_CASE_NULL_CONST = true;
      phpSettings.KEEP_RPAREN_AND_LBRACE_ON_ONE_LINE = true;
      // A space goes before the parenthesis of function() closures but not of fn() arrow
      // functions.
      phpSettings.SPACE_BEFORE_CLOSURE_LEFT_PARENTHESIS = true;
      phpSettings.SPACE_BEFORE_SHORT_CLOSURE_LEFT_PARENTHESIS = false;
      // Sets the PHP-specific else-if style to COMBINE. This sits beside
      // SPECIAL_ELSE_IF_TREATMENT, which customizeDefaults turns off.
      phpSettings.ELSE_IF_STYLE = PhpCodeStyleSettings.ElseIfStyle.COMBINE;
    }
  }

  /**
   * Returns a new editor on each call, so no editor state is shared between uses.
   */
  @Override
  public IndentOptionsEditor getIndentOptionsEditor() {
    return new PhpSmartIndentOptionsEditor();
  }

  /**
   * Narrows the preview margin for the wrapping panel only. For example, the 73-character abstract
   * class header in the wrapping sample passes 40 columns, so extends and implements wrapping can
   * be seen. Other panels use the base margin.
   */
  @Override
  public int getRightMargin(@NotNull SettingsType settingsType) {
    if (settingsType == SettingsType.WRAPPING_AND_BRACES_SETTINGS) {
      return 40;
    }
    return super.getRightMargin(settingsType);
  }
}
