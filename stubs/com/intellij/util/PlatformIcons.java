// Stand-in for the IDE platform's PlatformIcons: common node icons (blank placeholders from the class path).
package com.intellij.util;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public interface PlatformIcons {
  Icon CLASS_ICON = IconLoader.getIcon("/nodes/class.svg", PlatformIcons.class);
  Icon ABSTRACT_CLASS_ICON = IconLoader.getIcon("/nodes/abstractClass.svg", PlatformIcons.class);
  Icon ANONYMOUS_CLASS_ICON = IconLoader.getIcon("/nodes/anonymousClass.svg", PlatformIcons.class);
  Icon ENUM_ICON = IconLoader.getIcon("/nodes/enum.svg", PlatformIcons.class);
  Icon EXCEPTION_CLASS_ICON = IconLoader.getIcon("/nodes/exceptionClass.svg", PlatformIcons.class);
  Icon FIELD_ICON = IconLoader.getIcon("/nodes/field.svg", PlatformIcons.class);
  Icon INTERFACE_ICON = IconLoader.getIcon("/nodes/interface.svg", PlatformIcons.class);
  Icon METHOD_ICON = IconLoader.getIcon("/nodes/method.svg", PlatformIcons.class);
  Icon FUNCTION_ICON = IconLoader.getIcon("/nodes/function.svg", PlatformIcons.class);
  Icon PACKAGE_ICON = IconLoader.getIcon("/nodes/package.svg", PlatformIcons.class);
  Icon FOLDER_ICON = IconLoader.getIcon("/nodes/folder.svg", PlatformIcons.class);
  Icon PARAMETER_ICON = IconLoader.getIcon("/nodes/parameter.svg", PlatformIcons.class);
  Icon PRIVATE_ICON = IconLoader.getIcon("/nodes/c_private.svg", PlatformIcons.class);
  Icon PROTECTED_ICON = IconLoader.getIcon("/nodes/c_protected.svg", PlatformIcons.class);
  Icon PUBLIC_ICON = IconLoader.getIcon("/nodes/c_public.svg", PlatformIcons.class);
  Icon PROJECT_ICON = IconLoader.getIcon("/nodes/ideaProject.svg", PlatformIcons.class);

  Icon LIBRARY_ICON = IconLoader.getIcon("/nodes/ppLib.svg", PlatformIcons.class);

  Icon EDIT_IN_SECTION_ICON = IconLoader.getIcon("/actions/edit.svg", PlatformIcons.class);

  Icon XML_TAG_ICON = IconLoader.getIcon("/nodes/tag.svg", PlatformIcons.class);
  Icon SYNCHRONIZE_ICON = IconLoader.getIcon("/actions/refresh.svg", PlatformIcons.class);
}
