/*
 * Shows a dialog after PHP classes, files or directories are dropped onto a directory, letting the
 * user confirm the target namespace and directory and choose whether to also search comments,
 * strings and text occurrences. The constructor builds a namespace panel whose directory combo box
 * offers only the drop target, and createCenterPanel adds that panel plus two checkboxes seeded
 * from PhpRefactoringSettings. On confirm, doAction stores the checkbox state, validates the
 * namespace and passes a processor from createProcessor to invokeRefactoring. createProcessor
 * gives every extracted class its own file and namespace, and gives non-PHP files from dropped
 * directories a new location, keeping sub-paths below the target directory.
 */
package com.jetbrains.php.refactoring.move.dnd;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.ui.RefactoringDialog;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.ui.NonFocusableCheckBox;
import com.intellij.ui.components.JBLabel;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpFileType;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.refactoring.PhpFileCreationInfo;
import com.jetbrains.php.refactoring.PhpNameUtil;
import com.jetbrains.php.refactoring.PhpRefactoringSettings;
import com.jetbrains.php.refactoring.move.clazz.PhpMoveClassSettings;
import com.jetbrains.php.refactoring.move.namespace.PhpMoveNamespaceDialog;
import com.jetbrains.php.refactoring.validation.PhpFilePathValidationException;
import com.jetbrains.php.roots.ui.PhpPsrDirectoryComboBox;
import com.jetbrains.php.roots.ui.PhpPsrNamespacePanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.VisibleForTesting;

public class PhpMoveClassesDragAndDropDialog extends RefactoringDialog {

  /**
   * Holds the namespace field and the directory combo box; it is registered with the dialog's
   * disposable in the constructor.
   */
  private final PhpPsrNamespacePanel myDirectoryChoosePanel;
  /**
   * Not final because the checkboxes are created in createCenterPanel, which runs during init();
   * they stay null until then, and doAction relies on them being set.
   */
  private JCheckBox myCbSearchInComments;
  private JCheckBox myCbSearchTextOccurrences;
  private final Collection<PsiFileSystemItem> myElementsToMove;

  protected PhpMoveClassesDragAndDropDialog(@NotNull Project project, @NotNull Collection<PsiFileSystemItem> elementsToMove,
                                            @NotNull String suggestedNamespace, @NotNull VirtualFile target) {
    super(project, false);
    myElementsToMove = elementsToMove;
    setTitle(PhpBundle.message("refactoring.move.classes.dnd.name"));

    // The panel is seeded with the first dragged element, whose directory becomes the combo box's
    // starting directory.
    myDirectoryChoosePanel = new PhpPsrNamespacePanel(myProject, suggestedNamespace, ContainerUtil.getFirstItem(myElementsToMove)) {
      @Override
      protected @NotNull JComponent createDirectoryPanel(@NotNull Project project, @NotNull PsiFileSystemItem fileOrDir) {
        // For a dropped file the combo box starts from the file's containing directory; the
        // assertion requires that directory to exist.
        PsiDirectory directory = fileOrDir instanceof PsiDirectory ? (PsiDirectory)fileOrDir
                                 : ((PsiFile)fileOrDir).getContainingDirectory();
        assert directory != null;

        // The drop target is always offered as the only directory suggestion
        myDirectoryField = new PhpPsrDirectoryComboBox(project) {
          @Override
          public @NotNull List<String> suggestDirectories(@NotNull String namespace, @NotNull VirtualFile directory) {
            return Collections.singletonList(target.getPresentableUrl());
          }
        };
        // After init, updateDirectories refreshes the list for the current namespace, which
        // through the override above always resolves to the drop target's path.
        myDirectoryField.init(directory.getVirtualFile(), suggestedNamespace);
        myDirectoryField.updateDirectories(getNamespaceName());

        JPanel subPanel = new JPanel(new BorderLayout());
        JLabel label = new JBLabel(PhpBundle.message("refactoring.common.ui.target.directory.label"));
        label.setLabelFor(myDirectoryField);
        subPanel.add(label, BorderLayout.NORTH);
        subPanel.add(myDirectoryField, BorderLayout.CENTER);
        JBLabel completionLabel = new JBLabel(PhpBundle.message("refactoring.common.ui.target.directory.edit"),
                                              UIUtil.ComponentStyle.MINI);
        subPanel.add(completionLabel, BorderLayout.SOUTH);

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(subPanel, BorderLayout.CENTER);
        return panel;
      }

      @Override
      public @NotNull String getNamespaceLabelText() {
        // Chooses the message variant: 0 with no directories, 1 with directories but no PHP files,
        // 2 with both, for example a folder dragged together with a PHP file.
        boolean hasNamespace = ContainerUtil.find(PhpMoveClassesDragAndDropDialog.this.myElementsToMove, item -> item.isDirectory()) != null;
        boolean hasClasses = ContainerUtil.find(PhpMoveClassesDragAndDropDialog.this.myElementsToMove, PhpFile.class::isInstance) != null;
        int choice = hasNamespace && hasClasses ? 2 : hasNamespace ? 1 : 0;
        return PhpBundle.message("refactoring.move.classes.dnd.title", choice);
      }
    };
    // Ties the panel's lifetime to the dialog so it is disposed when the dialog closes.
    Disposer.register(getDisposable(), myDirectoryChoosePanel);
    // init() builds the UI via createCenterPanel, which is where the checkbox fields get assigned.
    init();
  }

  @Override
  protected void doAction() {
    // Settings are saved before validation, so the checkbox choices persist even if the namespace
    // check below fails.
    rememberSettings();
    // Text and comment matches may be wrong hits, so either option forces a preview instead of
    // applying directly.
    if (myCbSearchInComments.isSelected() || myCbSearchTextOccurrences.isSelected()) {
      setPreviewResults(true);
    }

    String newNamespaceName = PhpLangUtil.toPresentableFQN(myDirectoryChoosePanel.getNamespaceName());
    // An empty namespace name skips validation; only non-empty names must be valid fully qualified
    // namespaces.
    if (StringUtil.isNotEmpty(newNamespaceName) && !PhpNameUtil.isValidNamespaceFullName(newNamespaceName)) {
      showErrorMessage(PhpBundle.message("refactoring.common.validation.namespace.name", newNamespaceName));
      // Returning here leaves the dialog open so the user can correct the name.
      return;
    }

    try {
      invokeRefactoring(
        createProcessor(myProject, myElementsToMove, newNamespaceName, myDirectoryChoosePanel.getSelectedDirectory(),
                        myCbSearchInComments.isSelected(), myCbSearchTextOccurrences.isSelected()));
    }
    catch (PhpFilePathValidationException e) {
      // Raised when a target file path is rejected while building file configurations; the dialog
      // stays open.
      showErrorMessage(e.getMessage());
    }
  }

  @VisibleForTesting
  static PhpMoveClassesDragAndDropProcessor createProcessor(Project project, Collection<PsiFileSystemItem> elementsToMove,
                                                      String newNamespaceName, String targetDir, boolean searchInComments,
                                                      boolean searchInTextOccurrences) throws PhpFilePathValidationException {
    Map<String, PhpMoveClassSettings> classFqnToSettings = new HashMap<>();
    Map<PsiFile, PhpFileCreationInfo> nonPhpFilesToMove = new HashMap<>();
    List<PhpClass> classesToMove = new ArrayList<>();
    List<PsiDirectory> sourceDirs = new ArrayList<>();
    for (PsiFileSystemItem elementToMove : elementsToMove) {
      // Filled by extractClasses with the non-PHP files found under this element; it is only used
      // when the element is a directory.
      List<PsiFile> nonPhpFilesToMoveFromCurrentDir = new ArrayList<>();
      for (PhpClass clazz : PhpMoveClassesDragAndDropHandlerDelegate.extractClasses(elementToMove, nonPhpFilesToMoveFromCurrentDir)) {
        String relativePath = "";
        // A dropped file keeps an empty relative path; classes from a dropped directory keep their
        // sub-path, so if getRelativePath returns "Sub" the file goes to targetDir + "/Sub" and
        // "\Sub" is appended to the namespace.
        if (elementToMove instanceof PsiDirectory) {
          relativePath = "/" + PhpMoveClassesDragAndDropHandlerDelegate.getRelativePath(elementToMove, clazz);
        }

        // Each class gets its own file named after the class with the default PHP extension, even
        // if its source file held several classes.
        String fileName = clazz.getName() + "." + PhpFileType.INSTANCE.getDefaultExtension();
        PhpFileCreationInfo newFileConfiguration = createNewFileConfig(project, fileName, targetDir, relativePath);
        String destinationNamespace = calculateDestinationNamespace(newNamespaceName, relativePath);
        // Settings are keyed by the class FQN, while classesToMove keeps the classes in extraction
        // order.
        classFqnToSettings.put(clazz.getFQN(),
                               new PhpMoveClassSettings(clazz, destinationNamespace, newFileConfiguration, false, true));
        classesToMove.add(clazz);
      }
      // Only dropped directories are recorded as source directories and contribute non-PHP files.
      if (elementToMove instanceof PsiDirectory) {
        sourceDirs.add((PsiDirectory)elementToMove);
        for (PsiFile file : nonPhpFilesToMoveFromCurrentDir) {
          // The path is taken relative to the dropped directory's parent, so the dropped
          // directory's own name is part of the destination path.
          String relativePath =
            "/" + PhpMoveNamespaceDialog.getRelativePath(elementToMove.getVirtualFile().getParent(), file.getVirtualFile().getParent().getPath());
          nonPhpFilesToMove.put(file, createNewFileConfig(project, file.getName(), targetDir, relativePath));
        }
      }
    }
    return new PhpMoveClassesDragAndDropProcessor(project, sourceDirs, classesToMove, classFqnToSettings, nonPhpFilesToMove,
                                            searchInComments, searchInTextOccurrences);
  }

  private static @NotNull String calculateDestinationNamespace(String newNamespaceName, String relativePath) {
    // Slashes become namespace separators, e.g. "App" with "/Sub/Deep" gives "App\Sub\Deep"; an
    // empty relative path keeps the chosen name.
    String destinationNamespace = relativePath.isEmpty() ? newNamespaceName : newNamespaceName + relativePath.replace("/", "\\");
    // For the global namespace the concatenated result is normalized with toPresentableFQN.
    if (PhpLangUtil.isGlobalNamespaceName(newNamespaceName)) {
      destinationNamespace = PhpLangUtil.toPresentableFQN(destinationNamespace);
    }
    return destinationNamespace;
  }

  /**
   * Persisted so createCenterPanel can restore the same checkbox states the next time the dialog
   * opens.
   */
  private void rememberSettings() {
    PhpRefactoringSettings.getInstance().MOVE_CLASS_SEARCH_IN_COMMENTS_AND_STRINGS = myCbSearchInComments.isSelected();
    PhpRefactoringSettings.getInstance().MOVE_CLASS_SEARCH_IN_TEXT_OCCURRENCES = myCbSearchTextOccurrences.isSelected();
  }

  private static PhpFileCreationInfo createNewFileConfig(Project project, String fileName,
                                                         String targetDir, String relativeDir) throws PhpFilePathValidationException {
    // relativeDir is either empty or starts with "/", so plain concatenation yields a path inside
    // targetDir.
    String directory = targetDir + relativeDir;
    return PhpFileCreationInfo.generateConfiguration(project, directory, fileName);
  }

  private void showErrorMessage(@NlsContexts.DialogMessage String message) {
    // Reports the error under the dialog's title and help id.
    CommonRefactoringUtil.showErrorMessage(getTitle(), message, getHelpId(), myProject);
  }

  @Override
  protected JComponent createCenterPanel() {
    JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints gbConstraints = new GridBagConstraints();

    // The namespace panel spans both columns and takes all extra space in both directions.
    gbConstraints.insets = JBUI.insetsBottom(8);
    gbConstraints.gridwidth = 2;
    gbConstraints.gridx = 0;
    gbConstraints.weightx = 1;
    gbConstraints.weighty = 1;
    gbConstraints.fill = GridBagConstraints.BOTH;
    panel.add(myDirectoryChoosePanel, gbConstraints);

    // The comments-and-strings checkbox sits in column 0 of the next row and only stretches
    // horizontally.
    gbConstraints.insets = JBUI.insetsBottom(4);
    gbConstraints.gridwidth = 1;
    gbConstraints.gridx = 0;
    gbConstraints.weightx = 1;
    gbConstraints.weighty = 0;
    gbConstraints.fill = GridBagConstraints.HORIZONTAL;
    myCbSearchInComments = new NonFocusableCheckBox();
    myCbSearchInComments.setText(RefactoringBundle.getSearchInCommentsAndStringsText());
    myCbSearchInComments.setSelected(PhpRefactoringSettings.getInstance().MOVE_CLASS_SEARCH_IN_COMMENTS_AND_STRINGS);
    panel.add(myCbSearchInComments, gbConstraints);

    gbConstraints.insets = JBUI.insetsBottom(4);
    // The text-occurrences checkbox fills the rest of the same row in column 1.
    gbConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gbConstraints.gridx = 1;
    gbConstraints.weightx = 1;
    gbConstraints.fill = GridBagConstraints.HORIZONTAL;
    myCbSearchTextOccurrences = new NonFocusableCheckBox();
    myCbSearchTextOccurrences.setText(RefactoringBundle.getSearchForTextOccurrencesText());
    myCbSearchTextOccurrences.setSelected(PhpRefactoringSettings.getInstance().MOVE_CLASS_SEARCH_IN_TEXT_OCCURRENCES);
    panel.add(myCbSearchTextOccurrences, gbConstraints);

    return panel;
  }

  @Override
  public JComponent getPreferredFocusedComponent() {
    // Initial focus goes wherever the namespace panel prefers, so the user can edit the target
    // straight away.
    return myDirectoryChoosePanel.getPreferredFocusedComponent();
  }

  @Override
  protected @Nullable String getHelpId() {
    // Help topic shown by the help button and passed along with error messages.
    return "refactoring.moveclass.dnd";
  }
}
