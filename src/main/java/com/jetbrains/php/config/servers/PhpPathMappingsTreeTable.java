/*
 * A tree table where each project file or folder, and each PHP include path root, can be given a
 * server-side path string. The tree has two roots: project content filtered by
 * ProjectContentFileFilter, and the include path roots filtered to folders and PHP files. The
 * value column has two parts. Its renderer marks empty, editable, selected cells with an edit
 * icon. Its combo-box editor rebuilds the suggestion list each time editing starts, from the
 * current value, an empty entry, optionally the row's own local path, and the file or folder
 * suggestions passed in. Blank values count as no mapping.
 */
package com.jetbrains.php.config.servers;

import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileFilter;
import com.intellij.ui.JBColor;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.PlatformIcons;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.library.PhpIncludePathManager;
import com.jetbrains.php.lang.PhpFileType;
import com.jetbrains.php.ui.PhpAbstractFileTreeTable;

import java.awt.Component;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpPathMappingsTreeTable extends PhpAbstractFileTreeTable<String> {
    public PhpPathMappingsTreeTable(@NotNull Project project,
                                    boolean suggestMirror,
                                    @NotNull Collection<String> fileSuggestions,
                                    @NotNull Collection<String> folderSuggestions) {
        super(project, String.class, PhpBundle.message("debug.path.on.server"), new ProjectRootNode[]{
                new ProjectRootContentsNode(project, new ProjectContentFileFilter(project)),
                new IncludePathRootNode(project)
        });

        // Row height matches a text field's preferred height so the combo-box editor fits inside a
        // row.
        setRowHeight(new JTextField().getPreferredSize().height);
        getValueColumn().setCellRenderer(new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                // Shows an edit hint on a selected, editable row whose mapping is still empty
                if (isSelected && !hasFocus && column == 1 && table.getValueAt(row, 1) == null && table.isCellEditable(row, column)) {
                    super.getTableCellRendererComponent(table, value, true, false, row, column);
                    // The icon is only a visual hint; the cell's value stays null until the user
                    // edits it.
                    setIcon(PlatformIcons.EDIT_IN_SECTION_ICON);
                    return this;
                }
                super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                // The renderer instance is reused for every cell, so the icon must be cleared here
                // or it would stay on later cells.
                setIcon(null);
                return this;
            }
        });
        // The editor keeps references to the two suggestion collections, so later changes to them
        // show up the next time editing starts.
        getValueColumn().setCellEditor(new MyCellEditor(fileSuggestions, folderSuggestions, suggestMirror));
    }

    @Override
    protected boolean isNullObject(String value) {
        // Strings such as "" or "   " are treated as no mapping.
        return StringUtil.isEmptyOrSpaces(value);
    }

    /**
     * Editable combo-box editor whose items are recomputed for each row when editing begins.
     */
    private static final class MyCellEditor extends DefaultCellEditor {
        private final boolean mySuggestMirror;
        private final Collection<String> myFileSuggestions;
        private final Collection<String> myFolderSuggestions;

        private MyCellEditor(@NotNull Collection<String> fileSuggestions,
                             @NotNull Collection<String> folderSuggestions, boolean suggestMirror) {
            // DefaultCellEditor stores this combo box in editorComponent, which getEditorComboBox
            // reads back.
            super(new JComboBox());

            mySuggestMirror = suggestMirror;
            myFileSuggestions = fileSuggestions;
            myFolderSuggestions = folderSuggestions;
            final JComboBox comboBox = getEditorComboBox();
            if (comboBox != null) {
                // Editable so the user can type a path that is not among the suggestions.
                comboBox.setEditable(true);
                comboBox.setLightWeightPopupEnabled(true);
                comboBox.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, JBColor.GRAY));
            }
        }

        @Override
        public Component getTableCellEditorComponent(final JTable table, Object value, boolean isSelected, int row, int column) {
            final Component tableCellEditorComponent = super.getTableCellEditorComponent(table, value, isSelected, row, column);
            // LinkedHashSet keeps insertion order and drops duplicates. Example: value "/srv/app",
            // mirroring on, the row is directory "/home/p/app", folder suggestions ["/srv/app"]
            // gives ["/srv/app", "", "/home/p/app"].
            final Set<String> suggestions = new LinkedHashSet<>();
            final String initialValue;
            if (value instanceof String) {
                initialValue = (String)value;
                suggestions.add(initialValue);
            } else {
                initialValue = null;
            }
            // The empty entry lets the user pick "no mapping" from the list.
            suggestions.add("");

            // Column 0 holds the row's local file; rows that are not a VirtualFile get only the
            // current value and the empty entry.
            final Object valueAt = table.getValueAt(row, 0);
            if (valueAt instanceof VirtualFile) {
                final VirtualFile file = (VirtualFile)valueAt;
                // With mirroring on, the local path itself is offered as the remote path.
                if (mySuggestMirror) {
                    final String presentableUrl = file.getPresentableUrl();
                    if (!presentableUrl.equals(initialValue)) {
                        suggestions.add(presentableUrl);
                    }
                }
                // Folders get folder suggestions and files get file suggestions; only one of the
                // two collections is used.
                if (file.isDirectory()) {
                    suggestions.addAll(myFolderSuggestions);
                } else {
                    suggestions.addAll(myFileSuggestions);
                }
            }
            final JComboBox box = (JComboBox)tableCellEditorComponent;
            final Object item = box.getSelectedItem();
            // The combo's currently selected item is kept in the list so replacing the model does
            // not lose it.
            if (item instanceof String) {
                suggestions.add((String)item);
            }
            // A DefaultComboBoxModel built from an array selects its first element, so the
            // selection becomes the current value, or "" when there is none.
            box.setModel(new DefaultComboBoxModel<>(ArrayUtilRt.toStringArray(suggestions)));

            return tableCellEditorComponent;
        }

        @Override
        public boolean stopCellEditing() {
            final JComboBox comboBox = getEditorComboBox();
            if (comboBox != null) {
                // Text typed into the editable combo sits in its editor until committed. Copying
                // it into the selection makes the typed text the value that DefaultCellEditor
                // returns when editing stops.
                final Object item = comboBox.getEditor().getItem();
                if (item != null) {
                    comboBox.setSelectedItem(item);
                }
            }
            return super.stopCellEditing();
        }

        @Nullable
        private JComboBox getEditorComboBox() {
            // Returns null when the editor component is not a combo box; callers check for that.
            return editorComponent instanceof JComboBox ? (JComboBox)editorComponent : null;
        }
    }

    /**
     * Tree root listing the project's PHP include path roots.
     */
    private static class IncludePathRootNode extends ProjectRootNode {
        IncludePathRootNode(@NotNull Project project) {
            super(project, new MyIncludePathFileFilter());
        }

        @Override
        protected VirtualFile[] getRoots() {
            final Project project = getObject();
            final PhpIncludePathManager manager = PhpIncludePathManager.getInstance(project);
            // Roots are fetched from the include path manager on every call, so the node reflects
            // the current include path.
            return VfsUtilCore.toVirtualFileArray(manager.getRoots());
        }

        @Override
        protected @Nls String getPresentableText() {
            return PhpBundle.message("include.path");
        }

        @Override
        public Icon getIcon(boolean expanded) {
            return PlatformIcons.LIBRARY_ICON;
        }
    }

    /**
     * Keeps directories so the tree can descend into them, plus files registered as PHP.
     */
    private static class MyIncludePathFileFilter implements VirtualFileFilter {
        @Override
        public boolean accept(@NotNull VirtualFile file) {
            return file.isDirectory() ||
                    FileTypeRegistry.getInstance().isFileOfType(file, PhpFileType.INSTANCE);
        }
    }
}
