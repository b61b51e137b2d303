/*
 * Builds a Swing form for choosing how Composer is run: one radio button per
 * ComposerExecutionProvider, each paired with that provider's settings form shown as a card.
 * myFormMap ties buttons to forms, and the selected button decides which form is compared,
 * validated, applied and read for its execution. Registered listeners are polled every
 * VALIDATION_DELAY_MILLIS on a pooled thread by an alarm request that reschedules itself. Callers
 * load data through reset or resetOrGuessDefaults and write it back with apply. An instance built
 * with isVisible false shows nothing, and every public method except dispose returns at once.
 */
package com.jetbrains.php.composer;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.components.JBRadioButton;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.Alarm;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.composer.execution.ComposerExecution;
import com.jetbrains.php.composer.execution.ComposerExecutionProvider;
import com.jetbrains.php.composer.execution.phar.ComposerPharForm;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Settings form which allows to select Composer execution type.
 * <p>
 * It is universal form which can be embedded into any dialog.
 */
public class ComposerExecutionForm implements Disposable {
  /**
   * Delay in milliseconds between successive runs of the registered listeners.
   */
  public static final int VALIDATION_DELAY_MILLIS = 500;

  private JPanel myMainPanel;
  private JPanel myRadioButtonPanel;
  private JPanel mySettingsPanel;

  private final boolean isVisible;
  private final boolean isShowDownloadOption;
  /**
   * Uses HashMap, so iteration order follows hashing, not the order in which buttons were added.
   */
  private final Map<JBRadioButton, ComposerExecutionProvider.Form> myFormMap;

  private final Alarm myValidationAlarm;
  /**
   * Read on the alarm's pooled thread while addDataListener and dispose change it from other
   * threads, hence a concurrent list.
   */
  private final List<Runnable> myListeners;

  /**
   * @param validationListener      - if not null, called every VALIDATION_DELAY_MILLIS
   * @param isShowDownloadOption    - whether to show composer.phar download checkbox or not in PHAR settings
   * @param isInitialFromGenerators - composer initialized in Project Generators have a bit different settings
   */
  public ComposerExecutionForm(@NotNull Project project,
                               @Nullable Runnable validationListener,
                               boolean isVisible,
                               boolean isShowDownloadOption,
                               boolean isInitialFromGenerators,
                               @NotNull Disposable parentDisposable) {
    // Must run first: the panels it creates are used below, including in the hidden branch.
    setupUI();
    myFormMap = new HashMap<>();
    myListeners = ContainerUtil.createConcurrentList(new ArrayList<>());

    this.isVisible = isVisible;
    this.isShowDownloadOption = isShowDownloadOption;

    // A hidden form has no alarm, no provider forms and never registers for disposal; public methods
    // return early on this flag because myValidationAlarm is null and myFormMap is empty here.
    if (!this.isVisible) {
      myMainPanel.setVisible(false);
      myValidationAlarm = null;
      return;
    }

    // Registering makes dispose run with the parent, and the alarm is tied to this instance so its
    // pending requests end with it.
    Disposer.register(parentDisposable, this);
    myValidationAlarm = new Alarm(Alarm.ThreadToUse.POOLED_THREAD, this);

    // Replaces the plain CardLayout from setupUI so the panel is sized by the visible card only.
    mySettingsPanel.setLayout(new ResizingCardLayout());

    List<ComposerExecutionProvider> uiProviderList = ComposerExecutionProvider.getProviders();
    ButtonGroup buttonGroup = new ButtonGroup();
    for (final ComposerExecutionProvider provider : uiProviderList) {
      // Forms created from project generators leave out the remote-interpreter provider, matched
      // by its simple class name.
      if (isInitialFromGenerators && "ComposerRemoteInterpreterExecutionProvider".equals(provider.getClass().getSimpleName())) {
        continue;
      }

      final String name = provider.getPresentableName();
      final JBRadioButton typeButton = new JBRadioButton(name);

      buttonGroup.add(typeButton);
      myRadioButtonPanel.add(typeButton);

      ComposerExecutionProvider.Form form = provider.createForm(project, parentDisposable);
      myFormMap.put(typeButton, form);

      JComponent formComponent = form.getComponent();
      // The card is keyed by the presentable name; reset finds it again through the button text,
      // which is the same string, so the two must stay equal.
      mySettingsPanel.add(formComponent, name);

      typeButton.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          CardLayout layout = (CardLayout) mySettingsPanel.getLayout();
          layout.show(mySettingsPanel, name);
        }
      });

      // When download must not be offered, the PHAR provider's form has its download option
      // hidden.
      if (!isShowDownloadOption && form instanceof ComposerPharForm) {
        ((ComposerPharForm) form).hideDownload();
      }
    }

    if (validationListener != null) {
      addDataListener(validationListener);
    }
  }

  private void initValidation() {
    if (!isVisible) return;

    // Cancelling before scheduling keeps a single polling chain alive no matter how often this is
    // called.
    myValidationAlarm.cancelAllRequests();
    if (myListeners.isEmpty()) return;
    // Each request runs all listeners and then calls initValidation again, which schedules the
    // next run. A listener added at time 0 therefore runs at roughly 500, 1000, 1500 ms and so on,
    // until the list empties or the alarm is disposed.
    Runnable validateRequest = () -> {
      // Checked again because dispose may clear the list between scheduling and running.
      if (myListeners.isEmpty()) return;
      for (Runnable listener : myListeners) {
        listener.run();
      }
      initValidation();
    };
    myValidationAlarm.addRequest(validateRequest, VALIDATION_DELAY_MILLIS);
  }

  public JPanel getMainPanel() {
    return myMainPanel;
  }

  /**
   * Can be used if some external data is also validated using Forms' data provider
   */
  public void addDataListener(@NotNull Runnable listener) {
    if (!isVisible) return;
    myListeners.add(listener);
    initValidation();
  }

  public boolean isModified(ComposerDataService dataService) {
    if (!isVisible) return false;
    ComposerExecution configurationExecution = dataService.getComposerExecution();
    ComposerExecutionProvider.Form selectedForm = getSelectedForm();
    // The selected form decides whether the UI differs from the execution stored in the data
    // service.
    return selectedForm.isModified(configurationExecution);
  }

  @NotNull
  private ComposerExecutionProvider.Form getSelectedForm() {
    for (Map.Entry<JBRadioButton, ComposerExecutionProvider.Form> entry : myFormMap.entrySet()) {
      if (entry.getKey().isSelected()) {
        return entry.getValue();
      }
    }
    // With no button selected, for example before any reset, the first map entry in hash order is
    // used.
    return ContainerUtil.getFirstItem(myFormMap.entrySet()).getValue();
  }

  public void apply(ComposerDataService dataService) {
    if (!isVisible) return;
    ComposerExecutionProvider.Form selectedForm = getSelectedForm();
    // The form's own apply runs before its execution is read and stored.
    selectedForm.apply();
    dataService.setComposerExecution(selectedForm.getExecution());
  }

  @NotNull
  public ComposerExecution getExecution() {
    if (!isVisible) return ComposerExecution.DEFAULT;
    return getSelectedForm().getExecution();
  }

  public void reset(ComposerDataService dataService) {
    if (!isVisible) return;
    reset(dataService.getComposerExecution());
  }

  private void reset(ComposerExecution execution) {
    for (Map.Entry<JBRadioButton, ComposerExecutionProvider.Form> entry : myFormMap.entrySet()) {
      // Every form is offered the execution. Each form that accepts it selects its button and
      // shows its card, so if several accept, the last in map order stays shown. If none accepts,
      // the selection is left unchanged.
      if (entry.getValue().reset(execution)) {
        entry.getKey().setSelected(true);
        CardLayout layout = (CardLayout) mySettingsPanel.getLayout();
        layout.show(mySettingsPanel, entry.getKey().getText());
      }
    }
  }

  /**
   * Resets current Composer Settings Component to previously selected settings if they exist.
   * Otherwise, if composer is found on PATH, the executable execution is selected.
   * If it is not found and isShowDownloadOption is true, the form is set to downloadPhar and the checkbox is selected
   */
  public void resetOrGuessDefaults(ComposerDataService dataService) {
    if (!isVisible) return;
    ComposerExecution selected = dataService.getComposerExecution();

    // Guessing happens only when nothing but the default execution is stored; otherwise the stored
    // one is shown.
    if (ComposerExecution.DEFAULT.equals(selected)) {
      // A null message means a usable composer executable was found on PATH.
      String validMsg = ComposerPathForm.validateExecutableFromPath("composer");
      if (validMsg == null) {
        //right now only local can be true from this check
        reset(ComposerExecution.createDefaultExecutableExecution());
        return;
      }

      //There is no reason to check local composer phar in another form
      if (isShowDownloadOption) {
        reset(ComposerExecution.createDefaultPharExecution());
        ((ComposerPharForm) getSelectedForm()).selectDownload();
        return;
      }
    }
    reset(dataService);
  }

  @Nullable
  public ValidationInfo validate() {
    if (!isVisible) return null;
    // Unlike getSelectedForm, there is no fallback here: with no button selected, the result is
    // null.
    for (Map.Entry<JBRadioButton, ComposerExecutionProvider.Form> entry : myFormMap.entrySet()) {
      if (entry.getKey().isSelected()) {
        return entry.getValue().validate();
      }
    }
    return null;
  }

  /**
   * Show whether current settings mean "selected download composer.phar button"
   */
  public boolean isDownloadPhar() {
    if (!isVisible) return false;
    ComposerExecutionProvider.Form selectedForm = getSelectedForm();
    return selectedForm instanceof ComposerPharForm && ((ComposerPharForm) selectedForm).isDownloadPhar();
  }

  @Override
  public void dispose() {
    // Clearing the list makes any request that is already queued stop at its empty check instead
    // of rescheduling.
    myListeners.clear();
    myValidationAlarm.cancelAllRequests();
  }

  private void setupUI() {
    myMainPanel = new JPanel();
    // Three rows and two columns: row 0 holds the radio buttons, row 1 the settings cards, and row
    // 2 a vertical spacer that pushes both upward.
    myMainPanel.setLayout(new GridLayoutManager(3, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
    final Spacer spacer1 = new Spacer();
    myMainPanel.add(spacer1, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1,
                                                 GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                                                 null, null, null));
    myRadioButtonPanel = new JPanel();
    myRadioButtonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
    myMainPanel
      .add(myRadioButtonPanel, new GridConstraints(0, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                                   GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
                                                   GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null,
                                                   null, null));
    mySettingsPanel = new JPanel();
    mySettingsPanel.setLayout(new CardLayout(0, 0));
    myMainPanel
      .add(mySettingsPanel, new GridConstraints(1, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                                GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
                                                GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null,
                                                null));
    ButtonGroup buttonGroup;
    buttonGroup = new ButtonGroup();
  }

  /**
   * @return the main component of the form which will be used in parent layout
   */
  public JComponent $$$getRootComponent$$$() {
    return myMainPanel;
  }

  private static final class ResizingCardLayout extends CardLayout {
    @Override
    public Dimension preferredLayoutSize(Container parent) {
      // Holds the AWT tree lock while reading children, as the standard layout managers do.
      synchronized (parent.getTreeLock()) {
        Insets insets = parent.getInsets();
        int ncomponents = parent.getComponentCount();
        int w = 0;
        int h = 0;

        // Stock CardLayout takes the largest of all cards; counting only visible components makes
        // the size follow the card being shown. For cards of 200x50 (shown) and 400x300 (hidden),
        // with no insets or gaps, the result is 200x50.
        for (int i = 0; i < ncomponents; i++) {
          Component comp = parent.getComponent(i);
          if (comp.isVisible()) {
            Dimension d = comp.getPreferredSize();
            if (d.width > w) {
              w = d.width;
            }
            if (d.height > h) {
              h = d.height;
            }
          }
        }
        // Gaps are added on both sides, hence the factor of two.
        return new Dimension(insets.left + insets.right + w + getHgap() * 2,
                             insets.top + insets.bottom + h + getVgap() * 2);
      }
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
      // Same rule as the preferred size, applied to minimum sizes.
      synchronized (parent.getTreeLock()) {
        Insets insets = parent.getInsets();
        int ncomponents = parent.getComponentCount();
        int w = 0;
        int h = 0;

        for (int i = 0; i < ncomponents; i++) {
          Component comp = parent.getComponent(i);
          if (comp.isVisible()) {
            Dimension d = comp.getMinimumSize();
            if (d.width > w) {
              w = d.width;
            }
            if (d.height > h) {
              h = d.height;
            }
          }
        }
        return new Dimension(insets.left + insets.right + w + getHgap() * 2,
                             insets.top + insets.bottom + h + getVgap() * 2);
      }
    }
  }
}
