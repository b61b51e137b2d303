// Stand-in for the IDE platform's RemoteSdkPropertiesHolder: the interpreter path, helpers folder, path mappings and flags of a remote SDK, kept in XML.
package com.intellij.remote;

import com.intellij.util.PathMappingSettings;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;

public class RemoteSdkPropertiesHolder implements RemoteSdkProperties {
  private static final String INTERPRETER_PATH = "INTERPRETER_PATH";
  private static final String HELPERS_PATH = "HELPERS_PATH";
  private static final String VALID = "VALID";
  private static final String RUN_AS_ROOT_VIA_SUDO = "RUN_AS_ROOT_VIA_SUDO";
  private static final String PATH_MAPPINGS = "PATH_MAPPINGS";

  private final String myHelpersDefaultDirName;
  private String myInterpreterPath;
  private String myHelpersPath;
  private boolean myHelpersVersionChecked;
  private boolean myValid = true;
  private boolean myRunAsRootViaSudo;
  private String mySdkId;
  private PathMappingSettings myPathMappings = new PathMappingSettings();

  public RemoteSdkPropertiesHolder(@NotNull String helpersDefaultDirName) { myHelpersDefaultDirName = helpersDefaultDirName; }

  @Override public @Nullable String getInterpreterPath() { return myInterpreterPath; }
  @Override public void setInterpreterPath(@Nullable String interpreterPath) { myInterpreterPath = interpreterPath; }
  @Override public String getHelpersPath() { return myHelpersPath; }
  @Override public void setHelpersPath(String helpersPath) { myHelpersPath = helpersPath; }
  @Override public String getDefaultHelpersName() { return myHelpersDefaultDirName; }
  @Override public @NotNull PathMappingSettings getPathMappings() { return myPathMappings; }
  @Override public void setPathMappings(@Nullable PathMappingSettings pathMappings) {
    myPathMappings = new PathMappingSettings(pathMappings == null ? null : pathMappings.getPathMappings());
  }
  @Override public boolean isHelpersVersionChecked() { return myHelpersVersionChecked; }
  @Override public void setHelpersVersionChecked(boolean helpersVersionChecked) { myHelpersVersionChecked = helpersVersionChecked; }
  @Override public void setSdkId(String sdkId) { mySdkId = sdkId; }
  public String getSdkId() { return mySdkId; }
  @Override public boolean isValid() { return myValid; }
  @Override public void setValid(boolean valid) { myValid = valid; }
  @Override public boolean isRunAsRootViaSudo() { return myRunAsRootViaSudo; }
  @Override public void setRunAsRootViaSudo(boolean runAsRootViaSudo) { myRunAsRootViaSudo = runAsRootViaSudo; }

  public void copyTo(@NotNull RemoteSdkProperties copy) {
    copy.setInterpreterPath(myInterpreterPath);
    copy.setHelpersPath(myHelpersPath);
    copy.setHelpersVersionChecked(myHelpersVersionChecked);
    copy.setPathMappings(myPathMappings);
    copy.setValid(myValid);
    copy.setRunAsRootViaSudo(myRunAsRootViaSudo);
  }

  public void save(@NotNull Element element) {
    if (myInterpreterPath != null) element.setAttribute(INTERPRETER_PATH, myInterpreterPath);
    if (myHelpersPath != null) element.setAttribute(HELPERS_PATH, myHelpersPath);
    element.setAttribute(VALID, Boolean.toString(myValid));
    element.setAttribute(RUN_AS_ROOT_VIA_SUDO, Boolean.toString(myRunAsRootViaSudo));
    Element mappings = new Element(PATH_MAPPINGS);
    for (PathMappingSettings.PathMapping mapping : myPathMappings.getPathMappings()) {
      mappings.addContent(new Element("mapping").setAttribute("local-root", mapping.getLocalRoot()).setAttribute("remote-root", mapping.getRemoteRoot()));
    }
    element.addContent(mappings);
  }

  public void load(@NotNull Element element) {
    String interpreterPath = element.getAttributeValue(INTERPRETER_PATH);
    if (interpreterPath != null) myInterpreterPath = interpreterPath;
    myHelpersPath = element.getAttributeValue(HELPERS_PATH);
    myValid = !"false".equals(element.getAttributeValue(VALID));
    myRunAsRootViaSudo = Boolean.parseBoolean(element.getAttributeValue(RUN_AS_ROOT_VIA_SUDO));
    myPathMappings = new PathMappingSettings();
    Element mappings = element.getChild(PATH_MAPPINGS);
    if (mappings != null) {
      for (Element mapping : mappings.getChildren("mapping")) {
        myPathMappings.add(mapping.getAttributeValue("local-root", ""), mapping.getAttributeValue("remote-root", ""));
      }
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof RemoteSdkPropertiesHolder holder)) return false;
    return myValid == holder.myValid && myRunAsRootViaSudo == holder.myRunAsRootViaSudo &&
           Objects.equals(myInterpreterPath, holder.myInterpreterPath) && Objects.equals(myHelpersPath, holder.myHelpersPath) &&
           Objects.equals(myPathMappings.getPathMappings(), holder.myPathMappings.getPathMappings());
  }

  @Override
  public int hashCode() { return Objects.hash(myInterpreterPath, myHelpersPath, myValid, myRunAsRootViaSudo); }
}
