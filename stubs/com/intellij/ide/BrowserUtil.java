// Stand-in for the IDE platform's BrowserUtil: opens a link in the desktop's browser, or logs it.
package com.intellij.ide;

import com.intellij.openapi.diagnostic.Logger;

import java.awt.*;
import java.net.URI;

public final class BrowserUtil {
  private static final Logger LOG = Logger.getInstance(BrowserUtil.class);

  private BrowserUtil() { }

  public static void open(String url) {
    browse(url);
  }

  public static void browse(String url) {
    try {
      if (!GraphicsEnvironment.isHeadless() && Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
        Desktop.getDesktop().browse(URI.create(url));
        return;
      }
    }
    catch (Exception e) {
      LOG.warn("Cannot open " + url, e);
    }
    LOG.info("Open in a browser: " + url);
  }
}
