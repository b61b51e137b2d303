// Stand-in for the IDE platform's ConfigurationException: settings that cannot be applied, with a message for the user.
package com.intellij.openapi.options;

public class ConfigurationException extends Exception {
  private final String myTitle;

  public ConfigurationException(String message) { this(message, "Cannot Save Settings"); }

  public ConfigurationException(String message, String title) {
    super(message);
    myTitle = title;
  }

  public ConfigurationException(String message, Throwable cause, String title) {
    super(message, cause);
    myTitle = title;
  }

  public String getTitle() { return myTitle; }

  public String getMessageHtml() { return getMessage(); }
}
