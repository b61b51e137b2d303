/*
 * Defines the element types that Blade templates are split into: comment, whitespace and
 * bad-character tokens, HTML and PHP template text, three kinds of text block with start, content
 * and end tokens, directive argument tokens, one constant for each built-in directive paired with
 * its @ spelling, and a catch-all for custom directives. Three token sets at the end group
 * whitespace, comments and string literals from these constants. Every field is a constant created
 * once, so all code that reads these fields shares the same instances and can compare them by
 * identity.
 */
package com.jetbrains.php.blade.psi;

import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

/**
 * Constants in an interface are implicitly public, static and final, so each type below is built
 * once, when the interface is first initialized, and shared from then on; a constant added here is
 * visible to every class that implements or imports this interface.
 */
public interface BladeTokenTypes {

    /**
     * Blade comments get their own type here instead of reusing a platform comment type, and the
     * COMMENTS set below is built from this instance.
     */
    IElementType COMMENT = new BladeElementType("COMMENT");
    /**
     * Whitespace and bad characters reuse the platform's shared TokenType instances instead of new
     * Blade ones, so code that compares a token against TokenType.WHITE_SPACE or
     * TokenType.BAD_CHARACTER matches these as well.
     */
    IElementType WHITESPACE = TokenType.WHITE_SPACE;
    IElementType BAD_CHARACTER = TokenType.BAD_CHARACTER;


    /**
     * HTML and PHP template text are separate objects, and element types are told apart by
     * identity, so two types with the same debug string would still differ.
     */
    IElementType TEMPLATE_HTML_TEXT = new BladeElementType("BLADE_HTML_TEXT");
    IElementType TEMPLATE_PHP_TEXT = new BladeElementType("BLADE_PHP_TEXT");

    /**
     * Each text block is split into start, content and end types, and the escaped and raw variants
     * below repeat this three-part pattern with their own instances, so each kind's start, content
     * and end can be told apart.
     */
    IElementType TEXT_BLOCK_START = new BladeElementType("TEXT_BLOCK_START");
    IElementType TEXT_BLOCK_CONTENT = new BladeElementType("TEXT_BLOCK_CONTENT");
    IElementType TEXT_BLOCK_END = new BladeElementType("TEXT_BLOCK_END");
    IElementType ESCAPED_TEXT_BLOCK_START = new BladeElementType("ESCAPED_TEXT_BLOCK_START");
    IElementType ESCAPED_TEXT_BLOCK_CONTENT = new BladeElementType("ESCAPED_TEXT_BLOCK_CONTENT");
    IElementType ESCAPED_TEXT_BLOCK_END = new BladeElementType("ESCAPED_TEXT_BLOCK_END");

    IElementType RAW_TEXT_BLOCK_START = new BladeElementType("RAW_TEXT_BLOCK_START");
    IElementType RAW_TEXT_BLOCK_CONTENT = new BladeElementType("RAW_TEXT_BLOCK_CONTENT");
    IElementType RAW_TEXT_BLOCK_END = new BladeElementType("RAW_TEXT_BLOCK_END");

    /**
     * One type covers any directive that has no constant of its own below; unlike those constants,
     * it is built without an @ spelling, so it carries no directive name.
     */
    IElementType CUSTOM_DIRECTIVE = new BladeElementType("CUSTOM_DIRECTIVE");


    /**
     * The argument delimiter and argument content types are shared by all directives and are not
     * repeated for each directive.
     */
    IElementType DIRECTIVE_LBRACE = new BladeElementType("DIRECTIVE_LBRACE");
    IElementType DIRECTIVE_RBRACE = new BladeElementType("DIRECTIVE_RBRACE");
    IElementType DIRECTIVE_PARAMETER_CONTENT = new BladeElementType("DIRECTIVE_PARAMETER_CONTENT");
    /**
     * Content of the PHP directive has its own type, separate from DIRECTIVE_PARAMETER_CONTENT.
     */
    IElementType PHP_DIRECTIVE_CONTENT = new BladeElementType("PHP_DIRECTIVE_CONTENT");

    BladeDirectiveElementType SECTION_DIRECTIVE = new BladeDirectiveElementType("@section", "SECTION_DIRECTIVE");
    BladeDirectiveElementType SECTION_MISSING_DIRECTIVE = new BladeDirectiveElementType("@sectionMissing", "SECTION_MISSING_DIRECTIVE");
    BladeDirectiveElementType SHOW_DIRECTIVE = new BladeDirectiveElementType("@show", "SHOW_DIRECTIVE");
    BladeDirectiveElementType YIELD_DIRECTIVE = new BladeDirectiveElementType("@yield", "YIELD_DIRECTIVE");
    BladeDirectiveElementType EXTENDS_DIRECTIVE = new BladeDirectiveElementType("@extends", "EXTENDS_DIRECTIVE");
    BladeDirectiveElementType EXTENDS_FIRST_DIRECTIVE = new BladeDirectiveElementType("@extendsfirst", "EXTENDS_FIRST_DIRECTIVE");
    BladeDirectiveElementType PARENT_DIRECTIVE = new BladeDirectiveElementType("@parent", "PARENT_DIRECTIVE");
    BladeDirectiveElementType STOP_DIRECTIVE = new BladeDirectiveElementType("@stop", "STOP_DIRECTIVE");
    //Control Structure Directives
    BladeDirectiveElementType IF_DIRECTIVE = new BladeDirectiveElementType("@if", "IF_DIRECTIVE");
    BladeDirectiveElementType ELSEIF_DIRECTIVE = new BladeDirectiveElementType("@elseif", "ELSEIF_DIRECTIVE");
    BladeDirectiveElementType ELSE_DIRECTIVE = new BladeDirectiveElementType("@else", "ELSE_DIRECTIVE");
    BladeDirectiveElementType ENDIF_DIRECTIVE = new BladeDirectiveElementType("@endif", "ENDIF_DIRECTIVE");
    BladeDirectiveElementType UNLESS_DIRECTIVE = new BladeDirectiveElementType("@unless", "UNLESS_DIRECTIVE");
    BladeDirectiveElementType ENDUNLESS_DIRECTIVE = new BladeDirectiveElementType("@endunless", "ENDUNLESS_DIRECTIVE");
    BladeDirectiveElementType FOR_DIRECTIVE = new BladeDirectiveElementType("@for", "FOR_DIRECTIVE");
    BladeDirectiveElementType ENDFOR_DIRECTIVE = new BladeDirectiveElementType("@endfor", "ENDFOR_DIRECTIVE");
    BladeDirectiveElementType FOREACH_DIRECTIVE = new BladeDirectiveElementType("@foreach", "FOREACH_DIRECTIVE");
    BladeDirectiveElementType ENDFOREACH_DIRECTIVE = new BladeDirectiveElementType("@endforeach", "ENDFOREACH_DIRECTIVE");
    BladeDirectiveElementType WHILE_DIRECTIVE = new BladeDirectiveElementType("@while", "WHILE_DIRECTIVE");
    BladeDirectiveElementType ENDWHILE_DIRECTIVE = new BladeDirectiveElementType("@endwhile", "ENDWHILE_DIRECTIVE");

    BladeDirectiveElementType INCLUDE_DIRECTIVE = new BladeDirectiveElementType("@include", "INCLUDE_DIRECTIVE");
    BladeDirectiveElementType INCLUDE_IF_DIRECTIVE = new BladeDirectiveElementType("@includeIf", "INCLUDE_IF_DIRECTIVE");
    BladeDirectiveElementType INCLUDE_WHEN_DIRECTIVE = new BladeDirectiveElementType("@includeWhen", "INCLUDE_WHEN_DIRECTIVE");
    BladeDirectiveElementType INCLUDE_UNLESS_DIRECTIVE = new BladeDirectiveElementType("@includeUnless", "INCLUDE_UNLESS_DIRECTIVE");
    BladeDirectiveElementType INCLUDE_FIRST_DIRECTIVE = new BladeDirectiveElementType("@includeFirst", "INCLUDE_FIRST_DIRECTIVE");

    BladeDirectiveElementType OVERWRITE_DIRECTIVE = new BladeDirectiveElementType("@overwrite", "OVERWRITE_DIRECTIVE");

    BladeDirectiveElementType LANG_DIRECTIVE = new BladeDirectiveElementType("@lang", "LANG_DIRECTIVE");
    BladeDirectiveElementType ENDLANG_DIRECTIVE = new BladeDirectiveElementType("@endlang", "LANG_DIRECTIVE");

    BladeDirectiveElementType CHOICE_DIRECTIVE = new BladeDirectiveElementType("@choice", "CHOICE_DIRECTIVE");
    BladeDirectiveElementType EACH_DIRECTIVE = new BladeDirectiveElementType("@each", "EACH_DIRECTIVE");

    BladeDirectiveElementType APPEND_DIRECTIVE = new BladeDirectiveElementType("@append", "APPEND_DIRECTIVE");
    BladeDirectiveElementType ENDSECTION_DIRECTIVE = new BladeDirectiveElementType("@endsection", "ENDSECTION_DIRECTIVE");

    BladeDirectiveElementType FORELSE_DIRECTIVE = new BladeDirectiveElementType("@forelse", "FORELSE_DIRECTIVE");

    BladeDirectiveElementType ENDFORELSE_DIRECTIVE = new BladeDirectiveElementType("@endforelse", "ENDFORELSE_DIRECTIVE");

    BladeDirectiveElementType EMPTY_DIRECTIVE = new BladeDirectiveElementType("@empty", "EMPTY_DIRECTIVE");
    BladeDirectiveElementType ENDEMPTY_DIRECTIVE = new BladeDirectiveElementType("@endempty", "ENDEMPTY_DIRECTIVE");
    BladeDirectiveElementType STACK_DIRECTIVE = new BladeDirectiveElementType("@stack", "STACK_DIRECTIVE");
    BladeDirectiveElementType PUSH_DIRECTIVE = new BladeDirectiveElementType("@push", "PUSH_DIRECTIVE");
    BladeDirectiveElementType PUSHIF_DIRECTIVE = new BladeDirectiveElementType("@pushif", "PUSHIF_DIRECTIVE");
    BladeDirectiveElementType ENDPUSH_DIRECTIVE = new BladeDirectiveElementType("@endpush", "ENDPUSH_DIRECTIVE");
    BladeDirectiveElementType ENDPUSHIF_DIRECTIVE = new BladeDirectiveElementType("@endpushif", "ENDPUSHIF_DIRECTIVE");

    BladeDirectiveElementType PREPEND_DIRECTIVE = new BladeDirectiveElementType("@prepend", "PREPEND_DIRECTIVE");
    BladeDirectiveElementType ENDPREPEND_DIRECTIVE = new BladeDirectiveElementType("@endprepend", "ENDPREPEND_DIRECTIVE");
    BladeDirectiveElementType PUSHONCE_DIRECTIVE = new BladeDirectiveElementType("@pushonce", "PUSHONCE_DIRECTIVE");
    BladeDirectiveElementType ENDPUSHONCE_DIRECTIVE = new BladeDirectiveElementType("@endpushonce", "ENDPUSHONCE_DIRECTIVE");
    BladeDirectiveElementType PREPENDONCE_DIRECTIVE = new BladeDirectiveElementType("@prependonce", "PREPENDONCE_DIRECTIVE");
    BladeDirectiveElementType ENDPREPENDONCE_DIRECTIVE = new BladeDirectiveElementType("@endprependonce", "ENDPREPENDONCE_DIRECTIVE");


    BladeDirectiveElementType UNSET_DIRECTIVE = new BladeDirectiveElementType("@unset", "UNSET_DIRECTIVE");


    BladeDirectiveElementType PHP_DIRECTIVE = new BladeDirectiveElementType("@php", "PHP_DIRECTIVE");
    BladeDirectiveElementType ENDPHP_DIRECTIVE = new BladeDirectiveElementType("@endphp", "ENDPHP_DIRECTIVE");
    BladeDirectiveElementType INJECT_DIRECTIVE = new BladeDirectiveElementType("@inject", "INJECT_DIRECTIVE");

    BladeDirectiveElementType BREAK_DIRECTIVE = new BladeDirectiveElementType("@break", "BREAK_DIRECTIVE");
    BladeDirectiveElementType CONTINUE_DIRECTIVE = new BladeDirectiveElementType("@continue", "CONTINUE_DIRECTIVE");
    BladeDirectiveElementType CAN_DIRECTIVE = new BladeDirectiveElementType("@can", "CAN_DIRECTIVE");
    BladeDirectiveElementType ENDCAN_DIRECTIVE = new BladeDirectiveElementType("@endcan", "ENDCAN_DIRECTIVE");
    BladeDirectiveElementType CANNOT_DIRECTIVE = new BladeDirectiveElementType("@cannot", "CANNOT_DIRECTIVE");
    BladeDirectiveElementType ENDCANNOT_DIRECTIVE = new BladeDirectiveElementType("@endcannot", "ENDCANNOT_DIRECTIVE");
    BladeDirectiveElementType ELSECAN_DIRECTIVE = new BladeDirectiveElementType("@elsecan", "ELSE_CAN_DIRECTIVE");
    BladeDirectiveElementType ELSECANNOT_DIRECTIVE = new BladeDirectiveElementType("@elsecannot", "ELSE_CANNOT_DIRECTIVE");
    BladeDirectiveElementType HASSECTION_DIRECTIVE = new BladeDirectiveElementType("@hasSection", "HASSECTION_DIRECTIVE");

    BladeDirectiveElementType COMPONENT_DIRECTIVE = new BladeDirectiveElementType("@component", "COMPONENT_DIRECTIVE");
    BladeDirectiveElementType COMPONENT_FIRST_DIRECTIVE = new BladeDirectiveElementType("@componentfirst", "COMPONENT_FIRST_DIRECTIVE");
    BladeDirectiveElementType ENDCOMPONENT_DIRECTIVE = new BladeDirectiveElementType("@endcomponent", "ENDCOMPONENT_DIRECTIVE");
    BladeDirectiveElementType ENDCOMPONENT_CLASS_DIRECTIVE = new BladeDirectiveElementType("@endcomponentClass", "ENDCOMPONENT_CLASS_DIRECTIVE");
    BladeDirectiveElementType ENDCOMPONENT_FIRST_DIRECTIVE = new BladeDirectiveElementType("@endcomponentfirst", "ENDCOMPONENT_FIRST_DIRECTIVE");

    BladeDirectiveElementType ENV_DIRECTIVE = new BladeDirectiveElementType("@env", "ENV_DIRECTIVE");
    BladeDirectiveElementType ENDENV_DIRECTIVE = new BladeDirectiveElementType("@endenv", "ENDENV_DIRECTIVE");

    BladeDirectiveElementType PRODUCTION_DIRECTIVE = new BladeDirectiveElementType("@production", "PRODUCTION_DIRECTIVE");
    BladeDirectiveElementType ENDPRODUCTION_DIRECTIVE = new BladeDirectiveElementType("@endproduction", "ENDPRODUCTION_DIRECTIVE");

    BladeDirectiveElementType SLOT_DIRECTIVE = new BladeDirectiveElementType("@slot", "SLOT_DIRECTIVE");
    BladeDirectiveElementType ENDSLOT_DIRECTIVE = new BladeDirectiveElementType("@endslot", "ENDSLOT_DIRECTIVE");


    BladeDirectiveElementType VERBATIM_DIRECTIVE = new BladeDirectiveElementType("@verbatim", "VERBATIM_DIRECTIVE");
    BladeDirectiveElementType ENDVERBATIM_DIRECTIVE = new BladeDirectiveElementType("@endverbatim", "ENDVERBATIM_DIRECTIVE");

    BladeDirectiveElementType ISSET_DIRECTIVE = new BladeDirectiveElementType("@isset", "ISSET_DIRECTIVE");
    BladeDirectiveElementType ENDISSET_DIRECTIVE = new BladeDirectiveElementType("@endisset", "ENDISSET_DIRECTIVE");


    BladeDirectiveElementType CASE_DIRECTIVE = new BladeDirectiveElementType("@case", "CASE_DIRECTIVE");
    BladeDirectiveElementType DEFAULT_DIRECTIVE = new BladeDirectiveElementType("@default", "DEFAULT_DIRECTIVE");
    BladeDirectiveElementType SWITCH_DIRECTIVE = new BladeDirectiveElementType("@switch", "SWITCH_DIRECTIVE");
    BladeDirectiveElementType ENDSWITCH_DIRECTIVE = new BladeDirectiveElementType("@endswitch", "ENDSWITCH_DIRECTIVE");


    /**
     * Auth and guest blocks each have an opening, an else form and an end type.
     */
    BladeDirectiveElementType AUTH_DIRECTIVE = new BladeDirectiveElementType("@auth", "AUTH_DIRECTIVE");
    BladeDirectiveElementType ELSE_AUTH_DIRECTIVE = new BladeDirectiveElementType("@elseauth", "ELSE_AUTH_DIRECTIVE");
    BladeDirectiveElementType ENDAUTH_DIRECTIVE = new BladeDirectiveElementType("@endauth", "ENDAUTH_DIRECTIVE");
    BladeDirectiveElementType GUEST_DIRECTIVE = new BladeDirectiveElementType("@guest", "GUEST_DIRECTIVE");
    BladeDirectiveElementType ELSE_GUEST_DIRECTIVE = new BladeDirectiveElementType("@elseguest", "ELSE_GUEST_DIRECTIVE");
    BladeDirectiveElementType ENDGUEST_DIRECTIVE = new BladeDirectiveElementType("@endguest", "ENDGUEST_DIRECTIVE");

    /**
     * None of these six directives has an end type.
     */
    BladeDirectiveElementType DD_DIRECTIVE = new BladeDirectiveElementType("@dd", "DD_DIRECTIVE");
    BladeDirectiveElementType DUMP_DIRECTIVE = new BladeDirectiveElementType("@dump", "DUMP_DIRECTIVE");
    BladeDirectiveElementType CSRF_DIRECTIVE = new BladeDirectiveElementType("@csrf", "CSRF_DIRECTIVE");
    BladeDirectiveElementType METHOD_DIRECTIVE = new BladeDirectiveElementType("@method", "METHOD_DIRECTIVE");
    BladeDirectiveElementType JSON_DIRECTIVE = new BladeDirectiveElementType("@json", "JSON_DIRECTIVE");
    BladeDirectiveElementType JS_DIRECTIVE = new BladeDirectiveElementType("@js", "JS_DIRECTIVE");


    BladeDirectiveElementType CANANY_DIRECTIVE = new BladeDirectiveElementType("@canany", "CAN_ANY_DIRECTIVE");
    BladeDirectiveElementType ELSECANANY_DIRECTIVE = new BladeDirectiveElementType("@elsecanany", "ELSE_CAN_ANY_DIRECTIVE");
    BladeDirectiveElementType ENDCANANY_DIRECTIVE = new BladeDirectiveElementType("@endcanany", "END_CAN_ANY_DIRECTIVE");


    BladeDirectiveElementType ERROR_DIRECTIVE = new BladeDirectiveElementType("@error", "ERROR_DIRECTIVE");
    BladeDirectiveElementType ENDERROR_DIRECTIVE = new BladeDirectiveElementType("@enderror", "END_ERROR_DIRECTIVE");

    BladeDirectiveElementType ONCE_DIRECTIVE = new BladeDirectiveElementType("@once", "ONCE_DIRECTIVE");
    BladeDirectiveElementType ENDONCE_DIRECTIVE = new BladeDirectiveElementType("@endonce", "ENDONCE_DIRECTIVE");

    /**
     * The attribute-style directives for class, checked, selected, disabled and, further down,
     * readonly have no end types.
     */
    BladeDirectiveElementType CLASS_DIRECTIVE = new BladeDirectiveElementType("@class", "CLASS_DIRECTIVE");
    BladeDirectiveElementType CHECKED_DIRECTIVE = new BladeDirectiveElementType("@checked", "CHECKED_DIRECTIVE");
    BladeDirectiveElementType SELECTED_DIRECTIVE = new BladeDirectiveElementType("@selected", "SELECTED_DIRECTIVE");
    BladeDirectiveElementType DISABLED_DIRECTIVE = new BladeDirectiveElementType("@disabled", "DISABLED_DIRECTIVE");

    BladeDirectiveElementType AWARE_DIRECTIVE = new BladeDirectiveElementType("@aware", "AWARE_DIRECTIVE");

    BladeDirectiveElementType PROPS_DIRECTIVE = new BladeDirectiveElementType("@props", "PROPS_DIRECTIVE");

    BladeDirectiveElementType VITE_DIRECTIVE = new BladeDirectiveElementType("@vite", "VITE_DIRECTIVE");
    BladeDirectiveElementType VITEREACTREFRESH_DIRECTIVE = new BladeDirectiveElementType("@vitereactrefresh", "VITEREACTREFRESH_DIRECTIVE");

    BladeDirectiveElementType READONLY_DIRECTIVE = new BladeDirectiveElementType("@readonly", "READONLY_DIRECTIVE");


    /**
     * WHITESPACES and COMMENTS each hold one type taken from the constants above, so membership
     * tests match those same instances.
     */
    TokenSet WHITESPACES = TokenSet.create(WHITESPACE);
    TokenSet COMMENTS = TokenSet.create(COMMENT);
    /**
     * TokenSet.EMPTY contains no types, so no token counts as a string literal for code that reads
     * this set.
     */
    TokenSet STRING_LITERALS = TokenSet.EMPTY;


}
