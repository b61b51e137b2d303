/*
 * Label that shows the tool name with a version, using an information icon when the version is
 * known and an error icon with the not-installed text when it is null.
 */
package com.jetbrains.php.testFramework.ui;

import com.intellij.ui.components.JBLabel;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.php.PhpBundle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpTestFrameworkVersionLabel extends JBLabel {
  private final @NotNull String myToolName;
  private @Nullable String myVersion = null;

  public PhpTestFrameworkVersionLabel(@NotNull String toolName) {
    super();
    myToolName = toolName;

    // Puts a new label straight into the not-installed state.
    setVersion(null);
  }

  public @Nullable String getVersion() {
    return myVersion;
  }

  public void setVersion(@Nullable String version) {
    myVersion = version;
    // Null is the only case that selects the error icon, even for empty text.
    setIcon(version == null ? UIUtil.getBalloonErrorIcon() : UIUtil.getBalloonInformationIcon());

    if (version != null) {
      setText(PhpBundle.message("php.test.framework.configuration.ui.version", myToolName, version));
    } else {
      String notInstalled = PhpBundle.message("php.test.framework.configuration.ui.not.installed");
      setText(PhpBundle.message("php.test.framework.configuration.ui.version", myToolName, notInstalled));
    }
  }
}
