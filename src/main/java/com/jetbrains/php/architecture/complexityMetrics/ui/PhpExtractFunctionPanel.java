package com.jetbrains.php.architecture.complexityMetrics.ui;

import com.intellij.codeInsight.unwrap.ScopeHighlighter;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.util.TextRange;
import com.intellij.ui.table.JBTable;
import com.jetbrains.php.architecture.complexityMetrics.quickFixes.extractFunction.PhpExtractMethodHandlerWithDialog;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.architecture.complexityMetrics.quickFixes.extractFunction.PhpExtractMethodCandidate;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The choice of the fragment of a function to extract: a table of the candidates (their lines and
 * first line of code); the selected one is highlighted in the editor, and Enter or a double click
 * closes the popup and extracts it through the extract-function dialog.
 */
public class PhpExtractFunctionPanel {
  private final @NotNull Project myProject;
  private final @NotNull Editor myEditor;
  private final @NotNull List<PhpExtractMethodCandidateWithUsageAdapter> myCandidates;
  /**
   * Shared by reference and may hold null, in which case selection highlights nothing.
   */
  private final @NotNull AtomicReference<ScopeHighlighter> myHighlighter;
  private final JBTable myExtractFunctionsCandidateTable;
  private @Nullable JBPopup myDelegatePopup;

  public PhpExtractFunctionPanel(@NotNull Project project,
                                 @NotNull Function function,
                                 @NotNull Editor editor,
                                 @NotNull List<PhpExtractMethodCandidateWithUsageAdapter> candidates,
                                 @NotNull AtomicReference<ScopeHighlighter> highlighter) {
    myProject = project;
    myEditor = editor;
    myCandidates = candidates;
    myHighlighter = highlighter;
    myExtractFunctionsCandidateTable = new JBTable(new AbstractTableModel() {
      @Override
      public int getRowCount() {
        return myCandidates.size();
      }

      @Override
      public int getColumnCount() {
        return 2;
      }

      @Override
      public String getColumnName(int column) {
        return column == 0 ? "Lines" : "Code";
      }

      @Override
      public Object getValueAt(int row, int column) {
        PhpExtractMethodCandidate candidate = myCandidates.get(row).getCandidate();
        if (column == 0) {
          int first = myEditor.getDocument().getLineNumber(candidate.getStartOffset()) + 1;
          int last = myEditor.getDocument().getLineNumber(candidate.getEndOffset()) + 1;
          return first == last ? String.valueOf(first) : first + "-" + last;
        }
        // The fragment is trimmed first, so leading blank lines do not make the first line empty.
        String text = myEditor.getDocument().getCharsSequence().subSequence(candidate.getStartOffset(), candidate.getEndOffset()).toString().trim();
        int lineEnd = text.indexOf('\n');
        // Only the first line is shown, with " ..." when more follow: "foo();\nbar();" shows
        // "foo(); ...".
        return lineEnd < 0 ? text : text.substring(0, lineEnd).trim() + " ...";
      }
    });
    myExtractFunctionsCandidateTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    myExtractFunctionsCandidateTable.getSelectionModel().addListSelectionListener(e -> {
      // Reacts once the selection has settled, not on every row passed while dragging.
      if (!e.getValueIsAdjusting()) highlightSelected();
    });
    myExtractFunctionsCandidateTable.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) extractSelected();
      }
    });
    // The focused-component map is consulted before the table's own Enter binding, so Enter
    // extracts instead of moving to the next row.
    myExtractFunctionsCandidateTable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "extract");
    myExtractFunctionsCandidateTable.getActionMap().put("extract", new javax.swing.AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        extractSelected();
      }
    });
    // The selection listener is already installed, so this highlights the first candidate at once.
    // An empty list leaves nothing selected.
    if (!myCandidates.isEmpty()) myExtractFunctionsCandidateTable.setRowSelectionInterval(0, 0);
  }

  public @NotNull JComponent createPanel() {
    return new JScrollPane(myExtractFunctionsCandidateTable);
  }

  public @NotNull JBTable getMyExtractFunctionsCandidateTable() {
    return myExtractFunctionsCandidateTable;
  }

  /**
   * The popup the panel is shown in; it is closed before the extraction starts.
   */
  public void setDelegatePopup(@Nullable JBPopup popup) {
    myDelegatePopup = popup;
  }

  private @Nullable PhpExtractMethodCandidateWithUsageAdapter getSelected() {
    int row = myExtractFunctionsCandidateTable.getSelectedRow();
    // The row index doubles as the list index. -1 (no selection) or an out-of-range row yields
    // null.
    return row >= 0 && row < myCandidates.size() ? myCandidates.get(row) : null;
  }

  private void highlightSelected() {
    PhpExtractMethodCandidateWithUsageAdapter selected = getSelected();
    ScopeHighlighter highlighter = myHighlighter.get();
    if (selected == null || highlighter == null) return;
    TextRange range = new TextRange(selected.getCandidate().getStartOffset(), selected.getCandidate().getEndOffset());
    // The previous highlight is dropped, so only the selected fragment stays marked.
    highlighter.dropHighlight();
    highlighter.highlight(range, Collections.singletonList(range));
  }

  private void extractSelected() {
    PhpExtractMethodCandidateWithUsageAdapter selected = getSelected();
    if (selected == null) return;
    // The popup is closed before the extract dialog opens.
    if (myDelegatePopup != null) myDelegatePopup.cancel();
    // The handler gets all candidates as well as the chosen one.
    new PhpExtractMethodHandlerWithDialog(myProject, myCandidates, selected)
      .extractFromBlock(myProject, myEditor, selected.getCandidate().getFragment(), false, false);
  }
}
