// Stand-in for the IDE platform's AbstractFindUsagesDialog: the find-usages options dialog (what to find, text occurrences, new tab).
package com.intellij.find.findUsages;

import com.intellij.find.FindBundle;
import com.intellij.find.FindSettings;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.ui.StateRestoringCheckBox;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.BorderLayout;

public abstract class AbstractFindUsagesDialog extends DialogWrapper {
  protected final @NotNull Project myProject;
  protected final @NotNull FindUsagesOptions myFindUsagesOptions;
  private final boolean myToShowInNewTab;
  private final boolean myIsShowInNewTabEnabled;
  private final boolean mySearchForTextOccurrencesAvailable;
  private final boolean mySearchInLibrariesAvailable;
  private JCheckBox myCbToOpenInNewTab;
  protected StateRestoringCheckBox myCbToSearchForTextOccurrences;
  protected JCheckBox myCbToSkipResultsWhenOneUsage;

  protected AbstractFindUsagesDialog(@NotNull Project project,
                                     @NotNull FindUsagesOptions findUsagesOptions,
                                     boolean toShowInNewTab,
                                     boolean mustOpenInNewTab,
                                     boolean isSingleFile,
                                     boolean searchForTextOccurrencesAvailable,
                                     boolean searchInLibrariesAvailable) {
    super(project, true);
    myProject = project;
    myFindUsagesOptions = findUsagesOptions;
    myToShowInNewTab = toShowInNewTab;
    myIsShowInNewTabEnabled = !mustOpenInNewTab;
    mySearchForTextOccurrencesAvailable = searchForTextOccurrencesAvailable;
    mySearchInLibrariesAvailable = searchInLibrariesAvailable;
    setOKButtonText(FindBundle.message("find.usages.dialog.title"));
  }

  @Override
  protected void init() {
    setTitle(FindBundle.message("find.usages.dialog.title"));
    super.init();
  }

  @Override
  protected @Nullable JComponent createCenterPanel() {
    JPanel panel = new JPanel(new BorderLayout());
    JPanel findWhat = createFindWhatPanel();
    if (findWhat != null) panel.add(findWhat, BorderLayout.NORTH);
    JPanel options = new JPanel();
    options.setLayout(new BoxLayout(options, BoxLayout.Y_AXIS));
    addUsagesOptions(options);
    panel.add(options, BorderLayout.CENTER);
    if (myIsShowInNewTabEnabled) {
      myCbToOpenInNewTab = new JCheckBox(FindBundle.message("find.open.in.new.tab.checkbox").replace("&", ""), myToShowInNewTab);
      panel.add(myCbToOpenInNewTab, BorderLayout.SOUTH);
    }
    update();
    return panel;
  }

  @Override
  protected @Nullable JComponent createNorthPanel() {
    String label = getLabelText();
    return label == null ? null : new JLabel(label);
  }

  public abstract @Nullable String getLabelText();

  protected abstract @Nullable JPanel createFindWhatPanel();

  protected void addUsagesOptions(@NotNull JPanel optionsPanel) {
    if (mySearchForTextOccurrencesAvailable) {
      myCbToSearchForTextOccurrences = addCheckboxToPanel(
        FindBundle.message("find.options.search.for.text.occurrences.checkbox"), myFindUsagesOptions.isSearchForTextOccurrences, optionsPanel, false);
    }
  }

  /** Copies the dialog's choices into the options. */
  public void calcFindUsagesOptions(FindUsagesOptions options) {
    // There is no scope chooser here, so the search scope stays as given; the platform's dialog
    // also sets it from its scope box.
    options.isSearchForTextOccurrences = isToChange(myCbToSearchForTextOccurrences) && isSelected(myCbToSearchForTextOccurrences);
  }

  public @NotNull FindUsagesOptions getFindUsagesOptions() {
    return myFindUsagesOptions;
  }

  protected boolean shouldDoOkAction() {
    return true;
  }

  @Override
  protected void doOKAction() {
    if (!shouldDoOkAction()) return;
    calcFindUsagesOptions(myFindUsagesOptions);
    FindSettings.getInstance().setShowResultsInSeparateView(isShowInSeparateWindow());
    super.doOKAction();
  }

  public boolean isShowInSeparateWindow() {
    return myCbToOpenInNewTab != null ? myCbToOpenInNewTab.isSelected() : myToShowInNewTab;
  }

  public boolean isSkipResultsWhenOneUsage() {
    return myCbToSkipResultsWhenOneUsage != null && myCbToSkipResultsWhenOneUsage.isSelected();
  }

  public boolean isSearchInLibrariesAvailable() {
    return mySearchInLibrariesAvailable;
  }

  protected void update() {
  }

  protected static boolean isToChange(@Nullable JCheckBox cb) {
    return cb != null && cb.getParent() != null;
  }

  protected static boolean isSelected(@Nullable JCheckBox cb) {
    return cb != null && cb.getParent() != null && cb.isSelected();
  }

  protected @NotNull StateRestoringCheckBox addCheckboxToPanel(String name, boolean toSelect, @NotNull JPanel panel, boolean toUpdate) {
    StateRestoringCheckBox cb = new StateRestoringCheckBox(name == null ? "" : name.replace("&", ""));
    cb.setSelected(toSelect);
    panel.add(cb);
    if (toUpdate) cb.addActionListener(e -> update());
    return cb;
  }
}
