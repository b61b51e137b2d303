// Stand-in for the IDE platform's AbstractTreeClassChooserDialog: a dialog choosing a class by name (a search field and a list)
// or from the project tree. Without a screen it closes as cancelled.
package com.intellij.ide.util;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.search.GlobalSearchScope;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.tree.DefaultMutableTreeNode;
import java.awt.BorderLayout;
import java.util.List;

public abstract class AbstractTreeClassChooserDialog<T extends PsiNamedElement> extends DialogWrapper implements TreeChooser<T> {
  private final Project myProject;
  private final GlobalSearchScope myScope;
  private final Filter<T> myFilter;
  private final DefaultListModel<T> myModel = new DefaultListModel<>();
  private final JList<T> myList = new JList<>(myModel);
  private T mySelected;

  public AbstractTreeClassChooserDialog(String title, @NotNull Project project, @NotNull GlobalSearchScope scope, @NotNull Class<T> elementClass,
                                        @Nullable Filter<T> classFilter, @Nullable T initialClass) {
    super(project, true);
    myProject = project;
    myScope = scope;
    myFilter = classFilter != null ? classFilter : element -> true;
    mySelected = initialClass;
    setTitle(title);
    init();
  }

  public @NotNull Project getProject() { return myProject; }

  public @NotNull Filter<T> getFilter() { return myFilter; }

  /** The classes of that name the dialog lists; the check box widens the search beyond the project. */
  protected abstract @NotNull List<T> getClassesByName(String name, boolean checkBoxState, String pattern, GlobalSearchScope searchScope);

  /** The class a node of the project tree stands for, or null. */
  protected @Nullable T getSelectedFromTreeUserObject(DefaultMutableTreeNode node) { return null; }

  @Override
  protected @Nullable JComponent createCenterPanel() {
    JTextField field = new JTextField();
    field.getDocument().addDocumentListener(new DocumentListener() {
      @Override public void insertUpdate(DocumentEvent e) { search(field.getText()); }
      @Override public void removeUpdate(DocumentEvent e) { search(field.getText()); }
      @Override public void changedUpdate(DocumentEvent e) { search(field.getText()); }
    });
    myList.addListSelectionListener(e -> mySelected = myList.getSelectedValue());
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(field, BorderLayout.NORTH);
    panel.add(new JScrollPane(myList), BorderLayout.CENTER);
    return panel;
  }

  private void search(String name) {
    myModel.clear();
    if (name.isEmpty()) return;
    // Looks the typed text up as a whole name with the check box off; the platform's dialog
    // matches name patterns instead.
    for (T element : getClassesByName(name, false, name, myScope)) {
      if (myFilter.isAccepted(element)) myModel.addElement(element);
    }
  }

  @Override
  public @Nullable T getSelected() { return isOK() ? mySelected : null; }

  @Override
  public void showDialog() { show(); }
}
