/*
 * Builds the variables view for one Xdebug stack frame and supplies an evaluator bound to that
 * frame. Expanding the frame first adds the last reported exception, if any, then asks the
 * connection for its context names and walks them. Only one context request is in flight at a
 * time, and the next is sent after the previous reply arrives. Each reply becomes value nodes
 * through a shared filter-and-order step, except the user constants context, which is wrapped in a
 * group that builds its nodes only when opened. The node is marked finished when the contexts run
 * out or the connection is gone.
 */
package com.jetbrains.php.debug.xdebug.debugger;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator;
import com.intellij.xdebugger.frame.XCompositeNode;
import com.intellij.xdebugger.frame.XValueChildrenList;
import com.intellij.xdebugger.frame.XValueGroup;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIcons;
import com.jetbrains.php.debug.PhpDebugUtil;
import com.jetbrains.php.debug.PhpProjectDebugConfiguration;
import com.jetbrains.php.debug.common.PhpDebugProcess;
import com.jetbrains.php.debug.common.PhpStackFrame;
import com.jetbrains.php.debug.xdebug.connection.XdebugConnection;
import com.jetbrains.php.debug.xdebug.dbgp.messages.ContextGetRequest;
import com.jetbrains.php.debug.xdebug.dbgp.messages.ContextGetResponse;
import com.jetbrains.php.debug.xdebug.dbgp.messages.DbgpExceptionBreak;
import com.jetbrains.php.debug.xdebug.dbgp.model.DbgpProperty;
import com.jetbrains.php.debug.xdebug.handlers.DbgpResponseHandler;
import com.jetbrains.php.lang.PhpLangUtil;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XdebugStackFrame
  extends PhpStackFrame<XdebugConnection> {

  /**
   * Exception that made the engine break, shown as an extra entry ahead of the variables; null
   * when the break had no exception.
   */
  @Nullable
  private final DbgpExceptionBreak myLastException;

  public XdebugStackFrame(@NotNull final PhpDebugProcess<XdebugConnection> debugProcess,
                          @NotNull final Runnable reloader,
                          @NotNull final String remoteFilePath,
                          final int lineNumber,
                          @NotNull final String functionName,
                          final int stackSize,
                          final int depth,
                          @Nullable DbgpExceptionBreak exception) {
    super(debugProcess, reloader, remoteFilePath, lineNumber, functionName, stackSize, depth);
    myLastException = exception;
  }

  @Override
  protected void computeVariables(@NotNull XCompositeNode node) {
    computeStackVariables(node);
  }

  private void computeStackVariables(final XCompositeNode node) {
    final XdebugConnection connection = getDebugProcess().getConnection();

    if (connection == null) {
      node.addChildren(XValueChildrenList.EMPTY, true);
      return;
    }

    // The exception entry uses context key -1 and is added as not-last, since the context entries
    // still follow.
    if (myLastException != null) {
      DbgpProperty property = new DbgpProperty(myLastException);

      XValueChildrenList children = new XValueChildrenList();
      PhpDebugProcess<XdebugConnection> process = getDebugProcess();
      String encoding = PhpDebugUtil.getDebugOutputEncoding(process.getSession().getProject());
      children.add(property.getShortName(encoding), new XdebugValue(process, getDepth(), -1, property));

      node.addChildren(children, false);
    }

    // The iterator is shared by the recursive loadContext calls, so each context is consumed once,
    // in map order.
    connection.loadContextNames(contextNames -> loadContext(node, contextNames.entrySet().iterator()));
  }

  private void loadContext(final XCompositeNode node, final Iterator<Map.Entry<Integer, String>> iterator) {
    if (iterator.hasNext()) {
      XdebugConnection connection = getDebugProcess().getConnection();

      if (connection == null) {
        node.addChildren(XValueChildrenList.EMPTY, true);
        return;
      }

      final Map.Entry<Integer, String> context = iterator.next();
      // When user constants are hidden in the project settings, reaching that context finishes the
      // node at once, and no later context is requested.
      if (isUserDefinedConstantsContext(context.getKey()) &&
          !(PhpProjectDebugConfiguration.getInstance(getDebugProcess().getSession().getProject()).getState()).isShowUserDefinedConstants()) {
        node.addChildren(XValueChildrenList.EMPTY, true);
        return;
      }

      connection.send(new ContextGetRequest(getDepth(), context.getKey()), new DbgpResponseHandler<>() {
        @Override
        public void onSuccessResponse(@NotNull final ContextGetResponse message) {
          final List<DbgpProperty> properties = message.getProperties();
          // An empty constants context adds no group at all.
          if (isUserDefinedConstantsContext(context.getKey())) {
            if (!properties.isEmpty()) {
              node.addChildren(XValueChildrenList.bottomGroup(new PhpUserConstantsGroup(properties, context.getKey())), false);
            }
          }
          else {
            node.addChildren(getChildrenValue(properties, context.getKey()), false);
          }
          // Recursing from inside the reply handler is what serializes the requests: the next
          // context is requested only after this one has been added.
          loadContext(node, iterator);
        }
      });
    }
    else {
      node.addChildren(XValueChildrenList.EMPTY, true);
    }
  }

  /**
   * Turns properties into named value nodes, skipping uninitialized and hidden ones, and registers
   * ordinary variables with the runtime environment.
   */
  @NotNull
  private XValueChildrenList getChildrenValue(@NotNull List<DbgpProperty> properties, int contextKey) {
    final XValueChildrenList children = new XValueChildrenList();

    String encoding = PhpDebugUtil.getDebugOutputEncoding(getDebugProcess().getSession().getProject());
    //$this and "::" come first
    properties = ContainerUtil.sorted(properties,
                                      Comparator.comparingInt((DbgpProperty property) ->
                                                                  !"$this".equals(property.getShortName(encoding)) &&
                                                                  !"::".equals(property.getShortName(encoding)) ? 1 : 0));
    // The sort key is 0 for $this and :: and 1 for everything else, so for [$a, $this, $b] the
    // $this entry moves ahead of $a and $b.
    for (final DbgpProperty property : properties) {
      if (property.isInitialized() && isVisible(property)) {
        final XdebugValue value = new XdebugValue(getDebugProcess(), getDepth(), contextKey, property);
        // Constants and superglobals are shown but not registered as variables.
        if (!property.isConstant() && !PhpLangUtil.isSuperGlobal(value.getPresentableName())) {
          myRuntimeEnvironment.registerVariable(value);
        }
        children.add(property.getShortName(encoding), value);
      }
    }
    return children;
  }

  private boolean isVisible(@NotNull final DbgpProperty property) {
    String encoding = PhpDebugUtil.getDebugOutputEncoding(getDebugProcess().getSession().getProject());
    // The leading $ is stripped first, so $_GET is checked as _GET.
    final String variableName = StringUtil.trimStart(property.getShortName(encoding), "$");
    // A superglobal with no children, such as an empty $_POST, is hidden only when the
    // hide-empty-superglobals option is on; any other property is hidden only if it is an eval
    // cache entry.
    if (PhpLangUtil.isSuperGlobal(variableName) && property.getChildCount() == 0) {
      return !isHideEmptySuperGlobals();
    }
    else if (isEvalCache(variableName)) {
      return false;
    }
    return true;
  }

  /**
   * Context id 2 is treated as the user-defined constants context throughout this class.
   */
  private static boolean isUserDefinedConstantsContext(final int contextId) {
    return contextId == 2;
  }

  @Override
  @NotNull
  public XDebuggerEvaluator createEvaluator() {
    final XDebugSession session = getDebugProcess().getSession();
    // Each call builds a new evaluator from the session's current position and this frame's depth.
    return new XdebugPhpEvaluator(session.getProject(), session.getCurrentPosition(), getDebugProcess(), getDepth());
  }

  private static String getUserDefinedConstantsGroup() {
    return PhpBundle.message("PhpUserDefinedConstantsGroup.name");
  }

  /**
   * Group node for user-defined constants; it keeps the raw properties and converts them with the
   * frame's getChildrenValue only when expanded, finishing the node in one batch.
   */
  public class PhpUserConstantsGroup extends XValueGroup {

    private final List<DbgpProperty> myProperties;
    private final int myContextKey;

    protected PhpUserConstantsGroup(@NotNull final List<DbgpProperty> properties, int contextKey) {
      super(getUserDefinedConstantsGroup());
      myProperties = properties;
      myContextKey = contextKey;
    }

    @Override
    public void computeChildren(@NotNull XCompositeNode node) {
      final XdebugConnection connection = getDebugProcess().getConnection();
      if (connection == null) {
        node.addChildren(XValueChildrenList.EMPTY, true);
        return;
      }
      node.addChildren(getChildrenValue(myProperties, myContextKey), true);
    }

    @Override
    public @Nullable Icon getIcon() {
      return PhpIcons.CONSTANT;
    }

    @Override
    public boolean isRestoreExpansion() {
      // Returning true asks the debugger tree to restore this group's expanded state when the view
      // is rebuilt.
      return true;
    }

    public List<DbgpProperty> getProperties() {
      return myProperties;
    }
  }
}
