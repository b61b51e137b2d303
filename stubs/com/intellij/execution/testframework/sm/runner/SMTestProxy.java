// Stand-in for the IDE platform's SMTestProxy: a test or suite of a service-message test run, with its outcome.
package com.intellij.execution.testframework.sm.runner;

import com.intellij.execution.Location;
import com.intellij.execution.testframework.AbstractTestProxy;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class SMTestProxy extends AbstractTestProxy {
  public enum State { NOT_RUN, RUNNING, PASSED, FAILED, ERROR, IGNORED }

  private final String myName;
  private final boolean myIsSuite;
  private final String myLocationUrl;
  private final List<SMTestProxy> myChildren = new ArrayList<>();
  private SMTestProxy myParent;
  private State myState = State.NOT_RUN;
  private String myErrorMessage;
  private String myStacktrace;
  private SMTestLocator myLocator;

  public SMTestProxy(@NotNull String testName, boolean isSuite, @Nullable String locationUrl) {
    myName = testName;
    myIsSuite = isSuite;
    myLocationUrl = locationUrl;
  }

  @Override
  public @NotNull String getName() { return myName; }

  public boolean isSuite() { return myIsSuite; }

  @Override
  public boolean isLeaf() { return myChildren.isEmpty(); }

  @Override
  public @Nullable SMTestProxy getParent() { return myParent; }

  @Override
  public @NotNull List<SMTestProxy> getChildren() { return myChildren; }

  public void addChild(@NotNull SMTestProxy child) {
    myChildren.add(child);
    child.myParent = this;
  }

  @Override
  public @Nullable String getLocationUrl() { return myLocationUrl; }

  public void setLocator(@Nullable SMTestLocator locator) { myLocator = locator; }

  public @NotNull State getState() { return myState; }

  public void setStarted() { myState = State.RUNNING; }

  public void setFinished() {
    if (myState == State.RUNNING || myState == State.NOT_RUN) {
      myState = myIsSuite && isDefect() ? State.FAILED : State.PASSED;
    }
  }

  public void setTestFailed(@Nullable String message, @Nullable String stacktrace, boolean testError) {
    myState = testError ? State.ERROR : State.FAILED;
    myErrorMessage = message;
    myStacktrace = stacktrace;
  }

  public void setTestIgnored(@Nullable String message) {
    myState = State.IGNORED;
    myErrorMessage = message;
  }

  public @Nullable String getErrorMessage() { return myErrorMessage; }

  public @Nullable String getStacktrace() { return myStacktrace; }

  /** A failed or erroneous test, or a suite holding one. */
  @Override
  public boolean isDefect() {
    if (myState == State.FAILED || myState == State.ERROR) return true;
    for (SMTestProxy child : myChildren) {
      if (child.isDefect()) return true;
    }
    return false;
  }

  @Override
  public boolean isPassed() { return myState == State.PASSED && !isDefect(); }

  public boolean isIgnored() { return myState == State.IGNORED; }

  @Override
  public @Nullable Location getLocation(@NotNull Project project, @NotNull GlobalSearchScope searchScope) {
    if (myLocator == null || myLocationUrl == null) return null;
    int sep = myLocationUrl.indexOf("://");
    if (sep < 0) return null;
    List<Location> locations = myLocator.getLocation(myLocationUrl.substring(0, sep), myLocationUrl.substring(sep + 3), project, searchScope);
    return locations.isEmpty() ? null : locations.get(0);
  }

  @Override
  public String toString() { return myName + " [" + myState + "]"; }

  /** The root of a run: knows whether any test was reported and whether a reporter spoke at all. */
  public static class SMRootTestProxy extends SMTestProxy {
    private boolean myTestsReporterAttached;

    public SMRootTestProxy() {
      super("[root]", true, null);
    }

    public void setTestsReporterAttached() { myTestsReporterAttached = true; }

    public boolean isTestsReporterAttached() { return myTestsReporterAttached; }

    public boolean isEmptySuite() {
      for (SMTestProxy test : getChildren()) {
        if (!test.isSuite() || !test.getChildren().isEmpty()) return false;
      }
      return true;
    }
  }
}
