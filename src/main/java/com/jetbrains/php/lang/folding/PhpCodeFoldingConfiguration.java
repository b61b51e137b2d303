/*
 * Keeps the PHP-specific code folding flags as an application-level persistent component, saved
 * under "PhpCodeFoldingSettings" in editor.xml. Each getter and setter pair reads or writes a
 * public field of the mutable State object, which is the same object the platform serializes.
 * loadState swaps that object out wholesale. Doc-comment folding is the one exception: it goes
 * through the platform's shared CodeFoldingSettings and is never kept in State.
 */
package com.jetbrains.php.lang.folding;

import com.intellij.codeInsight.folding.CodeFoldingSettings;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.SettingsCategory;
import com.intellij.openapi.components.Storage;

import org.jetbrains.annotations.NotNull;

@com.intellij.openapi.components.State(name = "PhpCodeFoldingSettings", storages = @Storage("editor.xml"), category = SettingsCategory.CODE)
public class PhpCodeFoldingConfiguration implements PersistentStateComponent<PhpCodeFoldingConfiguration.State> {

  /**
   * Looks up the application-level service for this class, so callers such as the options provider
   * all edit the same State.
   */
  public static PhpCodeFoldingConfiguration getInstance() {
    return ApplicationManager.getApplication().getService(PhpCodeFoldingConfiguration.class);
  }

  public boolean isCollapsePhpTags() {
    return getState().COLLAPSE_PHP_TAGS;
  }

  public void setCollapsePhpTags(boolean collapsePhpTags) {
    getState().COLLAPSE_PHP_TAGS = collapsePhpTags;
  }

  public boolean isCollapseHereDocs() {
    return getState().COLLAPSE_HERE_DOCS;
  }

  public void setCollapseHereDocs(boolean collapseHereDocs) {
    getState().COLLAPSE_HERE_DOCS = collapseHereDocs;
  }

  public boolean isCollapseMethodBody() {
    return getState().COLLAPSE_METHOD_BODY;
  }

  public void setCollapseMethodBody(boolean collapseMethodBody) {
    getState().COLLAPSE_METHOD_BODY = collapseMethodBody;
  }

  public boolean isCollapseFunctionBody() {
    return getState().COLLAPSE_FUNCTION_BODY;
  }

  public void setCollapseFunctionBody(boolean collapseFunctionBody) {
    getState().COLLAPSE_FUNCTION_BODY = collapseFunctionBody;
  }

  /**
   * Reads the platform-wide CodeFoldingSettings flag rather than State, so this value is shared
   * with that setting and is not saved under this component.
   */
  public boolean isCollapseDocComments() {
    return CodeFoldingSettings.getInstance().COLLAPSE_DOC_COMMENTS;
  }

  /**
   * Writes straight into the platform-wide setting, so the change shows up in every place that
   * reads CodeFoldingSettings.
   */
  public void setCollapseDocComments(boolean collapseDocComments) {
    CodeFoldingSettings.getInstance().COLLAPSE_DOC_COMMENTS = collapseDocComments;
  }

  public boolean isCollapseImports() {
    return getState().COLLAPSE_IMPORTS;
  }

  public void setCollapseImports(boolean collapseImports) {
    getState().COLLAPSE_IMPORTS = collapseImports;
  }

  public boolean isCollapseClasses() {
    return getState().COLLAPSE_CLASSES;
  }

  public void setCollapseClasses(boolean collapseClasses) {
    getState().COLLAPSE_CLASSES = collapseClasses;
  }

  @Override
  public @NotNull
  State getState() {
    return myState;
  }

  @Override
  public void loadState(@NotNull State state) {
    // The whole State reference is replaced rather than its fields copied, so any code still
    // holding the previous State keeps seeing the old values.
    myState = state;
  }


  /**
   * Created eagerly so getState never returns null before loadState runs; the defaults come from
   * State's field initializers.
   */
  @NotNull
  private State myState = new State();

  /**
   * The public mutable fields are what gets serialized. COLLAPSE_IMPORTS is the only flag that
   * defaults to true; the others start out false.
   */
  public static class State {
    public boolean COLLAPSE_PHP_TAGS;
    public boolean COLLAPSE_HERE_DOCS;
    public boolean COLLAPSE_IMPORTS = true;
    public boolean COLLAPSE_FUNCTION_BODY;
    public boolean COLLAPSE_METHOD_BODY;
    public boolean COLLAPSE_CLASSES;
  }
}
