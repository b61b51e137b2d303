/*
 * Base modal dialog that asks for the name of the introduced element and whether to replace all
 * occurrences, and passes validation and the OK decision to a DisplayHandler. A subclass must call
 * setData before init, because setData creates myNameField and sets the handler, and init,
 * createNorthPanel and dispose all use them. Each edit of the name schedules a validation 200 ms
 * later, replacing any pending one. Pressing OK validates at once, then the handler's reaction
 * decides whether the dialog closes as OK, closes as cancelled, or stays open.
 */
package com.jetbrains.php.refactoring.introduce;

import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.Pair;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.introduce.inplace.OccurrencesChooser;
import com.intellij.refactoring.ui.NameSuggestionsField;
import com.intellij.util.Alarm;
import com.intellij.util.ui.JBUI;
import com.jetbrains.php.PhpBundle;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

abstract public class PhpIntroduceBaseDialog extends DialogWrapper implements PhpIntroduceBaseDisplay {

  /**
   * The no-argument Alarm runs its requests on the Swing thread, so validation can update the OK
   * button and error text directly.
   */
  private final Alarm myAlarm = new Alarm();

  protected PhpIntroduceBasePresenter.DisplayHandler myHandler;


  protected NameSuggestionsField myNameField;
  protected NameSuggestionsField.DataChanged myNameChangedListener;
  protected JCheckBox myReplaceOccurrencesCheckBox;
  protected Project myProject;

  public PhpIntroduceBaseDialog(Project project) {
    super(project, false);
    myProject = project;
    myReplaceOccurrencesCheckBox = new JCheckBox();
    // Hidden and unselected unless setData sees more than one occurrence, so a hidden box always
    // yields the NO choice.
    myReplaceOccurrencesCheckBox.setVisible(false);
    myReplaceOccurrencesCheckBox.setFocusable(true);
  }

  /**
   * Requires myNameField to be initialized by setData
   */
  final protected JComponent createNorthPanel() {
    // Two-row grid: the label and the name field sit in row 1, and the checkbox spans both columns
    // in row 2.
    JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints gbConstraints = new GridBagConstraints();

    gbConstraints.insets = JBUI.insets(4);
    gbConstraints.anchor = GridBagConstraints.WEST;
    gbConstraints.fill = GridBagConstraints.BOTH;
    gbConstraints.gridwidth = 1;
    gbConstraints.gridheight = 1;
    gbConstraints.weightx = 0;
    gbConstraints.weighty = 0;
    gbConstraints.gridx = 0;
    gbConstraints.gridy = 1;
    final JLabel namePrompt = new JLabel(RefactoringBundle.message("name.prompt"));
    namePrompt.setLabelFor(myNameField.getComponent());
    panel.add(namePrompt, gbConstraints);
    // Weight 1 gives the name field all extra width, while the label keeps weight 0.
    gbConstraints.weightx = 1;
    gbConstraints.gridx = 1;
    gbConstraints.gridy = 1;
    panel.add(myNameField.getComponent(), gbConstraints);

    gbConstraints.gridwidth = 2;
    gbConstraints.weightx = 0;
    gbConstraints.weighty = 0;
    gbConstraints.gridx = 0;
    gbConstraints.gridy = 2;
    panel.add(myReplaceOccurrencesCheckBox, gbConstraints);
    return panel;
  }

  @Override
  public JComponent getPreferredFocusedComponent() {
    return myNameField.getFocusableComponent();
  }

  @Override
  protected void dispose() {
    // Removes the listener before the dialog is torn down, so no validation is scheduled from a
    // disposed dialog.
    myNameField.removeDataChangedListener(myNameChangedListener);
    super.dispose();
  }

  @Override
  protected void init() {
    super.init();
    setTitle(getTitle());

    // The listener is kept in a field so dispose can remove exactly this instance.
    myNameChangedListener = () -> scheduleValidation();
    myNameField.addDataChangedListener(myNameChangedListener);

    // Runs the first validation after init returns, so the OK button and error text match the
    // initial suggested name.
    SwingUtilities.invokeLater(() -> scheduleValidation());
  }

  @Override
  protected void doOKAction() {
    if (!doValidation()) {
      return;
    }

    // RETURN falls to the default branch and leaves the dialog open.
    switch (myHandler.handleOKAction(this)) {
      case ALLOW:
        super.doOKAction();
        break;
      case BREAK:
        // BREAK closes the dialog as cancelled, so isOK reports false.
        super.doCancelAction();
        break;
      default:
        break;
    }
  }


  @Override
  abstract protected String getHelpId();

  abstract protected boolean isReplaceAllOccurrencesByDefault();

  abstract public String getTitle();

  protected void scheduleValidation() {
    // Cancelling first means fast typing validates only once, 200 ms after the last change.
    myAlarm.cancelAllRequests();
    myAlarm.addRequest(
      () -> doValidation(),
      200,
      ModalityState.current()
    );
  }

  /**
   * The first value enables or disables OK and is returned; the second is the error text shown,
   * where null clears it.
   */
  private boolean doValidation() {
    Pair<Boolean, @Nls String> validateResult = myHandler.validate(this);

    setOKActionEnabled(validateResult.getFirst());
    setErrorText(validateResult.getSecond());
    return validateResult.getFirst();
  }

  protected void setData(int expressionOccurrences,
                         String @NotNull [] suggestedNames,
                         @NotNull PhpIntroduceBasePresenter.DisplayHandler handler
  ) {
    myNameField = new NameSuggestionsField(suggestedNames, myProject);

    myHandler = handler;
    // With zero or one occurrence the checkbox stays hidden and unselected; with three it shows
    // the count 3 and the default from isReplaceAllOccurrencesByDefault.
    if (expressionOccurrences > 1) {
      myReplaceOccurrencesCheckBox.setVisible(true);

      myReplaceOccurrencesCheckBox.setText(PhpBundle.message("refactoring.extract.base.dialog.replace.all.occurrences", expressionOccurrences));
      myReplaceOccurrencesCheckBox.setSelected(isReplaceAllOccurrencesByDefault());
    }

  }


  @Override
  public String getName() {
    return myNameField.getEnteredName();
  }

  @Override
  public OccurrencesChooser.BaseReplaceChoice getReplaceChoice() {
    // A hidden checkbox is never selected, so it maps to NO.
    return (myReplaceOccurrencesCheckBox.isSelected()) ? OccurrencesChooser.ReplaceChoice.ALL : OccurrencesChooser.ReplaceChoice.NO;
  }

}
