/*
 * Represents a PHP include-style expression, backed either by an AST node or by a PhpIncludeStub,
 * whose argument is its first PHP child. Path evaluation, the static and dynamic path parts and
 * the references all pass that argument to PhpFilePathUtils. getFileName records an evaluation
 * failure in myError, which getError reports, so getError reflects only the latest getFileName
 * call, including the one inside getIncludedFile. getIncludedFile resolves the evaluated name next
 * to the including file, or else treats it as a URL.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.StubBasedPsiElement;
import com.jetbrains.php.PhpIcons;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.Include;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.stubs.PhpIncludeStub;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IncludeImpl extends PhpPsiElementImpl<PhpIncludeStub> implements Include, StubBasedPsiElement<PhpIncludeStub> {

    /**
     * Message from the last failed path evaluation, or null after a successful one or before any
     * evaluation.
     */
    private String myError;

    public IncludeImpl(ASTNode node) {
        super(node);
    }

    public IncludeImpl(PhpIncludeStub stub) {
        super(stub, PhpStubElementTypes.INCLUDE_EXPRESSION);
    }

    @Override
    public @Nullable PhpPsiElement getArgument() {
        return getFirstPsiChild();
    }

    @Override
    public @Nullable String getFileName() {
        try {
            // Cleared first so a message from an earlier failure does not survive a later
            // successful evaluation.
            myError = null;
            return PhpFilePathUtils.evaluate(getArgument());
        } catch (UnsupportedOperationException e) {
            myError = e.getMessage();
            return null;
        }
    }

    @Override
    public String getError() {
        return myError;
    }

    @Override
    public @NotNull PhpType getType() {
        return PhpType.MIXED;
    }

    @Override
    public @Nullable PsiFile getIncludedFile() {
        // getOriginalFile maps a non-physical copy back to its original, so the relative lookup
        // starts from a real file that has a virtual file.
        final VirtualFile vFile = this.getContainingFile().getOriginalFile().getVirtualFile();

        final String fileName = this.getFileName();
        // The leading ../ steps from the including file to its folder: for /p/a.php including
        // lib/b.php the lookup resolves to /p/lib/b.php.
        VirtualFile rIncludingFile = vFile != null ? vFile.findFileByRelativePath("../" + fileName) : null;

        if (rIncludingFile == null && fileName != null) {
            rIncludingFile = VirtualFileManager.getInstance().findFileByUrl(fileName);
        }

        PsiFile rFile = rIncludingFile != null
                ? PsiManager.getInstance(this.getProject()).findFile(rIncludingFile)
                : null;

        // A match that is not a PHP file, such as a text or image file, gives null.
        return rFile instanceof PhpFile ? (PhpFile) rFile : null;
    }

    @Override
    protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
        phpElementVisitor.visitPhpInclude(this);
    }

    @Override
    public @Nullable PhpPsiElement getStaticElement() {
        return PhpFilePathUtils.getStaticElement(getArgument());
    }

    @Override
    public @Nullable String getDynamicPath() {
        return PhpFilePathUtils.getSingleDynamicPath(getArgument());
    }

    @Override
    public PsiReference @NotNull [] getReferences() {
        return PhpFilePathUtils.getReferences(this, getArgument());
    }

    @Override
    public Icon getIcon() {
        return PhpIcons.INCLUDE;
    }

}
