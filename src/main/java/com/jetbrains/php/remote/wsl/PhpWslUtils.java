/*
 * Static helpers for WSL interpreters: getWslDistribution resolves the distribution behind an
 * SDK's WSL credentials and rethrows a ConfigurationException unchecked, while isWsl2Project tells
 * whether the project's base path lies on a WSL2 share.
 */
package com.jetbrains.php.remote.wsl;

import com.intellij.execution.wsl.WSLDistribution;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.RemoteSdkAdditionalData;
import com.intellij.wsl.remoteSdk.WSLCredentialsHolder;
import com.jetbrains.php.remote.wsl.mapping.PhpWslPathHelpers;

import org.jetbrains.annotations.NotNull;

public class PhpWslUtils {

  public static WSLDistribution getWslDistribution(RemoteSdkAdditionalData sdkData) {
    try {
      return WSLCredentialsHolder.get(sdkData).getDistribution();
    }
    catch (ConfigurationException e) {
      throw new RuntimeException(e);
    }
  }

  public static boolean isWsl2Project(@NotNull Project project) {
    String projectDir = project.getBasePath();
    // A null or empty base path yields false before isWsl2Path, which needs a non-null string, is
    // reached.
    return StringUtil.isNotEmpty(projectDir) && PhpWslPathHelpers.isWsl2Path(projectDir);
  }
}
