/*
 * Project service that turns listening for incoming PHP debug connections on and off. Starting
 * reads the project debug configuration and, for each enabled debugger, starts either an Xdebug
 * cloud server or one server per configured Xdebug port, plus a Zend Debugger server and its
 * settings-broadcasting server. It registers itself as a listener on each of them and keeps them
 * in a list guarded by myLock. A non-empty list is what "started" means, and that flag is saved in
 * the configuration state so the startup activity can restore it. A failure to start a server
 * becomes a warning notification, and a server reporting STOPPED drops out of the list.
 */
package com.jetbrains.php.debug.listener;

import com.intellij.execution.ExecutionException;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.messages.Topic;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.debug.PhpProjectDebugConfiguration;
import com.jetbrains.php.debug.connection.PhpDebugServer;
import com.jetbrains.php.debug.xdebug.XdebugExtension;
import com.jetbrains.php.debug.xdebug.cloud.XdebugCloudSettings;
import com.jetbrains.php.debug.xdebug.cloud.connection.XdebugCloudConnectionManager;
import com.jetbrains.php.debug.xdebug.connection.XdebugExternalConnectionsProjectManager;
import com.jetbrains.php.debug.xdebug.connection.XdebugServerConnectionManager;
import com.jetbrains.php.debug.zend.ZendDebuggerExtension;
import com.jetbrains.php.debug.zend.connection.ZendDebuggerExternalConnectionsProjectManager;
import com.jetbrains.php.debug.zend.connection.ZendDebuggerServerConnectionManager;
import com.jetbrains.php.debug.zend.settingsBroadcasting.ZendDebuggerBroadcastingServer;
import com.jetbrains.php.debug.zend.settingsBroadcasting.ZendDebuggerBroadcastingServerConnectionManager;
import com.jetbrains.php.util.connection.ServerConnection;
import com.jetbrains.php.util.connection.ServerConnectionListener;
import com.jetbrains.php.util.connection.ServerConnectionStatus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * Accepts connections from external hosts and vm.
 */
public class PhpDebugExternalConnectionsAccepter implements ServerConnectionListener<ServerConnection>, Disposable {

  /**
   * Notification group id used for every warning that notify posts.
   */
  public static final String NOTIFICATION_ID = "PhpDebugListener";
  /**
   * Servers this service is subscribed to; whether it is empty is the started/stopped state, so
   * every read and write happens under myLock.
   */
  private final List<ServerConnection> myServerConnectionList = new ArrayList<>();
  private final Object myLock = new Object();
  private final Project myProject;
  private final PhpProjectDebugConfiguration myProjectDebugConfiguration;
  /**
   * Set by dispose before stop, so that clearing the list during shutdown does not overwrite the
   * saved listening flag with false and the next project open can restore it.
   */
  private volatile boolean isDisposing = false;

  public PhpDebugExternalConnectionsAccepter(@NotNull Project project) {
    myProject = project;
    myProjectDebugConfiguration = PhpProjectDebugConfiguration.getInstance(project);

    // create the external connection managers together with this service
    XdebugExternalConnectionsProjectManager.getInstance(myProject);
    ZendDebuggerExternalConnectionsProjectManager.getInstance(myProject);
  }

  public static PhpDebugExternalConnectionsAccepter getInstance(Project project) {
    return project.getService(PhpDebugExternalConnectionsAccepter.class);
  }

  /**
   * Starts only if the saved state says listening was on and nothing is running yet, so a second
   * call does nothing; the change event is published after start even if every server failed.
   */
  void restoreListeningState() {
    PhpProjectDebugConfiguration.State state = myProjectDebugConfiguration.getState();
    assert state != null;
    synchronized (myLock) {
      if (state.isListeningStarted() && !isStarted()) {
        start();

        myProject.getMessageBus().syncPublisher(StateChangedListener.TOPIC).stateChanged();
      }
    }
  }

  /**
   * The check and the start or stop run under one lock, so two concurrent toggles cannot both act
   * on the same state; the event is published outside the lock on every call.
   */
  public void doSwitch() {
    synchronized (myLock) {
      if (isStarted()) {
        stop();
      }
      else {
        start();
      }
    }

    myProject.getMessageBus().syncPublisher(StateChangedListener.TOPIC).stateChanged();
  }

  /**
   * Callers hold myLock; the private start overloads add to the list without locking themselves.
   */
  private void start() {
    PhpProjectDebugConfiguration.State state = myProjectDebugConfiguration.getState();
    assert state != null;

    if (state.isXDebugCanAcceptExternalConnections()) {
      XdebugCloudSettings cloudSettings = XdebugCloudSettings.getInstance(myProject);
      XdebugCloudSettings.State settingsState = cloudSettings.getState();

      // When cloud mode is enabled it replaces the local Xdebug ports entirely; none of them are
      // opened.
      if (settingsState.isEnabled()) {
        try {
          PhpDebugServer xdebugCloudServer = XdebugCloudConnectionManager.getInstance().start(settingsState.getCloudId(), settingsState.getCloudHost(),
                                                                                              settingsState.getCloudPort(), (errorMessage) -> {
                // Errors reported later through the callback are shown only when the message is
                // non-empty.
                if (StringUtil.isNotEmpty(errorMessage)) {
                  notify(PhpBundle.message("xdebug.cloud.cannot.connect"), errorMessage);
                }
              });
          start(xdebugCloudServer);
        }
        catch (ExecutionException ex) {
          notify(PhpBundle.message("xdebug.cloud.cannot.connect"), ex.getMessage());
        }
      }
      else {
        // Copying into a set starts a port listed twice only once, e.g. ports 9003, 9003, 9000
        // start two servers, in no fixed order.
        Set<Integer> xDebugDebugPorts = new HashSet<>(state.getXDebugDebugPorts());
        for (Integer xDebugDebugPort : xDebugDebugPorts) {
          // Each port has its own try, so one port that cannot be opened does not keep the others
          // from starting.
          try {
            PhpDebugServer configuration = XdebugServerConnectionManager.getInstance().start(xDebugDebugPort);
            start(configuration);
          }
          catch (ExecutionException ex) {
            notify(PhpBundle.message("debug.cannot.start.listening.for.connections.from.0", XdebugExtension.INSTANCE.getName()), ex.getMessage());
          }
        }
      }
    }

    if (state.isZendDebuggerCanAcceptExternalConnections()) {
      // The same debug port is handed to the broadcasting server, which is started even if the
      // debug server itself failed.
      int zendDebuggerDebugPort = state.getZendDebuggerDebugPort();
      try {
        PhpDebugServer zendDebuggerDebugServer = ZendDebuggerServerConnectionManager.getInstance().start(zendDebuggerDebugPort);
        start(zendDebuggerDebugServer);
      }
      catch (ExecutionException ex) {
        notify(PhpBundle.message("debug.cannot.start.listening.for.connections.from.0", ZendDebuggerExtension.INSTANCE.getName()), ex.getMessage());
      }
      try {
        int settingsBroadcastingPort = state.getZendDebuggerSettingsBroadcastingPort();
        ZendDebuggerBroadcastingServer broadcastingServer =
          ZendDebuggerBroadcastingServerConnectionManager.getInstance().
            start(myProject, settingsBroadcastingPort, zendDebuggerDebugPort);
        start(broadcastingServer);
      }
      catch (ExecutionException ex) {
        notify(PhpBundle.message("debug.cannot.start", ZendDebuggerBroadcastingServer.getDescriptiveNameText()), ex.getMessage());
      }
    }

    // If every server failed, the list is empty and false is saved.
    state.setListeningStarted(isStarted());
  }

  /**
   * Only unsubscribes from each server and forgets it; no stop method is called on the servers
   * here.
   */
  private void stop() {
    synchronized (myLock) {
      for (ServerConnection serverConnection : myServerConnectionList) {
        serverConnection.removeListener(this);
        // The type check picks the unregister call that matches the start overload that registered
        // it.
        if (serverConnection instanceof PhpDebugServer) {
          ((PhpDebugServer)serverConnection).unregisterExternalConnectionListener(this);
        }
        else if (serverConnection instanceof  ZendDebuggerBroadcastingServer) {
          ((ZendDebuggerBroadcastingServer)(serverConnection)).unregisterExternalConnectionListener(this);
        }
      }
      myServerConnectionList.clear();

      PhpProjectDebugConfiguration.State state = myProjectDebugConfiguration.getState();
      // The list has just been cleared, so this saves false unless the service is being disposed.
      if (!isDisposing) {
        state.setListeningStarted(isStarted());
      }
    }
  }


  /**
   * Both overloads subscribe in the same two ways that stop undoes, then record the server.
   */
  private void start(@NotNull PhpDebugServer debugServer) throws ExecutionException {
    debugServer.addListener(this);
    debugServer.registerExternalConnectionListener(this);
    myServerConnectionList.add(debugServer);
  }

  private void start(@NotNull ZendDebuggerBroadcastingServer broadcastingServer) throws ExecutionException {
    broadcastingServer.addListener(this);
    broadcastingServer.registerExternalConnectionListener(this);
    myServerConnectionList.add(broadcastingServer);
  }

  /**
   * Locked so the size is read consistently with concurrent removals in statusChanged.
   */
  public boolean isStarted() {
    synchronized (myLock){
      return myServerConnectionList.size() != 0;
    }
  }

  /**
   * A server that reports STOPPED is dropped from the list. When the last one drops,
   * isStarted becomes false and that is saved unless the service is being disposed.
   */
  @Override
  public void statusChanged(@NotNull ServerConnection serverConnection, @NotNull ServerConnectionStatus status) {
    synchronized (myLock) {
      switch (status) {
        case STARTED:
          // Nothing to do, because a server is added as soon as its start call returns.
          break;
        case STOPPED:
          myServerConnectionList.remove(serverConnection);
          if (!isDisposing) {
            myProjectDebugConfiguration.getState().setListeningStarted(isStarted());
          }
      }
    }
  }

  @Override
  public void dispose() {
    // Must be set before stop so the saved flag keeps its current value across dispose.
    isDisposing = true;
    stop();
  }

  private void notify(@NotNull @Nls String title, @Nls @NotNull String text) {
    Notification errorThatOccurred =
      new Notification(NOTIFICATION_ID, title, text, NotificationType.WARNING);
    Notifications.Bus.notify(errorThatOccurred, myProject);
  }

  public Project getProject() {
    return myProject;
  }

  /**
   * The topic carries no arguments; subscribers have to call isStarted to learn the new state.
   */
  public interface StateChangedListener {
    Topic<StateChangedListener> TOPIC = Topic.create("stateChanged", StateChangedListener.class);

    void stateChanged();
  }
}
