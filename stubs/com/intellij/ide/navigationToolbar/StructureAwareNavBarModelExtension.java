// Stand-in for the IDE platform's StructureAwareNavBarModelExtension: a navigation bar extension that takes an element's parent from the language's structure view.
package com.intellij.ide.navigationToolbar;

import com.intellij.ide.structureView.StructureViewBuilder;
import com.intellij.ide.structureView.StructureViewModel;
import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.ide.structureView.TreeBasedStructureViewBuilder;
import com.intellij.ide.util.treeView.smartTree.NodeProvider;
import com.intellij.ide.util.treeView.smartTree.TreeElement;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageExtension;
import com.intellij.lang.PsiStructureViewFactory;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class StructureAwareNavBarModelExtension {
  private static final LanguageExtension<PsiStructureViewFactory> STRUCTURE = new LanguageExtension<>("com.intellij.lang.psiStructureViewFactory");

  protected abstract @NotNull Language getLanguage();

  /** The text the bar shows for the object, or null to leave it to other extensions. */
  public abstract @Nullable String getPresentableText(Object object);

  /** The element the bar shows for this one. */
  public @Nullable PsiElement adjustElement(@NotNull PsiElement psiElement) {
    return psiElement;
  }

  /** The element whose node holds the element's node in the file's structure view; null outside the language. */
  public @Nullable PsiElement getParent(@Nullable PsiElement psiElement) {
    if (psiElement == null) return null;
    PsiFile file = psiElement.getContainingFile();
    if (file == null || !file.getLanguage().isKindOf(getLanguage())) return null;
    StructureViewModel model = createModel(file, null);
    if (model == null) return null;
    return findParentInModel(model.getRoot(), psiElement);
  }

  protected @Nullable PsiElement findParentInModel(@NotNull StructureViewTreeElement root, @NotNull PsiElement psiElement) {
    for (TreeElement child : childrenOf(root)) {
      if (!(child instanceof StructureViewTreeElement)) continue;
      StructureViewTreeElement element = (StructureViewTreeElement)child;
      if (element.getValue() == psiElement) {
        return root.getValue() instanceof PsiElement && !(root.getValue() instanceof PsiFile) ? (PsiElement)root.getValue() : null;
      }
      PsiElement found = findParentInModel(element, psiElement);
      if (found != null) return found;
    }
    return null;
  }

  private @NotNull List<TreeElement> childrenOf(@NotNull StructureViewTreeElement node) {
    List<TreeElement> result = new ArrayList<>(List.of(node.getChildren()));
    for (NodeProvider<?> provider : getApplicableNodeProviders()) result.addAll(provider.provideNodes(node));
    return result;
  }

  /** The structure view model of the file from the language's structure view factory. */
  protected @Nullable StructureViewModel createModel(@NotNull PsiFile file, @Nullable Editor editor) {
    PsiStructureViewFactory factory = STRUCTURE.forLanguage(getLanguage());
    StructureViewBuilder builder = factory == null ? null : factory.getStructureViewBuilder(file);
    return builder instanceof TreeBasedStructureViewBuilder ? ((TreeBasedStructureViewBuilder)builder).createStructureViewModel(editor) : null;
  }

  /** The element at the caret of the editor in the data context. */
  public @Nullable PsiElement getLeafElement(@NotNull DataContext dataContext) {
    PsiFile file = CommonDataKeys.PSI_FILE.getData(dataContext);
    Editor editor = CommonDataKeys.EDITOR.getData(dataContext);
    if (file == null || editor == null) return null;
    return file.findElementAt(editor.getCaretModel().getOffset());
  }

  protected @NotNull List<NodeProvider<?>> getApplicableNodeProviders() {
    return Collections.emptyList();
  }
}
