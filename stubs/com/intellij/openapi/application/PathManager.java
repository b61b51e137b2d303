// Stand-in for the IDE platform's PathManager: config, system and log folders under idea.system.path (default: a folder in the temp dir).
package com.intellij.openapi.application;

import java.nio.file.Path;

public final class PathManager {
  private PathManager() { }

  private static Path base() {
    return Path.of(System.getProperty("idea.system.path", System.getProperty("java.io.tmpdir") + "/ide-host"));
  }

  public static String getSystemPath() { return base().resolve("system").toString(); }

  public static String getConfigPath() { return base().resolve("config").toString(); }

  public static String getOptionsPath() { return Path.of(getConfigPath(), "options").toString(); }

  public static String getPluginsPath() { return System.getProperty("idea.plugins.path", base().resolve("plugins").toString()); }

  public static String getTempPath() { return base().resolve("temp").toString(); }

  /** The jar or class folder the class was loaded from, or null when it has no code source. */
  public static @org.jetbrains.annotations.Nullable Path getJarForClass(@org.jetbrains.annotations.NotNull Class<?> aClass) {
    java.security.CodeSource source = aClass.getProtectionDomain().getCodeSource();
    if (source == null || source.getLocation() == null) return null;
    try {
      return Path.of(source.getLocation().toURI());
    }
    catch (java.net.URISyntaxException e) {
      return null;
    }
  }

  /** The log folder; like the IDE at startup, it is created when missing. */
  public static String getLogPath() {
    Path log = Path.of(System.getProperty("idea.log.path", base().resolve("log").toString()));
    try {
      java.nio.file.Files.createDirectories(log);
    }
    catch (java.io.IOException e) {
      throw new java.io.UncheckedIOException(e);
    }
    return log.toString();
  }

  /** Log folder of another product of this machine, named by its selector. */
  public static String getDefaultLogPathFor(String selector) { return base().getParent().resolve(selector).resolve("log").toString(); }

  public static String getLibPath() { return System.getProperty("idea.lib.path", base().resolve("lib").toString()); }

  public static String getBinPath() { return System.getProperty("idea.bin.path", Path.of(getHomePath(), "bin").toString()); }

  /**
   * Without idea.home.path the home is the base folder; the platform finds it from where its own
   * classes were loaded.
   */
  public static String getHomePath() { return System.getProperty("idea.home.path", base().toString()); }
}
