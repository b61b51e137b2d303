package com.jetbrains.php.phpunit.codeGeneration;

import com.intellij.ide.fileTemplates.FileTemplateManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.SourceFolder;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.ui.DocumentAdapter;
import com.intellij.util.PathUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.refactoring.PhpNameUtil;
import com.jetbrains.php.templates.PhpCreateFileFromTemplateDataProvider;
import com.jetbrains.php.testFramework.PhpTestCreateInfo;
import com.jetbrains.php.testFramework.PhpTestFrameworkType;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The "New PHP Test" dialog: the kind of test (one of the test frameworks' test create infos), the class under test with the
 * members to write test methods for, and the test class's name, namespace, file name and directory. Once confirmed, the dialog
 * is the data provider of the test file to create.
 */
public class PhpNewTestDialog extends DialogWrapper implements PhpCreateFileFromTemplateDataProvider {
  private final @NotNull Project myProject;
  private final @NotNull PsiDirectory myBaseDirectory;
  /**
   * Null when no class is given and the file has none; then every kind of test is offered.
   */
  private final @Nullable PhpClass myTargetClass;

  private final JComboBox<PhpTestCreateInfo> myTestCreateInfoComboBox = new JComboBox<>();
  private final JTextField myTargetClassTextField = new JTextField(30);
  private final JTextField myNameTextField = new JTextField(30);
  private final JTextField myNamespaceTextField = new JTextField(30);
  private final JTextField myFileNameTextField = new JTextField(30);
  private final JTextField myDirectoryTextField = new JTextField(30);
  private final Map<JCheckBox, PhpClassMember> myMemberCheckBoxes = new LinkedHashMap<>();

  /**
   * @param defaultTestCreateInfo the kind of test to preselect; null preselects the first one the frameworks offer
   * @param targetElement         the class under test, or a member of it (then preselected)
   */
  public PhpNewTestDialog(@NotNull Project project,
                          @NotNull PsiDirectory directory,
                          @Nullable PsiFile file,
                          @Nullable PhpTestCreateInfo defaultTestCreateInfo,
                          @Nullable PhpNamedElement targetElement) {
    super(project);
    myProject = project;
    myBaseDirectory = directory;
    myTargetClass = getTargetClass(file, targetElement);

    for (PhpTestCreateInfo info : getTestCreateInfos()) {
      // The default is offered even when no registered framework lists it.
      if (myTargetClass == null || info.canCreateTestFor(myTargetClass) || info.equals(defaultTestCreateInfo)) {
        myTestCreateInfoComboBox.addItem(info);
      }
    }
    if (defaultTestCreateInfo != null) {
      if (!getTestCreateInfos().contains(defaultTestCreateInfo)) myTestCreateInfoComboBox.addItem(defaultTestCreateInfo);
      myTestCreateInfoComboBox.setSelectedItem(defaultTestCreateInfo);
    }
    // Added only after the items and the selection, so filling the box does not update the name
    // before the class under test is shown.
    myTestCreateInfoComboBox.addActionListener(e -> updateName());
    myNameTextField.getDocument().addDocumentListener(new DocumentAdapter() {
      @Override
      protected void textChanged(DocumentEvent e) {
        // Typing a test class name overwrites the file name, so a file name edited by hand is lost
        // on the next change of the name.
        myFileNameTextField.setText(myNameTextField.getText());
      }
    });

    if (myTargetClass != null) {
      myTargetClassTextField.setText(PhpLangUtil.toPresentableFQN(myTargetClass.getFQN()));
      myNamespaceTextField.setText(PhpLangUtil.toName(PhpLangUtil.getParentNamespaceFQN(myTargetClass.getFQN())));
      for (Method method : myTargetClass.getOwnMethods()) {
        // Constructors and non-public methods are not tested directly.
        if (!method.getAccess().isPublic() || method.getName().startsWith("__")) continue;
        // Ticked when the dialog was opened on this method.
        JCheckBox checkBox = new JCheckBox(method.getName(), method.equals(targetElement));
        // The LinkedHashMap keeps the class's method order for the panel and for
        // getSelectedClassMembers.
        myMemberCheckBoxes.put(checkBox, method);
      }
    }
    myDirectoryTextField.setText(directory.getVirtualFile().getPath());
    // Runs after the class field is filled, since the name is derived from it.
    updateName();
    setTitle("New PHP Test");
    init();
  }

  @Nullable
  private static PhpClass getTargetClass(@Nullable PsiFile file, @Nullable PhpNamedElement targetElement) {
    // A class is tested itself, a member through its containing class.
    if (targetElement instanceof PhpClass) return (PhpClass)targetElement;
    if (targetElement instanceof PhpClassMember) return ((PhpClassMember)targetElement).getContainingClass();
    // Without a target the first class of the current file is tested.
    return file == null ? null : ContainerUtil.getFirstItem(PhpPsiUtil.findAllClasses(file));
  }

  /** The kinds of test that the registered test frameworks can create, in the frameworks' order. */
  @NotNull
  private static List<PhpTestCreateInfo> getTestCreateInfos() {
    List<PhpTestCreateInfo> result = new ArrayList<>();
    for (PhpTestFrameworkType type : PhpTestFrameworkType.getTestFrameworkTypes()) {
      result.addAll(type.getDescriptor().getTestCreateInfos());
    }
    return result;
  }

  /** The test class name follows the kind of test and the class under test ("FooTest" for Foo with PHPUnit). */
  private void updateName() {
    PhpTestCreateInfo info = getSelectedTestCreateInfo();
    String target = PhpLangUtil.toShortName(StringUtil.notNullize(getTargetClassFqn()));
    // With no kind or no class the name fields keep what they hold.
    if (info == null || target.isEmpty()) return;
    String name = info.getDefaultTestName(target);
    myNameTextField.setText(name);
    myFileNameTextField.setText(name);
  }

  @Override
  protected @Nullable JComponent createCenterPanel() {
    JPanel fields = new JPanel(new GridLayout(0, 2, 4, 4));
    fields.add(new JLabel("Test kind:"));
    fields.add(myTestCreateInfoComboBox);
    fields.add(new JLabel("Class to test:"));
    fields.add(myTargetClassTextField);
    fields.add(new JLabel("Test class name:"));
    fields.add(myNameTextField);
    fields.add(new JLabel("Namespace:"));
    fields.add(myNamespaceTextField);
    fields.add(new JLabel("File name:"));
    fields.add(myFileNameTextField);
    fields.add(new JLabel("Directory:"));
    fields.add(myDirectoryTextField);
    JPanel members = new JPanel(new GridLayout(0, 1));
    members.add(new JLabel("Generate test methods for:"));
    for (JCheckBox checkBox : myMemberCheckBoxes.keySet()) members.add(checkBox);
    JPanel panel = new JPanel(new BorderLayout(4, 4));
    panel.add(fields, BorderLayout.NORTH);
    panel.add(members, BorderLayout.CENTER);
    return panel;
  }

  @Override
  public @Nullable JComponent getPreferredFocusedComponent() {
    return myNameTextField;
  }

  @Override
  protected @Nullable ValidationInfo doValidate() {
    // Only the first problem is reported, checking the fields from the top down.
    if (getSelectedTestCreateInfo() == null) {
      return new ValidationInfo("No test framework can create a test here", myTestCreateInfoComboBox);
    }
    String name = getTestClassName();
    if (!PhpNameUtil.isValidClassName(name)) {
      return new ValidationInfo("'" + name + "' is not a valid class name", myNameTextField);
    }
    String namespace = getNamespaceName();
    // An empty namespace stands for the global one and is accepted.
    if (!namespace.isEmpty() && !PhpNameUtil.isValidNamespaceFullName(namespace)) {
      return new ValidationInfo("'" + namespace + "' is not a valid namespace", myNamespaceTextField);
    }
    // A file name of just ".php" also counts as empty, since the extension is trimmed first.
    if (getFileName().isEmpty()) {
      return new ValidationInfo("The file name is empty", myFileNameTextField);
    }
    return null;
  }

  @Nullable
  public PhpTestCreateInfo getSelectedTestCreateInfo() {
    return (PhpTestCreateInfo)myTestCreateInfoComboBox.getSelectedItem();
  }

  /** The fully qualified name of the class under test, null when none is given. */
  @Nullable
  public String getTargetClassFqn() {
    String text = myTargetClassTextField.getText().trim();
    return text.isEmpty() ? null : PhpLangUtil.toFQN(text);
  }

  /** The members of the class under test whose boxes are ticked, in the class's order. */
  @NotNull
  public Collection<PhpClassMember> getSelectedClassMembers() {
    List<PhpClassMember> result = new ArrayList<>();
    myMemberCheckBoxes.forEach((checkBox, member) -> {
      if (checkBox.isSelected()) result.add(member);
    });
    return result;
  }

  @NotNull
  public String getTestClassName() {
    return myNameTextField.getText().trim();
  }

  @NotNull
  public String getNamespaceName() {
    // One leading backslash is dropped: "\App\Tests" becomes "App\Tests".
    return StringUtil.trimStart(myNamespaceTextField.getText().trim(), "\\");
  }

  @NotNull
  public String getFileName() {
    // One trailing ".php" is dropped and getFilePath adds it back, so "FooTest.php" and "FooTest"
    // give the same file.
    return StringUtil.trimEnd(myFileNameTextField.getText().trim(), ".php");
  }

  @Override
  public @NotNull String getTemplateName() {
    PhpTestCreateInfo info = getSelectedTestCreateInfo();
    // doValidate rejects the dialog without a kind, so a confirmed dialog always has one here.
    if (info == null) throw new IllegalStateException("no kind of test chosen");
    return info.getTemplateName();
  }

  /** The file name with the PHP extension, below the chosen directory when it lies inside the base directory. */
  @Override
  public @NotNull String getFilePath() {
    String fileName = getFileName() + ".php";
    String directory = PathUtil.toSystemIndependentName(myDirectoryTextField.getText().trim());
    String basePath = getBaseDirectory().getVirtualFile().getPath();
    if (directory.isEmpty() || directory.equals(basePath)) return fileName;
    // With base /p/tests and directory /p/tests/Unit the path is Unit/FooTest.php, with the system
    // separator; a relative directory is taken as is, below the base.
    String relative = directory.startsWith(basePath + "/") ? directory.substring(basePath.length() + 1) : directory;
    return PathUtil.toSystemDependentName(relative) + File.separator + fileName;
  }

  /** The base directory; for an absolute folder outside it, the nearest existing folder of that one (the file path is below it). */
  @Override
  public @NotNull PsiDirectory getBaseDirectory() {
    String directory = PathUtil.toSystemIndependentName(myDirectoryTextField.getText().trim());
    // Appending "/" to both sides makes the base itself count as inside and keeps /p/tests2 from
    // matching /p/tests.
    if (!new File(directory).isAbsolute() || (directory + "/").startsWith(myBaseDirectory.getVirtualFile().getPath() + "/")) return myBaseDirectory;
    VirtualFile folder = null;
    // Walks up from the typed folder until one exists on disk; when none does, the base directory
    // is used.
    for (File path = new File(directory); folder == null && path != null; path = path.getParentFile()) {
      folder = LocalFileSystem.getInstance().findFileByPath(path.getPath());
    }
    PsiDirectory found = folder == null ? null : PsiManager.getInstance(myBaseDirectory.getProject()).findDirectory(folder);
    return found != null ? found : myBaseDirectory;
  }

  /** The template's defaults, the kind of test's properties (NAME, CAPITALIZED_NAME, TESTED_NAME) and the namespace. */
  @Override
  public @NotNull Properties getProperties(@NotNull PsiDirectory templateFileParent) {
    // Later puts override earlier ones: the kind's properties replace same-named defaults, and
    // NAMESPACE is set last from the field.
    Properties properties = FileTemplateManager.getInstance(templateFileParent.getProject()).getDefaultProperties();
    PhpTestCreateInfo info = getSelectedTestCreateInfo();
    if (info != null) {
      properties.putAll(info.getDefaultProperties(getTestClassName(), StringUtil.notNullize(getTargetClassFqn())));
    }
    properties.setProperty("NAMESPACE", getNamespaceName());
    // Without a class under test this is computed from an empty name.
    properties.setProperty("TESTED_NAMESPACE", PhpLangUtil.toName(PhpLangUtil.getParentNamespaceFQN(StringUtil.notNullize(getTargetClassFqn()))));
    return properties;
  }

  /** The paths of the source and test folders of the project's modules. */
  @NotNull
  public static Set<String> getExistedSourceRootPaths(@NotNull Project project) {
    // A LinkedHashSet drops a folder listed by more than one module and keeps the modules' order.
    Set<String> result = new LinkedHashSet<>();
    for (Module module : ModuleManager.getInstance(project).getModules()) {
      for (ContentEntry entry : ModuleRootManager.getInstance(module).getContentEntries()) {
        for (SourceFolder folder : entry.getSourceFolders()) {
          VirtualFile file = folder.getFile();
          // A folder missing on disk has no file, so its path is taken from its URL.
          result.add(file != null ? file.getPath() : VfsUtilCore.urlToPath(folder.getUrl()));
        }
      }
    }
    return result;
  }
}
