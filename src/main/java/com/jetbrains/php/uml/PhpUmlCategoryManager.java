/*
 * Sorts the members shown inside a PHP class node into four diagram sections: fields, constants,
 * constructors and methods. Fields and constants are both Field elements split by isConstant, and
 * constructors and methods are both Method elements split by name. Each field or method therefore
 * lands in exactly one section.
 */
package com.jetbrains.php.uml;

import com.intellij.diagram.AbstractDiagramNodeContentManager;
import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramCategory;
import com.intellij.uml.utils.DiagramBundle;
import com.jetbrains.php.PhpIcons;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Method;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpUmlCategoryManager extends AbstractDiagramNodeContentManager {
  private static final DiagramCategory FIELDS = new DiagramCategory(DiagramBundle.messagePointer("category.name.fields"), PhpIcons.FIELD);

  private static final DiagramCategory CONSTANTS = new DiagramCategory(DiagramBundle.messagePointer("category.name.constants"),
                                                                       PhpIcons.CONSTANT);

  private static final DiagramCategory CONSTRUCTORS = new DiagramCategory(DiagramBundle.messagePointer("category.name.constructors"),
                                                                          PhpIcons.CONSTRUCTOR);

  private static final DiagramCategory METHODS = new DiagramCategory(DiagramBundle.messagePointer("category.name.methods"), PhpIcons.METHOD);

  /**
   * The sections are returned to the diagram in this order.
   */
  private static final DiagramCategory[] CATEGORIES = {FIELDS, CONSTANTS, CONSTRUCTORS, METHODS};

  public DiagramCategory @NotNull [] getContentCategories() {
    return CATEGORIES;
  }

  /**
   * The category is matched by equals against the four constants, and nodeElement and builder are
   * not consulted; an item that is neither a Field nor a Method is in no category.
   */
  public boolean isInCategory(@Nullable Object nodeElement, @Nullable Object item, @NotNull DiagramCategory category, @Nullable DiagramBuilder builder) {
    if (FIELDS.equals(category)) {
      return item instanceof Field && !((Field)item).isConstant();
    }
    if (CONSTANTS.equals(category)) {
      return item instanceof Field && ((Field)item).isConstant();
    }
    if (CONSTRUCTORS.equals(category)) {
      return item instanceof Method && isConstructor((Method)item);
    }
    if (METHODS.equals(category)) {
      return item instanceof Method && !isConstructor((Method)item);
    }
    // Any category not created here gets false.
    return false;
  }

  private static boolean isConstructor(Method method) {
    // PHP method names are case-insensitive, so __CONSTRUCT or __Construct also count as
    // constructors; a method named after its class does not.
    return "__construct".equalsIgnoreCase(method.getName());
  }
}
