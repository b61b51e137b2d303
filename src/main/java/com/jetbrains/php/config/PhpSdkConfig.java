/*
 * A bean for one PHP interpreter entry (version, home, debugger id and include paths), read and
 * written by the XML serializer through its public fields and annotated getters, with value
 * equality over everything except version.
 */
package com.jetbrains.php.config;

import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.XCollection;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpSdkConfig {
  @Attribute("version")
  public String version;
  @Attribute("home")
  public String home;

  private @Nullable String myDebuggerId = null;

  @Attribute("debugger_id")
  public @Nullable String getDebuggerId() {
    return myDebuggerId;
  }

  public void setDebuggerId(@Nullable String debuggerId) {
    myDebuggerId = debuggerId;
  }

  private List<String> includePaths = new ArrayList<>();

  @XCollection(propertyElementName = "include_paths", elementName = "path")
  public List<String> getIncludePaths() {
    return includePaths;
  }

  /**
   * Keeps the caller's list itself, so getIncludePaths returns that same live list.
   */
  public void setIncludePaths(@NotNull List<String> includePaths) {
    this.includePaths = includePaths;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    PhpSdkConfig that = (PhpSdkConfig)o;

    if (!Comparing.strEqual(home, that.home)) {
      return false;
    }
    if (!StringUtil.equals(myDebuggerId, that.getDebuggerId())) {
      return false;
    }
    if (includePaths != null ? !includePaths.equals(that.includePaths) : that.includePaths != null) {
      return false;
    }

    return true;
  }

  /**
   * Hashes only home and includePaths; objects that are equal share both, so they hash alike even
   * though debuggerId is left out.
   */
  @Override
  public int hashCode() {
    int result = home != null ? home.hashCode() : 0;
    result = 31 * result + (includePaths != null ? includePaths.hashCode() : 0);
    return result;
  }
}
