// Stand-in for the IDE platform's PsiElementListCellRenderer: shows PSI elements in lists as their text, container and icon.
package com.intellij.ide.util;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import java.awt.Component;
import java.util.Comparator;

public abstract class PsiElementListCellRenderer<T extends PsiElement> extends DefaultListCellRenderer {
  public abstract String getElementText(T element);

  protected abstract @Nullable String getContainerText(T element, String name);

  protected int getIconFlags() { return 0; }

  /** Typing over the popup's list filters it by the element text; without a screen there is nothing to type into. */
  public void installSpeedSearch(com.intellij.openapi.ui.popup.IPopupChooserBuilder<?> builder) {
  }

  /** Orders elements by their shown text, then by their container. */
  public Comparator<T> getComparator() {
    return Comparator.comparing((T e) -> String.valueOf(getElementText(e)))
      .thenComparing(e -> String.valueOf(getContainerText(e, getElementText(e))));
  }

  @Override
  @SuppressWarnings("unchecked")
  public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
    JLabel label = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    if (value instanceof PsiElement && ((PsiElement)value).isValid()) {
      T element = (T)value;
      String name = getElementText(element);
      String container = getContainerText(element, name);
      // Name and container share one label text here; the platform renderer draws the container as
      // a separate, greyed part.
      label.setText(container == null ? name : name + " " + container);
      label.setIcon(element.getIcon(getIconFlags()));
    }
    else {
      com.intellij.ui.ColoredListCellRenderer<Object> renderer = new com.intellij.ui.ColoredListCellRenderer<>() {
        @Override
        protected void customizeCellRenderer(@org.jetbrains.annotations.NotNull JList<?> l, Object v, int i, boolean s, boolean f) { }
      };
      if (customizeNonPsiElementLeftRenderer(renderer, list, value, index, isSelected, cellHasFocus)) label.setText(renderer.getCharSequence());
    }
    return label;
  }

  /** Renders a row that is not a PSI element into the renderer; true when it did. */
  protected boolean customizeNonPsiElementLeftRenderer(com.intellij.ui.ColoredListCellRenderer renderer, JList list, Object value,
                                                       int index, boolean selected, boolean hasFocus) {
    return false;
  }
}
