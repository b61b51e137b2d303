/*
 * Parses the text of a method tag as a standalone tree. It reads the "@" and label, an optional
 * "static", an optional return type and a method name with parameters. Everything left becomes one
 * description node. The return type is speculative: the builder rolls it back unless a name-like
 * token follows. When the first signature has empty parentheses, a second name and parameter list
 * may follow, and only one of the two becomes the phpDocMethod node.
 */
package com.jetbrains.php.lang.documentation.phpdoc.parser.tags;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.openapi.project.Project;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpPsiBuilder;
import com.jetbrains.php.lang.parser.parsing.classes.ClassReference;
import com.jetbrains.php.lang.parser.parsing.functions.ParameterList;

import org.jetbrains.annotations.NotNull;

public class PhpDocMethodSignatureTagParser extends PhpDocTagParser implements PsiParser, PhpTokenTypes {

    private final Project myProject;

    public PhpDocMethodSignatureTagParser(Project project) {
        myProject = project;
    }

    @Override
    public @NotNull ASTNode parse(IElementType root, PsiBuilder builder) {
        final PhpPsiBuilder phpBuilder = new PhpPsiBuilder(myProject, builder);
        final PsiBuilder.Marker rootMarker = phpBuilder.mark();

        phpBuilder.match(opSILENCE, PhpBundle.message("parsing.error,at.expected"));
        phpBuilder.match(IDENTIFIER, PhpBundle.message("parsing.error.method.label.expected"));

        phpBuilder.compareAndEat(PhpTokenTypes.kwSTATIC);

        // Try a return type first. In "Foo bar()", "Foo" is kept because "bar" follows. In
        // "bar()", the type parse eats "bar", "(" is not name-like, and rollbackTo restores "bar"
        // to be read as the name below.
        PsiBuilder.Marker mark = builder.mark();
        parseDocMethodType(phpBuilder);
        if (phpBuilder.compare(IDENTIFIER) || phpBuilder.compare(tsKEYWORDS)) {
            mark.drop();
        } else {
            mark.rollbackTo();
        }

        // firstSignature is opened outside methodMarker so it can still mark the first signature
        // after methodMarker is dropped for empty parentheses.
        final PsiBuilder.Marker firstSignature = builder.mark();
        final PsiBuilder.Marker methodMarker = builder.mark();

        boolean firstSignatureIsEmpty = false;

        if (phpBuilder.compareAndEat(IDENTIFIER) || phpBuilder.compareAndEat(tsKEYWORDS)) {
            if (phpBuilder.compare(chLPAREN)) {
                phpBuilder.match(chLPAREN);
                // True only when "(" is directly followed by ")"; the method node is then deferred
                // because a second signature may follow.
                firstSignatureIsEmpty = phpBuilder.compare(chRPAREN);
                ParameterList.parse(phpBuilder, true);
                phpBuilder.match(chRPAREN);
                if (firstSignatureIsEmpty) {
                    methodMarker.drop();
                } else {
                    methodMarker.done(phpDocMethod);
                }
            } else {
                // A name without parentheses still forms a method node.
                methodMarker.done(phpDocMethod);
            }
        } else {
            // With no name-like token, no method node is made and nothing is consumed here.
            methodMarker.rollbackTo();
        }

        // In "name() real($a)", firstSignature is dropped and "real($a)" becomes the phpDocMethod.
        // In "name() text", the second attempt rolls back and firstSignature marks "name()".
        if (!firstSignatureIsEmpty) {
            firstSignature.drop();
        } else {
            final PsiBuilder.Marker methodSecondMarker = builder.mark();
            if (phpBuilder.compareAndEat(IDENTIFIER) || phpBuilder.compareAndEat(tsKEYWORDS)) {
                if (phpBuilder.compare(chLPAREN)) {
                    phpBuilder.match(chLPAREN);
                    ParameterList.parse(phpBuilder, true);
                    phpBuilder.match(chRPAREN);
                    methodSecondMarker.done(phpDocMethod);
                    firstSignature.drop();
                } else {
                    methodSecondMarker.rollbackTo();
                    firstSignature.done(phpDocMethod);
                }
            } else {
                methodSecondMarker.rollbackTo();
                firstSignature.done(phpDocMethod);
            }
        }

        // Every remaining token up to end of input goes into one DOC_METHOD_DESCRIPTION node, so
        // the tree covers the whole tag text.
        final PsiBuilder.Marker methodDescription = builder.mark();
        while (!builder.eof()) {
            builder.advanceLexer();
        }

        methodDescription.done(DOC_METHOD_DESCRIPTION);

        rootMarker.done(root);
        final ASTNode treeBuilt = phpBuilder.getTreeBuilt();
        return treeBuilt;
    }

    /**
     * Parses a "|"-separated union, wrapping each alternative in phpDocMethodType. It returns true
     * if any alternative matched a class reference, "array", "callable" or "$this". The marker is
     * completed even for an empty alternative.
     */
    private static boolean parseDocMethodType(PhpPsiBuilder builder) {
        boolean atLeastOneTypeParsed = false;

        do {
            PsiBuilder.Marker typeMarker = builder.mark();
            if (ClassReference.parse(builder) == PhpElementTypes.EMPTY_INPUT) {
                if (builder.compareAndEat(kwARRAY) || builder.compareAndEat(kwCALLABLE)) {
                    atLeastOneTypeParsed = true;
                }

                // "$this" counts as a type. Its marker becomes CLASS_REFERENCE, and a preceding
                // marker takes over so that the phpDocMethodType node wraps it.
                if (builder.compare(VARIABLE) && "$this".equals(builder.getTokenText())) {
                    builder.advanceLexer();
                    atLeastOneTypeParsed = true;

                    PsiBuilder.Marker precede = typeMarker.precede();
                    typeMarker.done(PhpElementTypes.CLASS_REFERENCE);
                    typeMarker = precede;
                }
            } else {
                atLeastOneTypeParsed = true;
            }

            // Generic arguments between "<" and ">", separated by ",", are each parsed by this
            // same method, so a nested type like Foo<Bar|Baz> recurses.
            parseGenericArray(builder, opLESS,
                opGREATER, opCOMMA, PhpDocMethodSignatureTagParser::parseDocMethodType);

            // "[" is kept only when closed immediately by "]", as in "Foo[]". A lone "[" is rolled
            // back and left unconsumed.
            PsiBuilder.Marker array = builder.mark();
            if (builder.compareAndEat(chLBRACKET)) {
                if (builder.compareAndEat(chRBRACKET)) {
                    array.drop();
                } else {
                    array.rollbackTo();
                }
            } else {
                array.rollbackTo();
            }

            typeMarker.done(phpDocMethodType);
        } while (builder.compareAndEat(opBIT_OR));

        return atLeastOneTypeParsed;
    }
}
