/*
 * Shows the dialog for moving an instance method to the class of one of its candidate variables,
 * then starts the move. The user picks a candidate element from a list, sets a visibility, and
 * names a parameter to stand in for `$this` if the method uses it. Each selection change re-checks
 * whether the OK button and the visibility panel should be on; the panel is on only when the
 * element's type resolves to a class that is not an interface. On OK, `doAction` resolves the
 * target class through `PhpIndex` and runs a `PhpMoveInstanceMethodProcessor`. Showing, cancelling
 * and finishing the dialog each report a usage-statistics event.
 */
package com.jetbrains.php.refactoring.move.member.instance;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.ui.RefactoringDialog;
import com.intellij.ui.EditorTextField;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.ui.TitledSeparator;
import com.intellij.ui.components.JBList;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ui.JBInsets;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.PhpFileType;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpRecursiveElementVisitor;
import com.jetbrains.php.refactoring.move.statistics.PhpMoveRefactoringUsageCollector;
import com.jetbrains.php.refactoring.ui.PhpVisibilityPanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpMoveInstanceMethodToPredefinedTargetClassDialog extends RefactoringDialog {
  /**
   * `myMethod` is the method being moved and `myClazz` is its containing class; `myVariables`
   * backs the list model, which reads from it on every call.
   */
  final Method myMethod;
  final PhpClass myClazz;
  final List<? extends PhpNamedElement> myVariables;

  private PhpVisibilityPanel myVisibilityPanel;
  protected JList<PhpNamedElement> myList;
  /**
   * Stays null when the method body never uses `$this`; `doAction` then passes a null parameter
   * name to the processor.
   */
  @Nullable
  private EditorTextField myParametersField;
  public static final String HELP_ID = "refactoring.moveInstMethod";
  /**
   * This key is a constant, so every instance of this dialog shares one remembered size and
   * position.
   */
  private static final String DIMENSION_SERVICE_KEY_BASE = "#com.jetbrains.php.refactoring.move.member.instance.PhpMoveInstanceMethodDialog#";
  /**
   * Passed unchanged to each of the three usage-statistics events.
   */
  private final boolean myIsInvokedExplicitly;

  @Override
  protected @Nullable String getDimensionServiceKey() {
    return DIMENSION_SERVICE_KEY_BASE;
  }

  @Override
  protected @Nullable String getHelpId() {
    return HELP_ID;
  }


  /**
   * `init()` comes last because it builds the center panel, which reads `myMethod`, `myClazz` and
   * `myVariables`; it also fills `myList` and `myVisibilityPanel`, which `doAction` and
   * `preselectVariable` rely on.
   */
  public PhpMoveInstanceMethodToPredefinedTargetClassDialog(@NotNull Method method,
                                                            final List<? extends PhpNamedElement> variables,
                                                            boolean isInvokedExplicitly) {
    super(method.getProject(), true);
    myMethod = method;
    myClazz = myMethod.getContainingClass();
    myVariables = variables;
    myIsInvokedExplicitly = isInvokedExplicitly;
    setTitle(PhpBundle.message("refactoring.move.instance.method"));

    init();
  }

  /**
   * With no selection this returns before the processor is built, so no refactoring runs and no
   * "finished" event is sent; the event is sent only after `invokeRefactoring` has been called.
   */
  protected void doAction() {
    final PhpNamedElement targetVariable = myList.getSelectedValue();
    final String parameterName = myParametersField != null ? myParametersField.getText() : null;
    if (targetVariable == null) return;
    final PhpClass targetClass = getTargetClass(myProject, targetVariable);
    String visibility = myVisibilityPanel.getVisibility();
    assert visibility != null;
    final PhpMoveInstanceMethodProcessor processor = new PhpMoveInstanceMethodProcessor(myMethod.getProject(), myMethod, targetVariable,
                                                                                        targetClass, visibility, parameterName);
    invokeRefactoring(processor);

    PhpMoveRefactoringUsageCollector.triggerMoveMethodToPredefinedClassFinished(myProject, myIsInvokedExplicitly);
  }

  @Override
  public void doCancelAction() {
    PhpMoveRefactoringUsageCollector.triggerMoveMethodToPredefinedClassCancelled(myProject, myIsInvokedExplicitly);
    super.doCancelAction();
  }

  @Override
  public void show() {
    PhpMoveRefactoringUsageCollector.triggerMoveMethodToPredefinedClassStarted(myProject, myIsInvokedExplicitly);
    super.show();
  }

  /**
   * Drops null from the element's type, takes the first type name the set's iterator yields, and
   * returns the first class indexed under that name. For example, if the type is `{\App\User}` and
   * one class is indexed under that name, that class is returned. An empty type set or no indexed
   * class gives null.
   */
  protected static PhpClass getTargetClass(final Project project, final PhpNamedElement targetVariable) {
    final PhpType type = targetVariable.getType().filterNull();
    final Set<String> types = type.getTypes();
    if (!types.isEmpty()) {
      final String type2choose = types.iterator().next();
      final PhpIndex phpIndex = PhpIndex.getInstance(project);
      final Collection<PhpClass> classesByFQN = phpIndex.getClassesByFQN(type2choose);
      if (!classesByFQN.isEmpty()) {
        return classesByFQN.iterator().next();
      }
    }
    return null;
  }

  /**
   * The model reads `myVariables` directly, so its size and elements come straight from that list.
   * Index 0 is selected at the start; on an empty list nothing ends up selected and the OK button
   * stays off.
   */
  protected JList<PhpNamedElement> createTargetVariableChooser() {
    final JList<PhpNamedElement> list = new JBList<>(new AbstractListModel<PhpNamedElement>() {
      @Override
      public int getSize() {
        return myVariables.size();
      }

      @Override
      public PhpNamedElement getElementAt(final int index) {
        return myVariables.get(index);
      }
    });
    
    list.setCellRenderer(new MyListCellRenderer());
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    list.setSelectedIndex(0);

    list.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      @Override
      public void valueChanged(final ListSelectionEvent e) {
        updateOnChanged(list);
      }
    });

    return list;
  }

  /**
   * Scrolls the list so the given element is visible and returns this dialog so calls can be
   * chained. If the element is not in the list, the current selection is kept.
   */
  public PhpMoveInstanceMethodToPredefinedTargetClassDialog preselectVariable(final PhpNamedElement variable) {
    myList.setSelectedValue(variable, true);
    return this;
  }

  /**
   * OK is enabled only while something is selected. The selected type is made global and stripped
   * of null, and only its first type name is looked up. If that name finds no class, or the class
   * is an interface, the visibility panel and its children are disabled. With an empty selection
   * the panel keeps its previous state.
   */
  protected void updateOnChanged(JList<PhpNamedElement> list) {
    getOKAction().setEnabled(!list.getSelectionModel().isSelectionEmpty());

    final PhpNamedElement selectedValue = list.getSelectedValue();
    if (selectedValue!= null) {
      PhpType psiType = selectedValue.getType();
      final Set<String> types = psiType.global(myProject).filterNull().getTypes();
      PhpClass val;
      Collection<PhpClass> classesByFQN = types.isEmpty()
                                          ? Collections.emptyList()
                                          : PhpIndex.getInstance(myProject).getClassesByFQN(types.iterator().next());
      if (!classesByFQN.isEmpty()) {
        val = classesByFQN.iterator().next();
      } else {
        val = null;
      }
      UIUtil.setEnabled(myVisibilityPanel, val != null && !val.isInterface(), true);
    }
  }

  /**
   * Draws each element as its type, a space, then its name, using the element's own icon; any
   * other value keeps the default rendering.
   */
  private static class MyListCellRenderer extends DefaultListCellRenderer {
    @Override
    public Component getListCellRendererComponent(final JList list,
                                                  final Object value,
                                                  final int index,
                                                  final boolean isSelected,
                                                  final boolean cellHasFocus) {
      super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

      if (value instanceof PhpNamedElement) {
        PhpNamedElement psiVariable = (PhpNamedElement) value;
        String text = ((PhpNamedElement) value).getType() + " " + ((PhpNamedElement) value).getName();
        setIcon(psiVariable.getIcon(0));
        setText(text);
      }

      return this;
    }
  }

  @Nullable
  @Override
  protected JComponent createCenterPanel() {
    // The separator spans both columns on the first row. The list fills column 0 and takes all
    // extra space. The visibility panel sits in column 1, in the next row of that column, beside
    // the list. The optional parameter panel goes under the list.
    final JPanel mainPanel = new JPanel(new GridBagLayout());
    final TitledSeparator separator = new TitledSeparator();
    mainPanel.add(separator,
                  new GridBagConstraints(0, GridBagConstraints.RELATIVE, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, JBInsets.emptyInsets(), 0, 0));
    myList = createTargetVariableChooser();
    myList.addListSelectionListener(new ListSelectionListener() {
      @Override
      public void valueChanged(ListSelectionEvent e) {
      }
    });
    separator.setText(RefactoringBundle.message("moveInstanceMethod.select.an.instance.parameter"));
    final JScrollPane scrollPane = ScrollPaneFactory.createScrollPane(myList);
    mainPanel.add(scrollPane,
                  new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, JBInsets.emptyInsets(), 0, 0));
    myVisibilityPanel = createVisibilityPanel();
    mainPanel.add(myVisibilityPanel, new GridBagConstraints(1, GridBagConstraints.RELATIVE, 1, 1, 0, 1, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, JBInsets.emptyInsets(), 0, 0));
    JPanel parametersPanel = createParametersPanel();
    if (parametersPanel != null) {
      mainPanel.add(parametersPanel, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, JBInsets.emptyInsets(), 0, 0));
    }
    separator.setLabelFor(myList);
    // This runs once by hand because the selection listener fires only on later changes, and the
    // OK and visibility states must match the initial index-0 selection.
    updateOnChanged(myList);
    return mainPanel;
  }

  // The parameter panel is only needed when the method body refers to $this
  @Nullable
  private JPanel createParametersPanel(){
    // The recursive visitor walks the method's whole PSI tree and sets the flag whenever it meets
    // a variable named `this`.
    Ref<Boolean> found = new Ref<>();
    found.set(false);
    myMethod.accept(new PhpRecursiveElementVisitor() {
      @Override
      public void visitPhpVariable(Variable el) {
        if (el.getName().equals("this"))
          found.set(true);
        super.visitPhpVariable(el);
      }
    });
    if (!found.get())
      return null;
    final JPanel panel = new JPanel(new VerticalFlowLayout(0, 0, 0, true, true));

    // A null class name is shown as an empty string in the label.
    String text = PhpBundle.message("refactoring.move.instance.method.this.parameter.label", ObjectUtils.notNull(myClazz.getName(), ""));
    panel.add(new TitledSeparator(text, null));
    // The suggested name lowercases the first letter of the source class name; for example,
    // `UserRepo` becomes `$userRepo`.
    String suggestedName = "$" + StringUtil.decapitalize(myClazz.getName());
    myParametersField = new EditorTextField(suggestedName, getProject(), PhpFileType.INSTANCE);
    // The minimum size is pinned to the preferred size so the layout cannot shrink the field below
    // the initial text's width.
    myParametersField.setMinimumSize(new Dimension(myParametersField.getPreferredSize()));
    panel.add(myParametersField);
    panel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
    return panel;
  }

  private static PhpVisibilityPanel createVisibilityPanel() {
    PhpVisibilityPanel visibilityPanel = new PhpVisibilityPanel();
    // The panel starts at `"AS_IS"`, and `doAction` asserts that it returns a non-null visibility.
    visibilityPanel.setVisibility("AS_IS");
    return visibilityPanel;
  }
}
