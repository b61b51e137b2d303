package com.jetbrains.php.hierarchy.type;

import com.intellij.ide.hierarchy.HierarchyNodeDescriptor;
import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ui.util.CompositeAppearance;
import com.intellij.openapi.util.Iconable;
import com.intellij.usageView.UsageTreeColors;
import com.jetbrains.php.hierarchy.PhpHierarchyUtils;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import javax.swing.Icon;
import java.awt.Font;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A node of the type hierarchy: one class, interface or trait, shown as its name with its namespace
 * and file.
 */
public class PhpTypeHierarchyNodeDescriptor extends HierarchyNodeDescriptor {
  public PhpTypeHierarchyNodeDescriptor(@NotNull Project project, @Nullable NodeDescriptor<?> parentDescriptor,
                                        @NotNull PhpClass phpClass, boolean isBase) {
    super(project, parentDescriptor, phpClass, isBase);
  }

  /**
   * Null when the element behind the node can no longer be found. The cast holds because the
   * constructor only accepts a PhpClass.
   */
  public final @Nullable PhpClass getPhpClass() {
    return (PhpClass)getPsiElement();
  }

  @Override
  public boolean update() {
    // Kept so the method can report a change only when the rebuilt text differs from the old one.
    CompositeAppearance oldText = myHighlightedText;
    PhpClass phpClass = getPhpClass();
    // A node whose class is gone or invalid shows as invalid and is not rendered further.
    if (phpClass == null || !phpClass.isValid()) return invalidElement();
    int flags = Iconable.ICON_FLAG_VISIBILITY;
    if (isMarkReadOnly()) flags |= Iconable.ICON_FLAG_READ_STATUS;
    Icon icon = phpClass.getIcon(flags);
    // The node the hierarchy was opened on gets the base marker over its icon.
    setIcon(myIsBase ? getBaseMarkerIcon(icon) : icon);

    myHighlightedText = new CompositeAppearance();
    TextAttributes classNameAttributes = myColor != null ? new TextAttributes(myColor, null, null, null, Font.PLAIN) : null;
    myHighlightedText.getEnding().addText(phpClass.getName(), classNameAttributes);
    String namespace = phpClass.getNamespaceName();
    // Drops the first and last character: "\App\Models\" is shown as " (App\Models)". A namespace
    // of one character or less adds nothing.
    if (namespace.length() > 1) {
      myHighlightedText.getEnding().addText(" (" + namespace.substring(1, namespace.length() - 1) + ")",
                                            UsageTreeColors.NUMBER_OF_USAGES_ATTRIBUTES);
    }
    myHighlightedText.getEnding().addText(" (" + PhpHierarchyUtils.getFileNameContainingElement(phpClass) + ")",
                                          UsageTreeColors.NUMBER_OF_USAGES_ATTRIBUTES);
    // The node's name is the full rendered text, with namespace and file, not just the class name.
    myName = myHighlightedText.getText();
    return !myHighlightedText.equals(oldText);
  }
}
