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
  private final Path myFile = Path.of(PathManager.getConfigPath(), "options", "properties.properties");
  private final Properties myValues = new Properties();

  private PropertiesComponent() {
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

  public synchronized String getValue(String name) { return myValues.getProperty(name); }

  public synchronized void setValue(String name, String value) {
    if (value == null) myValues.remove(name); else myValues.setProperty(name, value);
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
