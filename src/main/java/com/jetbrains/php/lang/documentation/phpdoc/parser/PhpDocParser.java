/*
 * Serves as the top-level PsiParser for PhpDoc comments. It wraps the platform builder in a
 * PhpPsiBuilder and opens a root marker. PhpDocParsing.parse then consumes all the tokens, after
 * which the root is closed with the requested type and the built tree is returned.
 */
package com.jetbrains.php.lang.documentation.phpdoc.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.openapi.project.Project;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.parser.PhpPsiBuilder;

import org.jetbrains.annotations.NotNull;

public class PhpDocParser implements PsiParser {
    private final Project myProject;

    /**
     * Passes a null project on to PhpPsiBuilder.
     */
    public PhpDocParser() {
        this(null);
    }

    public PhpDocParser(Project project) {
        myProject = project;
    }

    @Override
    @NotNull
    public ASTNode parse(@NotNull IElementType root, @NotNull PsiBuilder builder) {
        final PhpPsiBuilder phpBuilder = new PhpPsiBuilder(myProject, builder);
        final PsiBuilder.Marker rootMarker = phpBuilder.mark();
        PhpDocParsing.parse(phpBuilder);
        // The root must be completed after parsing so that it encloses every node PhpDocParsing
        // created, and getTreeBuilt needs the root marker done.
        rootMarker.done(root);
        final ASTNode treeBuilt = phpBuilder.getTreeBuilt();
        return treeBuilt;
    }
}
