/*
 * Builds the PHP page of the IDE's color settings: the list of editable highlighting keys, a
 * sample PHP file for the preview, and the highlighter that colors that sample. The sample carries
 * inline tags such as <param> or <bg>. getHighlightingTagToDescriptorMap maps each tag name to a
 * TextAttributesKey, and extractHighlights uses that map to strip the tags. When the class loads,
 * the stripped text goes once to PhpColorPageHighlighter.buildTypeMap to build TYPE_MAP, which
 * every highlighter returned by getHighlighter then shares. Rainbow coloring is enabled through
 * RainbowColorSettingsPage and limited by isRainbowType, and getPriority sets where the page ranks
 * among settings pages.
 */
package com.jetbrains.php.lang.highlighter;

import com.intellij.application.options.colors.highlighting.HighlightsExtractor;
import com.intellij.codeHighlighting.RainbowHighlighter;
import com.intellij.lang.Language;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.options.colors.AttributesDescriptor;
import com.intellij.openapi.options.colors.ColorDescriptor;
import com.intellij.openapi.options.colors.RainbowColorSettingsPage;
import com.intellij.psi.codeStyle.DisplayPriority;
import com.intellij.psi.codeStyle.DisplayPrioritySortable;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.PlatformUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpFileType;
import com.jetbrains.php.lang.PhpLanguage;

import java.util.ArrayList;
import java.util.Map;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpColorsAndFontsPage implements RainbowColorSettingsPage, DisplayPrioritySortable {

  /**
   * Every tag name used here must be a key of getHighlightingTagToDescriptorMap, either one put
   * there explicitly or a rainbow tag from createRainbowHLM. Tags may nest, as in
   * <bg><var>$a</var></bg>. The string includes the result of
   * RainbowHighlighter.generatePaletteExample, so it is not a compile-time constant and is only
   * set during static initialization, in the order the fields are declared.
   */
  @NonNls
  private static final String DEMO_TEXT =
    "<?php\n" +
    "$heredoc = <<< HEREDOC_ID\n" +
    "some $contents\n" +
    "HEREDOC_ID;\n\n" +

    "function foo() {\n" +
    "   <bg><var>$a</var></bg> = [0, 1, 2];\n" +
    "   return SomeClass::$shared;\n" +
    "}\n\n" +

    "// Sample comment\n\n" +

    "use AnotherClass as SomeAlias;\n" +
    "<attr>#[Attribute]</attr> class SomeClass extends One implements Another {\n" +
    "   <attr>#[Attribute</attr>(1, 2)<attr>]</attr> public $my;\n" +
    "   protected $myProtected;\n" +
    "   private $myPrivate;\n" +
    "   public static $shared;\n" +
    "   const CONSTANT = 0987654321;\n" +
    "   /**\n" +
    "    * Description by <a href=\"mailto:\">user@host.dom</a>" +
    RainbowHighlighter.generatePaletteExample("\n    * ") + "\n" +
    "    * @param <bg><docparam>$abc</docparam></bg>\n" +
    "    * @param <bg><docparam>$def</docparam></bg>\n" +
    "    * @property <docproperty>$magic</docproperty>\n" +
    "    * <bg><doccomment><doctagname>@method</doctagname></doccomment></bg> <docmethod>m</docmethod>()\n" +
    "    * @return <docidentifier>SomeType</docidentifier>\n" +
    "    */\n" +
    "   function doSmth(<bg><param>$abc</param></bg>, <bg><param>$def</param></bg>, int $foo, SomeClass $bar) {\n" +
    "      /** @var <docidentifier>SomeAlias</docidentifier> <docvar>$b</docvar> */\n" +
    "      $b = new SomeAlias();\n" +
    "      foo();\n" +
    "      <bg><param>$def</param></bg> .=  self::magic;\n" +
    "      <bg><param>$def</param></bg> .=  self::CONSTANT;\n" +
    "      <bg><var>$v</var></bg> = Helper::convert(<na>namedArgument:</na> <bg><param>$abc</param></bg> . \"\\n {<bg><param>$def</param></bg>}\" . $<bg><param>$def</param></bg>);\n" +
    "      <bg><var>$q</var></bg> = new Query( $this->invent(abs(0x80)) );\n" +
    "      <bg><var>$q</var></bg> = new Query( $this->protectedInvent(abs(0x80)) );\n" +
    "      <bg><var>$q</var></bg> = new Query( $this->privateInvent(abs(0x80)) );\n" +
    "      return array(<bg><var>$v</var></bg> => <bg><var>$q</var></bg>->result);\n" +
    "   }\n" +
    "}\n\n" +

    "interface Another {\n" +
    "}\n\n" +

    "include (dirname(__FILE__) . \"inc.php\");\n" +
    "`rm -r`;\n\n" +

    "goto Label;\n\n" +

    "Label:\n" +
    "\u2116";

  /**
   * This field must stay below DEMO_TEXT: static initializers run in textual order, and moving it
   * above would pass a null DEMO_TEXT to extractHighlights. It is computed once from the tag-free
   * text and reused by every highlighter instance.
   */
  private static final Map<Integer,IElementType> TYPE_MAP = PhpColorPageHighlighter.buildTypeMap(extractHighlights(DEMO_TEXT));

  /**
   * Each entry pairs a localized label from PhpBundle with a PhpHighlightingData key. The four
   * keys that isRainbowType accepts also appear here, so the user can still edit them as ordinary
   * attributes.
   */
  private static final AttributesDescriptor[] ATTRS = {
    new AttributesDescriptor(PhpBundle.message("color.settings.php.scripting"), PhpHighlightingData.PHP_SCRIPTING),
    new AttributesDescriptor(PhpBundle.message("color.settings.php.tags"), PhpHighlightingData.PHP_TAG),
    new AttributesDescriptor(PhpBundle.message("color.settings.keyword"), PhpHighlightingData.KEYWORD),
    new AttributesDescriptor(PhpBundle.message("color.settings.comment"), PhpHighlightingData.COMMENT),
    new AttributesDescriptor(PhpBundle.message("color.settings.number"), PhpHighlightingData.NUMBER),
    new AttributesDescriptor(PhpBundle.message("color.settings.string"), PhpHighlightingData.STRING),
    new AttributesDescriptor(PhpBundle.message("color.settings.exec_command"), PhpHighlightingData.EXEC_COMMAND),
    new AttributesDescriptor(PhpBundle.message("color.settings.concatenation"), PhpHighlightingData.PHP_CONCATENATION),
    new AttributesDescriptor(PhpBundle.message("color.settings.escape_sequence"), PhpHighlightingData.ESCAPE_SEQUENCE),
    new AttributesDescriptor(PhpBundle.message("color.settings.operation"), PhpHighlightingData.OPERATION_SIGN),
    new AttributesDescriptor(PhpBundle.message("color.settings.brackets"), PhpHighlightingData.BRACKETS),
    new AttributesDescriptor(PhpBundle.message("color.settings.braces"), PhpHighlightingData.BRACES),
    new AttributesDescriptor(PhpBundle.message("color.settings.parentheses"), PhpHighlightingData.PARENTHESES),
    new AttributesDescriptor(PhpBundle.message("color.settings.predefined.symbols"), PhpHighlightingData.PREDEFINED_SYMBOL),
    new AttributesDescriptor(PhpBundle.message("color.settings.bad_character"), PhpHighlightingData.BAD_CHARACTER),
    new AttributesDescriptor(PhpBundle.message("color.settings.comma"), PhpHighlightingData.COMMA),
    new AttributesDescriptor(PhpBundle.message("color.settings.semicolon"), PhpHighlightingData.SEMICOLON),
    new AttributesDescriptor(PhpBundle.message("color.settings.heredoc_id"), PhpHighlightingData.HEREDOC_ID),
    new AttributesDescriptor(PhpBundle.message("color.settings.heredoc_content"), PhpHighlightingData.HEREDOC_CONTENT),
    new AttributesDescriptor(PhpBundle.message("color.settings.identifier"), PhpHighlightingData.IDENTIFIER),
    new AttributesDescriptor(PhpBundle.message("color.settings.var"), PhpHighlightingData.VAR),
    new AttributesDescriptor(PhpBundle.message("color.settings.var_var"), PhpHighlightingData.VAR_VAR),
    new AttributesDescriptor(PhpBundle.message("color.settings.this.var"), PhpHighlightingData.THIS_VAR),
    new AttributesDescriptor(PhpBundle.message("color.settings.constant"), PhpHighlightingData.CONSTANT),
    new AttributesDescriptor(PhpBundle.message("color.settings.function"), PhpHighlightingData.FUNCTION),
    new AttributesDescriptor(PhpBundle.message("color.settings.parameter"), PhpHighlightingData.PARAMETER),
    new AttributesDescriptor(PhpBundle.message("color.settings.function.call"), PhpHighlightingData.FUNCTION_CALL),

    new AttributesDescriptor(PhpBundle.message("color.settings.instance.method"), PhpHighlightingData.INSTANCE_METHOD_CALL),
    new AttributesDescriptor(PhpBundle.message("color.settings.instance.protected.method"), PhpHighlightingData.PROTECTED_INSTANCE_METHOD_CALL),
    new AttributesDescriptor(PhpBundle.message("color.settings.instance.private.method"), PhpHighlightingData.PRIVATE_INSTANCE_METHOD_CALL),
    new AttributesDescriptor(PhpBundle.message("color.settings.static.method"), PhpHighlightingData.STATIC_METHOD_CALL),
    new AttributesDescriptor(PhpBundle.message("color.settings.magic.member"), PhpHighlightingData.MAGIC_MEMBER_ACCESS),

    new AttributesDescriptor(PhpBundle.message("color.settings.class"), PhpHighlightingData.CLASS),
    new AttributesDescriptor(PhpBundle.message("color.settings.interface"), PhpHighlightingData.INTERFACE),

    new AttributesDescriptor(PhpBundle.message("color.settings.instance.field"), PhpHighlightingData.INSTANCE_FIELD),
    new AttributesDescriptor(PhpBundle.message("color.settings.instance.protected.field"), PhpHighlightingData.PROTECTED_INSTANCE_FIELD),
    new AttributesDescriptor(PhpBundle.message("color.settings.instance.private.field"), PhpHighlightingData.PRIVATE_INSTANCE_FIELD),
    new AttributesDescriptor(PhpBundle.message("color.settings.static.field"), PhpHighlightingData.STATIC_FIELD),

    new AttributesDescriptor(PhpBundle.message("color.settings.doccomment"), PhpHighlightingData.DOC_COMMENT),
    new AttributesDescriptor(PhpBundle.message("color.settings.doctag"), PhpHighlightingData.DOC_TAG),
    new AttributesDescriptor(PhpBundle.message("color.settings.docmarkup"), PhpHighlightingData.DOC_MARKUP),
    new AttributesDescriptor(PhpBundle.message("color.settings.doc.identifier"), PhpHighlightingData.DOC_IDENTIFIER),
    new AttributesDescriptor(PhpBundle.message("color.settings.doc.parameter"), PhpHighlightingData.DOC_PARAMETER),
    new AttributesDescriptor(PhpBundle.message("color.settings.doc.var"), PhpHighlightingData.DOC_VAR),
    new AttributesDescriptor(PhpBundle.message("color.settings.doc.property.identifier"), PhpHighlightingData.DOC_PROPERTY_IDENTIFIER),
    new AttributesDescriptor(PhpBundle.message("color.settings.doc.method.identifier"), PhpHighlightingData.DOC_METHOD_IDENTIFIER),

    new AttributesDescriptor(PhpBundle.message("color.settings.alias.reference"), PhpHighlightingData.ALIAS_REFERENCE),
    new AttributesDescriptor(PhpBundle.message("color.settings.alias.primitive.type.hint"), PhpHighlightingData.PRIMITIVE_TYPE_HINT),
    new AttributesDescriptor(PhpBundle.message("color.settings.named.arguments"), PhpHighlightingData.NAMED_ARGUMENT),
    new AttributesDescriptor(PhpBundle.message("color.settings.attributes"), PhpHighlightingData.ATTRIBUTE),
    new AttributesDescriptor(PhpBundle.message("color.settings.goto.label"), PhpHighlightingData.GOTO_LABEL),
  };

  /**
   * The ArrayList handed to HighlightsExtractor collects the tag ranges, but it is created inline
   * and then dropped; only the text with the markup removed is returned. A new tag map is built on
   * every call.
   */
  @NotNull
  private static String extractHighlights(final @NotNull String textWithMarkup) {
    return new HighlightsExtractor(getHighlightingTagToDescriptorMap()).extractHighlights(textWithMarkup, new ArrayList<>());
  }

  @NotNull
  @Override
  public String getDisplayName() {
    // The page title shown in the settings tree comes from PhpBundle, like the attribute labels.
    return PhpBundle.message("color.settings.name");
  }

  @Override
  public @Nullable Icon getIcon() {
    // Reuses the PHP file type icon, so the page shows the same icon as PHP files.
    return PhpFileType.INSTANCE.getIcon();
  }

  @Override
  public AttributesDescriptor @NotNull [] getAttributeDescriptors() {
    // Returns the shared static array itself, not a copy. Any change a caller makes to its
    // elements would affect every later call.
    return ATTRS;
  }

  @Override
  public ColorDescriptor @NotNull [] getColorDescriptors() {
    // The page offers only text attribute keys and no plain color entries.
    return ColorDescriptor.EMPTY_ARRAY;
  }

  @Override
  public @NotNull SyntaxHighlighter getHighlighter() {
    // Every call creates a new highlighter, but all of them read the same TYPE_MAP that was
    // computed once at class load.
    return new PhpColorPageHighlighter(TYPE_MAP);
  }

  @NonNls
  @Override
  public @NotNull String getDemoText() {
    // Still contains the markup tags; the settings page strips them using the map from
    // getAdditionalHighlightingTagToDescriptorMap.
    return DEMO_TEXT;
  }

  @Override
  public @Nullable Map<String, TextAttributesKey> getAdditionalHighlightingTagToDescriptorMap() {
    // Hands the page the same tag-to-key table used to build TYPE_MAP, so tags in the preview
    // resolve the same way as during extraction. A fresh map is built on each call.
    return getHighlightingTagToDescriptorMap();
  }

  private static @NotNull Map<String, TextAttributesKey> getHighlightingTagToDescriptorMap() {
    // Starts from the rainbow tag map so the tags written by generatePaletteExample resolve. Each
    // put below replaces any entry with the same name already in that map.
    Map<String, TextAttributesKey> map = RainbowHighlighter.createRainbowHLM();

    map.put("param", PhpHighlightingData.PARAMETER);
    map.put("var", PhpHighlightingData.VAR);
    map.put("docparam", PhpHighlightingData.DOC_PARAMETER);
    map.put("docproperty", PhpHighlightingData.DOC_PROPERTY_IDENTIFIER);
    map.put("docmethod", PhpHighlightingData.DOC_METHOD_IDENTIFIER);

    // "bg" wraps the rainbow-capable tags in DEMO_TEXT, for example <bg><param>$def</param></bg>,
    // and gives that span the PHP_SCRIPTING key.
    map.put("bg", PhpHighlightingData.PHP_SCRIPTING);
    map.put("na", PhpHighlightingData.NAMED_ARGUMENT);

    // These tags mark the PHPDoc parts of the sample. Examples are
    // <docidentifier>SomeType</docidentifier> after @return and <doctagname> nested in
    // <doccomment> for the @method tag.
    map.put("docidentifier", PhpHighlightingData.DOC_IDENTIFIER);
    map.put("doccomment", PhpHighlightingData.DOC_COMMENT);
    map.put("doctagname", PhpHighlightingData.DOC_TAG);
    map.put("docvar", PhpHighlightingData.DOC_VAR);
    // "attr" marks attribute syntax such as #[Attribute]. In the property example it is split into
    // two spans, so the arguments (1, 2) between them stay unmarked.
    map.put("attr", PhpHighlightingData.ATTRIBUTE);

    return map;
  }

  @Override
  public DisplayPriority getPriority() {
    // The page ranks as key language settings when the IDE is PhpStorm, and as ordinary language
    // settings in any other IDE.
    return PlatformUtils.isPhpStorm() ? DisplayPriority.KEY_LANGUAGE_SETTINGS : DisplayPriority.LANGUAGE_SETTINGS;
  }

  @Override
  public boolean isRainbowType(TextAttributesKey type) {
    // Exactly four keys allow rainbow coloring. They match the four keys that DEMO_TEXT wraps in
    // <bg> (param, var, docparam, doccomment), so the preview has rainbow spans for each of them.
    // A null type matches none of the equals checks and gives false.
    return PhpHighlightingData.PARAMETER.equals(type) ||
           PhpHighlightingData.VAR.equals(type) ||
           PhpHighlightingData.DOC_PARAMETER.equals(type) ||
           PhpHighlightingData.DOC_COMMENT.equals(type);
  }

  @Override
  public @Nullable Language getLanguage() {
    // Ties the page to PhpLanguage, so language-based lookups find this page for PHP.
    return PhpLanguage.INSTANCE;
  }
}
