package com.jetbrains.php.actions;

import com.intellij.ide.fileTemplates.FileTemplateManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.util.PathUtil;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.actions.newClassDataProvider.ClassCreationType;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.refactoring.PhpNameUtil;
import com.jetbrains.php.roots.PhpDirectoryProvider;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import java.awt.GridLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * The "New PHP Class" dialog: the kind of class, its name, namespace, file name and directory, and
 * the super class and interfaces it starts from. Once confirmed, the dialog is the data provider
 * of the file to create.
 */
public class PhpNewClassDialog extends DialogWrapper implements PhpNewClassDataProvider {
  protected final @NotNull Project myProject;
  private final @Nullable PsiDirectory myBaseDirectory;

  /**
   * The constant order of ClassCreationType is the combo order, so CLASS is selected first.
   */
  protected final JComboBox<ClassCreationType> myTemplateComboBox = new JComboBox<>(ClassCreationType.values());
  protected final JTextField myNameTextField = new JTextField(30);
  protected final JTextField myFileNameTextField = new JTextField(30);
  protected final JComboBox<String> myNamespaceCombobox = new JComboBox<>();
  /**
   * Created during field initialisation, before myBaseDirectory is assigned. DirectoryComboBox
   * reads that field only when update runs.
   */
  protected final DirectoryComboBox myDirectoryCombobox = new DirectoryComboBox();
  protected final JTextField mySuperClassTextField = new JTextField(30);
  protected final JTextField myInterfacesTextField = new JTextField(30);
  protected final JCheckBox myImplementAbstractMethodsCheckBox = new JCheckBox("Implement abstract methods", true);

  public PhpNewClassDialog(@NotNull Project project, @Nullable PsiDirectory directory) {
    super(project);
    myProject = project;
    myBaseDirectory = directory;
    // Editable, so a namespace or directory that is not among the suggestions can be typed.
    myNamespaceCombobox.setEditable(true);
    myDirectoryCombobox.setEditable(true);
    setTitle("New PHP Class");
    // Called last, because init builds the panel from the fields set above.
    init();
  }

  @Override
  protected void init() {
    // The name field fills the file name field until the file name is changed by hand.
    myNameTextField.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
      // Every insert, removal or attribute change in the name overwrites the file name with the
      // trimmed name.
      private void update() {
        myFileNameTextField.setText(myNameTextField.getText().trim());
      }

      @Override public void insertUpdate(javax.swing.event.DocumentEvent e) { update(); }
      @Override public void removeUpdate(javax.swing.event.DocumentEvent e) { update(); }
      @Override public void changedUpdate(javax.swing.event.DocumentEvent e) { update(); }
    });
    myTemplateComboBox.addActionListener(e -> updateInheritanceFields());
    // Choosing another namespace refills the directory suggestions for it.
    myNamespaceCombobox.addActionListener(e -> myDirectoryCombobox.update(getNamespaceName()));
    // Listeners are added first and the fields are updated after, so their enabled state matches
    // the initial kind.
    super.init();
    updateInheritanceFields();
  }

  private void updateInheritanceFields() {
    ClassCreationType kind = getKind();
    // canInheritSuperClasses() gates all three fields, so a subclass returning false disables them
    // for every kind.
    mySuperClassTextField.setEnabled(canInheritSuperClasses() && canOverrideSuperClass(kind));
    myImplementAbstractMethodsCheckBox.setEnabled(canInheritSuperClasses() && canOverrideSuperClass(kind));
    myInterfacesTextField.setEnabled(canInheritSuperClasses() && canImplementInterface(kind));
  }

  @Override
  protected @Nullable JComponent createCenterPanel() {
    JPanel panel = new JPanel(new GridLayout(0, 2, 4, 4));
    panel.add(new JLabel("Name:"));
    panel.add(myNameTextField);
    panel.add(new JLabel("Namespace:"));
    panel.add(myNamespaceCombobox);
    panel.add(new JLabel("File name:"));
    panel.add(myFileNameTextField);
    panel.add(new JLabel("Directory:"));
    panel.add(myDirectoryCombobox);
    panel.add(new JLabel("Template:"));
    panel.add(myTemplateComboBox);
    panel.add(new JLabel("Extends:"));
    panel.add(mySuperClassTextField);
    panel.add(new JLabel("Implements:"));
    panel.add(myInterfacesTextField);
    panel.add(new JLabel(""));
    panel.add(myImplementAbstractMethodsCheckBox);
    return panel;
  }

  @Override
  public @Nullable JComponent getPreferredFocusedComponent() {
    return myNameTextField;
  }

  @Override
  protected @Nullable ValidationInfo doValidate() {
    String name = getClassName();
    // Only the first failing check is shown, starting with the class name.
    if (!PhpNameUtil.isValidClassName(name)) {
      return new ValidationInfo("'" + name + "' is not a valid class name", myNameTextField);
    }
    String namespace = getNamespaceName();
    // An empty namespace passes; it stands for the global namespace.
    if (!namespace.isEmpty() && !PhpNameUtil.isValidNamespaceFullName(namespace)) {
      return new ValidationInfo("'" + namespace + "' is not a valid namespace", myNamespaceCombobox);
    }
    // Checked after ".php" is trimmed, so a file name of just ".php" counts as empty.
    if (getFileName().isEmpty()) {
      return new ValidationInfo("The file name is empty", myFileNameTextField);
    }
    return null;
  }

  private @NotNull ClassCreationType getKind() {
    Object selected = myTemplateComboBox.getSelectedItem();
    // With nothing selected, the dialog behaves as for a plain class.
    return selected instanceof ClassCreationType ? (ClassCreationType)selected : ClassCreationType.CLASS;
  }

  @Override
  public String getClassName() {
    return myNameTextField.getText().trim();
  }

  @Override
  public String getNamespaceName() {
    // Read from the editor, so text typed but not yet committed counts.
    Object item = myNamespaceCombobox.getEditor().getItem();
    // One leading backslash is dropped: "\App\Models" gives "App\Models".
    return item == null ? "" : StringUtil.trimStart(item.toString().trim(), "\\");
  }

  @Override
  public String getFileName() {
    // Only one trailing ".php" is removed: "Foo.php.php" gives "Foo.php".
    return StringUtil.trimEnd(myFileNameTextField.getText().trim(), ".php");
  }

  @Override
  public @Nullable String getSuperFqn() {
    // Text left in a disabled field is ignored, so switching the kind away from CLASS drops the
    // super class.
    if (!canInheritSuperClasses() || !canOverrideSuperClass(getKind())) return null;
    String text = mySuperClassTextField.getText().trim();
    return text.isEmpty() ? null : PhpLangUtil.toFQN(text);
  }

  @Override
  public @NotNull Collection<String> getInterfaceFqnsToImplement() {
    if (!canInheritSuperClasses() || !canImplementInterface(getKind())) return Collections.emptyList();
    List<String> result = new ArrayList<>();
    // The names are comma separated and blank pieces are skipped, so "A, , B" gives two FQNs.
    for (String name : StringUtil.split(myInterfacesTextField.getText(), ",")) {
      if (!name.trim().isEmpty()) result.add(PhpLangUtil.toFQN(name.trim()));
    }
    return result;
  }

  @Override
  public boolean canInheritSuperClasses() {
    return true;
  }

  @Override
  public boolean shouldImplementAbstractMethods() {
    return canOverrideSuperClass(getKind()) && myImplementAbstractMethodsCheckBox.isSelected();
  }

  @Override
  public void setData(String className, ClassCreationType kindOfTemplate, String filePath, String namespacePrefill) {
    // Null arguments become empty text, so the fields never hold null.
    myNameTextField.setText(StringUtil.notNullize(className));
    myTemplateComboBox.setSelectedItem(kindOfTemplate);
    myFileNameTextField.setText(StringUtil.notNullize(filePath));
    myNamespaceCombobox.setSelectedItem(StringUtil.notNullize(namespacePrefill));
    // The directory suggestions and enabled fields are brought in line with the prefilled
    // namespace and kind.
    myDirectoryCombobox.update(getNamespaceName());
    updateInheritanceFields();
  }

  @Override
  public @NotNull String getTemplateName() {
    return getKind().getTemplateName();
  }

  /**
   * The file name with the PHP extension, below the chosen directory when it lies inside the base
   * directory.
   */
  @Override
  public @NotNull String getFilePath() {
    // Example: base "/p/src", directory "/p/src/Models" and name "Foo" give "Models/Foo.php", with
    // the system separator.
    String fileName = getFileName() + ".php";
    Object item = myDirectoryCombobox.getEditor().getItem();
    String directory = item == null ? "" : PathUtil.toSystemIndependentName(item.toString().trim());
    String basePath = getBaseDirectory().getVirtualFile().getPath();
    // An empty directory, or the base itself, puts the file directly in the base directory.
    if (directory.isEmpty() || directory.equals(basePath)) return fileName;
    // A directory outside the base is kept whole rather than made relative.
    String relative = directory.startsWith(basePath + "/") ? directory.substring(basePath.length() + 1) : directory;
    return PathUtil.toSystemDependentName(relative) + File.separator + fileName;
  }

  @Override
  public @NotNull PsiDirectory getBaseDirectory() {
    // Only dialogs built without a directory fail here.
    if (myBaseDirectory == null) throw new IllegalStateException("no directory to create the class in");
    return myBaseDirectory;
  }

  @Override
  public @NotNull Properties getProperties(@NotNull PsiDirectory directory) {
    return FileTemplateManager.getInstance(directory.getProject()).getDefaultProperties();
  }

  /**
   * A class can be extended when it is a plain class (not an interface, trait or enum) that is not
   * final.
   */
  public static boolean isOverridableClass(@NotNull Project project, @NotNull String fqn) {
    // Several classes may share the FQN; one extendable class among them is enough.
    for (PhpClass phpClass : PhpIndex.getInstance(project).getClassesByFQN(PhpLangUtil.toFQN(fqn))) {
      if (!phpClass.isFinal() && !phpClass.isInterface() && !phpClass.isTrait() && !phpClass.isEnum()) return true;
    }
    return false;
  }

  public static boolean isImplementableInterface(@NotNull Project project, @NotNull String fqn) {
    // True when any interface has the FQN.
    return !PhpIndex.getInstance(project).getInterfacesByFQN(PhpLangUtil.toFQN(fqn)).isEmpty();
  }

  /** Only classes extend a super class. */
  public static boolean canOverrideSuperClass(@NotNull ClassCreationType kind) {
    return kind == ClassCreationType.CLASS;
  }

  /** Classes and enums implement interfaces. */
  public static boolean canImplementInterface(@NotNull ClassCreationType kind) {
    return kind == ClassCreationType.CLASS || kind == ClassCreationType.ENUM;
  }

  /**
   * The directory chooser: offers the directories the directory provider suggests for the chosen
   * namespace.
   */
  public class DirectoryComboBox extends JComboBox<String> {
    private PhpDirectoryProvider myProvider;

    public void setDirectoryProvider(@NotNull PhpDirectoryProvider provider) {
      // Setting the provider fills the suggestions at once for the current namespace.
      myProvider = provider;
      update(getNamespaceName());
    }

    void update(@NotNull String namespace) {
      // Until both a provider and a base directory exist, the items are left as they are.
      if (myProvider == null || myBaseDirectory == null) return;
      VirtualFile base = myBaseDirectory.getVirtualFile();
      List<String> directories = myProvider.suggestDirectories(myProject, base, namespace);
      // Typed directory text is replaced by the first suggestion. With no suggestions the list is
      // left empty.
      removeAllItems();
      for (String directory : directories) addItem(PathUtil.toSystemIndependentName(directory));
      if (!directories.isEmpty()) setSelectedIndex(0);
    }
  }
}
