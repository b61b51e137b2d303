/*
 * Each request parses a fresh in-memory Smarty file under the given project and walks its tree to
 * the wanted token.
 */
package com.jetbrains.smarty.lang.psi;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.smarty.SmartyFileType;
import com.jetbrains.smarty.SmartyLanguage;
import com.jetbrains.smarty.lang.SmartyTokenTypes;

import org.jetbrains.annotations.Nullable;

/**
 * Creates small PSI elements by parsing generated Smarty text
 */
public class SmartyElementCreator {

    /**
     * Project whose PsiFileFactory builds the temporary files.
     */
    private final Project myProject;

    public SmartyElementCreator(Project project) {
        myProject = project;
    }

    /**
     * Creates a string literal element holding the given content
     * @return the string literal element, or null if none was found in the parsed text
     */
    @Nullable
    public PsiElement createStringLiteral(String content) {
        // Content is placed between double quotes as it stands: a.tpl yields the text { include
        // "a.tpl"}, whose tag's attribute should hold a STRING_LITERAL token.
        PsiFile tempFile = createTempFile("{ include \"" + content + "\"}");
        PsiElement tag   = PsiTreeUtil.findChildOfType(tempFile, SmartyTag.class);

        if (tag != null) {
            PsiElement attr = PsiTreeUtil.findChildOfType(tag, SmartyAttribute.class);
            if (attr != null) {
                // Scans only the first attribute's direct children and returns the first
                // STRING_LITERAL token itself, not its enclosing attribute.
                for (PsiElement attrChild = attr.getFirstChild(); attrChild != null; attrChild = attrChild.getNextSibling()) {
                    if (PhpPsiUtil.isOfType(attrChild, SmartyTokenTypes.STRING_LITERAL)) {
                        return attrChild;
                    }
                }
            }
        }

        return null;
    }

    private PsiFile createTempFile(String contents) {
        // The name uses the Smarty file type's default extension; the file is created from text
        // and not written to disk.
        return PsiFileFactory.getInstance(myProject).createFileFromText(
            "temp." + SmartyFileType.INSTANCE.getDefaultExtension(),
            SmartyLanguage.INSTANCE,
            contents
        );
    }
}
