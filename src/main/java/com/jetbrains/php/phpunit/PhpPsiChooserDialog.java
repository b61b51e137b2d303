/*
 * Base for choosers that show a sorted, filtered list of PSI elements and hand back the one
 * picked. Subclasses supply the candidates, the lookup by name and the display name. They must
 * call initialization after their own fields are set, since it queries those methods. It fills the
 * list, preselects an element, builds the dialog and ties the OK button to the selection.
 */
package com.jetbrains.php.phpunit;

import com.intellij.build.events.BuildEventsNls;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.ui.DoubleClickListener;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.ui.ScrollingUtil;
import com.intellij.ui.SimpleListCellRenderer;
import com.intellij.ui.SortedListModel;
import com.intellij.ui.components.JBList;

import java.awt.BorderLayout;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Comparator;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpPsiChooserDialog<DialogElement extends PsiElement> extends DialogWrapper {
  /**
   * Compares display names ignoring case. It calls getElementName only when two elements are
   * compared, so creating it during base construction does not touch subclass state.
   */
  private final Comparator<DialogElement> ELEMENTS_NAME_COMPARATOR =
    (element1, element2) -> getElementName(element1).compareToIgnoreCase(getElementName(element2));

  private final SortedListModel<DialogElement> myListModel = new SortedListModel<>(ELEMENTS_NAME_COMPARATOR);

  private final JList<DialogElement> myList = new JBList<>(myListModel);
  private final JPanel myWholePanel;

  public abstract Collection<DialogElement> getList();

  public abstract DialogElement getInstanceByName(String name);

  public PhpPsiChooserDialog(JComponent inJComponent, @BuildEventsNls.Title String windowTitle) {
    super (inJComponent, false);
    myWholePanel = new JPanel(new BorderLayout());
    setTitle(windowTitle);
  }

  @NlsSafe
  protected abstract String getElementName(@NotNull DialogElement element);

  public void initialization(final Condition<DialogElement> elementCondition, @Nullable final String selectedElementName) {
    // Only elements accepted by the condition enter the model, which keeps them sorted by name.
    createList(getList(), elementCondition);

    myWholePanel.add(ScrollPaneFactory.createScrollPane(myList));

    myList.setCellRenderer(SimpleListCellRenderer.create("",
                                                         value -> getElementName(value)));

    myList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    // A double click closes the dialog as if OK were pressed.
    new DoubleClickListener() {
      @Override
      protected boolean onDoubleClick(@NotNull MouseEvent e) {
        close(OK_EXIT_CODE);
        return true;
      }
    }.installOn(myList);

    final int index = getIndexToSelect(selectedElementName);
    // No name, or a name that getInstanceByName cannot resolve, leaves nothing selected.
    if (index == -1) {
      myList.clearSelection();
    }
    else {
      ScrollingUtil.selectItem(myList, index);
    }

    // init builds the dialog around createCenterPanel, so the panel must already hold the list
    // before this call.
    init();

    myList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      @Override
      public void valueChanged(ListSelectionEvent e) {
        updateOkAction();
      }
    });

    // Sets the initial OK state, since the listener reacts only to later selection changes.
    updateOkAction();
  }

  private void updateOkAction() {
    // OK is enabled only while a list item is selected.
    setOKActionEnabled(myList.getSelectedIndex() != -1);
  }

  private int getIndexToSelect(@Nullable final String selectedDataSetName) {
    if (StringUtil.isEmpty(selectedDataSetName)) return -1;

    final DialogElement element = getInstanceByName(selectedDataSetName);
    if (element == null) return -1;

    return myListModel.indexOf(element);
  }

  private void createList(Collection<DialogElement> elements, Condition<DialogElement> elementCondition) {
    for (DialogElement element : elements) {
      if (elementCondition.value(element)) {
        myListModel.add(element);
      }
    }
  }

  @Override
  protected JComponent createCenterPanel() {
    return myWholePanel;
  }

  public DialogElement getSelectedElement() {
    // Null when no list item is selected.
    return myList.getSelectedValue();
  }
}
