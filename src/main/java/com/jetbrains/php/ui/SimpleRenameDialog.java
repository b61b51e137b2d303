/*
 * Abstract rename dialog with a single text field. Each edit of the field schedules validation
 * after a 100 ms delay, and the value returned is the trimmed text.
 */
package com.jetbrains.php.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.ui.DocumentAdapter;
import com.intellij.util.ui.JBUI;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SimpleRenameDialog extends DialogWrapperWithValidation {
  protected final JTextField myNameField;
  protected final DocumentListener myNameFieldListener;
  @NlsContexts.DialogTitle
  protected final String myTitle;

  protected SimpleRenameDialog(@NotNull Project project, @NotNull @NlsContexts.DialogTitle String title, @Nullable @Nls String initialName) {
    super(project);

    // Fields are assigned before init() runs, because the overridden init reads myTitle and
    // myNameFieldListener. Panels built during init run before any subclass constructor body.
    myNameField = new JTextField(initialName);
    myNameFieldListener = new DocumentAdapter() {
      protected void textChanged(@NotNull final DocumentEvent e) {
        scheduleValidation();
      }
    };
    myTitle = title;
    init();
  }

  @Override
  protected void init() {
    super.init();
    setTitle(myTitle);
    myNameField.getDocument().addDocumentListener(myNameFieldListener);
  }

  @Override
  protected void dispose() {
    // Detaches the listener before the base dispose, so a late edit cannot schedule validation on
    // a disposed dialog.
    myNameField.getDocument().removeDocumentListener(myNameFieldListener);
    super.dispose();
  }

  /**
   * The only cell holds the name field, and weightx 1 lets it stretch across the dialog's width.
   */
  protected JComponent createNorthPanel() {
    final JPanel jPanel = new JPanel(new GridBagLayout());
    final GridBagConstraints gbConstraints = new GridBagConstraints();
    gbConstraints.insets = JBUI.insets(4);
    gbConstraints.anchor = GridBagConstraints.WEST;
    gbConstraints.fill = GridBagConstraints.BOTH;
    gbConstraints.gridwidth = 1;
    gbConstraints.gridheight = 1;
    gbConstraints.weightx = 0;
    gbConstraints.weighty = 0;

    gbConstraints.weightx = 1;
    gbConstraints.gridx = 1;
    gbConstraints.gridy = 1;
    jPanel.add(myNameField, gbConstraints);

    return jPanel;
  }

  @Override
  protected JComponent createCenterPanel() {
    // Returning null leaves the north panel as the dialog's only content.
    return null;
  }

  public JComponent getPreferredFocusedComponent() {
    return myNameField;
  }

  @Override
  protected int getValidationDelay() {
    return 100;
  }

  @NotNull
  public String getName() {
    // Surrounding whitespace is dropped, e.g. "  foo " gives "foo", and whitespace-only input
    // gives an empty string.
    return myNameField.getText().trim();
  }
}
