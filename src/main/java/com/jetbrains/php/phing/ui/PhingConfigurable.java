package com.jetbrains.php.phing.ui;

import com.intellij.DynamicBundle;
import com.intellij.ide.IdeCoreBundle;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.options.SearchableConfigurable;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextBrowseFolderListener;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.templates.github.DownloadUtil;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.HyperlinkLabel;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.net.IOExceptionDialog;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.php.phing.PhingBundle;
import com.jetbrains.php.phing.PhingStateService;

import java.awt.Dimension;
import java.awt.Insets;
import java.io.File;
import java.io.IOException;
import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Document;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhingConfigurable implements SearchableConfigurable {
  @NonNls public static final String PHING_EXECUTABLE = "phing" + (SystemInfo.isWindows ? ".bat" : "");
  private final Project myProject;
  private JPanel myMainPanel;
  private JLabel myPathLabel;
  private TextFieldWithBrowseButton myPhingTextField;
  private JLabel myErrorInfoLabel;
  private HyperlinkLabel myDownloadLabel;

  public PhingConfigurable(final Project project) {
    myProject = project;
    $$$setupUI$$$();

    myPathLabel.setText(PhingBundle.message("phing.properties.label.path.to.phing"));
    myErrorInfoLabel.setIcon(UIUtil.getBalloonWarningIcon());
      final FileChooserDescriptor descriptor = FileChooserDescriptorFactory.createSingleFileNoJarsDescriptor();
      descriptor.setTitle(PhingBundle.message("phing.path.chooser.message.phing.properties.label.path.to.phing"));
      descriptor.setDescription(PhingBundle.message("phing.path.chooser.text.specify.phing.executable.or.phar"));
    myPhingTextField.addBrowseFolderListener(new TextBrowseFolderListener(descriptor, project));

    final Document textDocument = myPhingTextField.getTextField().getDocument();
    textDocument.addDocumentListener(new DocumentAdapter() {
      @Override
      protected void textChanged(@NotNull DocumentEvent e) {
        final String fileInProvidedPath = getValidPath();
        if (fileInProvidedPath == null || new File(fileInProvidedPath).isDirectory()) {
          myErrorInfoLabel.setText(PhingBundle.message("phing.neither.file.phing.nor.phing.phar.is.chosen", PHING_EXECUTABLE));
          myErrorInfoLabel.setVisible(true);
        } else {
          if (fileInProvidedPath.isEmpty()) {
            notifyNoPathProvided();
          } else {
            myErrorInfoLabel.setVisible(false);
          }
        }
      }
    });



      myDownloadLabel.setHyperlinkText(PhingBundle.message("phing.path.form.download.label"));
      setUpDownloadLink(project, myDownloadLabel, myPhingTextField, myMainPanel);

    final PhingStateService phingState = PhingStateService.getInstance(project);

      myPhingTextField.setText("initialize");

    final String path = phingState.getPhingPath();
    if (path != null) {
        myPhingTextField.setText(path);
    } else {
        myPhingTextField.setText("");
    }
  }

  public void setPathLabelTextMoreDescriptive() {
      myPathLabel.setText(PhingBundle.message("phing.properties.label.path.to.phing.or.phar.for.project"));
  }

  public JPanel getComponent() {
    return myMainPanel;
  }

  private void notifyNoPathProvided() {
      myErrorInfoLabel.setText(PhingBundle.message("phing.path.not.provided"));
      myErrorInfoLabel.setVisible(true);
  }

    @NotNull
    private String getPath() {
        final String fileInProvidedPath = getValidPath();
        final String path = (fileInProvidedPath != null) ? fileInProvidedPath : myPhingTextField.getText();
        return path;
    }

  @Nullable
  private String getValidPath() {
      return PhingStateService.findValidPath(myPhingTextField.getText());
  }

  @Nullable
  public JComponent getPreferredFocusedComponent() {
      return myPhingTextField.getTextField();
  }

  @Nls
  public String getDisplayName() {
    return PhingBundle.message("phing.configurable.display.name");
  }

  @NonNls
  public String getHelpTopic() {
    return "settings.phing";
  }

  public JComponent createComponent() {
    return myMainPanel;
  }

  public boolean isModified() {
      final PhingStateService stateService = PhingStateService.getInstance(myProject);
      final String oldPath = StringUtil.nullize(stateService.getPhingPath());
      final String newPath = StringUtil.nullize(getPath());

      return (oldPath == null) ? (newPath != null) : !oldPath.equals(newPath);
  }

  public void apply() {
      final PhingStateService stateService = PhingStateService.getInstance(myProject);
      stateService.setPhingPath(getPath());
  }

  public void reset() {
    final PhingStateService stateService = PhingStateService.getInstance(myProject);
    myPhingTextField.setText(stateService.getPhingPath());
  }

  public void disposeUIResources() {
  }

  public static void downloadFile(@Nullable Project project, @Nullable JComponent component, @NotNull TextFieldWithBrowseButton textField) {
    FileChooserDescriptor fileChooserDescriptor = FileChooserDescriptorFactory.createSingleFolderDescriptor()
      .withTitle(IdeCoreBundle.message("dialog.directory.for.downloaded.files.title"))
      .withDescription(IdeCoreBundle.message("dialog.directory.for.downloaded.files.description"));
    VirtualFile baseDir = project != null ? project.getBaseDir() : null;
    VirtualFile tempDir = FileChooser.chooseFile(fileChooserDescriptor, component, project, baseDir);
    if (tempDir == null) return;

    File ioTempDir = VfsUtilCore.virtualToIoFile(tempDir);
    File targetFile = FileUtil.findSequentNonexistentFile(ioTempDir, "phing-latest", "phar");
    downloadWithProgress(targetFile, project, targetFile.getName(), textField);
  }

  private static void downloadWithProgress(@NotNull File targetFile, @Nullable Project project, @NotNull String fileName, @NotNull TextFieldWithBrowseButton textField) {
    Task.Backgroundable task = new Task.Backgroundable(project, IdeCoreBundle.message("progress.download.0.title", fileName)) {
      @Override
      public void run(@NotNull ProgressIndicator indicator) {
        boolean tryAgain = true;
        while (tryAgain) {
          try {
            DownloadUtil.downloadAtomically(indicator, "https://www.phing.info/get/phing-latest.phar", targetFile);
            tryAgain = false;
          }
          catch (IOException e) {
            tryAgain = IOExceptionDialog.showErrorDialog(IdeCoreBundle.message("progress.download.0.title", fileName), e.getMessage());
          }
        }

        if (targetFile.exists()) {
          ApplicationManager.getApplication().invokeLater(() -> {
            textField.setText(targetFile.getPath());
          });

          LocalFileSystem.getInstance().refreshIoFiles(Collections.singletonList(targetFile), true, false, null);
        }
      }
    };
    task.queue();
  }

  public static void setUpDownloadLink(@Nullable final Project project, @NotNull HyperlinkLabel label,
                                       @NotNull final TextFieldWithBrowseButton textField, @Nullable final JPanel mainPanel) {
    label.addHyperlinkListener(new HyperlinkListener() {
      @Override
      public void hyperlinkUpdate(HyperlinkEvent e) {
        downloadFile(project, mainPanel, textField);
      }
    });
  }

  @NotNull
  public String getId() {
    String topic = StringUtil.notNullize(getHelpTopic());
    return topic;
  }

  // GUI initializer generated by IntelliJ IDEA GUI Designer
  // >>> IMPORTANT!! <<<
  // DO NOT EDIT OR ADD ANY CODE HERE!
  private void $$$setupUI$$$() {
      myMainPanel = new JPanel();
      myMainPanel.setLayout(new GridLayoutManager(4, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
      myPathLabel = new JLabel();
      loadLabelText(this.myPathLabel, DynamicBundle.getBundle("messages/PhingBundle", PhingConfigurable.class).getString("phing.properties.label.path.to.phing"));
      myMainPanel.add(myPathLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 0, 0, null, null, null));
      myPhingTextField = new TextFieldWithBrowseButton();
      myMainPanel.add(myPhingTextField, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 0, new Dimension(300, -1), null, null));
      myErrorInfoLabel = new JLabel();
      myErrorInfoLabel.setText("");
      myMainPanel.add(myErrorInfoLabel, new GridConstraints(2, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 0, 0, null, null, null));
      final Spacer spacer1 = new Spacer();
      myMainPanel.add(spacer1, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
      myDownloadLabel = new HyperlinkLabel();
      myDownloadLabel.setText("");
      myMainPanel.add(myDownloadLabel, new GridConstraints(1, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 0, 0, null, null, null));
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
      return myMainPanel;
  }

  // Sets the label text, turning the first single '&' into the mnemonic marker
  private void loadLabelText (JLabel label, String text) {
      StringBuffer result = new StringBuffer();
      boolean haveMnemonic = false;
      char mnemonic = 0;
      int mnemonicIndex = -1;

      for(int i = 0; i < text.length(); ++i) {
          if(text.charAt(i) == '&') {
              ++i;
              if(i == text.length()) {
                  break;
              }

              if(!haveMnemonic && text.charAt(i) != '&') {
                  haveMnemonic = true;
                  mnemonic = text.charAt(i);
                  mnemonicIndex = result.length();
              }
          }

          result.append(text.charAt(i));
      }

      label.setText(result.toString());
      if(haveMnemonic) {
          label.setDisplayedMnemonic(mnemonic);
          label.setDisplayedMnemonicIndex(mnemonicIndex);
      }
  }
}
