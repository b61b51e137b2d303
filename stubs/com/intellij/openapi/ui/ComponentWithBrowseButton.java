// Stand-in for the IDE platform's ComponentWithBrowseButton: a component with a "..." button next to it.
package com.intellij.openapi.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ComponentWithBrowseButton<Comp extends JComponent> extends JPanel implements Disposable {
  private final Comp myComponent;
  private final JButton myBrowseButton = new JButton("...");

  public ComponentWithBrowseButton(@NotNull Comp component, @Nullable ActionListener browseActionListener) {
    super(new BorderLayout());
    myComponent = component;
    add(component, BorderLayout.CENTER);
    add(myBrowseButton, BorderLayout.EAST);
    if (browseActionListener != null) myBrowseButton.addActionListener(browseActionListener);
  }

  public @NotNull Comp getChildComponent() { return myComponent; }

  public @NotNull JButton getButton() { return myBrowseButton; }

  public void addActionListener(@NotNull ActionListener listener) { myBrowseButton.addActionListener(listener); }

  public void removeActionListener(@NotNull ActionListener listener) { myBrowseButton.removeActionListener(listener); }

  public void addBrowseFolderListener(@Nullable String title, @Nullable String description, @Nullable Project project,
                                      @NotNull FileChooserDescriptor descriptor, @NotNull TextComponentAccessor<? super Comp> accessor) {
    addActionListener(new BrowseFolderActionListener<>(title, description, this, project, descriptor, accessor));
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    myComponent.setEnabled(enabled);
    myBrowseButton.setEnabled(enabled);
  }

  @Override
  public void dispose() { }

  /** Opens a file chooser at the file the text names and puts the chosen file's path into the component. */
  public static class BrowseFolderActionListener<T extends JComponent> implements ActionListener {
    private final @Nullable ComponentWithBrowseButton<T> myTextComponent;
    private final @Nullable Project myProject;
    private final @NotNull FileChooserDescriptor myFileChooserDescriptor;
    private final @NotNull TextComponentAccessor<? super T> myAccessor;

    public BrowseFolderActionListener(@Nullable String title, @Nullable String description, @Nullable ComponentWithBrowseButton<T> textField,
                                      @Nullable Project project, @NotNull FileChooserDescriptor fileChooserDescriptor,
                                      @NotNull TextComponentAccessor<? super T> accessor) {
      // The description is ignored, unlike the platform, which sets it on the descriptor.
      if (title != null) fileChooserDescriptor.setTitle(title);
      myTextComponent = textField;
      myProject = project;
      myFileChooserDescriptor = fileChooserDescriptor;
      myAccessor = accessor;
    }

    /** The text of the component the chosen path goes into. */
    protected @NotNull String getComponentText() {
      String text = myTextComponent == null ? null : myAccessor.getText(myTextComponent.getChildComponent());
      return text == null ? "" : text.trim();
    }

    protected @Nullable VirtualFile getInitialFile() {
      String text = myTextComponent == null ? null : myAccessor.getText(myTextComponent.getChildComponent());
      // A path that does not exist gives null here; the platform falls back to its nearest
      // existing parent folder.
      return text == null || text.isBlank() ? null : LocalFileSystem.getInstance().findFileByPath(text.trim());
    }

    protected void onFileChosen(@NotNull VirtualFile chosenFile) {
      if (myTextComponent != null) myAccessor.setText(myTextComponent.getChildComponent(), chosenFile.getPresentableUrl());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      VirtualFile chosen = FileChooser.chooseFile(myFileChooserDescriptor, myProject, getInitialFile());
      if (chosen != null) onFileChosen(chosen);
    }
  }
}
