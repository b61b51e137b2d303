/*
 * Adds a Composer dependency either through a dialog or by typing it straight into composer.json,
 * depending on a registry flag. doPerformAction records a statistics event, then, in a callback
 * passed to refreshConfigAndLockFiles, schedules work on the UI thread. That work either shows
 * AddDependencyDialog or opens the config file in an editor. In the editor case,
 * findPackageAndComplete calls findOrCreateProperty twice, first for "require" and then for an
 * empty-named entry inside it, places the caret in that entry's name and starts code completion.
 * Both branches end by refreshing the files again and then the vendor directory.
 */
package com.jetbrains.php.composer.addDependency;

import com.intellij.ide.DataManager;
import com.intellij.json.JsonUtil;
import com.intellij.json.psi.JsonElementGenerator;
import com.intellij.json.psi.JsonFile;
import com.intellij.json.psi.JsonObject;
import com.intellij.json.psi.JsonProperty;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.composer.ComposerConfigUtils;
import com.jetbrains.php.composer.ComposerUtils;
import com.jetbrains.php.composer.actions.ComposerAbstractAction;
import com.jetbrains.php.composer.statistics.ComposerActionStatistics;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class ComposerAddDependencyAction extends ComposerAbstractAction {
  @NonNls
  public static final String ID = "ComposerAddDependencyAction";

  @Override
  protected void doPerformAction(@NotNull final Project project, @NotNull final VirtualFile configFile, @NotNull String placeForStatistics) {
    // The event is recorded as "dialog shown" even when the registry flag later sends control down
    // the editor path.
    ComposerActionStatistics.reportAction(ComposerActionStatistics.Action.ADD_DEPENDENCY_DIALOG_SHOWN, placeForStatistics, project);

    refreshConfigAndLockFiles(configFile, () -> ApplicationManager.getApplication().invokeLater(() -> {
      // The second argument makes the dialog the default when the registry key is not defined.
      boolean showDependencyDialog = Registry.is("php.show.composer.dependency.dialog", true);

      if (showDependencyDialog) {
        // The packages already listed in the config are passed in, so the dialog gets the current
        // dependencies of this file.
        AddDependencyDialog dialog =
          new AddDependencyDialog(project, configFile, ComposerConfigUtils.getInstalledPackagesFromConfig(configFile));
        dialog.show();
      }
      else {
        Document document = FileDocumentManager.getInstance().getDocument(configFile);
        FileEditorManager instance = FileEditorManager.getInstance(project);
        // If either the editor manager or the document is missing, nothing is inserted, but the
        // refresh at the end still runs.
        if (instance != null && document != null) {
          OpenFileDescriptor fileDescriptor = new OpenFileDescriptor(project, configFile);
          Editor editor = FileEditorManager.getInstance(project).openTextEditor(fileDescriptor, true);

          if (editor != null) {
            CommandProcessor.getInstance().runUndoTransparentAction(() -> findPackageAndComplete(project, configFile, document, instance, editor));
          }
        }
      }

      // Runs after either branch, so the vendor directory is refreshed whether the dialog or the
      // editor path was taken.
      refreshConfigAndLockFiles(configFile, () -> ComposerUtils.refreshVendorDir(configFile));
    }));
  }

  private static void findPackageAndComplete(@NotNull Project project,
                                             @NotNull VirtualFile configFile,
                                             Document document,
                                             FileEditorManager instance,
                                             Editor editor) {
    // A file that is not JSON, or has no top-level object, leaves the document untouched.
    PsiFile file = PsiDocumentManager.getInstance(project).getPsiFile(document);
    if (file instanceof JsonFile) {
      JsonObject topLevelObject = JsonUtil.getTopLevelObject((JsonFile)file);
      if (topLevelObject != null) {
        // find in 'require' tag
        JsonProperty require = findOrCreateProperty(project, topLevelObject, "require", "{}");
        JsonObject requireObject = (JsonObject)require.getValue();
        if (requireObject != null) {
          // start new package '""'
          JsonProperty newProperty = findOrCreateProperty(project, requireObject, "", "\"\"");
          instance.openFile(configFile, true);
          int nameOffset = newProperty.getNameElement().getTextRange().getStartOffset();
          // The name element's text starts with its opening quote, so +1 puts the caret between
          // the quotes; a name starting at offset 40 gives caret 41.
          editor.getCaretModel().moveToOffset(nameOffset + 1);
          SelectionModel selectionModel = editor.getSelectionModel();
          // Clearing the selection keeps completion from replacing selected text.
          if (selectionModel.hasSelection()) {
            selectionModel.removeSelection();
          }

          // run auto-completion
          AnAction action = ActionManager.getInstance().getAction("CodeCompletion");
          if (action != null) {
            // The data context is taken from whatever has focus, and completion is deferred until
            // no modal dialog is showing.
            DataManager.getInstance().getDataContextFromFocusAsync().onSuccess(dataContext -> {
              ApplicationManager.getApplication().invokeLater(() -> {
                action.actionPerformed(
                  new AnActionEvent(null, dataContext, "composer.json", new Presentation(), ActionManager.getInstance(), 0));
              }, ModalityState.NON_MODAL);
            });
          }
        }
      }
    }
  }


  private static JsonProperty findOrCreateProperty(@NotNull Project project,
                                                   JsonObject jsonObject,
                                                   String propertyName,
                                                   String propertyValue) {
    // The lookup and any insertion happen inside one write command, and the Computable's result
    // becomes the method's return value.
    return WriteCommandAction.runWriteCommandAction(project, (Computable<JsonProperty>)() -> {
      JsonProperty property = jsonObject.findProperty(propertyName);
      if (property != null) {
        return property;
      }
      JsonElementGenerator generator = new JsonElementGenerator(project);
      property = generator.createProperty(propertyName, propertyValue);

      List<JsonProperty> list = jsonObject.getPropertyList();
      if (list.isEmpty()) {
        // With no properties there is nothing to put a comma after, so the whole object is
        // replaced by a generated one that holds just the new property. The property is then
        // looked up in the replacement, because the old object is no longer in the tree.
        JsonObject newJsonObject = (JsonObject)jsonObject.replace(generator.createObject(property.getText()));
        return newJsonObject.findProperty(propertyName);
      }
      else {
        // add comma
        PsiElement element = jsonObject.addAfter(generator.createComma(), ContainerUtil.getLastItem(list));
        // The comma goes after the last property and the new property after the comma, and the
        // element that addAfter returns is the one that was actually inserted.
        return (JsonProperty)jsonObject.addAfter(property, element);
      }
    });
  }
}
