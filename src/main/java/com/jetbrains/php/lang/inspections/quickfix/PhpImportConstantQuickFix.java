/*
 * Offers PHP constants matching a reference's text as import candidates, found with PhpIndex, and
 * rewrites the reference as a fully qualified constant reference. It supplies its own popup title,
 * family and command names, and the "const" import keyword.
 */
package com.jetbrains.php.lang.inspections.quickfix;

import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.PhpReference;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpImportConstantQuickFix extends PhpBaseImportQuickFix<Constant> {

    /**
     * Returned by getImportKeyword to mark the import as a constant import.
     */
    private static final String KEYWORD = "const";
    public static final PhpImportConstantQuickFix INSTANCE = new PhpImportConstantQuickFix();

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
        return PhpBundle.message("quickfix.import.constant.popup.title");
    }

    @Nullable
    @Override
    protected String getImportKeyword() {
        return KEYWORD;
    }

    @Override
    protected void replaceReference(@NotNull final Project project, @NotNull final PhpReference reference, @NotNull final String fqn) {
        // The fqn is made presentable, built into a new constant reference, and that element
        // replaces the original reference.
        ConstantReference qualifiedConstantReference = PhpPsiElementFactory.createConstantReference(project, PhpLangUtil.toPresentableFQN(fqn));
        reference.replace(qualifiedConstantReference);
    }

    @NotNull
    @Override
    public Collection<Constant> getCandidates(@NotNull final Project project, @NotNull final PhpReference reference) {
        // The whole reference text is the lookup name, unlike the function fix, which cuts the
        // text at "(".
        return PhpIndex.getInstance(project).getConstantsByName(reference.getText());
    }

    @IntentionFamilyName
    public static String getNameText() {
        // Shared by getFamilyName and getCommandName.
        return PhpBundle.message("quickfix.import.constant.name");
    }
}
