/*
 * Supplies the structure view for Smarty files by handing the platform's template-language builder
 * a factory for a model whose root node wraps the whole file. The outline inside that model is
 * then built entirely from SmartyStructureViewTreeElement nodes.
 */
package com.jetbrains.smarty;

import com.intellij.ide.structureView.StructureViewBuilder;
import com.intellij.ide.structureView.StructureViewModel;
import com.intellij.ide.structureView.StructureViewModelBase;
import com.intellij.ide.structureView.impl.TemplateLanguageStructureViewBuilder;
import com.intellij.lang.PsiStructureViewFactory;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

public class SmartyStructureViewFactory implements PsiStructureViewFactory {

    @Override
    public StructureViewBuilder getStructureViewBuilder(@NotNull final PsiFile psiFile) {
        return TemplateLanguageStructureViewBuilder.create(psiFile,
                (psi, editor) ->
                        new StructureViewModelBase(psiFile, editor, new SmartyStructureViewTreeElement(psiFile)));
    }
}
