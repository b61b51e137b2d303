/*
 * Builds localized parser error messages of the form "expected …" or "unexpected …" from a string,
 * one element type or a token set. Element types are turned into text through toString, and a null
 * type becomes an empty string. Whole messages for single strings and types are memoized in
 * concurrent maps keyed by that text. For token sets only the joined name list is memoized, per
 * set. All members are static, and the private constructor keeps the class from being
 * instantiated.
 */
package com.jetbrains.php.lang.parser;

import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.psi.impl.source.CharTableImpl;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.CharTable;
import com.jetbrains.php.PhpBundle;

import gnu.trove.THashSet;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public final class PhpParserErrors {
    private PhpParserErrors() {
    }

    private static final Map<String, @NlsContexts.ParsingError String> expectedCache = new ConcurrentHashMap<>();
    private static final Map<String, @NlsContexts.ParsingError String> unexpectedCache = new ConcurrentHashMap<>();
    /**
     * Holds the joined name list of each token set, stored interned through CHAR_TABLE; the full
     * message around it is still built on each call.
     */
    private static final Map<TokenSet, CharSequence> errorCache = new ConcurrentHashMap<>();
    private static final CharTable CHAR_TABLE = new CharTableImpl();

    public static @NlsContexts.ParsingError @NotNull String expected(@Nls String s) {
        // computeIfAbsent on a ConcurrentHashMap creates the message once per distinct input
        // string, even when the parser calls it from several threads.
        final @NlsContexts.ParsingError String parsingError = expectedCache.computeIfAbsent(s, str -> PhpBundle.message("parser.expected", str));
        return parsingError;
    }

    private static @NlsContexts.ParsingError @NotNull String unexpected(@NotNull String s) {
        final @NlsContexts.ParsingError String parsingError = unexpectedCache.computeIfAbsent(s, str -> PhpBundle.message("parser.unexpected", s));
        return parsingError;
    }

    public static @Nls @NlsContexts.ParsingError @NotNull String expected(IElementType type) {
        return expected(getPresentableName(type));
    }

    private static @NlsSafe @NotNull String getPresentableName(IElementType type) {
        // A null type yields an empty name, which setToString leaves out of its list.
        return type != null ? type.toString() : "";
    }

    public static @NlsContexts.ParsingError @NotNull String unexpected(IElementType type) {
        return unexpected(getPresentableName(type));
    }

    public static @NlsContexts.ParsingError @NotNull String expected(TokenSet types) {
        // Only the joined names come from the cache here; the bundle message is formatted again on
        // every call.
        return PhpBundle.message("parser.expected", setToString(types));
    }

    private static @NotNull CharSequence setToString(@NotNull TokenSet set) {
        final CharSequence cachedString = errorCache.get(set);
        if (cachedString != null) {
            return cachedString;
        }
        // A set of names already written, so two types with the same text appear only once; the
        // order follows set.getTypes().
        final Set<String> stringSet = new THashSet<>();
        final StringBuilder buffer = new StringBuilder();
        for (IElementType myToken : set.getTypes()) {
            final String tokenText = getPresentableName(myToken);
            if (tokenText.length() != 0) {
                if (stringSet.add(tokenText)) {
                    // For types printed as "A", "B" and "A", the result is "A or B".
                    if (buffer.length() != 0) buffer.append(" or ");
                    buffer.append(tokenText);
                }
            }
        }
        final String errorString = buffer.toString();
        // The interned copy goes into the cache while this first caller gets the freshly built
        // string; later calls get the cached copy.
        errorCache.put(set, CHAR_TABLE.intern(errorString));
        return errorString;
    }

    public static @Nls String getExpressionExpectedMessage() {
        return PhpBundle.message("expected.expression");
    }

    public static @Nls String getClassReferenceExpectedMessage() {
        return PhpBundle.message("expected.class.reference");
    }
}
