/*
 * Builds a remote connection from stored settings or, when none matches, from the user's choice,
 * and hands the resulting credentials to a callback. Callers configure it through the chained
 * with* setters, which fill the project, module, owner component and action event fields read
 * later. produceRemoteData then tries getRemoteConnector, and if that yields nothing it opens a
 * host chooser on the UI thread. Credentials reach the consumer either from the chosen connector
 * or from a manual credentials dialog. A null result from the dialog is dropped before the
 * consumer sees it.
 */
package com.jetbrains.plugins.remotesdk.console;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.ui.popup.PopupStep;
import com.intellij.openapi.ui.popup.util.BaseListPopupStep;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.wm.WindowManager;
import com.intellij.remote.RemoteConnectionType;
import com.intellij.remote.RemoteConnector;
import com.intellij.remote.RemoteCredentials;
import com.intellij.ssh.config.unified.SshConfig;
import com.intellij.util.Consumer;
import com.jetbrains.plugins.remotesdk.RemoteSdkBundle;
import com.jetbrains.plugins.remotesdk.RemoteSdkUtil;
import com.jetbrains.plugins.remotesdk.SshConnectionProvider;
import com.jetbrains.plugins.remotesdk.ui.RemoteCredentialsDialog;

import java.awt.Component;
import java.awt.MouseInfo;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class is for producing RemoteData by external parameters (defined by the SDK) and by the users input.
 */
public class RemoteDataProducer {
  /**
   * Title of the warning shown when no connector exists; it is held as a supplier so the bundle
   * message is resolved each time get() is called.
   */
  public static final Supplier<@NlsContexts.DialogTitle String> NO_HOST_TO_CONNECT_SUPPLIER = RemoteSdkBundle.messagePointer("dialog.title.no.host.to.connect");
  private static final Logger LOG = Logger.getInstance(RemoteDataProducer.class);

  private Project myProject;
  private Module myModule;
  /**
   * Defaults to false, so only application-level servers are searched unless a caller turns this
   * on.
   */
  private boolean myShowProjectLevelServers = false;

  /**
   * Used only for popup placement: the owner component centers the chooser, and the event tells
   * whether it was triggered from the keyboard.
   */
  private AnActionEvent myActionEvent;
  private Component myComponentOwner;

  public RemoteDataProducer withComponentOwner(@NotNull Component componentOwner) {
    myComponentOwner = componentOwner;
    return this;
  }

  public RemoteDataProducer withProject(@NotNull Project project) {
    myProject = project;
    return this;
  }

  public RemoteDataProducer withModule(@Nullable Module module) {
    myModule = module;
    return this;
  }

  /**
   * If it is set to true then servers registered at a project level will be used besides the application level
   */
  public RemoteDataProducer withShowProjectLevelServers(boolean showProjectLevelServers) {
    myShowProjectLevelServers = showProjectLevelServers;
    return this;
  }

  /**
   * Replaces any project and module set earlier with those the event carries, so a withProject or
   * withModule call must come after this one to override them.
   */
  public RemoteDataProducer withActionEvent(@NotNull AnActionEvent actionEvent) {
    myActionEvent = actionEvent;
    myProject = actionEvent.getData(CommonDataKeys.PROJECT);
    myModule = actionEvent.getData(PlatformCoreDataKeys.MODULE);
    return this;
  }

  @Nullable
  private Project getProjectForServersSearch(){
    // Null keeps the server search at application level; the project is passed only when
    // project-level servers were enabled.
    return myShowProjectLevelServers ? myProject : null;
  }

  @Nullable
  public RemoteConnector getRemoteConnector(@Nullable RemoteConnectionType type, @Nullable String connectionId, @Nullable String additionalData) {
    // An SSH config connector is built directly when a matching config exists; additionalData is
    // tried as a config id first, then connectionId as a config name.
    if (type == RemoteConnectionType.SSH_CONFIG) {
      SshConfig sshConfig = findSshConfigById(connectionId, additionalData, getProjectForServersSearch());
      if (sshConfig != null) {
        return new SshConfigConnector(sshConfig);
      }
    }
    // Otherwise, including when no SSH config matched, each registered provider is asked in order
    // and the first non-null connector wins; a null type or a missing project yields null, which
    // sends produceRemoteData to the chooser.
    if (type != null) {
      if (myProject == null) {
        LOG.warn("Project must not be null");
      }
      else {
        for (SshConnectionProvider connectionProvider : SshConnectionProvider.EP_NAME.getExtensions()) {
          RemoteConnector connector = connectionProvider.getRemoteConnector(type, connectionId, myProject, myModule);
          if (connector != null) {
            return connector;
          }
        }
      }
    }
    return null;
  }

  @Nullable
  private static SshConfig findSshConfigById(@Nullable String connectionName, @Nullable String connectionId, @Nullable Project project) {
    // Id matches take precedence over name matches, within each pass the first config in list
    // order wins, and null for both keys returns null.
    final List<SshConfig> configs = RemoteSdkUtil.getSshConfigList(project);
    if (connectionId != null) {
      for (SshConfig config : configs) {
        if (connectionId.equals(config.getId())) {
          return config;
        }
      }
    }
    if (connectionName != null) {
      for (SshConfig config : configs) {
        if (connectionName.equals(config.getName())) {
          return config;
        }
      }
    }
    return null;
  }

  /**
   * Asynchronously produces remote credentials if they can be produced to be used at the {@code credentialsConsumer}
   */
  public void produceRemoteData(@Nullable RemoteConnectionType connectionType, @Nullable String connectionName,
                                @Nullable String connectionId, @NotNull Consumer<? super RemoteCredentials> credentialsConsumer) {
    // Arguments are forwarded in order: the second is used as the SSH config name and provider
    // connection id, the third as the SSH config id.
    final RemoteConnector connector = getRemoteConnector(connectionType, connectionName, connectionId);
    if (connector != null) {
      connector
        .produceRemoteCredentials(credentials -> {
          if (credentials != null) {
            credentialsConsumer.consume(credentials);
          }
        });
    }
    else {
      // With no connector, the chooser is built on the UI thread; invokeAndWait blocks the calling
      // thread until selectConnectionInPopup has returned.
      ApplicationManager.getApplication().invokeAndWait(() -> selectConnectionInPopup(credentialsConsumer));
    }
  }

  public void selectConnectionInPopup(Consumer<? super RemoteCredentials> credentialsConsumer) {
    List<RemoteConnector> remoteConnectors = RemoteConnectionUtil.getUniqueRemoteConnectors(getProjectForServersSearch());

    if (remoteConnectors.isEmpty()) {
      // With nothing to choose, a warning lists where servers can be configured and the consumer
      // is never called.
      Messages.showWarningDialog(myProject, getEmptyConnectorsMessage(), NO_HOST_TO_CONNECT_SUPPLIER.get());
    }
    else {
      // The NONE-type entry is placed first and the rest are ordered by name, so [b, NONE, a]
      // becomes [NONE, a, b].
      remoteConnectors.sort((a, b) -> {
        if (a.getType() == RemoteConnectionType.NONE) return -1;
        if (b.getType() == RemoteConnectionType.NONE) return 1;
        return a.getName().compareTo(b.getName());
      });
      // A single candidate skips the popup and goes straight to credential resolution.
      if (remoteConnectors.size() == 1) {
        askCredentials(remoteConnectors.get(0), credentialsConsumer);
      }
      else {
        chooseConnector(remoteConnectors, credentialsConsumer);
      }
    }
  }

  @NlsContexts.DialogMessage
  @NotNull
  private static String getEmptyConnectorsMessage() {
    // Example: with two providers, one returning a null description, the text is the deployment
    // hint, then ", ", then the other provider's description.
    List<String> allMessages = new ArrayList<>();
    allMessages.add(RemoteSdkBundle.message("settings.specify.sftp.server.in.deployment"));
    SshConnectionProvider.EP_NAME.getExtensionList().stream().map(SshConnectionProvider::getSettingCreationDescription).filter(Objects::nonNull)
      .forEach(allMessages::add);
    return StringUtil.join(allMessages, ", ");
  }

  private void chooseConnector(@NotNull List<RemoteConnector> connectors, @NotNull Consumer<? super RemoteCredentials> consumer) {
    BaseListPopupStep<RemoteConnector> sdkHomesStep = new BaseListPopupStep<>(RemoteSdkBundle.message("popup.title.select.host.to.connect"), connectors) {
      @NotNull
      @Override
      public @NlsContexts.ListItem String getTextFor(RemoteConnector remoteConnector) {
        // The NONE-type entry is labelled as a credentials-editing choice instead of by its name.
        return remoteConnector.getType() == RemoteConnectionType.NONE ? RemoteSdkBundle.message("list.item.edit.credentials") : remoteConnector.getName();
      }

      @Override
      public PopupStep onChosen(RemoteConnector selectedValue, boolean finalChoice) {
        // Credential resolution is posted as a later UI event so it runs after the popup's
        // selection handling; returning FINAL_CHOICE closes the popup.
        ApplicationManager.getApplication().invokeLater(() -> askCredentials(selectedValue, consumer));
        return FINAL_CHOICE;
      }
    };
    ListPopup popup = JBPopupFactory.getInstance().createListPopup(sdkHomesStep);

    // Placement order: center of the owner component; else, with a project, keyboard-triggered
    // events use the focus center and others the mouse pointer on the project frame; with no
    // project, the focus center.
    if (myComponentOwner != null) {
      popup.showInCenterOf(myComponentOwner);
    }
    else if (myProject != null) {
      if (myActionEvent != null && myActionEvent.getInputEvent() instanceof KeyEvent) {
        popup.showInFocusCenter();
      }
      else {
        popup.showInScreenCoordinates(WindowManager.getInstance().getIdeFrame(myProject).getComponent(),
                                      MouseInfo.getPointerInfo().getLocation());
      }
    }
    else {
      popup.showInFocusCenter();
    }
  }

  private void askCredentials(@NotNull RemoteConnector selectedValue, @NotNull Consumer<? super RemoteCredentials> consumer) {
    // Identity check against the shared instance: that entry means there is no stored server, so
    // the user types credentials into a dialog and a cancel's null is filtered out. Any other
    // connector passes its credentials to the consumer directly.
    if (selectedValue == NonSpecifiedRemoteConnector.INSTANCE) {
      ApplicationManager.getApplication().invokeAndWait(() -> showAskCredentialsDialog(myProject, credentials -> {
        if (credentials != null) {
          consumer.consume(credentials);
        }
      }));
    }
    else {
      selectedValue.produceRemoteCredentials(consumer);
    }
  }

  /**
   * The dialog reports through the consumer in both outcomes: OK delivers credentials built from
   * the form and cancel delivers null. Each is posted with invokeLater so the consumer runs after
   * the dialog's own handling finishes.
   */
  public static void showAskCredentialsDialog(@Nullable Project project, @NotNull Consumer<? super RemoteCredentials> credentialsConsumer) {
    RemoteCredentialsDialog remoteCredentialsDialog = new RemoteCredentialsDialog(project) {
      @Override
      protected void doOKAction() {
        super.doOKAction();
        RemoteCredentials remoteCredentials = createCredentials();
        ApplicationManager.getApplication().invokeLater(() -> credentialsConsumer.consume(remoteCredentials));
      }

      @Override
      public void doCancelAction() {
        super.doCancelAction();
        ApplicationManager.getApplication().invokeLater(() -> credentialsConsumer.consume(null));
      }
    };
    remoteCredentialsDialog.show();
  }
}
