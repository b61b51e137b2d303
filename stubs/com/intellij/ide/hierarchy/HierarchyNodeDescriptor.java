// Stand-in for the IDE platform's HierarchyNodeDescriptor: one node of a type/method/call hierarchy, pointing at a PSI element.
package com.intellij.ide.hierarchy;

import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ui.util.CompositeAppearance;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.ui.IconManager;
import com.intellij.ui.icons.RowIcon;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.awt.Color;

public abstract class HierarchyNodeDescriptor extends NodeDescriptor<Object> {
  public static final String BASE_MARKER = "\u2192 ";

  protected CompositeAppearance myHighlightedText;
  protected final boolean myIsBase;
  protected Color myColor;
  private final @Nullable SmartPsiElementPointer<PsiElement> myElementPointer;
  private Object[] myCachedChildren;

  protected HierarchyNodeDescriptor(@NotNull Project project, @Nullable NodeDescriptor<?> parentDescriptor,
                                    @NotNull PsiElement element, boolean isBase) {
    super(project, parentDescriptor);
    myElementPointer = SmartPointerManager.getInstance(project).createSmartPsiElementPointer(element);
    myIsBase = isBase;
    myHighlightedText = new CompositeAppearance();
    myName = "";
  }

  /** The descriptor itself is the tree element. */
  @Override
  public final Object getElement() {
    return this;
  }

  public final @Nullable PsiElement getPsiElement() {
    return myElementPointer == null ? null : myElementPointer.getElement();
  }

  public boolean isValid() {
    PsiElement element = getPsiElement();
    return element != null && element.isValid();
  }

  public @Nullable PsiFile getContainingFile() {
    PsiElement element = getPsiElement();
    return element == null ? null : element.getContainingFile();
  }

  public boolean isBase() { return myIsBase; }

  public final @NotNull CompositeAppearance getHighlightedText() { return myHighlightedText; }

  @Override
  public boolean update() {
    return false;
  }

  /** What an invalid node shows; always "changed". */
  protected final boolean invalidElement() {
    myHighlightedText = new CompositeAppearance();
    myHighlightedText.getEnding().addText("INVALID");
    myName = myHighlightedText.getText();
    return true;
  }

  protected static @NotNull Icon getBaseMarkerIcon(@Nullable Icon sourceIcon) {
    RowIcon icon = IconManager.getInstance().createRowIcon(2);
    icon.setIcon(com.intellij.icons.AllIcons.Hierarchy.Base, 0);
    if (sourceIcon != null) icon.setIcon(sourceIcon, 1);
    return icon;
  }

  protected final void setIcon(@Nullable Icon icon) {
    myClosedIcon = icon;
  }

  protected final boolean isMarkReadOnly() {
    PsiFile file = getContainingFile();
    return file != null && !file.isWritable();
  }

  public final Object[] getCachedChildren() { return myCachedChildren; }

  public final void setCachedChildren(Object[] cachedChildren) { myCachedChildren = cachedChildren; }

  @Override
  public String toString() {
    String text = myHighlightedText == null ? null : myHighlightedText.getText();
    return text == null || text.isEmpty() ? String.valueOf(myName) : text;
  }
}
