// Stand-in for the IDE platform's WebIdeProjectStructureWithSourceConfigurable: the page editing a module's content and source roots.
package com.intellij.webcore.resourceRoots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.SourceFolder;
import org.jetbrains.annotations.NotNull;

import javax.swing.*;

public class WebIdeProjectStructureWithSourceConfigurable implements Configurable {
  private final Module myModule;
  private ModifiableRootModel myModel;
  private DefaultListModel<String> myRoots;

  public WebIdeProjectStructureWithSourceConfigurable(@NotNull Module module) { myModule = module; }

  /** The model the page edits; changes reach the module on apply. */
  public @NotNull ModifiableRootModel getModifiableModel() {
    if (myModel == null || myModel.isDisposed()) myModel = ModuleRootManager.getInstance(myModule).getModifiableModel();
    return myModel;
  }

  @Override
  public String getDisplayName() { return "Directories"; }

  @Override
  public JComponent createComponent() {
    myRoots = new DefaultListModel<>();
    repaint();
    return new JScrollPane(new JList<>(myRoots));
  }

  /** Shows the model's roots again after they were changed from outside the page. */
  public void repaint() {
    if (myRoots == null) return;
    myRoots.clear();
    for (ContentEntry entry : getModifiableModel().getContentEntries()) {
      myRoots.addElement(entry.getUrl());
      for (SourceFolder folder : entry.getSourceFolders()) {
        myRoots.addElement("  " + folder.getUrl() + (folder.isTestSource() ? " (tests)" : ""));
      }
    }
  }

  @Override
  public boolean isModified() { return myModel != null && !myModel.isDisposed(); }

  @Override
  public void apply() throws ConfigurationException {
    if (myModel != null && !myModel.isDisposed()) {
      myModel.commit();
      myModel = null;
    }
  }

  @Override
  public void reset() {
    if (myModel != null && !myModel.isDisposed()) myModel.dispose();
    myModel = null;
    repaint();
  }
}
