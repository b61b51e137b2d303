package com.jetbrains.php.lang.inspections.reference;

import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.reference.PhpEntryPointsManagerImpl.ClassPattern;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Edits the code patterns that the unused-declaration analysis treats as entry points: a class name pattern and,
 * optionally, a member name pattern (empty for the class itself). Rows with an empty class pattern are dropped.
 */
public class PhpClassPatternsPanel extends JPanel {
  private final List<ClassPattern> myPatterns;
  private final PatternsTableModel myModel = new PatternsTableModel();

  public PhpClassPatternsPanel(@NotNull List<ClassPattern> patterns) {
    super(new BorderLayout());
    // A copy, so the rows edited here do not change the caller's list.
    myPatterns = new ArrayList<>(patterns);
    JTable table = new JTable(myModel);
    add(new JScrollPane(table), BorderLayout.CENTER);
    JPanel buttons = new JPanel();
    JButton add = new JButton("+");
    add.addActionListener(e -> {
      myPatterns.add(new ClassPattern());
      // The new empty row is always last. It is kept in the table but left out of getPatterns
      // until a class pattern is typed in.
      myModel.fireTableRowsInserted(myPatterns.size() - 1, myPatterns.size() - 1);
    });
    JButton remove = new JButton("-");
    remove.addActionListener(e -> {
      int row = table.getSelectedRow();
      // getSelectedRow is -1 when no row is selected.
      if (row >= 0 && row < myPatterns.size()) {
        myPatterns.remove(row);
        myModel.fireTableRowsDeleted(row, row);
      }
    });
    buttons.add(add);
    buttons.add(remove);
    add(buttons, BorderLayout.SOUTH);
  }

  /** The patterns with a class part. */
  public @NotNull Collection<ClassPattern> getPatterns() {
    List<ClassPattern> result = new ArrayList<>();
    for (ClassPattern pattern : myPatterns) {
      // Rows whose class pattern is null or only whitespace are dropped; the member pattern may
      // stay empty.
      if (pattern.pattern != null && !pattern.pattern.isBlank()) result.add(pattern);
    }
    return result;
  }

  /** The first pattern that is not a valid regular expression once its wildcards are read, or null when all are valid. */
  public @Nullable String getValidationError() {
    for (ClassPattern pattern : getPatterns()) {
      // Both parts are checked, and an empty member pattern is skipped.
      for (String text : new String[]{pattern.pattern, pattern.member}) {
        if (text == null || text.isEmpty()) continue;
        try {
          // Backslashes are doubled first, so the escapes added for "." are not doubled again; "*"
          // matches any run of characters. Example: "App\*Test" becomes the regex "App\\.*Test".
          Pattern.compile(text.replace("\\", "\\\\").replace(".", "\\.").replace("*", ".*"));
        }
        catch (PatternSyntaxException e) {
          return PhpBundle.message("inspection.message.invalid.code.pattern", text);
        }
      }
    }
    return null;
  }

  private final class PatternsTableModel extends AbstractTableModel {
    @Override
    public int getRowCount() { return myPatterns.size(); }

    @Override
    public int getColumnCount() { return 2; }

    @Override
    public String getColumnName(int column) {
      return column == 0 ? PhpBundle.message("members.to.report.classes") : PhpBundle.message("members.to.report.methods");
    }

    @Override
    public Object getValueAt(int row, int column) {
      ClassPattern pattern = myPatterns.get(row);
      return column == 0 ? pattern.pattern : pattern.member;
    }

    @Override
    public boolean isCellEditable(int row, int column) { return true; }

    @Override
    public void setValueAt(Object value, int row, int column) {
      ClassPattern pattern = myPatterns.get(row);
      if (column == 0) pattern.pattern = String.valueOf(value);
      else pattern.member = String.valueOf(value);
    }
  }
}
