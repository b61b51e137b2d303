// Stand-in for the IDE platform's MemberChooser: a dialog listing class members to pick some of (without a screen it closes as cancelled).
package com.intellij.ide.util;

import com.intellij.codeInsight.generation.ClassMember;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class MemberChooser<T extends ClassMember> extends DialogWrapper {
  private final boolean myAllowEmptySelection;
  private final JComponent myHeaderPanel;
  protected JComponent[] myOptionControls;
  private final DefaultListModel<T> myModel = new DefaultListModel<>();
  private final JList<T> myList = new JList<>(myModel);
  private boolean myCopyJavadocVisible = true;
  /** The listed members. */
  protected T[] myElements;
  /** The chosen members, kept in step with the list's selection. */
  protected HashSet<T> mySelectedElements = new HashSet<>();

  public MemberChooser(T @NotNull [] elements, boolean allowEmptySelection, boolean allowMultiSelection, @NotNull Project project) {
    this(elements, allowEmptySelection, allowMultiSelection, project, null, null);
  }

  public MemberChooser(T @NotNull [] elements, boolean allowEmptySelection, boolean allowMultiSelection, @NotNull Project project,
                       @Nullable JComponent headerPanel, JComponent @Nullable [] optionControls) {
    this(allowEmptySelection, allowMultiSelection, project, false, headerPanel, optionControls);
    resetElements(elements);
  }

  protected MemberChooser(boolean allowEmptySelection, boolean allowMultiSelection, @NotNull Project project, boolean isInsertOverrideVisible,
                          @Nullable JComponent headerPanel, JComponent @Nullable [] optionControls) {
    super(project, true);
    myAllowEmptySelection = allowEmptySelection;
    myHeaderPanel = headerPanel;
    myOptionControls = optionControls;
    myList.setSelectionMode(allowMultiSelection ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
    myList.addListSelectionListener(e -> {
      mySelectedElements.clear();
      mySelectedElements.addAll(myList.getSelectedValuesList());
    });
    init();
  }

  /** Replaces the listed members (and clears the selection). */
  public void resetElements(T @NotNull [] elements) {
    myElements = elements;
    myModel.clear();
    for (T element : elements) myModel.addElement(element);
    fillToolbarActions(new DefaultActionGroup());
  }

  public void selectElements(ClassMember @NotNull [] elements) {
    List<Integer> indices = new ArrayList<>();
    for (ClassMember element : elements) {
      for (int i = 0; i < myModel.size(); i++) {
        if (myModel.get(i).equals(element)) indices.add(i);
      }
    }
    myList.setSelectedIndices(indices.stream().mapToInt(Integer::intValue).toArray());
  }

  /** The chosen members; null when nothing is chosen and an empty choice is not allowed. */
  public @Nullable List<T> getSelectedElements() {
    List<T> selected = myList.getSelectedValuesList();
    return selected.isEmpty() && !myAllowEmptySelection ? null : selected;
  }

  /**
   * Only stores the flag: this stub shows no "Copy JavaDoc" check box, unlike the platform's
   * dialog.
   */
  public void setCopyJavadocVisible(boolean visible) { myCopyJavadocVisible = visible; }

  public boolean isCopyJavadocVisible() { return myCopyJavadocVisible; }

  /** Adds the chooser's tool bar actions (the show-classes toggle); subclasses add theirs. */
  protected void fillToolbarActions(@NotNull DefaultActionGroup group) {
    group.add(getShowContainersAction());
  }

  private boolean myShowClasses = true;

  /** Whether the members are listed under their classes. */
  public void setShowClasses(boolean showClasses) { myShowClasses = showClasses; }

  protected ShowContainersAction getShowContainersAction() { return new ShowContainersAction(); }

  /** The tool bar toggle that lists the members under their classes. */
  protected class ShowContainersAction extends com.intellij.openapi.actionSystem.ToggleAction {
    public ShowContainersAction() { super("Show Classes"); }

    @Override
    public boolean isSelected(@NotNull com.intellij.openapi.actionSystem.AnActionEvent e) { return myShowClasses; }

    @Override
    public void setSelected(@NotNull com.intellij.openapi.actionSystem.AnActionEvent e, boolean state) { myShowClasses = state; }
  }

  @Override
  protected @Nullable JComponent createCenterPanel() {
    JPanel panel = new JPanel(new BorderLayout());
    if (myHeaderPanel != null) panel.add(myHeaderPanel, BorderLayout.NORTH);
    panel.add(new JScrollPane(myList), BorderLayout.CENTER);
    if (myOptionControls != null && myOptionControls.length > 0) {
      JPanel options = new JPanel();
      options.setLayout(new BoxLayout(options, BoxLayout.Y_AXIS));
      for (JComponent control : myOptionControls) options.add(control);
      panel.add(options, BorderLayout.SOUTH);
    }
    return panel;
  }

  /** The option controls shown under the list (as given to the constructor). */
  protected JComponent @Nullable [] getOptionControls() { return myOptionControls; }
}
