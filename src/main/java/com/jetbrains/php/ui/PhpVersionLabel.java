/*
 * Label that shows a PHP version with an information icon, or, when the version is null, an error
 * icon with the bundle's not-installed text.
 */
package com.jetbrains.php.ui;

import com.intellij.ui.components.JBLabel;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.php.PhpBundle;

import org.jetbrains.annotations.Nullable;

public class PhpVersionLabel extends JBLabel {
  private static final boolean myAllowNoVersion = false;
  private String myVersion = null;

  @Nullable
  public String getVersion() {
    return myVersion;
  }

  public void setVersion(@Nullable String version) {
    myVersion = version;
    // The icon is chosen before the text, from the same null check.
    setIcon(version == null ? UIUtil.getBalloonErrorIcon() : UIUtil.getBalloonInformationIcon());
    if (version != null) {
      setText(PhpBundle.message("PhpInterpreterConfigurable.php.version", version));
    }
    else if (!myAllowNoVersion) {
      setText(PhpBundle.message("PhpInterpreterConfigurable.php.version", PhpBundle.message("PhpInterpreterConfigurable.not.installed")));
    }
    else {
      setText("");
    }
  }
}
