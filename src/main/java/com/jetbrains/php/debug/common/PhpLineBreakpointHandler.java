/*
 * Keeps PHP line breakpoints in step with the debug engine. Each breakpoint's local position is
 * mapped to a remote file path and line, going through a template mapper when the file is a
 * template, and then sent to the debug process, which reports an id back through a callback.
 * Breakpoints wait in an unregistered set until registration succeeds, then move into a
 * breakpoint-to-id map. refresh sends them back to the set so that
 * registerAllUnregisterBreakpoints can send them again. A second table maps encoded remote
 * positions to ids, and one lock guards all three collections for both the handler methods and the
 * callbacks.
 */
package com.jetbrains.php.debug.common;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.util.containers.BidirectionalMap;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.xdebugger.XExpression;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.breakpoints.XBreakpointHandler;
import com.intellij.xdebugger.breakpoints.XBreakpointProperties;
import com.intellij.xdebugger.breakpoints.XLineBreakpoint;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.debug.template.PhpTemplateLanguagePathMapper;
import com.jetbrains.php.debug.xdebug.dbgp.messages.DbgpBreakpointPosition;
import com.jetbrains.php.util.pathmapper.PhpPathMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpLineBreakpointHandler<P extends PhpDebugProcess> extends XBreakpointHandler<XLineBreakpoint<XBreakpointProperties>> {

  private static final Logger LOG = Logger.getInstance(PhpLineBreakpointHandler.class);
  private final P myDebugProcess;
  /**
   * Holds breakpoints known to the IDE but not live in the engine: those with no remote path, with
   * no template mapping, sent before a connection existed, or reset by refresh.
   */
  private final Set<XLineBreakpoint<XBreakpointProperties>> myUnregisteredBreakpoints;
  /**
   * This single lock guards all three collections and is also taken inside the anonymous
   * registration and unregistration callbacks.
   */
  private final Object myLock;
  /**
   * The map is bidirectional so that findBreakpointById and the unregister callback can look
   * breakpoints up by id as well as by breakpoint.
   */
  protected final BidirectionalMap<XLineBreakpoint<XBreakpointProperties>, String> myRegisteredBreakpoints;
  protected final Map<String/*DbgpLineBreakpointPosition#encode()*/, String/*id*/> myResolvedBreakpoints;

  @SuppressWarnings("unchecked")
  public PhpLineBreakpointHandler(@NotNull P debugProcess) {
    // Ties the handler to the PHP line breakpoint type, so only breakpoints of that type are
    // passed here.
    super(PhpLineBreakpointType.class);
    myUnregisteredBreakpoints = new HashSet<>();
    myRegisteredBreakpoints = new BidirectionalMap<>();
    myResolvedBreakpoints = new HashMap<>();
    myLock = new Object();
    myDebugProcess = debugProcess;
  }

  @Override
  public void registerBreakpoint(@NotNull XLineBreakpoint<XBreakpointProperties> breakpoint) {
    // Without a path mapper or a source position nothing is sent and the breakpoint is not queued,
    // so registerAllUnregisterBreakpoints will not retry it.
    PhpPathMapper pathMapper = getDebugProcess().getPathMapper();
    if (pathMapper == null) {
      return;
    }
    final XSourcePosition sourcePosition = breakpoint.getSourcePosition();
    if (sourcePosition == null) {
      return;
    }
    final String localFileUrl = sourcePosition.getFile().getUrl();
    Project project = getDebugProcess().getSession().getProject();
    PhpTemplateLanguagePathMapper templateMapper = PhpTemplateLanguagePathMapper.getInstance(sourcePosition.getFile(), project);
    final XSourcePosition xSourcePosition;
    // A template position is translated to the generated PHP position. A result on the same line
    // as the original counts as no mapping, so the breakpoint is marked invalid but queued for a
    // later retry.
    if (templateMapper != null && templateMapper.isTemplateFileType(sourcePosition.getFile().getFileType())) {
      xSourcePosition = templateMapper.mapToPhp(sourcePosition, project, pathMapper);
      if (XSourcePosition.isOnTheSameLine(xSourcePosition, sourcePosition)) {
        synchronized (myLock) {
          myUnregisteredBreakpoints.add(breakpoint);
        }
        getDebugProcess().getSession()
          .setBreakpointInvalid(breakpoint, PhpBundle.message("debug.log.cant.register.breakpoint.no.template.mapping", localFileUrl));
        return;
      }
    }
    else {
      xSourcePosition = sourcePosition;
    }
    // The remote path is taken from the mapped file, so a template breakpoint is registered
    // against the PHP file and line its template maps to.
    final String remoteFilePath = pathMapper.getRemoteFilePath(xSourcePosition.getFile());
    if (remoteFilePath == null) {
      LOG.debug(PhpBundle.message("debug.log.cant.register.breakpoint.no.remote", localFileUrl));
      synchronized (myLock) {
        myUnregisteredBreakpoints.add(breakpoint);
      }
      String errorMessage = PhpBundle.message("debug.cannot.map.local.file");
      getDebugProcess().getSession().setBreakpointInvalid(breakpoint, errorMessage);
    }
    else if (getDebugProcess().isConnected()) {
      final XExpression condition = breakpoint.getConditionExpression();
      final String expression = condition == null ? null : condition.getExpression();
      getDebugProcess().registerBreakpoint(remoteFilePath, xSourcePosition.getLine(), expression, new PhpDebugProcess.RegisterBreakpointCallback() {
        public void registered(@NotNull String breakpointId) {
          synchronized (PhpLineBreakpointHandler.this.myLock) {
            PhpLineBreakpointHandler.this.myUnregisteredBreakpoints.remove(breakpoint);
            PhpLineBreakpointHandler.this.myRegisteredBreakpoints.put(breakpoint, breakpointId);
          }

          // Runs after the lock is released; subclasses can override onRegistered to do more than
          // mark the breakpoint verified.
          PhpLineBreakpointHandler.this.onRegistered(breakpoint);
        }

        public void errorOccurred(@Nullable String message) {
          PhpLineBreakpointHandler.this.getDebugProcess().getSession().setBreakpointInvalid(breakpoint, message);
        }
      });
    }
    else {
      // With no connection the breakpoint is only queued, so registerAllUnregisterBreakpoints can
      // send it later.
      synchronized (myLock) {
        myUnregisteredBreakpoints.add(breakpoint);
      }
    }
  }

  protected void onRegistered(@NotNull XLineBreakpoint<XBreakpointProperties> breakpoint) {
    getDebugProcess().getSession().setBreakpointVerified(breakpoint);
  }

  /**
   * The temporary flag does not change what happens. A breakpoint still in the unregistered set
   * was never sent, so removing it from the set is enough. With no connection, only the local
   * mapping is dropped.
   */
  @Override
  public void unregisterBreakpoint(@NotNull final XLineBreakpoint<XBreakpointProperties> breakpoint, boolean temporary) {
    // Breakpoint was deleted
    synchronized (myLock) {
      if (myUnregisteredBreakpoints.remove(breakpoint)) {
        // It wasn't even registered
        return;
      }
      else if (!myDebugProcess.isConnected()) {
        // The process is dead - can't unregister anymore
        myRegisteredBreakpoints.remove(breakpoint);
        return;
      }
    }

    String breakpointId;
    // A breakpoint whose registration callback has not run yet is in neither collection, so the
    // lookup gives null and nothing is sent to the engine.
    synchronized (myLock) {
      breakpointId = myRegisteredBreakpoints.get(breakpoint);
    }
    if (breakpointId == null) {
      return;
    }

    getDebugProcess().unregisterBreakpoint(breakpointId, new PhpDebugProcess.UnregisterBreakpointCallback() {
      public void unregistered() {
        synchronized (PhpLineBreakpointHandler.this.myLock) {
          PhpLineBreakpointHandler.this.myResolvedBreakpoints.remove(breakpointId);
          // removeValue drops every breakpoint mapped to this id, keeping both directions of the
          // map consistent.
          PhpLineBreakpointHandler.this.myRegisteredBreakpoints.removeValue(breakpointId);
        }
      }

      // On failure the local mappings are left as they were.
      public void errorOccurred(@Nullable String errorMessage) {}
    });
  }

  public P getDebugProcess() {
    synchronized (myLock) {
      return myDebugProcess;
    }
  }

  @Nullable
  public XLineBreakpoint<XBreakpointProperties> findBreakpointById(@NotNull String id) {
    synchronized (myLock) {
      // Finds the breakpoints stored under this id and returns the first, or null when there are
      // none.
      List<XLineBreakpoint<XBreakpointProperties>> result = myRegisteredBreakpoints.getKeysByValue(id);
      return ContainerUtil.getFirstItem(result);
    }
  }

  public void registerResolvedBreakpoint(@NotNull String id, @NotNull DbgpBreakpointPosition.DbgpLineBreakpointPosition position) {
    synchronized (myLock) {
      // The key is the encoded remote path and line, so findResolvedBreakpoint with the same pair
      // returns this id; a later id for the same position replaces it.
      String positionKey = DbgpBreakpointPosition.DbgpLineBreakpointPosition.encode(position.getFilePath(), position.getLine());
      myResolvedBreakpoints.put(positionKey, id);
    }
  }

  @Nullable
  public String findResolvedBreakpoint(@NotNull String path, int line) {
    synchronized (myLock) {
      return myResolvedBreakpoints.get(DbgpBreakpointPosition.DbgpLineBreakpointPosition.encode(path, line));
    }
  }

  @Nullable
  public XLineBreakpoint<XBreakpointProperties> findBreakpoint(@NotNull XSourcePosition sourcePosition) {
    synchronized (myLock) {
      // Scans registered breakpoints only, so queued ones are never found. File URLs are compared
      // ignoring case, and lines must match exactly.
      for (XLineBreakpoint<XBreakpointProperties> breakpoint : myRegisteredBreakpoints.keySet()) {
        final XSourcePosition breakpointPosition = breakpoint.getSourcePosition();
        if (breakpointPosition != null && sourcePosition.getFile().getUrl().equalsIgnoreCase(breakpointPosition.getFile().getUrl())) {
          if (sourcePosition.getLine() == breakpointPosition.getLine()) {
            return breakpoint;
          }
        }
      }
      return null;
    }
  }

  /**
   * Moves every registered breakpoint back to unregistered and forgets all ids and resolved
   * positions. It then resets the icon and error message of each queued breakpoint, including ones
   * that were already queued, to null.
   */
  public void refresh() {
    synchronized (myLock) {
      myUnregisteredBreakpoints.addAll(myRegisteredBreakpoints.keySet());
      myRegisteredBreakpoints.clear();
      myResolvedBreakpoints.clear();

      for (XLineBreakpoint<XBreakpointProperties> breakpoint : myUnregisteredBreakpoints) {
        myDebugProcess.getSession().updateBreakpointPresentation(breakpoint, null, null);
      }
    }
  }

  public void registerAllUnregisterBreakpoints() {
    // Works on a copy because registerBreakpoint adds to the set and its callback removes from it
    // during the loop; the copy is taken without holding the lock.
    List<XLineBreakpoint<XBreakpointProperties>> unregisteredBreakpointsCopy = new ArrayList<>(myUnregisteredBreakpoints);
    for (XLineBreakpoint<XBreakpointProperties> breakpoint : unregisteredBreakpointsCopy) {
      registerBreakpoint(breakpoint);
    }
  }
}
