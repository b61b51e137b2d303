// Stand-in for the IDE platform's PropertiesComponent: application-wide string values, kept in config/options/properties.properties.
package com.intellij.ide.util;

import com.intellij.openapi.application.PathManager;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public class PropertiesComponent {
  private static PropertiesComponent ourInstance;
  private final Path myFile;
  private final Properties myValues = new Properties();

  private PropertiesComponent() {
    myFile = Path.of(PathManager.getConfigPath(), "options", "properties.properties");
    if (Files.isRegularFile(myFile)) {
      try (Reader reader = Files.newBufferedReader(myFile)) {
        myValues.load(reader);
      }
      catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
  }

  public static synchronized PropertiesComponent getInstance() {
    if (ourInstance == null) ourInstance = new PropertiesComponent();
    return ourInstance;
  }

  private static final java.util.Map<com.intellij.openapi.project.Project, PropertiesComponent> ourProjectInstances = new java.util.WeakHashMap<>();

  /** The project's properties (kept for the session; the application's are stored in the config folder). */
  public static synchronized PropertiesComponent getInstance(@org.jetbrains.annotations.NotNull com.intellij.openapi.project.Project project) {
    return ourProjectInstances.computeIfAbsent(project, p -> new PropertiesComponent(null));
  }

  private PropertiesComponent(@org.jetbrains.annotations.Nullable Void sessionOnly) {
    myFile = null;
  }

  public synchronized String getValue(String name) { return myValues.getProperty(name); }

  /** The value, or the default when none is set. */
  public synchronized @org.jetbrains.annotations.NotNull String getValue(@org.jetbrains.annotations.NotNull String name, @org.jetbrains.annotations.NotNull String defaultValue) {
    String value = getValue(name);
    return value != null ? value : defaultValue;
  }

  /** Sets the value; a value equal to the default is removed, so that the default applies. */
  public void setValue(@org.jetbrains.annotations.NotNull String name, @org.jetbrains.annotations.Nullable String value, @org.jetbrains.annotations.Nullable String defaultValue) {
    setValue(name, value == null || value.equals(defaultValue) ? null : value);
  }

  public synchronized void setValue(String name, String value) {
    if (value == null) myValues.remove(name); else myValues.setProperty(name, value);
    if (myFile == null) return;
    // Writes the whole file on every change; the platform's keeps the values in memory and saves
    // them with the other settings.
    try {
      Files.createDirectories(myFile.getParent());
      try (Writer writer = Files.newBufferedWriter(myFile)) {
        myValues.store(writer, null);
      }
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public void setValue(@org.jetbrains.annotations.NotNull String name, boolean value) { setValue(name, String.valueOf(value)); }

  /** Sets the value; a value equal to the default is removed, so that the default applies. */
  public void setValue(@org.jetbrains.annotations.NotNull String name, boolean value, boolean defaultValue) {
    setValue(name, value == defaultValue ? null : String.valueOf(value));
  }

  public void setValue(@org.jetbrains.annotations.NotNull String name, int value, int defaultValue) {
    setValue(name, value == defaultValue ? null : String.valueOf(value));
  }

  public boolean isValueSet(String name) { return getValue(name) != null; }

  public boolean getBoolean(@org.jetbrains.annotations.NotNull String name, boolean defaultValue) {
    String value = getValue(name);
    return value == null ? defaultValue : Boolean.parseBoolean(value);
  }

  public boolean getBoolean(@org.jetbrains.annotations.NotNull String name) { return getBoolean(name, false); }

  public int getInt(@org.jetbrains.annotations.NotNull String name, int defaultValue) {
    String value = getValue(name);
    if (value == null) return defaultValue;
    try {
      return Integer.parseInt(value.trim());
    }
    catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  public boolean isTrueValue(@org.jetbrains.annotations.NotNull String name) { return Boolean.parseBoolean(getValue(name)); }
}
