/*
 * Modal dialog that asks the user to pick public, protected or private visibility for a new
 * member. The constructor creates the three radio buttons, puts them in one ButtonGroup,
 * preselects the given access and then calls init(). createCenterPanel lays the buttons out under
 * a titled border, and getVisibility maps the selected button back to a PhpModifier.Access.
 */
package com.jetbrains.php.lang.inspections.quickfix;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.ui.IdeBorderFactory;
import com.intellij.util.ui.JBUI;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.elements.PhpModifier;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.Border;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class PhpAddMemberDialog extends DialogWrapper {

    private JRadioButton myPublicRadioButton;
    private JRadioButton myProtectedRadioButton;
    private JRadioButton myPrivateRadioButton;

    protected PhpAddMemberDialog(@Nullable Project project, @NotNull PhpModifier.Access visibility, @NlsContexts.DialogTitle String title) {
        super(project, false);

        myPublicRadioButton = new JRadioButton(PhpBundle.message("refactoring.extract.field.visibility.public"));
        myProtectedRadioButton = new JRadioButton(PhpBundle.message("refactoring.extract.field.visibility.protected"));
        myPrivateRadioButton = new JRadioButton(PhpBundle.message("refactoring.extract.field.visibility.private"));

        // The shared group makes the buttons mutually exclusive, so at most one is selected.
        ButtonGroup visibilityGroup = new ButtonGroup();
        visibilityGroup.add(myPublicRadioButton);
        visibilityGroup.add(myProtectedRadioButton);
        visibilityGroup.add(myPrivateRadioButton);

        // An access value that matches none of the three cases leaves no button selected, and
        // getVisibility then reports PRIVATE.
        switch (visibility) {
            case PUBLIC:
                myPublicRadioButton.setSelected(true);
                break;
            case PROTECTED:
                myProtectedRadioButton.setSelected(true);
                break;
            case PRIVATE:
                myPrivateRadioButton.setSelected(true);
                break;
        }

        setTitle(title);

        // Comes last because DialogWrapper.init() builds the content through createCenterPanel,
        // which needs the buttons to exist already.
        init();
    }


    @Override
    @Nullable
    protected JComponent createCenterPanel() {
        final JPanel panel = new JPanel(new VerticalFlowLayout(0));
        final Border titledBorder = IdeBorderFactory.createTitledBorder(PhpBundle.message("refactoring.extract.field.visibility"), false);
        // Padding inside the titled border: 0 on top and 5 on the left, bottom and right.
        final Border emptyBorder = JBUI.Borders.empty(0, 5, 5, 5);
        final Border border = BorderFactory.createCompoundBorder(titledBorder, emptyBorder);
        panel.setBorder(border);
        panel.add(myPublicRadioButton);
        panel.add(myProtectedRadioButton);
        panel.add(myPrivateRadioButton);
        return panel;
    }

    /**
     * Public and protected are checked in turn, and any other state, including no selection,
     * yields PRIVATE.
     */
    public PhpModifier.Access getVisibility() {
        if (myPublicRadioButton.isSelected()) {
            return PhpModifier.Access.PUBLIC;
        } else if (myProtectedRadioButton.isSelected()) {
            return PhpModifier.Access.PROTECTED;
        } else {
            return PhpModifier.Access.PRIVATE;
        }
    }
}
