// Stand-in for the IDE platform's TabbedWelcomeScreen: a tab list on the left and the selected tab's panel on the right.
package com.intellij.openapi.wm.impl.welcomeScreen;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.wm.WelcomeScreen;
import com.intellij.openapi.wm.WelcomeScreenLeftPanel;
import com.intellij.openapi.wm.WelcomeScreenTab;
import com.intellij.openapi.wm.WelcomeTabFactory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import java.awt.*;
import java.util.ArrayList;
import java.util.List;

public class TabbedWelcomeScreen extends JPanel implements WelcomeScreen {
  private final List<WelcomeTabFactory> myFactories = new ArrayList<>();
  private final WelcomeScreenLeftPanel myLeftPanel;
  private final JPanel myMainPanel = new JPanel(new BorderLayout());
  private Disposable myTabsDisposable;

  public TabbedWelcomeScreen(@Nullable List<? extends WelcomeTabFactory> welcomeTabFactories, @NotNull WelcomeScreenLeftPanel leftPanel,
                             boolean addLogo, boolean addQuickAccessPanel) {
    super(new BorderLayout());
    myLeftPanel = leftPanel;
    if (welcomeTabFactories != null) {
      for (WelcomeTabFactory factory : welcomeTabFactories) if (factory != null) myFactories.add(factory);
    }
    add(new JScrollPane(leftPanel.getComponent()), BorderLayout.WEST);
    add(myMainPanel, BorderLayout.CENTER);
    loadTabs();
  }

  /** Creates the tabs of every factory anew and selects the first. */
  public void loadTabs() {
    if (myTabsDisposable != null) Disposer.dispose(myTabsDisposable);
    myTabsDisposable = Disposer.newDisposable();
    Disposer.register(this, myTabsDisposable);
    myLeftPanel.removeAllTabs();
    for (WelcomeTabFactory factory : myFactories) {
      for (WelcomeScreenTab tab : factory.createWelcomeTabs(this, myTabsDisposable)) myLeftPanel.addRootTab(tab);
    }
    myLeftPanel.addSelectionListener(myTabsDisposable, tab -> setMainComponent(tab.getAssociatedComponent(), tab));
    myLeftPanel.init();
  }

  private void setMainComponent(@NotNull Component component, @Nullable WelcomeScreenTab tab) {
    if (tab != null) tab.updateComponent();
    myMainPanel.removeAll();
    myMainPanel.add(component, BorderLayout.CENTER);
    myMainPanel.revalidate();
    myMainPanel.repaint();
  }

  public void setTabListVisible(boolean visible) { myLeftPanel.getComponent().getParent().getParent().setVisible(visible); }

  public boolean selectTab(@NotNull WelcomeScreenTab tab) { return myLeftPanel.selectTab(tab); }

  /** Selects the tab and shows the given component in its place. */
  public void navigateToTabAndSetMainComponent(@NotNull WelcomeScreenTab tab, @NotNull Component component) {
    selectTab(tab);
    setMainComponent(component, null);
  }

  @Override
  public JComponent getWelcomePanel() { return this; }

  @Override
  public void setupFrame(JFrame frame) { }

  @Override
  public void dispose() { }

  /** A tab with a title label as its key component and a panel built on first use. */
  public abstract static class DefaultWelcomeScreenTab implements WelcomeScreenTab {
    protected final JComponent myKeyComponent;
    private JComponent myAssociatedComponent;

    public DefaultWelcomeScreenTab(@NotNull String tabName) { this(tabName, null); }

    public DefaultWelcomeScreenTab(@NotNull String tabName, @Nullable Icon icon) {
      myKeyComponent = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
      myKeyComponent.setOpaque(false);
      myKeyComponent.add(new JLabel(tabName, icon, SwingConstants.LEFT));
    }

    @Override
    public @NotNull JComponent getKeyComponent(@NotNull JComponent parent) { return myKeyComponent; }

    @Override
    public @NotNull JComponent getAssociatedComponent() {
      if (myAssociatedComponent == null) myAssociatedComponent = buildComponent();
      return myAssociatedComponent;
    }

    protected abstract @NotNull JComponent buildComponent();
  }
}
