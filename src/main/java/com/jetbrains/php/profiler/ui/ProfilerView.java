package com.jetbrains.php.profiler.ui;

import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.ui.SimpleColoredComponent;
import com.intellij.ui.table.JBTable;
import com.jetbrains.php.config.servers.PhpServer;
import com.jetbrains.php.profiler.ProfilerModelWrapper;
import com.jetbrains.php.profiler.model.ProfilerModel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.table.AbstractTableModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The editor of a profiler model (a Zend Debugger profiling run): the execution statistics of every callable (calls and own time
 * in the chosen unit), sorted by own time, with a button that reads the profiled files again.
 */
public class ProfilerView extends UserDataHolderBase implements FileEditor, ProfilerViewFacade {
  private static final String[] COLUMNS = {"Callable", "Calls", "Own Time"};

  private final Project myProject;
  private final VirtualFile myFile;
  private final ProfilerModelWrapper myModelWrapper;
  private final ProfilerTimeMeasurementComboBox myTimeUnitComboBox = new ProfilerTimeMeasurementComboBox();
  private final StatisticsModel myStatistics = new StatisticsModel();
  private final JPanel myComponent = new JPanel(new BorderLayout());

  public ProfilerView(@NotNull Project project, @NotNull VirtualFile file, @NotNull ProfilerModelWrapper modelWrapper) {
    myProject = project;
    myFile = file;
    myModelWrapper = modelWrapper;

    JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.LEFT));
    toolbar.add(new JLabel("Time unit:"));
    toolbar.add(myTimeUnitComboBox);
    JButton reload = new JButton("Reload");
    toolbar.add(reload);
    myTimeUnitComboBox.addActionListener(new ProfilerViewTimeUnitListener(this));
    reload.addActionListener(new ProfilerViewReloadListener(this, modelWrapper, project, file));

    JTabbedPane tabs = new JTabbedPane();
    tabs.addTab("Execution Statistics", ScrollPaneFactory.createScrollPane(new JBTable(myStatistics)));
    myComponent.add(toolbar, BorderLayout.NORTH);
    myComponent.add(tabs, BorderLayout.CENTER);
    repaintViews();
  }

  /** Shows the statistics again, for example in another time unit. */
  public void repaintViews() {
    myStatistics.reload();
    myComponent.repaint();
  }

  @NotNull
  public List<Object[]> getStatisticsRows() {
    return myStatistics.myRows;
  }

  /** A time of the model (in microseconds) in the chosen unit. */
  public long toUnit(long microseconds) {
    ProfilerTimeMeasurementUnit unit = getTimeMeasurementUnit();
    if (unit == ProfilerTimeMeasurementUnit.SECOND) return microseconds / 1_000_000;
    if (unit == ProfilerTimeMeasurementUnit.MILLISECOND) return microseconds / 1_000;
    return microseconds;
  }

  @NotNull
  @Override
  public Project getProject() {
    return myProject;
  }

  @NotNull
  @Override
  public ProfilerModelWrapper getModelWrapper() {
    return myModelWrapper;
  }

  @Nullable
  @Override
  public PhpServer getServer() {
    return null;
  }

  @NotNull
  @Override
  public ProfilerTimeMeasurementUnit getTimeMeasurementUnit() {
    return myTimeUnitComboBox.getTimeMeasurementUnit();
  }

  @NotNull
  @Override
  public JComponent getComponent() {
    return myComponent;
  }

  @NotNull
  @Override
  public String getName() {
    return "Profiler";
  }

  @Override
  public @Nullable VirtualFile getFile() {
    return myFile;
  }

  @Override
  public void dispose() {
  }

  private final class StatisticsModel extends AbstractTableModel {
    private final List<Object[]> myRows = new ArrayList<>();

    void reload() {
      myRows.clear();
      for (ProfilerModel.Callable callable : myModelWrapper.getCallablesByOwnTime()) {
        SimpleColoredComponent name = new SimpleColoredComponent();
        callable.computePresentation(name);
        myRows.add(new Object[]{name.getCharSequence(), callable.getSummaryInvocationCount(), toUnit(callable.getSummaryOwnTime())});
      }
      fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
      return myRows.size();
    }

    @Override
    public int getColumnCount() {
      return COLUMNS.length;
    }

    @Override
    public String getColumnName(int column) {
      return COLUMNS[column];
    }

    @Override
    public Object getValueAt(int row, int column) {
      return myRows.get(row)[column];
    }
  }
}
