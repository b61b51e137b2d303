/*
 * Turns a debugger entry from XML attributes into a validator and gives subclasses shared helpers
 * for building validation text. The static parse method picks a subclass parser by the entry's
 * name attribute. Subclasses then implement validate, which appends their findings to a
 * caller-supplied list. Descriptions are HTML-like strings: a message, optionally followed by a
 * documentation reference after a line break.
 */
package com.jetbrains.php.debug.validation.configuration;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.config.PhpInfoValidationMessage;
import com.jetbrains.php.debug.PhpProjectDebugConfiguration;

import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.PropertyKey;
import org.xml.sax.Attributes;

import static com.jetbrains.php.PhpBundle.message;

public abstract class PhpDebugConfiguration {
  protected static final String REQ_MODE = "req";
  protected static final String JIT_MODE = "jit";

  @Nullable
  public static PhpDebugConfiguration parse(@NotNull Project project, @NotNull Attributes attributes) {
    String name = attributes.getValue("name");
    // Matching ignores case, so "XDEBUG" also selects the Xdebug parser; only the Xdebug parser
    // receives the project. Any other name falls through to null.
    if (StringUtil.equalsIgnoreCase(name, "xdebug")) {
      return XdebugConfiguration.parseConfiguration(project, attributes);
    }

    if (StringUtil.equalsIgnoreCase(name, "Zend Debugger")) {
      return ZendDebugConfiguration.parseConfiguration(attributes);
    }
    return null;
  }

  /**
   * Implementations add messages to the given list rather than returning them, so callers can
   * collect results from several checks in one list.
   */
  public abstract void validate(@NotNull List<PhpInfoValidationMessage> messages,
                                PhpProjectDebugConfiguration.@Nullable State state,
                                @NotNull String serverHost,
                                @Nullable String remoteAddr);

  @NotNull
  @Nls
  protected static String getDescriptionByMessage(@Nls @NotNull String message, @Nullable String documentationUrl) {
    // A null or empty URL returns the message as is; otherwise "Msg" becomes "Msg<br>" followed by
    // the bundle's documentation reference text for that URL.
    return StringUtil.isEmpty(documentationUrl)
           ? message
           : message + "<br>" + getDocumentation(documentationUrl);
  }

  @NotNull
  @Nls
  protected static String getDescription(@NotNull @PropertyKey(resourceBundle = "messages.PhpBundle") String messageKey,
                                         @Nullable String documentationUrl) {
    return getDescriptionByMessage(message(messageKey), documentationUrl);
  }

  @NotNull
  @Nls
  protected static String getDocumentation(@NotNull String documentationUrl) {
    return message("php.web.server.validation.reference.to.documentation", documentationUrl);
  }

  protected static boolean isLocalhost(@Nullable String host) {
    // Only these two exact strings count, so "LOCALHOST" or an IPv6 loopback address is not
    // treated as local here.
    return "localhost".equals(host) || "127.0.0.1".equals(host);
  }
}
