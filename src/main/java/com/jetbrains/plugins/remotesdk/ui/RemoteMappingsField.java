package com.jetbrains.plugins.remotesdk.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Disposer;
import com.intellij.remote.PathMappingProvider;
import com.intellij.remote.RemoteSdkAdditionalData;
import com.intellij.util.Consumer;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.plugins.remotesdk.RemoteSdkBundle;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows the path mappings that apply to a remote SDK: its own mappings followed by those of every path mapping provider that
 * accepts it, in one line relative to the project root, with a button that lists them one per line. A provider that fails is
 * reported to the error consumer and skipped.
 */
public class RemoteMappingsField implements Disposable {
  private final Project myProject;
  private final Consumer<@Nls String> myErrorConsumer;
  private final JPanel myField = new JPanel(new BorderLayout());
  private final JTextField myTextField = new JTextField();
  private final JButton myShowButton = new JButton("...");
  /**
   * Replaced as a whole, never changed in place, so the dialog always lists one complete set.
   */
  private List<PathMappingSettings.PathMapping> myMappings = new ArrayList<>();

  public RemoteMappingsField(@NotNull Project project, @NonNls @NotNull String id, @NotNull Consumer<@Nls String> errorConsumer,
                             @NotNull Disposable parentDisposable) {
    myProject = project;
    myErrorConsumer = errorConsumer;
    myTextField.setEditable(false);
    // The component name comes from the id, so an id "sdk" names the field "sdk.path.mappings".
    myTextField.setName(id + ".path.mappings");
    myField.add(myTextField, BorderLayout.CENTER);
    myField.add(myShowButton, BorderLayout.EAST);
    myShowButton.addActionListener(e -> showMappings());
    // Registered under the parent so that dispose runs when the parent is disposed.
    Disposer.register(parentDisposable, this);
  }

  public @NotNull JComponent getField() {
    return myField;
  }

  /**
   * Shows the mappings of the SDK with that id and data.
   */
  public void updateServerId(@NotNull String serverId, @NotNull RemoteSdkAdditionalData<?> data) {
    // A copy, so adding the provider mappings below leaves the SDK data's own list unchanged.
    List<PathMappingSettings.PathMapping> mappings = new ArrayList<>(data.getPathMappings().getPathMappings());
    for (PathMappingProvider provider : PathMappingProvider.getSuitableMappingProviders(data)) {
      try {
        mappings.addAll(provider.getPathMappingSettings(myProject, data).getPathMappings());
      }
      catch (RuntimeException e) {
        // String.valueOf turns a null message into the text "null" rather than passing null to the
        // bundle.
        myErrorConsumer.consume(RemoteSdkBundle.message("dialog.message.cannot.get.path.mappings.from", provider.getProviderPresentableName(data),
                                                        String.valueOf(e.getMessage())));
      }
    }
    myMappings = mappings;
    String presentation = RemoteMappingsUIUtil.getPresentation(myProject, mappings);
    // A null presentation is shown as empty text.
    myTextField.setText(presentation != null ? presentation : "");
    // Clears a tooltip that clearAndShowDisabled may have set.
    myTextField.setToolTipText(null);
    setEnabled(true);
  }

  /**
   * Shows no mappings and disables the field, with the tooltip telling why; the text, if any, is shown instead.
   */
  public void clearAndShowDisabled(@Nls @Nullable String tooltip, @Nls @Nullable String text) {
    myMappings = new ArrayList<>();
    myTextField.setText(text != null ? text : "");
    myTextField.setToolTipText(tooltip);
    setEnabled(false);
  }

  private void setEnabled(boolean enabled) {
    myTextField.setEnabled(enabled);
    myShowButton.setEnabled(enabled);
  }

  private void showMappings() {
    StringBuilder text = new StringBuilder();
    for (PathMappingSettings.PathMapping mapping : myMappings) {
      // A newline goes only between entries, so two mappings give two lines with no trailing
      // newline.
      if (text.length() > 0) text.append('\n');
      text.append(RemoteMappingsUIUtil.present(myProject, mapping, "<Project root>"));
    }
    // With no mappings, as after clearing or disposing, the dialog shows the no-mappings label
    // instead of empty text.
    Messages.showInfoMessage(myProject, text.length() > 0 ? text.toString() : RemoteSdkBundle.message("label.no.path.mappings"),
                             RemoteSdkBundle.message("dialog.title.path.mappings"));
  }

  @Override
  public void dispose() {
    // Drops the mappings when the parent is disposed; the button then shows the no-mappings label.
    myMappings = new ArrayList<>();
  }
}
