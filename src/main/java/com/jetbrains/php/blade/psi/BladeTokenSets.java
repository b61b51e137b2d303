/*
 * Groups Blade token types into shared TokenSets and builds a case-insensitive lookup from
 * directive text to directive element type. The directive array feeds a map keyed by the
 * lowercased text of each entry that is a BladeDirectiveElementType. getDirectiveTypes and the
 * DIRECTIVES set read from that map, and getDirectiveType looks up through it after lowercasing
 * its argument. Static fields initialize in textual order, so the array and the map must stay
 * declared above DIRECTIVES.
 */
package com.jetbrains.php.blade.psi;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.Collection;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BladeTokenSets {
  /**
   * Private so the class is never instantiated; it only holds static sets and lookups.
   */
  private BladeTokenSets()
  {
  }

  /**
   * Source list for the directive map. Only entries that are BladeDirectiveElementType instances
   * reach the map, so other element types listed here are dropped. Adding a directive here is what
   * makes it known to getDirectiveType and part of DIRECTIVES.
   */
  private static final IElementType[] DIRECTIVES_ARRAY = new IElementType[] {
    BladeTokenTypes.SECTION_DIRECTIVE,
    BladeTokenTypes.SECTION_MISSING_DIRECTIVE,
    BladeTokenTypes.SHOW_DIRECTIVE,
    BladeTokenTypes.YIELD_DIRECTIVE,
    BladeTokenTypes.EXTENDS_DIRECTIVE,
    BladeTokenTypes.EXTENDS_FIRST_DIRECTIVE,
    BladeTokenTypes.PARENT_DIRECTIVE,
    BladeTokenTypes.STOP_DIRECTIVE,

    BladeTokenTypes.IF_DIRECTIVE,
    BladeTokenTypes.ELSEIF_DIRECTIVE,
    BladeTokenTypes.ELSE_DIRECTIVE,
    BladeTokenTypes.ENDIF_DIRECTIVE,
    BladeTokenTypes.UNLESS_DIRECTIVE,
    BladeTokenTypes.ENDUNLESS_DIRECTIVE,

    BladeTokenTypes.FOR_DIRECTIVE,
    BladeTokenTypes.ENDFOR_DIRECTIVE,
    BladeTokenTypes.FOREACH_DIRECTIVE,
    BladeTokenTypes.ENDFOREACH_DIRECTIVE,
    BladeTokenTypes.WHILE_DIRECTIVE,
    BladeTokenTypes.ENDWHILE_DIRECTIVE,

    BladeTokenTypes.INCLUDE_DIRECTIVE,
    BladeTokenTypes.INCLUDE_IF_DIRECTIVE,
    BladeTokenTypes.INCLUDE_WHEN_DIRECTIVE,
    BladeTokenTypes.INCLUDE_UNLESS_DIRECTIVE,
    BladeTokenTypes.INCLUDE_FIRST_DIRECTIVE,

    BladeTokenTypes.OVERWRITE_DIRECTIVE,

    BladeTokenTypes.LANG_DIRECTIVE,
    BladeTokenTypes.ENDLANG_DIRECTIVE,
    BladeTokenTypes.CHOICE_DIRECTIVE,

    BladeTokenTypes.EACH_DIRECTIVE,

    BladeTokenTypes.APPEND_DIRECTIVE,
    BladeTokenTypes.ENDSECTION_DIRECTIVE,

    BladeTokenTypes.FORELSE_DIRECTIVE,
    BladeTokenTypes.EMPTY_DIRECTIVE,
    BladeTokenTypes.ENDEMPTY_DIRECTIVE,
    BladeTokenTypes.ENDFORELSE_DIRECTIVE,

    BladeTokenTypes.STACK_DIRECTIVE,
    BladeTokenTypes.PUSH_DIRECTIVE,
    BladeTokenTypes.ENDPUSH_DIRECTIVE,
    BladeTokenTypes.PUSHIF_DIRECTIVE,
    BladeTokenTypes.ENDPUSHIF_DIRECTIVE,
    BladeTokenTypes.PUSHONCE_DIRECTIVE,
    BladeTokenTypes.ENDPUSHONCE_DIRECTIVE,

    BladeTokenTypes.PREPEND_DIRECTIVE,
    BladeTokenTypes.ENDPREPEND_DIRECTIVE,
    BladeTokenTypes.PREPENDONCE_DIRECTIVE,
    BladeTokenTypes.ENDPREPENDONCE_DIRECTIVE,

    BladeTokenTypes.UNSET_DIRECTIVE,

    BladeTokenTypes.PHP_DIRECTIVE,
    BladeTokenTypes.ENDPHP_DIRECTIVE,

    BladeTokenTypes.INJECT_DIRECTIVE,

    BladeTokenTypes.BREAK_DIRECTIVE,
    BladeTokenTypes.CONTINUE_DIRECTIVE,

    BladeTokenTypes.CAN_DIRECTIVE,
    BladeTokenTypes.ENDCAN_DIRECTIVE,
    BladeTokenTypes.CANNOT_DIRECTIVE,
    BladeTokenTypes.ENDCANNOT_DIRECTIVE,
    BladeTokenTypes.ELSECAN_DIRECTIVE,
    BladeTokenTypes.ELSECANNOT_DIRECTIVE,
    BladeTokenTypes.HASSECTION_DIRECTIVE,

    BladeTokenTypes.COMPONENT_DIRECTIVE,
    BladeTokenTypes.COMPONENT_FIRST_DIRECTIVE,
    BladeTokenTypes.ENDCOMPONENT_DIRECTIVE,
    BladeTokenTypes.ENDCOMPONENT_CLASS_DIRECTIVE,

    BladeTokenTypes.ENV_DIRECTIVE,
    BladeTokenTypes.ENDENV_DIRECTIVE,
    BladeTokenTypes.PRODUCTION_DIRECTIVE,
    BladeTokenTypes.ENDPRODUCTION_DIRECTIVE,

    BladeTokenTypes.ENDCOMPONENT_FIRST_DIRECTIVE,

    BladeTokenTypes.SLOT_DIRECTIVE,
    BladeTokenTypes.ENDSLOT_DIRECTIVE,

    BladeTokenTypes.VERBATIM_DIRECTIVE,
    BladeTokenTypes.ENDVERBATIM_DIRECTIVE,

    BladeTokenTypes.ISSET_DIRECTIVE,
    BladeTokenTypes.ENDISSET_DIRECTIVE,

    BladeTokenTypes.CASE_DIRECTIVE,
    BladeTokenTypes.DEFAULT_DIRECTIVE,
    BladeTokenTypes.SWITCH_DIRECTIVE,
    BladeTokenTypes.ENDSWITCH_DIRECTIVE,

    BladeTokenTypes.AUTH_DIRECTIVE,
    BladeTokenTypes.ELSE_AUTH_DIRECTIVE,
    BladeTokenTypes.ENDAUTH_DIRECTIVE,
    BladeTokenTypes.GUEST_DIRECTIVE,
    BladeTokenTypes.ELSE_GUEST_DIRECTIVE,
    BladeTokenTypes.ENDGUEST_DIRECTIVE,

    BladeTokenTypes.JSON_DIRECTIVE,
    BladeTokenTypes.JS_DIRECTIVE,
    BladeTokenTypes.DD_DIRECTIVE,
    BladeTokenTypes.DUMP_DIRECTIVE,
    BladeTokenTypes.CSRF_DIRECTIVE,
    BladeTokenTypes.METHOD_DIRECTIVE,

    BladeTokenTypes.CANANY_DIRECTIVE,
    BladeTokenTypes.ELSECANANY_DIRECTIVE,
    BladeTokenTypes.ENDCANANY_DIRECTIVE,

    BladeTokenTypes.CLASS_DIRECTIVE,

    BladeTokenTypes.ERROR_DIRECTIVE,
    BladeTokenTypes.ENDERROR_DIRECTIVE,
    BladeTokenTypes.ONCE_DIRECTIVE,
    BladeTokenTypes.ENDONCE_DIRECTIVE,

    BladeTokenTypes.CHECKED_DIRECTIVE,
    BladeTokenTypes.SELECTED_DIRECTIVE,
    BladeTokenTypes.DISABLED_DIRECTIVE,

    BladeTokenTypes.AWARE_DIRECTIVE,
    BladeTokenTypes.PROPS_DIRECTIVE,
    BladeTokenTypes.READONLY_DIRECTIVE,

    BladeTokenTypes.VITE_DIRECTIVE,
    BladeTokenTypes.VITEREACTREFRESH_DIRECTIVE
  };

  /**
   * Keys are produced by unifyDirectiveText, the same function used for lookups, so both sides are
   * lowercased. Collectors.toMap throws IllegalStateException on duplicate keys, so two listed
   * types whose texts differ only in case, or repeat exactly, would make class initialization
   * fail.
   */
  private static final Map<String, BladeDirectiveElementType> myDirectiveTypes = Stream.of(DIRECTIVES_ARRAY)
    .filter(t -> t instanceof BladeDirectiveElementType).map(t -> (BladeDirectiveElementType)t)
    .collect(Collectors.toMap(type -> unifyDirectiveText(type.getText()), Function.identity()));

  /**
   * Builds a new array on every call from the map values, so callers may modify it freely. Its
   * order follows the map's iteration order, not the order of the source array.
   */
  public static BladeDirectiveElementType[] getDirectiveTypes() {
    final Collection<BladeDirectiveElementType> values = myDirectiveTypes.values();
    return values.toArray(new BladeDirectiveElementType[0]);
  }

  /**
   * Fixed set of six comment, whitespace, template text, text block and directive parameter token
   * types, kept in one shared TokenSet for membership checks.
   */
  public static final TokenSet TOKENS_TO_MERGE =
    TokenSet.create(BladeTokenTypes.COMMENT,
                    BladeTokenTypes.WHITESPACE,
                    BladeTokenTypes.TEMPLATE_HTML_TEXT,
                    BladeTokenTypes.TEMPLATE_PHP_TEXT,
                    BladeTokenTypes.TEXT_BLOCK_CONTENT,
                    BladeTokenTypes.DIRECTIVE_PARAMETER_CONTENT);

  /**
   * Every map-backed directive type plus CUSTOM_DIRECTIVE. Calling getDirectiveTypes here only
   * works because myDirectiveTypes is declared and initialized earlier; moving this field above it
   * would hit a null map during class initialization.
   */
  public static final TokenSet DIRECTIVES = TokenSet.orSet(TokenSet.create(getDirectiveTypes()),
                                                           TokenSet.create(BladeTokenTypes.CUSTOM_DIRECTIVE));

  /**
   * Holds the five show, stop, overwrite, append and endsection directive tokens so callers can
   * test for any of them with one contains check.
   */
  public static final TokenSet CLOSING_SECTION_DIRECTIVES = TokenSet.create(BladeTokenTypes.SHOW_DIRECTIVE,
                                                                            BladeTokenTypes.STOP_DIRECTIVE,
                                                                            BladeTokenTypes.OVERWRITE_DIRECTIVE,
                                                                            BladeTokenTypes.APPEND_DIRECTIVE,
                                                                            BladeTokenTypes.ENDSECTION_DIRECTIVE);

  /**
   * Returns null when the text matches no mapped directive, which includes any custom directive,
   * since CUSTOM_DIRECTIVE is not in the map.
   */
  @Nullable
  public static IElementType getDirectiveType(final String directiveText) {
    // Lowercasing the argument makes the match case-insensitive: if a type's text were "@Section",
    // both "@section" and "@SECTION" would return that type.
    return myDirectiveTypes.get(unifyDirectiveText(directiveText));
  }

  @NotNull
  private static String unifyDirectiveText(String directiveText) {
    return StringUtil.toLowerCase(directiveText);
  }
}
