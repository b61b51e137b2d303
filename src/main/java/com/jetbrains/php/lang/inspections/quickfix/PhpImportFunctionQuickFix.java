/*
 * Offers PHP functions matching a reference's name as import candidates, looked up in PhpIndex
 * after any call arguments are cut from the reference text. It also supplies the "function" import
 * keyword, popup title, and family and command names.
 */
package com.jetbrains.php.lang.inspections.quickfix;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.PhpReference;

import java.util.Collection;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpImportFunctionQuickFix extends PhpBaseImportQuickFix<Function> {

    /**
     * Returned by getImportKeyword to mark the import as a function import.
     */
    private static final String KEYWORD = "function";
    public static final PhpImportFunctionQuickFix INSTANCE = new PhpImportFunctionQuickFix();

    @NotNull
    @Override
    public String getFamilyName() {
        return getNameText();
    }

    @NotNull
    @Override
    @NlsContexts.Command
    protected String getCommandName() {
        return getNameText();
    }

    @NotNull
    @Override
    protected String getImportPopupTitle() {
        return PhpBundle.message("quickfix.import.function.popup.title");
    }

    @Nullable
    @Override
    protected String getImportKeyword() {
        return KEYWORD;
    }

    @Override
    protected void replaceReference(@NotNull final Project project, @NotNull final PhpReference reference, @NotNull final String fqn) {
        FunctionReference functionReference = PhpPsiElementFactory.createFunctionReference(project, "use function " + PhpLangUtil.toPresentableFQN(fqn) + ";");
        // The created element takes the original reference's place in the tree.
        reference.replace(functionReference);
    }

    @NotNull
    @Override
    public Collection<Function> getCandidates(@NotNull Project project, @NotNull PhpReference reference) {
        String text = reference.getText();
        // Cuts the text at the first "(", so "foo($a)" is searched as "foo".
        int i = text.indexOf("(");
        // The test i > 0 means text with no "(" (i is -1), or text starting with "(" (i is 0), is
        // searched whole.
        if (i > 0) {
            text = text.substring(0, i);
        }
        return PhpIndex.getInstance(project).getFunctionsByName(text);
    }

    @Nls
    public static String getNameText() {
        // Shared by getFamilyName and getCommandName.
        return PhpBundle.message("quickfix.import.function.name");
    }
}
