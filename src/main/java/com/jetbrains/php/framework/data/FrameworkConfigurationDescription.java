/*
 * Pairs a framework description with its commands and exposes the framework's name, invoke text,
 * alias and enabled flag by delegation, so the setters change that description directly. The
 * command list is stored as an unmodifiable view, so later changes to the caller's list still show
 * through. Equality uses the description's equals and compares the command lists with
 * equalsIgnoreFramework, ignoring order.
 */
package com.jetbrains.php.framework.data;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FrameworkConfigurationDescription {
  private final FrameworkDescription myFramework;
  private final List<FrameworkCommand> myCommands;

  public FrameworkConfigurationDescription(FrameworkDescription framework, final List<FrameworkCommand> commands) {
    myFramework = framework;
    myCommands = Collections.unmodifiableList(commands);
  }

  public FrameworkDescription getFramework() {
    return myFramework;
  }

  @NotNull
  public List<FrameworkCommand> getCommands() {
    return myCommands;
  }

  public String getName() {
    return getFramework().getName();
  }

  @Nullable
  public String getInvokeText() {
    return getFramework().getInvokeText();
  }

  @Nullable
  public String getAlias() {
    return getFramework().getAlias();
  }

  public boolean isEnabled() {
    return getFramework().isEnabled();
  }

  public void setName(String name) {
    getFramework().setName(name);
  }

  public void setInvokeText(String invokeText) {
    getFramework().setInvokeText(invokeText);
  }

  public void setAlias(String alias) {
    getFramework().setAlias(alias);
  }

  public void setEnabled(boolean enabled) {
    getFramework().setEnabled(enabled);
  }

  /**
   * Only the description is cloned; the same command list is wrapped again. Its commands still
   * return the original description from getFrameworkDescription.
   */
  public FrameworkConfigurationDescription cloneFramework() {
    return new FrameworkConfigurationDescription(myFramework.cloneFramework(), myCommands);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    FrameworkConfigurationDescription that = (FrameworkConfigurationDescription)o;

    if (myFramework != null ? !myFramework.equals(that.myFramework) : that.myFramework != null) return false;
    if (myCommands != null ? !equalCommandLists(myCommands, that.myCommands) : that.myCommands != null) return false;

    return true;
  }

  /**
   * Same order-insensitive check used for parameter lists; duplicate commands are not counted.
   */
  private static boolean equalCommandLists(@NotNull List<FrameworkCommand> first, @NotNull List<FrameworkCommand> second) {
    if (first.size() != second.size()) return false;
    for (FrameworkCommand firstCommand : first) {
      boolean found = false;
      for (FrameworkCommand secondCommand : second) {
        if (firstCommand.equalsIgnoreFramework(secondCommand)) {
          found = true;
          break;
        }
      }
      if (!found) {
        return false;
      }
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = myFramework != null ? myFramework.hashCode() : 0;
    result = 31 * result + (myCommands != null ? myCommands.hashCode() : 0);
    return result;
  }
}
