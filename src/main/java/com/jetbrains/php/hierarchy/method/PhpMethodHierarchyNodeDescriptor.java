/*
 * Tree node for one class in a PHP method hierarchy. It finds the hierarchy's base method in its
 * class through the shared tree structure, shows the class name followed by its file name, and
 * puts a state icon beside the class icon: method defined here, inherited, or missing where it
 * should be defined. The tree structure has to be present before getTargetElement, update or
 * calculateState run, because each of them reads the base method from it.
 */
package com.jetbrains.php.hierarchy.method;

import com.intellij.icons.AllIcons;
import com.intellij.ide.hierarchy.HierarchyNodeDescriptor;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ui.util.CompositeAppearance;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Iconable;
import com.intellij.psi.PsiElement;
import com.intellij.ui.IconManager;
import com.intellij.ui.icons.RowIcon;
import com.intellij.usageView.UsageTreeColors;
import com.jetbrains.php.hierarchy.PhpHierarchyUtils;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import java.awt.Font;

import javax.swing.Icon;

import org.jetbrains.annotations.Nullable;

public class PhpMethodHierarchyNodeDescriptor extends HierarchyNodeDescriptor {
  /**
   * Class icon with visibility and optional read-status flags, before the base marker and state
   * icon are added.
   */
  private Icon myRawIcon;
  /**
   * State icon from calculateState, or null for interfaces and abstract methods.
   */
  private Icon myStateIcon;
  /**
   * Supplies the base method and the superclass test; it can be replaced after construction
   * through setTreeStructure.
   */
  private PhpMethodHierarchyTreeStructure myTreeStructure;


  public PhpMethodHierarchyNodeDescriptor(Project project, HierarchyNodeDescriptor parentDescriptor, PhpClass aClass,
                                          boolean isBase, PhpMethodHierarchyTreeStructure treeStructure) {
    super(project, parentDescriptor, aClass, isBase);
    myTreeStructure = treeStructure;
  }

  public final void setTreeStructure(PhpMethodHierarchyTreeStructure treeStructure) {
    myTreeStructure = treeStructure;
  }

  /**
   * calculateState passes false to ask about the class alone and true only when it looks for a
   * base implementation.
   */
  private Method getMethod(PhpClass aClass, boolean checkBases) {
    return PhpHierarchyUtils.findBaseMethodInClass(myTreeStructure.getBaseMethod(), aClass, checkBases);
  }

  public final PhpClass getPhpClass() {
    return (PhpClass)getPsiElement();
  }

  /**
   * Returns the matching method when the class has one and otherwise the class itself; a missing
   * or invalid class gives null.
   */
  public final PsiElement getTargetElement() {
    PhpClass aClass = getPhpClass();
    if (aClass != null && aClass.isValid()) {
      Method method = getMethod(aClass, false);
      if (method != null) {
        return method;
      }
      return aClass;
    }
    return null;
  }

  @Override
  public final boolean update() {
    // Visibility is always part of the icon, and read status is added only when read-only marking
    // is on.
    int flags = Iconable.ICON_FLAG_VISIBILITY;
    if (isMarkReadOnly()) {
      flags |= Iconable.ICON_FLAG_READ_STATUS;
    }

    boolean changes = super.update();
    final PhpClass jsClass = getPhpClass();
    // The class element is gone, so the node is marked invalid instead of being redrawn.
    if (jsClass == null) {
      return invalidElement();
    }

    Icon newRawIcon = jsClass.getIcon(flags);
    Icon newStateIcon = calculateState(jsClass);
    changes = true;
    myRawIcon = newRawIcon;
    myStateIcon = newStateIcon;

    Icon newIcon = myRawIcon;
    // The base marker goes on the class icon first, so in the row the state icon sits in slot 0,
    // left of the marked class icon in slot 1.
    if (myIsBase) {
      newIcon = getBaseMarkerIcon(newIcon);
    }
    if (myStateIcon != null) {
      final RowIcon icon = IconManager.getInstance().createRowIcon(2);
      icon.setIcon(myStateIcon, 0);
      icon.setIcon(newIcon, 1);
      newIcon = icon;
    }
    setIcon(newIcon);

    CompositeAppearance oldText = myHighlightedText;

    myHighlightedText = new CompositeAppearance();
    TextAttributes classNameAttributes = null;
    // Without a node color, the class name keeps default attributes.
    if (myColor != null) {
      classNameAttributes = new TextAttributes(myColor, null, null, null, Font.PLAIN);
    }
    myHighlightedText.getEnding().addText(jsClass.getName(), classNameAttributes);

    String fileName = PhpHierarchyUtils.getFileNameContainingElement(jsClass);
    // The label reads as the class name followed by the file name in parentheses, for example "Foo
    // (Foo.php)", with the file part in the usage-count style.
    myHighlightedText.getEnding().addText(" (" + fileName + ")", UsageTreeColors.NUMBER_OF_USAGES_ATTRIBUTES);

    myName = myHighlightedText.getText();

    if (!Comparing.equal(myHighlightedText, oldText)) {
      changes = true;
    }

    return true;
  }


  /**
   * Interfaces and classes whose own method is abstract get no state icon, and a concrete own
   * method gets MethodDefined. With no own method, a superclass of the base class, or a class
   * whose lookup with bases finds a non-abstract method, gets MethodNotDefined; if that lookup
   * finds no method or only an abstract one, the class gets ShouldDefineMethod.
   */
  private @Nullable Icon calculateState(final PhpClass phpClass) {
    if (phpClass.isInterface()) {
      return null;
    }

    Method method = getMethod(phpClass, false);
    if (method != null) {
      if (method.isAbstract()) {
        return null;
      }
      return AllIcons.Hierarchy.MethodDefined;
    }
    else {
      if (myTreeStructure.isSuperClassForBaseClass(phpClass)) {
        return AllIcons.Hierarchy.MethodNotDefined;
      }

      Method method2 = getMethod(phpClass, true);
      boolean hasBaseImplementation = method2 != null && !method2.getModifier().isAbstract();
      if (hasBaseImplementation) {
        return AllIcons.Hierarchy.MethodNotDefined;
      }
      else {
        return AllIcons.Hierarchy.ShouldDefineMethod;
      }
    }
  }
}
