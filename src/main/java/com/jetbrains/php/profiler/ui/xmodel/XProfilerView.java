package com.jetbrains.php.profiler.ui.xmodel;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.ui.table.JBTable;
import com.jetbrains.php.config.servers.PhpServer;
import com.jetbrains.php.profiler.ui.ProfilerTimeMeasurementComboBox;
import com.jetbrains.php.profiler.ui.ProfilerTimeMeasurementUnit;
import com.jetbrains.php.profiler.xdebug.model2.XCallable;
import com.jetbrains.php.profiler.xdebug.model2.XModel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Comparator;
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
 * The editor of an Xdebug profiler snapshot: the execution statistics of every callable (calls, own and cumulative time in the
 * chosen unit), sorted by own time, with a button that reads the snapshot files again.
 */
public class XProfilerView extends UserDataHolderBase implements com.intellij.openapi.fileEditor.FileEditor, XProfilerViewFacade {
  private static final String[] COLUMNS = {"Callable", "Calls", "Own Time", "Time"};

  private final Project myProject;
  private final VirtualFile myFile;
  private final XModel myModel;
  private final ProfilerTimeMeasurementComboBox myTimeUnitComboBox = new ProfilerTimeMeasurementComboBox();
  private final StatisticsModel myStatistics = new StatisticsModel();
  private final JPanel myComponent = new JPanel(new BorderLayout());

  public XProfilerView(@NotNull Project project, @NotNull VirtualFile file, @NotNull XModel model) {
    myProject = project;
    myFile = file;
    myModel = model;

    JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.LEFT));
    toolbar.add(new JLabel("Time unit:"));
    toolbar.add(myTimeUnitComboBox);
    JButton reload = new JButton("Reload");
    toolbar.add(reload);
    myTimeUnitComboBox.addActionListener(new XProfilerViewTimeUnitListener(this));
    reload.addActionListener(new XProfilerViewReloadListener(this, model, project, file));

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

  /** The rows shown: callable name, calls, own time and cumulative time in the chosen unit. */
  @NotNull
  public List<Object[]> getStatisticsRows() {
    return myStatistics.myRows;
  }

  /** A time of the snapshot (in microseconds) in the chosen unit. */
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
  public XModel getModel() {
    return myModel;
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
      List<XCallable> callables = new ArrayList<>(myModel.myXModelStatistics.getStatisticsMap().keySet());
      callables.sort(Comparator.comparingLong(myModel::getOwnTime).reversed());
      for (XCallable callable : callables) {
        myRows.add(new Object[]{callable.myFunctionName, myModel.getInvocationCount(callable), toUnit(myModel.getOwnTime(callable)),
          toUnit(myModel.getCumulativeTime(callable))});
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
