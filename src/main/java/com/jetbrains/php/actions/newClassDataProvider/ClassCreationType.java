package com.jetbrains.php.actions.newClassDataProvider;

import com.jetbrains.php.templates.PhpFileTemplateUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The kind of class a new-class dialog creates, with the file template that creates it.
 */
public enum ClassCreationType {
  /**
   * The declaration order is the order the new-class dialog offers. CLASS, being first, is its
   * default.
   */
  CLASS(PhpFileTemplateUtil.INTERNAL_PHP_CLASS_TEMPLATE_NAME),
  INTERFACE(PhpFileTemplateUtil.INTERNAL_PHP_INTERFACE_TEMPLATE_NAME),
  TRAIT(PhpFileTemplateUtil.INTERNAL_PHP_TRAIT_TEMPLATE_NAME),
  ENUM(PhpFileTemplateUtil.INTERNAL_PHP_ENUM_TEMPLATE_NAME);

  private final String myTemplateName;

  ClassCreationType(@NotNull String templateName) {
    myTemplateName = templateName;
  }

  public @NotNull String getTemplateName() {
    return myTemplateName;
  }

  /**
   * The kind named by the text, either by its name in any case ("interface") or by its template
   * name ("PHP Interface"); null for null or unknown text.
   */
  public static @Nullable ClassCreationType fromString(@Nullable String text) {
    if (text == null) return null;
    for (ClassCreationType type : values()) {
      // The text is trimmed and compared without regard to case; the first kind in declaration
      // order that matches wins.
      if (type.name().equalsIgnoreCase(text.trim()) || type.myTemplateName.equalsIgnoreCase(text.trim())) {
        return type;
      }
    }
    return null;
  }
}
