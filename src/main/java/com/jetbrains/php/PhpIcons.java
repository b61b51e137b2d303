/*
 * Collects the icons used for PHP code elements, run configurations, debugging and tests as static
 * constants. They come from the platform's AllIcons set, the constants inherited from
 * PlatformIcons and the plugin's own icons.PhpIcons set. Final, static and test variants are built
 * by stacking a mark over a base icon with createLayered. All of them are fixed when the class
 * initializes. The one method with behaviour, withAttribute, replaces a class or interface icon
 * when the class carries the \Attribute attribute.
 */
package com.jetbrains.php;

import com.intellij.icons.AllIcons;
import com.intellij.ui.LayeredIcon;
import com.intellij.util.PlatformIcons;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * Implementing PlatformIcons brings its constants, such as CLASS_ICON and METHOD_ICON, into scope
 * so they can be used below by their simple names.
 */
public final class PhpIcons implements PlatformIcons {
  public final static Icon PHP_FILE = icons.PhpIcons.PhpIcon;
  public final static Icon FINAL_MARK = AllIcons.Nodes.FinalMark;
  public final static Icon STATIC_MARK = AllIcons.Nodes.StaticMark;
  public final static Icon CLASS = CLASS_ICON;
  public final static Icon ALIAS = AllIcons.Nodes.Alias;
  public final static Icon ABSTRACT_CLASS = ABSTRACT_CLASS_ICON;
  /**
   * Static fields initialize in textual order, so each layered icon must be declared after the
   * base and mark fields it stacks; moving FINAL_CLASS above CLASS or FINAL_MARK would be an
   * illegal forward reference and would not compile.
   */
  public final static Icon FINAL_CLASS = createLayered(CLASS, FINAL_MARK);
  public final static Icon INTERFACE_ATTRIBUTE = icons.PhpIcons.InterfaceAttribute;
  public final static Icon CLASS_ATTRIBUTE = icons.PhpIcons.AttributeClass;
  public final static Icon STATIC_CLASS = createLayered(CLASS, STATIC_MARK);
  public final static Icon EXCEPTION = EXCEPTION_CLASS_ICON;
  public final static Icon FINAL_EXCEPTION = createLayered(EXCEPTION, FINAL_MARK);
  public final static Icon ABSTRACT_EXCEPTION = AllIcons.Nodes.AbstractException;
  public final static Icon INTERFACE = INTERFACE_ICON;
  public final static Icon TRAIT = icons.PhpIcons.Trait;
  public final static Icon VARIABLE = AllIcons.Nodes.Gvariable;
  public final static Icon PARAMETER = PARAMETER_ICON;
  public final static Icon METHOD = METHOD_ICON;
  public final static Icon FUNCTION = icons.PhpIcons.PhpFunction;
  public final static Icon STATIC_METHOD = createLayered(METHOD, STATIC_MARK);
  public final static Icon ABSTRACT_METHOD = AllIcons.Nodes.AbstractMethod;
  public final static LayeredIcon ABSTRACT_STATIC_METHOD = createLayered(ABSTRACT_METHOD, STATIC_MARK);
  public final static LayeredIcon FINAL_METHOD = createLayered(METHOD, FINAL_MARK);
  /**
   * Three layers, from the bottom: the method icon, then the final mark, then the static mark.
   */
  public final static LayeredIcon FINAL_STATIC_METHOD = createLayered(METHOD, FINAL_MARK, STATIC_MARK);
  public final static Icon FIELD = FIELD_ICON;
  public final static Icon STATIC_FIELD = createLayered(FIELD, STATIC_MARK);
  public final static Icon CONSTANT = AllIcons.Nodes.Constant;
  public final static Icon FINAL_CONSTANT = createLayered(CONSTANT, FINAL_MARK);

  public final static Icon NAMESPACE = PACKAGE_ICON;

  public final static Icon PUBLIC = PUBLIC_ICON;
  public final static Icon PROTECTED = PROTECTED_ICON;
  public final static Icon PRIVATE = PRIVATE_ICON;

  public final static Icon OVERRIDES = AllIcons.Gutter.OverridingMethod;
  public final static Icon IMPLEMENTS = AllIcons.Gutter.ImplementingMethod;
  public final static Icon OVERRIDEN = AllIcons.Gutter.OverridenMethod;
  public final static Icon IMPLEMENTED = AllIcons.Gutter.ImplementedMethod;
  public final static Icon CONSTRUCTOR = icons.PhpIcons.Constructor;
  public final static Icon INCLUDE = AllIcons.FileTypes.AddAny;
  public final static Icon PROJECT_ICON = AllIcons.Nodes.IdeaProject;
  public final static Icon WAITING = AllIcons.Process.Step_passive;
  public final static Icon PHP_LOCAL = icons.PhpIcons.PhpLocal;
  public final static Icon PHP_REMOTE = icons.PhpIcons.PhpRemote;
  public final static Icon LISTEN_DEBUG_ON = icons.PhpIcons.Debug_listen_on;
  public final static Icon LISTEN_DEBUG_OFF = icons.PhpIcons.Debug_listen_off;
  public final static Icon PHP_REMOTE_DEBUG = icons.PhpIcons.Run_remote_debug;
  public final static Icon RUN_WEB_APP = icons.PhpIcons.Run_web_app;
  public final static Icon RUN_HTTP_REQUEST = icons.PhpIcons.Run_http_request;
  public final static Icon XDEBUG_LOGO = icons.PhpIcons.Xdebug_logo;
  public final static Icon PROFILER_SNAPSHOT_FILE_TYPE = icons.PhpIcons.Profiler_file_type;
  public final static Icon PHPUNIT = icons.PhpIcons.Phpunit;
  public final static Icon VALIDATION_FAILED = AllIcons.General.BalloonError;
  public final static Icon VALIDATION_OK = AllIcons.RunConfigurations.TestPassed;
  public final static Icon SHOW_VALUES_ADDRESSES = icons.PhpIcons.Debug_show_addresses;
  public final static Icon SHOW_EMPTY_SUPERGLOBALS = icons.PhpIcons.Show_empty_superglobals;
  public final static Icon ADD_TO_SKIP_LIST = icons.PhpIcons.Add_to_skip_list2;
  public final static Icon PHPUNIT_TEST_MARK = AllIcons.RunConfigurations.TestMark;
  public final static Icon PHP_CONTROL_FLOW_VIEWER = icons.PhpIcons.PhpIcon;
  public final static Icon REFRESH = AllIcons.Actions.Refresh;

  public final static Icon PHP_TEST_FILE = createLayered(PHP_FILE, PHPUNIT_TEST_MARK);
  public final static Icon PHP_TEST_METHOD = createLayered(METHOD, PHPUNIT_TEST_MARK);
  public final static Icon PHP_TEST_CLASS = createLayered(CLASS, PHPUNIT_TEST_MARK);
  /**
   * This stacks onto an icon that is already layered, so the result holds the class icon, the test
   * mark and the final mark.
   */
  public final static Icon FINAL_TEST_CLASS = createLayered(PHP_TEST_CLASS, FINAL_MARK);
  public final static Icon ABSTRACT_TEST_CLASS = createLayered(ABSTRACT_CLASS, PHPUNIT_TEST_MARK);
  public final static Icon PHPUNIT_CONFIGURATION_FILE = createLayered(AllIcons.FileTypes.Xml, PHPUNIT_TEST_MARK);


  /**
   * The constructor is private, so the class is only a holder of constants and cannot be
   * instantiated.
   */
  private PhpIcons() {
  }

  // Stacks the given icons, first one at the bottom
  private static LayeredIcon createLayered(Icon... layers) {
    return new LayeredIcon(layers);
  }

  /**
   * Returns the given icon unchanged unless the class has an attribute found under the fully
   * qualified name \Attribute. In that case it returns an attribute icon instead.
   */
  public static Icon withAttribute(@NotNull PhpClass phpClass, @NotNull Icon icon) {
    if (phpClass.getAttributes("\\Attribute").isEmpty()) {
      return icon;
    }

    // The comparison is by reference, so only the INTERFACE instance itself gives
    // INTERFACE_ATTRIBUTE; any other icon, for example ABSTRACT_CLASS or FINAL_CLASS, becomes
    // CLASS_ATTRIBUTE, and its abstract or final mark is dropped.
    return icon == INTERFACE ? INTERFACE_ATTRIBUTE : CLASS_ATTRIBUTE;
  }
}
