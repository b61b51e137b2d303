// Stand-in for the IDE platform's ConsoleViewContentType: the kind of a piece of console text.
package com.intellij.execution.ui;

import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;

public class ConsoleViewContentType {
  /**
   * These built-in types carry no attributes key here, so getAttributesKey gives null for them,
   * while in the platform each has its CONSOLE_ key.
   */
  public static final ConsoleViewContentType NORMAL_OUTPUT = new ConsoleViewContentType("NORMAL_OUTPUT");
  public static final ConsoleViewContentType ERROR_OUTPUT = new ConsoleViewContentType("ERROR_OUTPUT");
  public static final ConsoleViewContentType USER_INPUT = new ConsoleViewContentType("USER_INPUT");
  public static final ConsoleViewContentType SYSTEM_OUTPUT = new ConsoleViewContentType("SYSTEM_OUTPUT");
  public static final ConsoleViewContentType LOG_INFO_OUTPUT = new ConsoleViewContentType("LOG_INFO_OUTPUT");
  public static final ConsoleViewContentType LOG_WARNING_OUTPUT = new ConsoleViewContentType("LOG_WARNING_OUTPUT");
  public static final ConsoleViewContentType LOG_ERROR_OUTPUT = new ConsoleViewContentType("LOG_ERROR_OUTPUT");
  public static final com.intellij.openapi.editor.colors.TextAttributesKey NORMAL_OUTPUT_KEY =
    com.intellij.openapi.editor.colors.TextAttributesKey.createTextAttributesKey("CONSOLE_NORMAL_OUTPUT");
  public static final com.intellij.openapi.editor.colors.TextAttributesKey ERROR_OUTPUT_KEY =
    com.intellij.openapi.editor.colors.TextAttributesKey.createTextAttributesKey("CONSOLE_ERROR_OUTPUT");
  public static final com.intellij.openapi.editor.colors.TextAttributesKey SYSTEM_OUTPUT_KEY =
    com.intellij.openapi.editor.colors.TextAttributesKey.createTextAttributesKey("CONSOLE_SYSTEM_OUTPUT");

  private static final java.util.Map<Key<?>, ConsoleViewContentType> ourRegisteredTypes = new java.util.concurrent.ConcurrentHashMap<>();

  private final String myName;
  private com.intellij.openapi.editor.colors.TextAttributesKey myAttributesKey;

  protected ConsoleViewContentType(@NotNull String name) { myName = name; }

  public ConsoleViewContentType(@NotNull String name, @NotNull com.intellij.openapi.editor.colors.TextAttributesKey attributesKey) {
    myName = name;
    myAttributesKey = attributesKey;
  }

  /** The attributes the text is shown with, or null for the console's plain output. */
  public @org.jetbrains.annotations.Nullable com.intellij.openapi.editor.colors.TextAttributesKey getAttributesKey() { return myAttributesKey; }

  /** Makes text of the given output key show with the given attributes. */
  public static @NotNull ConsoleViewContentType registerNewConsoleViewType(@NotNull Key<?> key, @NotNull com.intellij.openapi.editor.colors.TextAttributesKey attributesKey) {
    ConsoleViewContentType type = new ConsoleViewContentType(key.toString(), attributesKey);
    ourRegisteredTypes.put(key, type);
    return type;
  }

  public static @NotNull ConsoleViewContentType getConsoleViewType(@NotNull Key<?> processOutputType) {
    ConsoleViewContentType registered = ourRegisteredTypes.get(processOutputType);
    if (registered != null) return registered;
    if (processOutputType == ProcessOutputTypes.STDERR) return ERROR_OUTPUT;
    if (processOutputType == ProcessOutputTypes.SYSTEM) return SYSTEM_OUTPUT;
    return NORMAL_OUTPUT;
  }

  @Override
  public String toString() { return myName; }
}
