// Stand-in for the IDE platform's NavigationUtil: opens elements in editors and offers popups to choose among targets.
package com.intellij.codeInsight.navigation;

import com.intellij.ide.util.PsiNavigationSupport;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.PopupStep;
import com.intellij.openapi.ui.popup.util.BaseListPopupStep;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.search.PsiElementProcessor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Arrays;

public final class NavigationUtil {
  private NavigationUtil() {
  }

  /** Opens the element's file in an editor at the element. */
  public static boolean activateFileWithPsiElement(@NotNull PsiElement element) {
    return activateFileWithPsiElement(element, true);
  }

  /**
   * searchForOpen is ignored here; when it is true, the platform first activates an open editor
   * already showing the element instead of moving the caret.
   */
  public static boolean activateFileWithPsiElement(@NotNull PsiElement element, boolean searchForOpen) {
    PsiFile file = element.getContainingFile();
    VirtualFile vFile = file == null ? null : file.getVirtualFile();
    if (vFile == null) return false;
    PsiNavigationSupport.getInstance().createNavigatable(element.getProject(), vFile, element instanceof PsiFile ? 0 : element.getTextOffset())
      .navigate(true);
    return true;
  }

  /** A popup listing the elements; choosing one navigates to it. */
  public static @NotNull JBPopup getPsiElementPopup(PsiElement @NotNull [] elements, @Nullable String title) {
    return getPsiElementPopup(elements, title, element -> {
      if (element instanceof NavigatablePsiElement) ((NavigatablePsiElement)element).navigate(true);
      else activateFileWithPsiElement(element);
      return false;
    });
  }

  /** A popup listing the elements; choosing one hands it to the processor. */
  public static <T extends PsiElement> @NotNull JBPopup getPsiElementPopup(T @NotNull [] elements, @Nullable String title,
                                                                          @NotNull PsiElementProcessor<? super T> processor) {
    BaseListPopupStep<T> step = new BaseListPopupStep<>(title, Arrays.asList(elements)) {
      @Override
      public @Nullable PopupStep<?> onChosen(T selectedValue, boolean finalChoice) {
        processor.execute(selectedValue);
        return null;
      }

      @Override
      public @NotNull String getTextFor(T value) {
        return value instanceof PsiNamedElement && ((PsiNamedElement)value).getName() != null ? ((PsiNamedElement)value).getName() : value.getText();
      }
    };
    return JBPopupFactory.getInstance().createListPopup(step);
  }

  /** A popup listing the elements with the renderer's text; choosing one hands it to the processor. */
  public static <T extends PsiElement> @NotNull JBPopup getPsiElementPopup(T @NotNull [] elements,
                                                                          com.intellij.ide.util.@NotNull PsiElementListCellRenderer<? super T> renderer,
                                                                          @Nullable String title,
                                                                          @NotNull PsiElementProcessor<? super T> processor) {
    BaseListPopupStep<T> step = new BaseListPopupStep<>(title, Arrays.asList(elements)) {
      @Override
      public @Nullable PopupStep<?> onChosen(T selectedValue, boolean finalChoice) {
        processor.execute(selectedValue);
        return null;
      }

      @Override
      public @NotNull String getTextFor(T value) { return String.valueOf(((com.intellij.ide.util.PsiElementListCellRenderer<T>)renderer).getElementText(value)); }
    };
    return JBPopupFactory.getInstance().createListPopup(step);
  }
}
