/*
 * Holds static tables that describe Blade block structure and answers lookups on them by element
 * type. CLOSING_DIRECTIVES maps an opening or continuing directive type to the types that may
 * close it. CONTINUING_DIRECTIVES maps a type to those that may follow it inside the same block,
 * such as else after if. The static initializer fills both tables once, and afterwards they are
 * only read. isToBeClosed adds exceptions for individual directives based on their parameters.
 */
package com.jetbrains.php.blade.parser;

import com.intellij.psi.tree.IElementType;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.blade.psi.BladeDirectiveElementType;
import com.jetbrains.php.blade.psi.BladePsiDirective;
import com.jetbrains.php.blade.psi.BladePsiDirectiveParameter;
import com.jetbrains.php.blade.psi.BladeTokenSets;
import com.jetbrains.php.blade.psi.BladeTokenTypes;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.jetbrains.php.blade.psi.BladeTokenTypes.*;

public class BladeDirectiveStructureData {

    /**
     * The lookups call isEmpty or contains directly on the result of get, so a type with no entry
     * counts as having no closers or continuations.
     */
    public static final MultiMap<IElementType, IElementType> CLOSING_DIRECTIVES = new MultiMap<IElementType, IElementType>();
    public static final MultiMap<IElementType, IElementType> CONTINUING_DIRECTIVES = new MultiMap<IElementType, IElementType>();

    static {
        //conditionals
        final List<BladeDirectiveElementType> ifDirectives = Arrays.asList(IF_DIRECTIVE,  UNLESS_DIRECTIVE, CAN_DIRECTIVE, CANNOT_DIRECTIVE, HASSECTION_DIRECTIVE, ISSET_DIRECTIVE, EMPTY_DIRECTIVE, AUTH_DIRECTIVE, GUEST_DIRECTIVE, CANANY_DIRECTIVE);
        // @else is kept apart from the else-if forms because it can close a chain but cannot be
        // continued.
        final List<BladeDirectiveElementType> elseIfDirectives = Arrays.asList(ELSEIF_DIRECTIVE, ELSECAN_DIRECTIVE, ELSECANNOT_DIRECTIVE, ELSE_AUTH_DIRECTIVE, ELSE_GUEST_DIRECTIVE, ELSECANANY_DIRECTIVE);
        final List<BladeDirectiveElementType> elseDirectives = Collections.singletonList(ELSE_DIRECTIVE);
        final List<BladeDirectiveElementType> endIfDirectives = Arrays.asList(ENDIF_DIRECTIVE, ENDUNLESS_DIRECTIVE, ENDCAN_DIRECTIVE, ENDCANNOT_DIRECTIVE, ENDISSET_DIRECTIVE, ENDEMPTY_DIRECTIVE, ENDAUTH_DIRECTIVE, ENDGUEST_DIRECTIVE, ENDCANANY_DIRECTIVE);

        // Every if-like opener may be followed by @else or any else-if form and closed by any end
        // form, not only its own, so @if ... @endunless is accepted.
        for (BladeDirectiveElementType ifDirective : ifDirectives) {
            CLOSING_DIRECTIVES.putValues(ifDirective, endIfDirectives);
            CONTINUING_DIRECTIVES.putValues(ifDirective, elseDirectives);
            CONTINUING_DIRECTIVES.putValues(ifDirective, elseIfDirectives);
        }
        // Else-if forms may chain further else-ifs or an @else.
        for (BladeDirectiveElementType elseIfDirective : elseIfDirectives) {
            CLOSING_DIRECTIVES.putValues(elseIfDirective, endIfDirectives);
            CONTINUING_DIRECTIVES.putValues(elseIfDirective, elseDirectives);
            CONTINUING_DIRECTIVES.putValues(elseIfDirective, elseIfDirectives);
        }
        // @else gets closers but no continuations, so only a closer may follow it.
        for (BladeDirectiveElementType elseDirective : elseDirectives) {
            CLOSING_DIRECTIVES.putValues(elseDirective, endIfDirectives);
        }

        //loops
        CLOSING_DIRECTIVES.putValue(FOREACH_DIRECTIVE, ENDFOREACH_DIRECTIVE);
        CLOSING_DIRECTIVES.putValue(FOR_DIRECTIVE, ENDFOR_DIRECTIVE);
        CLOSING_DIRECTIVES.putValue(WHILE_DIRECTIVE, ENDWHILE_DIRECTIVE);
        CLOSING_DIRECTIVES.putValue(FORELSE_DIRECTIVE, ENDFORELSE_DIRECTIVE);
        // @empty is also an if-like opener, so it is closed by @endforelse as well as by every
        // end-if form.
        CLOSING_DIRECTIVES.putValue(EMPTY_DIRECTIVE, ENDFORELSE_DIRECTIVE);

        //Subviews
        CLOSING_DIRECTIVES.putValue(LANG_DIRECTIVE, ENDLANG_DIRECTIVE);
        CLOSING_DIRECTIVES.putValue(SLOT_DIRECTIVE, ENDSLOT_DIRECTIVE);
        CLOSING_DIRECTIVES.putValue(COMPONENT_DIRECTIVE, ENDCOMPONENT_DIRECTIVE);
        // @component has two accepted closers.
        CLOSING_DIRECTIVES.putValue(COMPONENT_DIRECTIVE, ENDCOMPONENT_CLASS_DIRECTIVE);
        CLOSING_DIRECTIVES.putValue(COMPONENT_FIRST_DIRECTIVE, ENDCOMPONENT_FIRST_DIRECTIVE);

        //Others
        CLOSING_DIRECTIVES.putValue(ENV_DIRECTIVE, ENDENV_DIRECTIVE);
        CLOSING_DIRECTIVES.putValue(PRODUCTION_DIRECTIVE, ENDPRODUCTION_DIRECTIVE);


        // @section may be closed by any type in CLOSING_SECTION_DIRECTIVES.
        for (IElementType closingSectionDirective : BladeTokenSets.CLOSING_SECTION_DIRECTIVES.getTypes()) {
            CLOSING_DIRECTIVES.putValue(SECTION_DIRECTIVE, closingSectionDirective);
        }
        CLOSING_DIRECTIVES.putValue(VERBATIM_DIRECTIVE, ENDVERBATIM_DIRECTIVE);
        CLOSING_DIRECTIVES.putValue(BladeTokenTypes.SWITCH_DIRECTIVE, BladeTokenTypes.ENDSWITCH_DIRECTIVE);


        // Stack
        CLOSING_DIRECTIVES.putValue(BladeTokenTypes.PHP_DIRECTIVE, BladeTokenTypes.ENDPHP_DIRECTIVE);
        CLOSING_DIRECTIVES.putValue(BladeTokenTypes.PUSH_DIRECTIVE, BladeTokenTypes.ENDPUSH_DIRECTIVE);
        CLOSING_DIRECTIVES.putValue(BladeTokenTypes.PUSHIF_DIRECTIVE, BladeTokenTypes.ENDPUSHIF_DIRECTIVE);
        CLOSING_DIRECTIVES.putValue(BladeTokenTypes.PUSHONCE_DIRECTIVE, BladeTokenTypes.ENDPUSHONCE_DIRECTIVE);
        CLOSING_DIRECTIVES.putValue(BladeTokenTypes.PREPEND_DIRECTIVE, BladeTokenTypes.ENDPREPEND_DIRECTIVE);
        CLOSING_DIRECTIVES.putValue(BladeTokenTypes.PREPENDONCE_DIRECTIVE, BladeTokenTypes.ENDPREPENDONCE_DIRECTIVE);

        // missing
        CLOSING_DIRECTIVES.putValue(BladeTokenTypes.SECTION_MISSING_DIRECTIVE, BladeTokenTypes.ENDIF_DIRECTIVE);

        // continuing
        CONTINUING_DIRECTIVES.putValue(BladeTokenTypes.FORELSE_DIRECTIVE, EMPTY_DIRECTIVE);

        CLOSING_DIRECTIVES.putValue(BladeTokenTypes.ONCE_DIRECTIVE, BladeTokenTypes.ENDONCE_DIRECTIVE);

    }

    /**
     * A type with no closers never needs one; the others need one unless one of the
     * parameter-based exceptions below applies.
     */
    public static boolean isToBeClosed(IElementType elementType, BladePsiDirective element) {
        if (CLOSING_DIRECTIVES.get(elementType).isEmpty()) {
            return false;
        }

        if (elementType == SLOT_DIRECTIVE) {                   //only @slot without attributes need to be closed
            return !element.hasMultipleParameters(); //contains no more than one parameter
        }

        // A @lang with no parameter, or whose parameter text starts with '[', needs a closer. Text
        // such as 'key' or a null text does not.
        if (elementType == LANG_DIRECTIVE) {
            BladePsiDirectiveParameter parameter = element.getParameter();
            if (parameter == null) {
                return true;
            }

            String text = parameter.getParameterText();
            return text != null && text.startsWith("[");
        }

        // Sections, pushes and prepends with several parameters stand alone and need no closer.
        if (elementType == BladeTokenTypes.SECTION_DIRECTIVE && BladeDirectiveStack.isInlinedSection(element)) {
            return false;
        }

        if (elementType == BladeTokenTypes.PUSH_DIRECTIVE && BladeDirectiveStack.isInlinedPush(element)) {
            return false;
        }

        if (elementType == BladeTokenTypes.PREPEND_DIRECTIVE && BladeDirectiveStack.isInlinedPrepend(element)) {
            return false;
        }

        if (elementType == BladeTokenTypes.PREPENDONCE_DIRECTIVE && BladeDirectiveStack.isInlinedPrependOnce(element)) {
            return false;
        }

        // Only a @php without a parameter needs a closer.
        if (elementType == BladeTokenTypes.PHP_DIRECTIVE && element.getParameter() != null) {
            return false;
        }

        return true;
    }

    /**
     * True when the type has at least one continuation entry, as the if-like openers, the else-if
     * forms and forelse do.
     */
    public static boolean isContinued(IElementType element) {
        return !CONTINUING_DIRECTIVES.get(element).isEmpty();
    }

    /**
     * Argument order: element is the candidate follower and parent is the directive it would
     * follow.
     */
    public static boolean continues(IElementType element, IElementType parent) {
        return CONTINUING_DIRECTIVES.get(parent).contains(element);
    }


    public static boolean isContinuing(IElementType element, BladePsiDirective psiDirective) {
        if (!CONTINUING_DIRECTIVES.values().contains(element)) {
            return false;
        }

        if (element == EMPTY_DIRECTIVE) { // @empty can continue and start
            final BladePsiDirectiveParameter parameter = psiDirective.getParameter();
            return parameter == null;
        }

        return true;
    }

    /**
     * element is the candidate closer and parent is the directive it would close.
     */
    public static boolean closes(IElementType element, IElementType parent) {
        return CLOSING_DIRECTIVES.get(parent).contains(element);
    }

    /**
     * Scans every value in the table, so this tells whether the type closes any directive at all.
     */
    public static boolean isClosing(IElementType element) {
        return CLOSING_DIRECTIVES.values().contains(element);
    }
}
