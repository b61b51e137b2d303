/*
 * Defines the profiler data model. It holds a set of Callables, the profiled functions and script
 * bodies. For each callable it keeps a map of callees to Call records, which carry time and
 * invocation counts, and the reverse set of callers. Each Callable also renders itself, exposes a
 * search key and an id, and resolves to a PSI element through a ProfilerFileLocator.
 * SourceCallable narrows getSourcePosition so that it never returns null.
 */
package com.jetbrains.php.profiler.model;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.ui.SimpleColoredComponent;
import com.jetbrains.php.profiler.model.impl.CallableImpl;
import com.jetbrains.php.profiler.model.impl.ProfilerSourcePositionData;

import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ProfilerModel {
  @NotNull
  Set<Callable> getCallables();

  @NotNull Map<Callable, Call> getCallees(@Nullable Callable callable);

  @NotNull Set<Callable> getCallers(@NotNull Callable callable);

  void addVirtualFile(VirtualFile psiFile);

  Set<VirtualFile> getVirtualFiles();

  boolean callablesAreEqual(Callable callable1, Callable callable2);

  /**
   * backCallable is nullable, so a call can be recorded without a caller.
   */
  void addCall(@Nullable Callable backCallable, @NotNull Callable forthCallable, long time);

  void addCallee(@NotNull CallableImpl callable, long time);

  interface Call {
    long getTime();

    int getInvocationCount();

    void setInvocationCount(int n);

    void setTime(long ownTime);
  }

  /**
   * Each Callable links to one caller and one Call, so a single instance stands for one position
   * in a call tree; the summary getters report totals for that instance.
   */
  interface Callable {
    long getSummaryOwnTime();

    int getSummaryInvocationCount();

    Callable getCaller();

    void setCaller(Callable backCall);

    Call getCall();

    void setCall(Call call);

    void computePresentation(@NotNull SimpleColoredComponent coloredComponent);

    @NotNull String getSearchKey();

    @Nullable PsiElement findElement(@NotNull Project project, @NotNull ProfilerFileLocator fileLocator);

    @Nullable ProfilerSourcePositionData getSourcePosition();

    String getId();
  }

  interface SourceCallable extends Callable {
    @Override
    @NotNull ProfilerSourcePositionData getSourcePosition();
  }
}
