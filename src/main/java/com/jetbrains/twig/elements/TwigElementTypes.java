package com.jetbrains.twig.elements;

import com.intellij.psi.templateLanguages.TemplateDataElementType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.twig.TwigElementType;
import com.jetbrains.twig.TwigLanguage;
import com.jetbrains.twig.TwigTokenTypes;

/**
 * Composite element types of the Twig PSI: the file, the text handed to the data language, the
 * tags Twig knows by name, the statements built from a start tag up to its end tag, and the
 * expressions inside tags and print blocks.
 */
public interface TwigElementTypes {
  /**
   * This is the root type of the tree of every Twig file.
   */
  IFileElementType TWIG_FILE = new IFileElementType("TWIG_FILE", TwigLanguage.INSTANCE);

  /**
   * The template HTML text tokens make up the data-language text; the Twig parts stand in that
   * tree as outer elements.
   */
  TemplateDataElementType TEMPLATE_DATA =
    new TemplateDataElementType("TWIG_TEMPLATE_DATA", TwigLanguage.INSTANCE, TwigTokenTypes.TEMPLATE_HTML_TEXT, TwigTokenTypes.OUTER_ELEMENT_TYPE);

  /** A tag whose name Twig does not know. */
  IElementType TAG = new TwigElementType("TAG");

  /**
   * Each known tag pairs a debug name with the name written in templates. An end tag is a tag type
   * of its own.
   */
  TwigTag IF_TAG = new TwigTag("IF_TAG", "if");
  TwigTag ELSEIF_TAG = new TwigTag("ELSEIF_TAG", "elseif");
  TwigTag ELSE_TAG = new TwigTag("ELSE_TAG", "else");
  TwigTag ENDIF_TAG = new TwigTag("ENDIF_TAG", "endif");
  TwigTag FOR_TAG = new TwigTag("FOR_TAG", "for");
  TwigTag ENDFOR_TAG = new TwigTag("ENDFOR_TAG", "endfor");
  TwigTag SET_TAG = new TwigTag("SET_TAG", "set");
  TwigTag ENDSET_TAG = new TwigTag("ENDSET_TAG", "endset");
  TwigTag BLOCK_TAG = new TwigTag("BLOCK_TAG", "block");
  TwigTag ENDBLOCK_TAG = new TwigTag("ENDBLOCK_TAG", "endblock");
  TwigTag MACRO_TAG = new TwigTag("MACRO_TAG", "macro");
  TwigTag ENDMACRO_TAG = new TwigTag("ENDMACRO_TAG", "endmacro");
  TwigTag FILTER_TAG = new TwigTag("FILTER_TAG", "filter");
  TwigTag ENDFILTER_TAG = new TwigTag("ENDFILTER_TAG", "endfilter");
  TwigTag APPLY_TAG = new TwigTag("APPLY_TAG", "apply");
  TwigTag ENDAPPLY_TAG = new TwigTag("ENDAPPLY_TAG", "endapply");
  TwigTag SPACELESS_TAG = new TwigTag("SPACELESS_TAG", "spaceless");
  TwigTag ENDSPACELESS_TAG = new TwigTag("ENDSPACELESS_TAG", "endspaceless");
  TwigTag AUTOESCAPE_TAG = new TwigTag("AUTOESCAPE_TAG", "autoescape");
  TwigTag ENDAUTOESCAPE_TAG = new TwigTag("ENDAUTOESCAPE_TAG", "endautoescape");
  TwigTag EMBED_TAG = new TwigTag("EMBED_TAG", "embed");
  TwigTag ENDEMBED_TAG = new TwigTag("ENDEMBED_TAG", "endembed");
  TwigTag SANDBOX_TAG = new TwigTag("SANDBOX_TAG", "sandbox");
  TwigTag ENDSANDBOX_TAG = new TwigTag("ENDSANDBOX_TAG", "endsandbox");
  TwigTag VERBATIM_TAG = new TwigTag("VERBATIM_TAG", "verbatim");
  TwigTag ENDVERBATIM_TAG = new TwigTag("ENDVERBATIM_TAG", "endverbatim");
  TwigTag WITH_TAG = new TwigTag("WITH_TAG", "with");
  TwigTag ENDWITH_TAG = new TwigTag("ENDWITH_TAG", "endwith");
  TwigTag CACHE_TAG = new TwigTag("CACHE_TAG", "cache");
  TwigTag ENDCACHE_TAG = new TwigTag("ENDCACHE_TAG", "endcache");
  TwigTag DO_TAG = new TwigTag("DO_TAG", "do");
  TwigTag INCLUDE_TAG = new TwigTag("INCLUDE_TAG", "include");
  TwigTag EXTENDS_TAG = new TwigTag("EXTENDS_TAG", "extends");
  TwigTag IMPORT_TAG = new TwigTag("IMPORT_TAG", "import");
  TwigTag USE_TAG = new TwigTag("USE_TAG", "use");
  TwigTag FLUSH_TAG = new TwigTag("FLUSH_TAG", "flush");
  TwigTag DEPRECATED_TAG = new TwigTag("DEPRECATED_TAG", "deprecated");

  /**
   * Every TwigTag above is in this set. Code that tests membership sees only the tags listed here,
   * so a new tag type must be added here too.
   */
  TokenSet TAGS = TokenSet.create(IF_TAG, ELSEIF_TAG, ELSE_TAG, ENDIF_TAG, FOR_TAG, ENDFOR_TAG, SET_TAG, ENDSET_TAG, BLOCK_TAG,
                                  ENDBLOCK_TAG, MACRO_TAG, ENDMACRO_TAG, FILTER_TAG, ENDFILTER_TAG, APPLY_TAG, ENDAPPLY_TAG,
                                  SPACELESS_TAG, ENDSPACELESS_TAG, AUTOESCAPE_TAG, ENDAUTOESCAPE_TAG, EMBED_TAG, ENDEMBED_TAG,
                                  SANDBOX_TAG, ENDSANDBOX_TAG, VERBATIM_TAG, ENDVERBATIM_TAG, WITH_TAG, ENDWITH_TAG, CACHE_TAG,
                                  ENDCACHE_TAG, DO_TAG, INCLUDE_TAG, EXTENDS_TAG, IMPORT_TAG, USE_TAG, FLUSH_TAG, DEPRECATED_TAG);

  /** Tags whose argument names templates. */
  TokenSet FILE_REFERENCE_TAGS = TokenSet.create(INCLUDE_TAG, EXTENDS_TAG, EMBED_TAG, IMPORT_TAG, USE_TAG);

  /** A block of an unknown tag, from "{% name %}" to "{% endname %}". */
  IElementType TWIG_STATEMENT = new TwigElementType("TWIG_STATEMENT");
  /**
   * There is one type per block that runs from a start tag up to its end tag. Tags that have no
   * end tag, such as do, include or extends, have no statement type.
   */
  IElementType IF_STATEMENT = new TwigElementType("IF_STATEMENT");
  IElementType ELSEIF_STATEMENT = new TwigElementType("ELSEIF_STATEMENT");
  IElementType ELSE_STATEMENT = new TwigElementType("ELSE_STATEMENT");
  /**
   * FOR_STATEMENT and WITH_STATEMENT get PSI classes of their own in the parser definition.
   */
  IElementType FOR_STATEMENT = new TwigElementType("FOR_STATEMENT");
  IElementType SET_STATEMENT = new TwigElementType("SET_STATEMENT");
  IElementType BLOCK_STATEMENT = new TwigElementType("BLOCK_STATEMENT");
  IElementType MACRO_STATEMENT = new TwigElementType("MACRO_STATEMENT");
  IElementType FILTER_STATEMENT = new TwigElementType("FILTER_STATEMENT");
  IElementType APPLY_STATEMENT = new TwigElementType("APPLY_STATEMENT");
  IElementType SPACELESS_STATEMENT = new TwigElementType("SPACELESS_STATEMENT");
  IElementType AUTOESCAPE_STATEMENT = new TwigElementType("AUTOESCAPE_STATEMENT");
  IElementType EMBED_STATEMENT = new TwigElementType("EMBED_STATEMENT");
  IElementType SANDBOX_STATEMENT = new TwigElementType("SANDBOX_STATEMENT");
  IElementType VERBATIM_STATEMENT = new TwigElementType("VERBATIM_STATEMENT");
  IElementType WITH_STATEMENT = new TwigElementType("WITH_STATEMENT");
  IElementType CACHE_STATEMENT = new TwigElementType("CACHE_STATEMENT");

  /**
   * A print block runs from the variable start delimiter to its end delimiter.
   */
  IElementType PRINT_BLOCK = new TwigElementType("PRINT_BLOCK");
  /**
   * A comment runs from the doc start delimiter to its end delimiter.
   */
  IElementType COMMENT_BLOCK = new TwigElementType("COMMENT_BLOCK");
  /**
   * A bare name such as "user"; the parser definition gives it a class of its own.
   */
  IElementType VARIABLE_REFERENCE = new TwigElementType("VARIABLE_REFERENCE");
  /**
   * An attribute access such as "a.name"; the element factory takes its last child as the name
   * token.
   */
  IElementType FIELD_REFERENCE = new TwigElementType("FIELD_REFERENCE");
  IElementType FUNCTION_CALL = new TwigElementType("FUNCTION_CALL");
  IElementType METHOD_CALL = new TwigElementType("METHOD_CALL");
  IElementType PARENTHESIZED_EXPRESSION = new TwigElementType("PARENTHESIZED_EXPRESSION");
  IElementType LITERAL = new TwigElementType("LITERAL");
  /**
   * For example "[a, 'b']", whose entries are ARRAY_VALUE nodes.
   */
  IElementType ARRAY_LITERAL = new TwigElementType("ARRAY_LITERAL");
  IElementType ARRAY_VALUE = new TwigElementType("ARRAY_VALUE");
}
