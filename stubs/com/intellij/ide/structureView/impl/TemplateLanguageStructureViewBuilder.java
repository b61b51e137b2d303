// Stand-in for the IDE platform's TemplateLanguageStructureViewBuilder: the structure view of a template file, from its main language's builder.
package com.intellij.ide.structureView.impl;

import com.intellij.ide.structureView.StructureViewBuilder;
import com.intellij.ide.structureView.StructureViewModel;
import com.intellij.ide.structureView.TreeBasedStructureViewBuilder;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TemplateLanguageStructureViewBuilder extends TreeBasedStructureViewBuilder {
  private final PsiFile myMainFile;

  protected TemplateLanguageStructureViewBuilder(@NotNull PsiFile psiElement) {
    myMainFile = psiElement;
  }

  protected abstract @Nullable TreeBasedStructureViewBuilder createMainBuilder(@NotNull PsiFile psi);

  protected boolean isAcceptableBaseLanguageFile(PsiFile dataFile) { return true; }

  /** The model of the main language's builder. */
  @Override
  public @NotNull StructureViewModel createStructureViewModel(@Nullable Editor editor) {
    // Each call makes a new main builder. The platform's builder also shows the structure of the
    // file's other languages, but this stub gives only the main language's model.
    TreeBasedStructureViewBuilder main = createMainBuilder(myMainFile);
    if (main == null) throw new IllegalStateException("no structure view for " + myMainFile.getName());
    return main.createStructureViewModel(editor);
  }

  @Override
  public boolean isRootNodeShown() {
    TreeBasedStructureViewBuilder main = createMainBuilder(myMainFile);
    return main == null || main.isRootNodeShown();
  }

  public @NotNull StructureViewBuilder getMainBuilder() {
    TreeBasedStructureViewBuilder main = createMainBuilder(myMainFile);
    return main != null ? main : this;
  }

  /** The structure view of the file with the model the factory makes for it. */
  public static @NotNull TemplateLanguageStructureViewBuilder create(@NotNull PsiFile psiFile,
                                                                     @NotNull java.util.function.BiFunction<? super PsiFile, ? super Editor, ? extends StructureViewModel> modelFactory) {
    return new TemplateLanguageStructureViewBuilder(psiFile) {
      @Override
      protected TreeBasedStructureViewBuilder createMainBuilder(@NotNull PsiFile psi) {
        return new TreeBasedStructureViewBuilder() {
          @Override
          public @NotNull StructureViewModel createStructureViewModel(@Nullable Editor editor) {
            return modelFactory.apply(psi, editor);
          }
        };
      }
    };
  }
}
