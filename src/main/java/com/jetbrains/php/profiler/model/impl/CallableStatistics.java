/*
 * Merges several callables into one entry. The summary own time and invocation count are sums over
 * all added callables. Caller, call, presentation, search key, PSI lookup, source position, id and
 * toString all delegate to the first callable added, the prototype. addCallable must run at least
 * once before any delegating method is called, or those calls reach a null prototype. setCall
 * always throws UnsupportedOperationException.
 */
package com.jetbrains.php.profiler.model.impl;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.ui.SimpleColoredComponent;
import com.jetbrains.php.profiler.model.ProfilerFileLocator;
import com.jetbrains.php.profiler.model.ProfilerModel;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CallableStatistics implements ProfilerModel.Callable {
  public Collection<ProfilerModel.Callable> callables = new ArrayList<>();
  public ProfilerModel.Callable prototype;

  @Override
  public long getSummaryOwnTime() {
    // Example: members with own times 5 and 7 give 12. An empty group gives 0.
    long ans = 0;
    for (ProfilerModel.Callable it : callables) {
      ans += it.getSummaryOwnTime();
    }
    return ans;
  }

  @Override
  public int getSummaryInvocationCount() {
    int ans = 0;
    for (ProfilerModel.Callable it : callables) {
      ans += it.getSummaryInvocationCount();
    }
    return ans;
  }

  @Override
  public ProfilerModel.Callable getCaller() {
    return prototype.getCaller();
  }

  @Override
  public void setCaller(ProfilerModel.Callable callable) {
    // Only the prototype's caller changes; the other members keep their own.
    prototype.setCaller(callable);
  }

  @Override
  public ProfilerModel.Call getCall() {
    return prototype.getCall();
  }

  @Override
  public void setCall(ProfilerModel.Call call) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void computePresentation(@NotNull SimpleColoredComponent coloredComponent) {
    prototype.computePresentation(coloredComponent);
  }

  @Override
  @NotNull
  public String getSearchKey() {
    return prototype.getSearchKey();
  }

  @Override
  @Nullable
  public PsiElement findElement(@NotNull Project project, @NotNull ProfilerFileLocator fileLocator) {
    return prototype.findElement(project, fileLocator);
  }

  @Override
  @Nullable
  public ProfilerSourcePositionData getSourcePosition() {
    return prototype.getSourcePosition();
  }

  @Override
  public String getId() {
    return prototype.getId();
  }

  public void addCallable(ProfilerModel.Callable callable) {
    // callables is public and can be replaced. If add returns false, as a Set does for a
    // duplicate, a RuntimeException is thrown that names the callable.
    boolean add = callables.add(callable);
    if (!add) {
      throw new RuntimeException(callable.toString());
    }

    // The first callable added becomes the prototype and stays the prototype.
    if (prototype == null) prototype = callable;
  }

  @Override
  public String toString() {
    return prototype.toString();
  }
}
