/*
 * Shows the project's configured PHP servers in a combo box whose browse button opens the server
 * settings dialog. reset reads the servers from project configuration, wraps them in items sorted
 * case-insensitively by name, and puts one placeholder or unknown-name item first when the
 * requested name matches no server. Selection changes and every reset notify listeners added
 * through addChangeListener. After the settings dialog closes, the browse listener calls reset
 * again, so the list reflects any servers edited there. setAllowNoServer must be called before
 * reset to pick how an empty selection is drawn.
 */
package com.jetbrains.php.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.CollectionComboBoxModel;
import com.intellij.ui.ComboboxWithBrowseButton;
import com.intellij.ui.SimpleListCellRenderer;
import com.intellij.ui.components.JBLabel;
import com.intellij.util.EventDispatcher;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.config.servers.PhpServer;
import com.jetbrains.php.config.servers.PhpServersConfigurable;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpServerComboBox extends ComboboxWithBrowseButton {
  /**
   * Kept so reset can detach the previous browse listener before attaching a new one; otherwise
   * each reset would add another dialog-opening listener.
   */
  private ActionListener buttonActionListener = null;
  private final EventDispatcher<ChangeListener> myEventDispatcher = EventDispatcher.create(ChangeListener.class);
  /**
   * Read by findItemByName when the requested name is empty, choosing between the plain and the
   * red placeholder.
   */
  private boolean myAllowNoServer = false;

  /**
   * Red placeholder for an empty selection when no server is not allowed; its null name makes
   * getSelectedServerName and getSelectedServer report nothing.
   */
  private static final PhpServerItem NO_SERVER_ERROR_ITEM = new PhpServerItem() {

    @Override
    public void render(JBLabel label) {
      label.setText(PhpUiUtil.toRedColorHtml(PhpBundle.message("label.lt.no.server")));
    }

    @Override
    public String getServerName() {
      return null;
    }
  };

  /**
   * Same placeholder without red colouring, used after setAllowNoServer(true).
   */
  private static final PhpServerItem NO_SERVER_ITEM = new PhpServerItem() {

    @Override
    public void render(JBLabel label) {
      label.setText(PhpUiUtil.surroundWithHtml(PhpBundle.message("label.lt.no.server")));
    }

    @Override
    public String getServerName() {
      return null;
    }
  };

  public PhpServerComboBox() {
    super(new ComboBox<>());

    // Each item renders itself, so matched, unknown and placeholder entries differ in appearance;
    // a null value leaves the label unchanged.
    getComboBox().setRenderer(SimpleListCellRenderer.create((label, value, index) -> {
      PhpServerItem item = value;
      if (item != null) {
        item.render(label);
      }
    }));

    // Fixes the width at 200 pixels while keeping the default height.
    setPreferredSize(new Dimension(200, getPreferredSize().height));
  }

  public void reset(@NotNull final Project project) {
    // An unknown-name entry also yields its name here, so a missing server stays shown in red
    // after the reload.
    final String selectedRemote = getSelectedServerName();

    reset(project, selectedRemote);
  }

  public void reset(@NotNull final Project project, @Nullable final String selectedServerId) {
    final List<PhpServer> servers = PhpProjectConfigurationFacade.getInstance(project).getServers();
    final List<PhpRegularServerItem> remoteItems = new ArrayList<>();

    for (PhpServer server : servers) {
      remoteItems.add(new PhpRegularServerItem(server));
    }

    // Uses compareTo, which ignores case, so "alpha", "Beta" and "gamma" keep that order.
    Collections.sort(remoteItems);

    final List<PhpServerItem> items = new ArrayList<>();
    final PhpServerItem selectedItem = findItemByName(remoteItems, selectedServerId);

    // A matched server already sits in the sorted list, so only a placeholder or unknown-name item
    // is prepended; adding a match would list it twice.
    if (!(selectedItem instanceof PhpRegularServerItem)) {
      items.add(selectedItem);
    }

    items.addAll(remoteItems);

    getComboBox().setModel(new CollectionComboBoxModel<>(items, null));
    getComboBox().setSelectedItem(selectedItem);
    getComboBox().addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        fireChanged();
      }
    });

    if (buttonActionListener != null) {
      getButton().removeActionListener(buttonActionListener);
    }

    buttonActionListener = new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        String selectedServerName = getSelectedServerName();
        final PhpServersConfigurable configurable = new PhpServersConfigurable(project, selectedServerName);
        boolean isOk = PhpUiUtil.editConfigurable(project, configurable);
        // On OK the server last selected inside the dialog becomes the selection; on cancel the
        // current name is kept, and either way the list is rebuilt.
        selectedServerName = isOk ? configurable.getLastSelectedItemName() : getSelectedServerName();
        reset(project, selectedServerName);
      }
    };

    getButton().addActionListener(buttonActionListener);

    // Notifies listeners even when the selected name is unchanged, because the model was replaced.
    fireChanged();
  }

  @NotNull
  public PhpServerItem findItemByName(@NotNull final List<PhpRegularServerItem> items, @Nullable final String selectedServerId) {
    // A null or empty name picks a placeholder; otherwise the first exact, case-sensitive name
    // match wins, and an unmatched name such as "prod" gives a red item still carrying "prod".
    if (StringUtil.isEmpty(selectedServerId)) {
      return myAllowNoServer ? NO_SERVER_ITEM : NO_SERVER_ERROR_ITEM;
    }

    for (PhpRegularServerItem remoteItem: items) {
      if (StringUtil.equals(selectedServerId, remoteItem.getServer().getName())) {
        return remoteItem;
      }
    }

    return new PhpErrorServerItem(selectedServerId);
  }

  public void setAllowNoServer(boolean allowNoServer) {
    myAllowNoServer = allowNoServer;
  }

  @Override
  public ComboBox<PhpServerItem> getComboBox() {
    // The cast holds because the constructor passes a ComboBox and reset installs only models of
    // PhpServerItem.
    return (ComboBox<PhpServerItem>)super.getComboBox();
  }

  @Nullable
  public PhpServer getSelectedServer() {
    final Object selectedItem = getComboBox().getSelectedItem();

    // Placeholders and unknown names give null; only a matched entry has a server.
    if (selectedItem instanceof PhpRegularServerItem) {
      return ((PhpRegularServerItem)selectedItem).getServer();
    }
    return null;
  }

  @Nullable
  public String getSelectedServerName() {
    final Object selectedItem = getComboBox().getSelectedItem();

    // Unlike getSelectedServer, an unknown name is still returned, so the stale choice survives
    // reset(project).
    if (selectedItem instanceof PhpRegularServerItem) {
      return ((PhpRegularServerItem)selectedItem).getServer().getName();
    } else if (selectedItem instanceof PhpErrorServerItem) {
      return ((PhpErrorServerItem)selectedItem).getServerName();
    }

    return null;
  }

  /**
   * List entry: render sets the label text and getServerName supplies the name used for lookup and
   * sorting.
   */
  private abstract static class PhpServerItem {
    public abstract void render(final JBLabel label);

    @Nullable
    public abstract String getServerName();
  }

  private static final class PhpRegularServerItem extends PhpServerItem implements Comparable<PhpRegularServerItem> {
    private final PhpServer myServer;

    private PhpRegularServerItem(@NotNull final PhpServer server) {
      myServer = server;
    }

    @Override
    public int compareTo(PhpRegularServerItem o) {
      return StringUtil.compare(getServerName(), o.getServerName(), true);
    }

    public PhpServer getServer() {
      return myServer;
    }

    @Override
    public String getServerName() {
      return myServer.getName();
    }

    @Override
    public void render(final JBLabel label) {
      label.setText(myServer.getName());
    }
  }

  /**
   * Entry for a requested name that matches no configured server; it keeps the name and draws it
   * in red.
   */
  private static final class PhpErrorServerItem extends PhpServerItem {
    @NotNull
    private final String myServerName;

    private PhpErrorServerItem(@NotNull final String serverName) {
      myServerName = serverName;
    }

    @Override
    @NotNull
    @NlsSafe
    public String getServerName() {
      return myServerName;
    }

    @Override
    public void render(final JBLabel label) {
      label.setText(PhpUiUtil.toRedColorHtml(getServerName()));
    }
  }

  public void addChangeListener(ChangeListener listener) {
    // Passing this component as parent removes the listener when the component is disposed.
    myEventDispatcher.addListener(listener, this);
  }

  private void fireChanged() {
    // The multicaster delivers one event to every registered listener.
    myEventDispatcher.getMulticaster().stateChanged(new ChangeEvent(this));
  }
}
