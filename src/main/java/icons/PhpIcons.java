/*
 * Holds the PHP plugin's icons as constants. Each one is loaded once, when the class is
 * initialized, through IconManager with this class's loader, so the paths resolve against the
 * plugin's own resources. Php_icon is kept as a deprecated alias that refers to the same object as
 * PhpIcon.
 */
package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class PhpIcons {
  /**
   * Passes path, cacheKey and flags unchanged to loadRasterizedIcon; the icon comes back as a
   * non-null Icon built with PhpIcons' class loader.
   */
  private static @NotNull Icon load(@NotNull String path, int cacheKey, int flags) {
    return IconManager.getInstance().loadRasterizedIcon(path, PhpIcons.class.getClassLoader(), cacheKey, flags);
  }

    /**
     * Every constant below is built during class initialization, so the first reference to any
     * PhpIcons member loads all of these SVG files at once.
     */
    public static final @NotNull Icon Add_to_skip_list2 = load("icons/Add_to_skip_list2.svg", 1843134339, 2);

    public static final @NotNull Icon Attribute = load("icons/attribute.svg", 1681827346, 2);

    public static final @NotNull Icon AttributeClass = load("icons/attributeClass.svg", -75838654, 2);

    public static final @NotNull Icon Composer = load("icons/composer.svg", 943484782, 0);

    public static final @NotNull Icon Constructor = load("icons/constructor.svg", -1834535074, 1);

    public static final @NotNull Icon Debug_listen_off = load("icons/debug_listen_off.svg", 1304659533, 2);

    public static final @NotNull Icon Debug_listen_on = load("icons/debug_listen_on.svg", 45507020, 2);

    public static final @NotNull Icon Debug_show_addresses = load("icons/debug_show_addresses.svg", -906813603, 0);

    public static final @NotNull Icon HttpRequestsFiletype = load("icons/httpRequestsFiletype.svg", 638071823, 2);

    public static final @NotNull Icon InterfaceAttribute = load("icons/InterfaceAttribute.svg", 630625868, 7);

    public static final @NotNull Icon LocalHHVM_interpreter = load("icons/localHHVM_interpreter.svg", -1015922331, 0);

    public static final @NotNull Icon LocalPHP_interpreter = load("icons/localPHP_interpreter.svg", -290472183, 0);

    public static final @NotNull Icon Metadata = load("icons/metadata.svg", 209539750, 2);

    public static final @NotNull Icon PhpFunction = load("icons/php-function.svg", -236099340, 0);

    /**
     * Php_icon is assigned from this field, so both names share one Icon instance and no second
     * load happens.
     */
    public static final @NotNull Icon PhpIcon = load("icons/php-icon.svg", 443741711, 0);

    /**
     * @deprecated migrate to {@link PhpIcon}
     */
    @Deprecated
    public static final @NotNull Icon Php_icon = PhpIcon;

    public static final @NotNull Icon PhpLocal = load("icons/php-local.svg", -1138153411, 0);

    public static final @NotNull Icon PhpRemote = load("icons/php-remote.svg", 1552424214, 2);

    public static final @NotNull Icon PhpProject = load("icons/phpProject.svg", 1386189928, 0);

    public static final @NotNull Icon PhpRuntime = load("icons/phpRuntime.svg", -2057798046, 0);

    public static final @NotNull Icon Phpunit = load("icons/phpunit.svg", -1621806560, 0);

    public static final @NotNull Icon Profiler_file_type = load("icons/profiler_file_type.svg", 1152053291, 0);

    public static final @NotNull Icon Run_http_request = load("icons/run_http_request.svg", -169065169, 0);

    public static final @NotNull Icon Run_remote_debug = load("icons/run_remote_debug.svg", -1391539631, 2);

    public static final @NotNull Icon Run_web_app = load("icons/run_web_app.svg", -1516806892, 0);

    public static final @NotNull Icon Show_empty_superglobals = load("icons/show_empty_superglobals.svg", -1937269233, 2);

    public static final @NotNull Icon SmartyFileIcon = load("icons/smartyFileIcon.svg", -1492353535, 0);

    public static final @NotNull Icon Trait = load("icons/trait.svg", -837580137, 0);

    public static final @NotNull Icon UpLevel = load("icons/upLevel.svg", 1386345190, 2);

    public static final @NotNull Icon Xdebug_logo = load("icons/xdebug_logo.svg", -92555943, 0);
}
