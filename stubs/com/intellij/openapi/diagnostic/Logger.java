// Stand-in for the IDE platform's Logger, writing through java.util.logging.
package com.intellij.openapi.diagnostic;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.logging.Level;

public class Logger {
  private final java.util.logging.Logger myLogger;

  protected Logger(@NotNull String category) { myLogger = java.util.logging.Logger.getLogger(category); }

  public static @NotNull Logger getInstance(@NotNull String category) { return new Logger(category); }

  public static @NotNull Logger getInstance(@NotNull Class<?> cl) { return new Logger("#" + cl.getName()); }

  public boolean isDebugEnabled() { return myLogger.isLoggable(Level.FINE); }

  public boolean isTraceEnabled() { return myLogger.isLoggable(Level.FINEST); }

  public void trace(@Nullable String message) { myLogger.finest(message); }

  public void trace(@Nullable Throwable t) { myLogger.log(Level.FINEST, "", t); }

  public void debug(@Nullable String message) { myLogger.fine(message); }

  public void debug(@Nullable Throwable t) { myLogger.log(Level.FINE, "", t); }

  public void debug(String message, @Nullable Throwable t) { myLogger.log(Level.FINE, message, t); }

  public void debug(String message, Object @NotNull ... details) {
    if (isDebugEnabled()) debug(message + String.join(" ", java.util.Arrays.stream(details).map(String::valueOf).toList()));
  }

  public void info(@Nullable String message) { myLogger.info(message); }

  public void info(@Nullable Throwable t) { myLogger.log(Level.INFO, "", t); }

  public void info(@Nullable String message, @Nullable Throwable t) { myLogger.log(Level.INFO, message, t); }

  public void warn(@Nullable String message) { myLogger.warning(message); }

  public void warn(@Nullable Throwable t) { myLogger.log(Level.WARNING, "", t); }

  public void warn(@Nullable String message, @Nullable Throwable t) { myLogger.log(Level.WARNING, message, t); }

  public void error(@Nullable String message) { myLogger.severe(message); }

  public void error(@Nullable Throwable t) { myLogger.log(Level.SEVERE, "", t); }

  public void error(@Nullable String message, @Nullable Throwable t) { myLogger.log(Level.SEVERE, message, t); }

  public void error(@Nullable String message, String @NotNull ... details) { myLogger.severe(message + " " + String.join("\n", details)); }

  public void error(@Nullable String message, @Nullable Throwable t, String @NotNull ... details) {
    myLogger.log(Level.SEVERE, message + " " + String.join("\n", details), t);
  }

  /**
   * Only each attachment's path is logged here, never its text; the platform's logger passes the
   * attachments on with the error.
   */
  public void error(@Nullable String message, @Nullable Throwable t, Attachment @NotNull ... attachments) {
    StringBuilder text = new StringBuilder(String.valueOf(message));
    for (Attachment attachment : attachments) text.append("\n").append(attachment.getPath());
    myLogger.log(Level.SEVERE, text.toString(), t);
  }

  public boolean assertTrue(boolean value) { return assertTrue(value, "Assertion failed"); }

  public boolean assertTrue(boolean value, @Nullable Object message) {
    if (!value) error(String.valueOf(message));
    return value;
  }

  public void setLevel(@NotNull Level level) { myLogger.setLevel(level); }
}
