/*
 * Picks the options provider that matches the Xdebug version reported in an interpreter's PHP
 * info. A version of at least 3 gets the Xdebug 3 provider, and any other non-empty version gets
 * the Xdebug 2 provider. An unknown version gets the default provider, which writes both sets. The
 * project overload looks up the PHP info by interpreter name in the project's cache before
 * delegating.
 */
package com.jetbrains.php.debug.xdebug.options;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.config.interpreters.PhpInterpretersPhpInfoCacheImpl;
import com.jetbrains.php.config.phpInfo.PhpDebuggerInfo;
import com.jetbrains.php.config.phpInfo.PhpInfo;
import com.jetbrains.php.debug.xdebug.XdebugUtil;

import java.util.List;
import java.util.Optional;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XdebugConfigurationOptionsManager {

  private final static Logger LOGGER = Logger.getLogger(XdebugConfigurationOptionsManager.class.getName());

  /**
   * Returns a version only when exactly one debugger named xdebug is listed. Zero or several
   * matches are logged and give an empty result, as does a single match whose version is null.
   */
  public static @NotNull Optional<String> getXdebugVersion(@NotNull PhpInfo phpInfo) {
    List<PhpDebuggerInfo> xDebuggers =
      ContainerUtil.filter(phpInfo.getDebuggers(), debugger -> debugger.getDebugger().equals("xdebug"));
    if (xDebuggers.isEmpty()) {
      LOGGER.warning("Xdebug not found among available debuggers");
      return Optional.empty();
    }
    if (xDebuggers.size() > 1) {
      LOGGER.warning("Several xDebugs are configured");
      return Optional.empty();
    }
    return Optional.ofNullable(xDebuggers.get(0).getDebuggerVersion());
  }

  public static @NotNull XdebugConfigurationOptionsProvider getConfigurationOptionsProvider(@Nullable PhpInfo phpInfo) {
    Optional<String> optionalVersion = phpInfo == null ? Optional.empty() : getXdebugVersion(phpInfo);
    // An empty Optional and an empty version string both lead to the default provider below.
    String xdebugVersion = optionalVersion.isEmpty() ? null : optionalVersion.get();

    XdebugConfigurationOptionsProvider optionsProvider;
    if (StringUtil.isEmpty(xdebugVersion)) {
      optionsProvider = new XdebugDefaultConfigurationOptionsProvider();
    }
    else if (XdebugUtil.isAtLeastXdebug3(xdebugVersion)) {
      optionsProvider = new Xdebug3ConfigurationOptionsProvider();
    }
    else {
      optionsProvider = new Xdebug2ConfigurationOptionsProvider();
    }
    return optionsProvider;
  }

  public static @NotNull XdebugConfigurationOptionsProvider getConfigurationOptionsProvider(@NotNull Project project,
                                                                                           @Nullable PhpInterpreter interpreter) {
    // Without an interpreter there is no PHP info to read, so the default provider covers both
    // Xdebug generations.
    return interpreter == null ? new XdebugDefaultConfigurationOptionsProvider() :
           getConfigurationOptionsProvider(PhpInterpretersPhpInfoCacheImpl.getInstance(project).getPhpInfo(interpreter.getName()));
  }
}
