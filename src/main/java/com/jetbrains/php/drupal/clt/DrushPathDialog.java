package com.jetbrains.php.drupal.clt;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.TextBrowseFolderListener;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.DocumentAdapter;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.php.FrameworkBundle;
import com.jetbrains.php.drupal.DrupalBundle;

import java.awt.Dimension;
import java.awt.Insets;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DrushPathDialog extends DialogWrapper {

    @NonNls private static final String DRUSH_EXECUTABLE_NAME = SystemInfo.isWindows ? "drush.bat" : "drush";

    private JLabel myLabel;
    private TextFieldWithBrowseButton myPathField;
    private JPanel myMainPanel;
    private JLabel myErrorLabel;

    static DrushPathDialog getInstance(@Nullable Project project) {
        return project == null ? new DrushPathDialog() : new DrushPathDialog(project);
    }

    private DrushPathDialog() {
        super(true);
        initialize();
    }


    private DrushPathDialog(@NotNull Project project) {
        super(project, false);
        initialize();
    }


    private void initialize() {
        setTitle(DrupalBundle.message("drush.title"));
        myLabel.setText(DrupalBundle.message("drush.path.to.drush.semicolon"));
        myErrorLabel.setIcon(UIUtil.getBalloonWarningIcon());
        notifyNoPathProvided();
        final FileChooserDescriptor descriptor = FileChooserDescriptorFactory.createSingleFileNoJarsDescriptor();
        descriptor.setTitle(DrupalBundle.message("drush.path.to.drush"));
        descriptor.setDescription(DrupalBundle.message("drush.specify.drush.executable.0", DRUSH_EXECUTABLE_NAME));
        myPathField.addBrowseFolderListener(new TextBrowseFolderListener(descriptor) {
            @Override
            @Nullable
            protected VirtualFile getInitialFile() {
                final VirtualFile result = DrushPathDialog.getInitialFile();
                return result != null ? result : super.getInitialFile();
            }
        });

        myPathField.getTextField().getDocument().addDocumentListener(new DocumentAdapter() {
            @Override
            protected void textChanged(@NotNull DocumentEvent e) {
                final String path = getPath();
                if (path == null) {
                    myErrorLabel.setText(DrupalBundle.message("drush.executable.0.is.not.chosen", DRUSH_EXECUTABLE_NAME));
                    myErrorLabel.setVisible(true);
                    setOKActionEnabled(false);
                }
                else if (path.isEmpty()) {
                    notifyNoPathProvided();
                }
                else {
                    myErrorLabel.setVisible(false);
                    setOKActionEnabled(true);
                }
            }
        });

        final VirtualFile initialFile = getInitialFile();
        if (initialFile != null) {
            myPathField.setText(FileUtil.toSystemDependentName(initialFile.getPath()));
        }

        setModal(true);
        init();
        pack();
    }

    @Nullable
    private static VirtualFile getInitialFile() {
        if (SystemInfo.isWindows) {
            return LocalFileSystem.getInstance().findFileByPath("C:/ProgramData/Drush/drush.bat");
        }
        return LocalFileSystem.getInstance().findFileByPath("/usr/bin/drush");
    }

    @Nullable
    String getPath() {
        final String providedPath = myPathField.getText();
        if (StringUtil.isEmpty(providedPath)) {
            return "";
        }
        final File providedFile = new File(providedPath);
        if (providedFile.exists() && providedFile.isFile() && DRUSH_EXECUTABLE_NAME.equals(providedFile.getName())) {
            return FileUtil.toSystemDependentName(providedFile.getPath());
        }
        return null;
    }

    private void notifyNoPathProvided() {
        myErrorLabel.setText(FrameworkBundle.message("framework.path.dialog.path.not.provided"));
        myErrorLabel.setVisible(true);
        setOKActionEnabled(false);
    }

    @Override
    protected JComponent createCenterPanel() {
        return myMainPanel;
    }

    @Override
    public JComponent getPreferredFocusedComponent() {
        return myPathField.getTextField();
    }

    @Override
    protected String getDimensionServiceKey() {
        return "DrushPathDialog";
    }

    @NonNls
    @Nullable
    @Override
    protected String getHelpId() {
        return "reference.settings.drush";
    }

    {
// GUI initializer generated by IntelliJ IDEA GUI Designer
// >>> IMPORTANT!! <<<
// DO NOT EDIT OR ADD ANY CODE HERE!
        $$$setupUI$$$();
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     */
    private void $$$setupUI$$$() {
        myMainPanel = new JPanel();
        myMainPanel.setLayout(new GridLayoutManager(3, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        myPathField = new TextFieldWithBrowseButton();
        myMainPanel.add(myPathField, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, new Dimension(300, -1), null, null));
        final Spacer spacer1 = new Spacer();
        myMainPanel.add(spacer1, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        myLabel = new JLabel();
        myLabel.setText("");
        myMainPanel.add(myLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        myErrorLabel = new JLabel();
        myErrorLabel.setText("");
        myMainPanel.add(myErrorLabel, new GridConstraints(1, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        myLabel.setLabelFor(myPathField);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return myMainPanel;
    }
}
