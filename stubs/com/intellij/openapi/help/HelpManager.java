// Stand-in for the IDE platform's HelpManager: help topics are pages under the idea.help.url location.
package com.intellij.openapi.help;

import com.intellij.ide.BrowserUtil;

public class HelpManager {
  private static final HelpManager ourInstance = new HelpManager();

  public static HelpManager getInstance() { return ourInstance; }

  public void invokeHelp(String topic) {
    BrowserUtil.browse(System.getProperty("idea.help.url", "help:") + topic);
  }
}
