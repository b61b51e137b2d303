package com.jetbrains.php.debug.xdebug.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.xdebugger.frame.XStackFrame;
import com.jetbrains.php.debug.common.PhpDebugProcess;
import com.jetbrains.php.debug.common.PhpStackFrame;
import com.jetbrains.php.debug.stepFilters.PhpStepFiltersConfiguration;
import com.jetbrains.php.debug.xdebug.connection.XdebugConnection;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Adds the function of the current frame of the Xdebug session to the project's skipped functions, so that stepping into it is
 * skipped from then on. The debug process it works on is set when the process builds its toolbar.
 */
public class XdebugAddMethodToSkipListAction extends DumbAwareAction {
  /**
   * Volatile, so a process set or cleared by setProcess on another thread is seen by update and
   * actionPerformed.
   */
  @Nullable private volatile PhpDebugProcess<XdebugConnection> myProcess;

  public XdebugAddMethodToSkipListAction() {
    super("Add Method to Skip List");
  }

  public void setProcess(@Nullable PhpDebugProcess<XdebugConnection> process) {
    myProcess = process;
  }

  @Nullable
  private String getCurrentFunctionName() {
    // Read once into a local so a concurrent setProcess(null) cannot clear it between the check
    // and the use.
    PhpDebugProcess<XdebugConnection> process = myProcess;
    // A stopped session has no frame to take the name from.
    if (process == null || process.getSession().isStopped()) return null;
    XStackFrame frame = process.getSession().getCurrentStackFrame();
    if (!(frame instanceof PhpStackFrame)) return null;
    String name = ((PhpStackFrame<?>)frame).getFunctionName();
    // An empty name counts as no function, which keeps the action disabled.
    return StringUtil.isEmpty(name) ? null : name;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    e.getPresentation().setEnabled(getCurrentFunctionName() != null);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    PhpDebugProcess<XdebugConnection> process = myProcess;
    // The name is read again because the current frame may have changed since update ran.
    String name = getCurrentFunctionName();
    if (process == null || name == null) return;
    PhpStepFiltersConfiguration.State state = PhpStepFiltersConfiguration.getInstance(process.getSession().getProject()).getState();
    // A copy is changed and set back, so the state gets a new list; names are compared exactly and
    // never added twice.
    List<String> skipped = new ArrayList<>(state.getSkippedFunctions());
    if (!skipped.contains(name)) {
      skipped.add(name);
      state.setSkippedFunctions(skipped);
    }
  }
}
