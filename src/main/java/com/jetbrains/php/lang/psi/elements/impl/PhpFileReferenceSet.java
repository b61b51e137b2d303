package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.newvfs.ManagingFS;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.library.PhpIncludePathManager;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.phar.PharFileSystem;
import com.jetbrains.php.phar.PharFileType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpFileReferenceSet extends FileReferenceSet {
    private final boolean myFromPhar;

    public class PhpFileReference extends FileReference {
        PhpFileReference(PhpFileReferenceSet fileReferenceSet, TextRange range, int index, String text) {
            super(fileReferenceSet, range, index, text);
        }

        @Override
        @Nullable
        public String getText() {
            // Recomputes the segment text from the whole element text and node, normalizes
            // separators to '/', and drops one trailing slash, so "dir/" reads as "dir".
            final String _path = PhpFilePathUtils.computeFilePath(super.getText(), super.getRangeInElement(), getElement().getNode(), getElement().getText());
            final String text = FileUtil.toSystemIndependentName(_path);
            return text.endsWith("/") ? text.substring(0, text.length() - "/".length()) : text;
        }

        @Override
        @NotNull
        @Nls(capitalization = Nls.Capitalization.Sentence)
        public String getUnresolvedMessagePattern() {
            final String s = PhpBundle.message("file.0.does.not.exists", getCanonicalRepresentationText());
            return s;
        }

        @Nullable
        public @InspectionMessage String getCanonicalRepresentationText() {
            String value = getCanonicalText();
            return PhpFilePathUtils.computeFilePath(value, super.getRangeInElement(), getElement().getNode(), getElement().getText());
        }

        @Override
        protected ResolveResult @NotNull [] innerResolve(boolean caseSensitive, @NotNull PsiFile containingFile) {
            // The array is changed in place: entries with no phar counterpart keep their original
            // result.
            ResolveResult[] results = super.innerResolve(caseSensitive, containingFile);
            if (myFromPhar) {
                for (int i = 0; i < results.length; i++) {
                    ResolveResult result = results[i];
                    final ResolveResult pharResult = getCorrespondingPharFileResult(result);
                    if (pharResult != null) {
                        results[i] = pharResult;
                    }
                }
            }
            return results;
        }

        @Override
        public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
            final String text = getElement().getText();
            // Splices the new name over this reference's range in the element text and appends ";"
            // so the factory can parse it as a statement. For example, with text 'a/b.php' and a
            // range from 3 to 8 covering b.php, the new name c.php gives 'a/c.php';.
            final String newText = text.substring(0, getRangeInElement().getStartOffset()) +
                    newElementName +
                    text.substring(getRangeInElement().getEndOffset()) +
                    ";";
            // The replacement is parsed as the same PSI class as the current element, and the
            // assert reports the text that failed to parse.
            final PsiElement newElement = PhpPsiElementFactory.createFromText(getElement().getProject(), getElement().getClass(), newText);
            assert newElement != null : newText;
            return getElement().replace(newElement);
        }

        @Override
        public PsiElement bindToElement(@NotNull PsiElement element) throws IncorrectOperationException {
            // Binding just renames this segment to the target's name; the cast requires the target
            // to be a PsiNamedElement.
            return handleElementRename(((PsiNamedElement) element).getName());
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + " '" + getText() + "' " +
                    getRangeInElement() + " = <" + getRangeInElement().substring(getElement().getText()) + ">";
        }
    }

    /**
     * Path argument whose static text is split into references; the constructor allows it to be
     * null.
     */
    protected final PhpPsiElement argument;

    public PhpFileReferenceSet(@NotNull PsiElement element, @Nullable PhpPsiElement argument, @Nullable PsiReferenceProvider provider) {
        // The base class gets the cleaned path and the case sensitivity of the containing file's
        // virtual file.
        super(cutTrailingSlashOrPharPrefix(FileUtil.toSystemIndependentName(PhpFilePathUtils.getStaticPath(argument))),
                element,
                getOffset(element, argument),
                provider,
                element.getContainingFile().getViewProvider().getVirtualFile().isCaseSensitive()
        );

        final String staticPath = PhpFilePathUtils.getStaticPath(argument);
        myFromPhar = staticPath.startsWith("phar://") || staticPath.contains(".phar");

        this.argument = argument;
    }

    private static int getOffset(PsiElement element, PhpPsiElement argument) {
        int offset = PhpFilePathUtils.getFilePathRelativeOffset(element.getTextOffset(), argument);

        final String staticPath = PhpFilePathUtils.getStaticPath(argument);
        if (staticPath.startsWith("phar://")) {
            offset += "phar://".length();
        }

        return offset;
    }


    private static String cutTrailingSlashOrPharPrefix(String path) {
        path = StringUtil.trimEnd(path, "/");
        path = StringUtil.trimStart(path, "phar://");
        return path;
    }

    @Override
    public boolean isSoft() {
        // These references are never soft, so an unresolved segment is reported instead of being
        // ignored.
        return false;
    }

    @Override
    public PhpFileReference createFileReference(final TextRange range, final int index, final String text) {
        // Factory hook the base class calls once per path segment.
        return new PhpFileReference(this, range, index, text);
    }

    @NlsSafe
    public String getPathString() {
        // Returns the raw static path, without the trimming that the constructor applies.
        return PhpFilePathUtils.getStaticPath(argument);
    }

    @Override
    public boolean isAbsolutePathReference() {
        if (super.isAbsolutePathReference()) return true;

        final String pathString = PhpFilePathUtils.getFileName(argument);
        return isAbsolutePathAllowFileProtocol(pathString);
    }

    public static boolean isAbsolutePathAllowFileProtocol(String pathString) {
        if (pathString == null) return false;
        pathString = StringUtil.trimStart(pathString,"file://");

        if (pathString.length() >= 1 && (pathString.charAt(0) == '/' || pathString.charAt(0) == '\\')) return true;
        return FileUtil.isAbsolute(pathString);
    }

    @Override
    public @NotNull Collection<PsiFileSystemItem> computeDefaultContexts() {
        final PsiFile containingFile = getElement().getContainingFile().getOriginalFile();

        // Non-PHP files fall back to the default contexts.
        if (!(containingFile instanceof PhpFile)) return super.computeDefaultContexts();

        final List<VirtualFile> files = new ArrayList<>();

        final List<String> dynamicPaths = getDynamicPaths();
        // Static-path contexts are added when there are no dynamic prefixes, or when any prefix is
        // blank, since a blank prefix leaves the static path to stand on its own.
        final boolean shouldAddStaticPath = dynamicPaths.isEmpty() || ContainerUtil.exists(dynamicPaths, path -> StringUtil.isEmptyOrSpaces(path));

        for (String dynamicPath : dynamicPaths) {
            if (StringUtil.isEmptyOrSpaces(dynamicPath)) continue;

            // A relative dynamic prefix is joined to the containing file's directory. If the file
            // has no directory, the whole method falls back to the base contexts.
            if (!isAbsolutePathReference()) {
                try {
                    final PsiDirectory containingDirectory = containingFile.getContainingDirectory();
                    if (containingDirectory != null) {
                        VirtualFile file = containingDirectory.getVirtualFile();

                        dynamicPath = file.getPath() + "/" + dynamicPath;
                    }
                    else {
                        return super.computeDefaultContexts();
                    }
                }
                catch (Exception e) {
                    // Any failure is rethrown as an Error that carries the element and its text,
                    // for diagnosis.
                    throw new Error(e.getClass().getName() + ": " + e.getMessage() + " while processing element " +
                            getElement() + " '" + getElement().getText() + "'", e);
                }
            }


            // Canonicalizing collapses . and .. segments before the URL is built with the
            // containing file system's protocol. For example, /p/src/../lib becomes /p/lib.
            final String target = FileUtil.toCanonicalPath(dynamicPath);

            files.add(VirtualFileManager.getInstance().findFileByUrl(containingFile.getVirtualFile().getFileSystem().getProtocol() + "://" + target));
        }

        if (shouldAddStaticPath) {
            // Absolute paths resolve against every local root plus "/" of the containing file's
            // own file system.
            if (isAbsolutePathReference()) {
                ContainerUtil.addAll(files, ManagingFS.getInstance().getLocalRoots());
                ContainerUtil.addAll(files, containingFile.getVirtualFile().getFileSystem().findFileByPath("/"));
            }
            else {
                final VirtualFile vFile = containingFile.getVirtualFile().getParent();
                if (vFile != null) {
                    files.add(vFile);
                }
                // Paths starting with ".." resolve only against the parent directory. Other
                // relative paths are also tried against include-path roots and the guessed project
                // directory.
                if (!PhpFilePathUtils.getStaticPath(argument).startsWith("..")) {
                    files.addAll(PhpIncludePathManager.getInstance(getElement().getProject()).getRoots());
                    files.add(ProjectUtil.guessProjectDir(containingFile.getProject()));
                }
            }
        }

        return toFileSystemItems(files);
    }

    /**
     * Extension point returning the dynamic prefixes; by default they are computed from the
     * argument.
     */
    protected @NotNull List<String> getDynamicPaths() {
        return PhpFilePathUtils.getDynamicPaths(argument);
    }

    @Nullable
    private static ResolveResult getCorrespondingPharFileResult(ResolveResult result) {
        final PsiElement element = result.getElement();
        if (!(element instanceof PsiFile)) return null;

        final VirtualFile vFile = ((PsiFile) element).getVirtualFile();
        if (vFile != null && PharFileType.isPhar(vFile)) {
            final VirtualFile realPharFile = PharFileSystem.getInstance().refreshAndFindFileByPath(vFile.getPath());
            if (realPharFile == null) return null;
            final PsiDirectory dir = element.getManager().findDirectory(realPharFile);
            if (dir == null) return null;
            return new PsiElementResolveResult(dir);
        }
        return null;
    }
}
