// Stand-in for the IDE platform's AbstractRerunFailedTestsAction: runs again the tests that failed in a results view.
package com.intellij.execution.testframework.actions;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.testframework.AbstractTestProxy;
import com.intellij.execution.testframework.TestConsoleProperties;
import com.intellij.execution.testframework.TestFrameworkRunningModel;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public abstract class AbstractRerunFailedTestsAction extends AnAction {
  protected TestConsoleProperties myConsoleProperties;
  private Supplier<? extends TestFrameworkRunningModel> myModelProvider;

  /**
   * The container is ignored in this stub; the platform registers the action's shortcut on its
   * component.
   */
  protected AbstractRerunFailedTestsAction(@NotNull Object componentContainer) {
    super("Rerun Failed Tests");
  }

  public void init(@NotNull TestConsoleProperties consoleProperties) {
    myConsoleProperties = consoleProperties;
  }

  public void setModelProvider(@NotNull Supplier<? extends TestFrameworkRunningModel> modelProvider) {
    myModelProvider = modelProvider;
  }

  /** The failed leaf tests of the last run. */
  protected @NotNull List<AbstractTestProxy> getFailedTests(@NotNull Project project) {
    List<AbstractTestProxy> result = new ArrayList<>();
    TestFrameworkRunningModel model = myModelProvider != null ? myModelProvider.get() : null;
    if (model == null) return result;
    for (AbstractTestProxy test : model.getRoot().getAllTests()) {
      if (test.isLeaf() && test.isDefect()) result.add(test);
    }
    return result;
  }

  protected abstract @Nullable MyRunProfile getRunProfile(@NotNull ExecutionEnvironment environment);

  @Override
  public void update(@NotNull AnActionEvent e) {
    e.getPresentation().setEnabled(myConsoleProperties != null && !getFailedTests(myConsoleProperties.getProject()).isEmpty());
  }

  /**
   * Does nothing in this stub, unlike the platform's action, which runs the failed tests again.
   */
  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    // Starting the profile needs an execution environment from the run that showed these results.
  }

  /** What is run again: wraps the original configuration. */
  public abstract static class MyRunProfile implements RunProfile {
    private final RunConfigurationBase<?> myConfiguration;

    protected MyRunProfile(@NotNull RunConfigurationBase<?> configuration) {
      myConfiguration = configuration;
    }

    public @NotNull RunConfigurationBase<?> getPeer() { return myConfiguration; }

    public @NotNull Project getProject() { return myConfiguration.getProject(); }

    @Override
    public @NotNull String getName() { return myConfiguration.getName(); }

    @Override
    public abstract @Nullable RunProfileState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment environment) throws ExecutionException;
  }
}
