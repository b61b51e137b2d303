/*
 * Supplies PHP structure icons for fields, constants and methods by pairing a member-kind icon
 * with an access-level icon. The IDE calls getIcon, which sends fields to getFieldIcon and methods
 * to getMethodIcon; both pick from a fixed set of two-slot row icons built once when the class
 * loads. The static block must fill every row icon before any lookup hands one out, and it does,
 * because Java runs static field initializers and the static block in textual order. The returned
 * icons are shared instances, so a change to one returned icon would show everywhere that icon is
 * used.
 */
package com.jetbrains.php;

import com.intellij.ide.IconProvider;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.util.Iconable;
import com.intellij.psi.PsiElement;
import com.intellij.ui.IconManager;
import com.intellij.ui.icons.RowIcon;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.phpunit.PhpUnitUtil;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class PhpClassMemberIconProvider extends IconProvider {
  /**
   * Each icon is created with two empty slots, which the static block below fills: the kind icon
   * goes in slot 0 and the access icon in slot 1. Each group of three covers private, protected
   * and public.
   */
  private static final RowIcon PRIVATE_CONSTANT = IconManager.getInstance().createRowIcon(2);
  private static final RowIcon PROTECTED_CONSTANT = IconManager.getInstance().createRowIcon(2);
  private static final RowIcon PUBLIC_CONSTANT = IconManager.getInstance().createRowIcon(2);

  private static final RowIcon PRIVATE_FINAL_CONSTANT = IconManager.getInstance().createRowIcon(2);
  private static final RowIcon PROTECTED_FINAL_CONSTANT = IconManager.getInstance().createRowIcon(2);
  private static final RowIcon PUBLIC_FINAL_CONSTANT = IconManager.getInstance().createRowIcon(2);

  private static final RowIcon PRIVATE_FIELD = IconManager.getInstance().createRowIcon(2);
  private static final RowIcon PROTECTED_FIELD = IconManager.getInstance().createRowIcon(2);
  private static final RowIcon PUBLIC_FIELD = IconManager.getInstance().createRowIcon(2);

  private static final RowIcon PRIVATE_STATIC_FIELD = IconManager.getInstance().createRowIcon(2);
  private static final RowIcon PROTECTED_STATIC_FIELD = IconManager.getInstance().createRowIcon(2);
  private static final RowIcon PUBLIC_STATIC_FIELD = IconManager.getInstance().createRowIcon(2);

  private static final RowIcon PRIVATE_METHOD = IconManager.getInstance().createRowIcon(2);
  private static final RowIcon PROTECTED_METHOD = IconManager.getInstance().createRowIcon(2);
  private static final RowIcon PUBLIC_METHOD = IconManager.getInstance().createRowIcon(2);

  private static final RowIcon PRIVATE_TEST_METHOD = IconManager.getInstance().createRowIcon(2);
  private static final RowIcon PROTECTED_TEST_METHOD = IconManager.getInstance().createRowIcon(2);
  private static final RowIcon PUBLIC_TEST_METHOD = IconManager.getInstance().createRowIcon(2);

  private static final RowIcon PRIVATE_ABSTRACT_METHOD = IconManager.getInstance().createRowIcon(2);
  private static final RowIcon PROTECTED_ABSTRACT_METHOD = IconManager.getInstance().createRowIcon(2);
  private static final RowIcon PUBLIC_ABSTRACT_METHOD = IconManager.getInstance().createRowIcon(2);

  private static final RowIcon PRIVATE_STATIC_METHOD = IconManager.getInstance().createRowIcon(2);
  private static final RowIcon PROTECTED_STATIC_METHOD = IconManager.getInstance().createRowIcon(2);
  private static final RowIcon PUBLIC_STATIC_METHOD = IconManager.getInstance().createRowIcon(2);

  private static final RowIcon PRIVATE_FINAL_METHOD = IconManager.getInstance().createRowIcon(2);
  private static final RowIcon PROTECTED_FINAL_METHOD = IconManager.getInstance().createRowIcon(2);
  private static final RowIcon PUBLIC_FINAL_METHOD = IconManager.getInstance().createRowIcon(2);

  private static final RowIcon PRIVATE_ABSTRACT_STATIC_METHOD = IconManager.getInstance().createRowIcon(2);
  private static final RowIcon PROTECTED_ABSTRACT_STATIC_METHOD = IconManager.getInstance().createRowIcon(2);
  private static final RowIcon PUBLIC_ABSTRACT_STATIC_METHOD = IconManager.getInstance().createRowIcon(2);

  private static final RowIcon PRIVATE_FINAL_STATIC_METHOD = IconManager.getInstance().createRowIcon(2);
  private static final RowIcon PROTECTED_FINAL_STATIC_METHOD = IconManager.getInstance().createRowIcon(2);
  private static final RowIcon PUBLIC_FINAL_STATIC_METHOD = IconManager.getInstance().createRowIcon(2);

  static {
    // Every declared row icon is filled here exactly once; an icon left out of this block would be
    // handed out with empty slots.
    wrapIcon(PRIVATE_CONSTANT, PhpIcons.CONSTANT, PhpModifier.Access.PRIVATE);
    wrapIcon(PROTECTED_CONSTANT, PhpIcons.CONSTANT, PhpModifier.Access.PROTECTED);
    wrapIcon(PUBLIC_CONSTANT, PhpIcons.CONSTANT, PhpModifier.Access.PUBLIC);

    wrapIcon(PRIVATE_FINAL_CONSTANT, PhpIcons.FINAL_CONSTANT, PhpModifier.Access.PRIVATE);
    wrapIcon(PROTECTED_FINAL_CONSTANT, PhpIcons.FINAL_CONSTANT, PhpModifier.Access.PROTECTED);
    wrapIcon(PUBLIC_FINAL_CONSTANT, PhpIcons.FINAL_CONSTANT, PhpModifier.Access.PUBLIC);

    wrapIcon(PRIVATE_FIELD, PhpIcons.FIELD, PhpModifier.Access.PRIVATE);
    wrapIcon(PROTECTED_FIELD, PhpIcons.FIELD, PhpModifier.Access.PROTECTED);
    wrapIcon(PUBLIC_FIELD, PhpIcons.FIELD, PhpModifier.Access.PUBLIC);

    wrapIcon(PRIVATE_STATIC_FIELD, PhpIcons.STATIC_FIELD, PhpModifier.Access.PRIVATE);
    wrapIcon(PROTECTED_STATIC_FIELD, PhpIcons.STATIC_FIELD, PhpModifier.Access.PROTECTED);
    wrapIcon(PUBLIC_STATIC_FIELD, PhpIcons.STATIC_FIELD, PhpModifier.Access.PUBLIC);

    wrapIcon(PRIVATE_METHOD, PhpIcons.METHOD, PhpModifier.Access.PRIVATE);
    wrapIcon(PROTECTED_METHOD, PhpIcons.METHOD, PhpModifier.Access.PROTECTED);
    wrapIcon(PUBLIC_METHOD, PhpIcons.METHOD, PhpModifier.Access.PUBLIC);

    wrapIcon(PRIVATE_TEST_METHOD, PhpIcons.PHP_TEST_METHOD, PhpModifier.Access.PRIVATE);
    wrapIcon(PROTECTED_TEST_METHOD, PhpIcons.PHP_TEST_METHOD, PhpModifier.Access.PROTECTED);
    wrapIcon(PUBLIC_TEST_METHOD, PhpIcons.PHP_TEST_METHOD, PhpModifier.Access.PUBLIC);

    wrapIcon(PRIVATE_ABSTRACT_METHOD, PhpIcons.ABSTRACT_METHOD, PhpModifier.Access.PRIVATE);
    wrapIcon(PROTECTED_ABSTRACT_METHOD, PhpIcons.ABSTRACT_METHOD, PhpModifier.Access.PROTECTED);
    wrapIcon(PUBLIC_ABSTRACT_METHOD, PhpIcons.ABSTRACT_METHOD, PhpModifier.Access.PUBLIC);

    wrapIcon(PRIVATE_STATIC_METHOD, PhpIcons.STATIC_METHOD, PhpModifier.Access.PRIVATE);
    wrapIcon(PROTECTED_STATIC_METHOD, PhpIcons.STATIC_METHOD, PhpModifier.Access.PROTECTED);
    wrapIcon(PUBLIC_STATIC_METHOD, PhpIcons.STATIC_METHOD, PhpModifier.Access.PUBLIC);

    wrapIcon(PRIVATE_FINAL_METHOD, PhpIcons.FINAL_METHOD, PhpModifier.Access.PRIVATE);
    wrapIcon(PROTECTED_FINAL_METHOD, PhpIcons.FINAL_METHOD, PhpModifier.Access.PROTECTED);
    wrapIcon(PUBLIC_FINAL_METHOD, PhpIcons.FINAL_METHOD, PhpModifier.Access.PUBLIC);

    wrapIcon(PRIVATE_ABSTRACT_STATIC_METHOD, PhpIcons.ABSTRACT_STATIC_METHOD, PhpModifier.Access.PRIVATE);
    wrapIcon(PROTECTED_ABSTRACT_STATIC_METHOD, PhpIcons.ABSTRACT_STATIC_METHOD, PhpModifier.Access.PROTECTED);
    wrapIcon(PUBLIC_ABSTRACT_STATIC_METHOD, PhpIcons.ABSTRACT_STATIC_METHOD, PhpModifier.Access.PUBLIC);

    wrapIcon(PRIVATE_FINAL_STATIC_METHOD, PhpIcons.FINAL_STATIC_METHOD, PhpModifier.Access.PRIVATE);
    wrapIcon(PROTECTED_FINAL_STATIC_METHOD, PhpIcons.FINAL_STATIC_METHOD, PhpModifier.Access.PROTECTED);
    wrapIcon(PUBLIC_FINAL_STATIC_METHOD, PhpIcons.FINAL_STATIC_METHOD, PhpModifier.Access.PUBLIC);
  }

  /**
   * Element types other than Field and Method get null, meaning this provider offers no icon for
   * them; the flags argument is not used.
   */
  @Override
  public Icon getIcon(@NotNull final PsiElement element, final @Iconable.IconFlags int flags) {
    if (element instanceof Field) {
      return getFieldIcon((Field)element);
    } else if (element instanceof Method) {
      return getMethodIcon((Method)element);
    }

    return null;
  }

  /**
   * Constants and non-constant fields take separate branches: a constant is split by final, a
   * field by static, and each is then split by access. Any access value other than PRIVATE or
   * PROTECTED falls into the default case and gets the public icon.
   */
  public static Icon getFieldIcon(@NotNull final Field field) {
    final PhpModifier modifier = field.getModifier();

    if (field.isConstant()) { // it is constant
      // For example, a protected final constant enters here and returns PROTECTED_FINAL_CONSTANT,
      // while a protected non-final constant falls through to the switch below and gets
      // PROTECTED_CONSTANT.
      if (field.getModifier().isFinal()) {
        switch (modifier.getAccess()) {
          case PRIVATE: return PRIVATE_FINAL_CONSTANT;
          case PROTECTED: return PROTECTED_FINAL_CONSTANT;
          default: return PUBLIC_FINAL_CONSTANT;
        }
      }

      switch (modifier.getAccess()) {
        case PRIVATE: return PRIVATE_CONSTANT;
        case PROTECTED: return PROTECTED_CONSTANT;
        default: return PUBLIC_CONSTANT;
      }
    } else { // it is field
      if (modifier.isStatic()) {
        switch (modifier.getAccess()) {
          case PRIVATE: return PRIVATE_STATIC_FIELD;
          case PROTECTED: return PROTECTED_STATIC_FIELD;
          default: return PUBLIC_STATIC_FIELD;
        }
      }

      switch (modifier.getAccess()) {
        case PRIVATE: return PRIVATE_FIELD;
        case PROTECTED: return PROTECTED_FIELD;
        default: return PUBLIC_FIELD;
      }
    }
  }

  /**
   * The checks run in a fixed priority: abstract, then final, then static, then test method, then
   * plain. A method flagged both abstract and final therefore gets an abstract icon. For example,
   * a public static final method skips the abstract branch, enters the final branch and, being
   * static, returns PUBLIC_FINAL_STATIC_METHOD. As in getFieldIcon, any access other than PRIVATE
   * or PROTECTED gets the public icon.
   */
  public static Icon getMethodIcon(@NotNull final Method method) {
    final PhpModifier.Access access = method.getAccess();

    if (method.isAbstract()) {
      if (method.isStatic()) {
        switch (access) {
          case PRIVATE: return PRIVATE_ABSTRACT_STATIC_METHOD;
          case PROTECTED: return PROTECTED_ABSTRACT_STATIC_METHOD;
          default: return PUBLIC_ABSTRACT_STATIC_METHOD;
        }
      }

      switch (access) {
        case PRIVATE: return PRIVATE_ABSTRACT_METHOD;
        case PROTECTED: return PROTECTED_ABSTRACT_METHOD;
        default: return PUBLIC_ABSTRACT_METHOD;
      }
    }

    if (method.isFinal()) {
      if (method.isStatic()) {
        switch (access) {
          case PRIVATE: return PRIVATE_FINAL_STATIC_METHOD;
          case PROTECTED: return PROTECTED_FINAL_STATIC_METHOD;
          default: return PUBLIC_FINAL_STATIC_METHOD;
        }
      }

      switch (access) {
        case PRIVATE: return PRIVATE_FINAL_METHOD;
        case PROTECTED: return PROTECTED_FINAL_METHOD;
        default: return PUBLIC_FINAL_METHOD;
      }
    }

    if (method.isStatic()) {
      switch (access) {
        case PRIVATE: return PRIVATE_STATIC_METHOD;
        case PROTECTED: return PROTECTED_STATIC_METHOD;
        default: return PUBLIC_STATIC_METHOD;
      }
    }

    // Only methods that are not abstract, not final and not static reach this check. The
    // conditions short-circuit left to right, so isTestMethod runs only when the signature check
    // passes, indexing is not in progress and the element is still valid. While the IDE is in dumb
    // mode, a test method shows the plain method icon.
    if (PhpUnitUtil.hasTestMethodSignature(method) && !DumbService.getInstance(method.getProject()).isDumb() && method.isValid()) {
      if (PhpUnitUtil.isTestMethod(method)) {
        switch (access) {
          case PRIVATE: return PRIVATE_TEST_METHOD;
          case PROTECTED: return PROTECTED_TEST_METHOD;
          default: return PUBLIC_TEST_METHOD;
        }
      }
    }

    switch (access) {
      case PRIVATE: return PRIVATE_METHOD;
      case PROTECTED: return PROTECTED_METHOD;
      default: return PUBLIC_METHOD;
    }
  }

  /**
   * Mutates a shared row icon in place: slot 0 gets the member-kind icon and slot 1 gets the icon
   * PhpPresentationUtil gives for the access level. It is called only from the static block.
   */
  private static void wrapIcon(@NotNull final RowIcon icon, @NotNull final Icon baseIcon, @NotNull final PhpModifier.Access access) {
    icon.setIcon(baseIcon, 0);
    icon.setIcon(PhpPresentationUtil.getAccessIcon(access), 1);
  }
}
