/*
 * Lets plugins registered under the phpHelperScriptProvider extension point supply named helper
 * scripts. Each script is located as a classpath resource under "scripts/" through the class
 * loader of a given class, and its text is read only when asked for. Callers get all providers
 * through getInstances, then ask each one for its scripts.
 */
package com.jetbrains.php.remote;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.util.ResourceUtil;
import com.intellij.util.io.URLUtil;

import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public abstract class PhpHelperScriptProvider {
  private static final ExtensionPointName<PhpHelperScriptProvider> EP_NAME = new ExtensionPointName<>(
    "com.jetbrains.php.remote.phpHelperScriptProvider");

  public static final class PhpHelpersScript {
    @NotNull
    private final String myName;
    @NotNull
    private final URL myResourceURL;

    public PhpHelpersScript(@NotNull String name, @NotNull Class<?> resourceHolder) {
      myName = name;
      // The resource is resolved at construction, so a missing script fails here with a
      // NullPointerException rather than later in loadText.
      myResourceURL = Objects.requireNonNull(resourceHolder.getClassLoader().getResource("scripts/" + name));
    }

    @NotNull
    public String getName() {
      return myName;
    }

    @NotNull
    public String loadText() {
      try {
        return ResourceUtil.loadText(URLUtil.openStream(myResourceURL));
      }
      catch (IOException e) {
        // I/O failures are rethrown unchecked, so callers of loadText do not declare IOException.
        throw new RuntimeException(e);
      }
    }
  }

  public abstract Collection<PhpHelpersScript> getHelperScripts();

  @NotNull
  public static List<PhpHelperScriptProvider> getInstances() {
    return EP_NAME.getExtensionList();
  }
}
