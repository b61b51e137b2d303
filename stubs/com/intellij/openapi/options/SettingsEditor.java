// Stand-in for the IDE platform's SettingsEditor: a form that edits a settings object (reset from it, apply to it).
package com.intellij.openapi.options;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;

public abstract class SettingsEditor<Settings> implements Disposable {
  private JComponent myComponent;

  protected abstract void resetEditorFrom(@NotNull Settings s);

  protected abstract void applyEditorTo(@NotNull Settings s) throws ConfigurationException;

  protected abstract @NotNull JComponent createEditor();

  protected void disposeEditor() { }

  public final @NotNull JComponent getComponent() {
    if (myComponent == null) myComponent = createEditor();
    return myComponent;
  }

  public final void resetFrom(@NotNull Settings s) { resetEditorFrom(s); }

  public final void applyTo(@NotNull Settings s) throws ConfigurationException { applyEditorTo(s); }

  /**
   * This stub notifies no one; the platform's SettingsEditor tells its listeners.
   */
  protected void fireEditorStateChanged() { }

  @Override
  public final void dispose() { disposeEditor(); }
}
