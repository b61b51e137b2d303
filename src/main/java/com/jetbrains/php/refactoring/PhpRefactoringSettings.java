/*
 * Application-wide refactoring options stored in baseRefactoring.xml under the code settings
 * category. getState returns the instance itself, so the platform serializes its public fields.
 * loadState copies stored values onto this same object, so references obtained from getInstance
 * stay valid and see the loaded values. The field initializers are the defaults until stored
 * values are loaded.
 */
package com.jetbrains.php.refactoring;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.SettingsCategory;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.util.xmlb.XmlSerializerUtil;
import com.jetbrains.php.lang.psi.elements.PhpModifier;

import org.jetbrains.annotations.NotNull;

/**
 * Refactoring settings which save its state between IDE restart
 */
@State(name = "PhpRefactoringSettings", storages = @Storage(value = "baseRefactoring.xml"), category = SettingsCategory.CODE)
public class PhpRefactoringSettings implements PersistentStateComponent<PhpRefactoringSettings>, Disposable {

  public boolean RENAME_FIELD_ACCESSORS = true;

  public boolean RENAME_PARAMETERS = true;

  public boolean RENAME_CLASS_INHERITORS_AND_REATED_FILES = true;
  public boolean RENAME_CLASS_IN_FILE = true;

  /**
   * From here through the use-with-alias pair, the comment and non-code search flags come in pairs
   * for each kind of element, and every one starts as false.
   */
  public boolean RENAME_SEARCH_IN_COMMENTS_FOR_CLASS = false;
  public boolean RENAME_SEARCH_NON_CODE_FOR_CLASS = false;

  public boolean RENAME_SEARCH_IN_COMMENTS_FOR_FIELD = false;
  public boolean RENAME_SEARCH_NON_CODE_FOR_FIELD = false;

  public boolean RENAME_SEARCH_IN_COMMENTS_FOR_METHOD = false;
  public boolean RENAME_SEARCH_NON_CODE_FOR_METHOD = false;

  public boolean RENAME_SEARCH_IN_COMMENTS_FOR_VARIABLE = false;
  public boolean RENAME_SEARCH_NON_CODE_FOR_VARIABLE = false;

  public boolean RENAME_SEARCH_IN_COMMENTS_FOR_FUNCTION = false;
  public boolean RENAME_SEARCH_NON_CODE_FOR_FUNCTION = false;

  public boolean RENAME_SEARCH_IN_COMMENTS_FOR_CONSTANT = false;
  public boolean RENAME_SEARCH_NON_CODE_FOR_CONSTANT = false;

  public boolean RENAME_SEARCH_IN_COMMENTS_FOR_PARAMETER = false;
  public boolean RENAME_SEARCH_NON_CODE_FOR_PARAMETER = false;

  public boolean RENAME_SEARCH_NON_CODE_FOR_USE_WITH_ALIAS = false;
  public boolean RENAME_SEARCH_IN_COMMENTS_FOR_USE_WITH_ALIAS = false;

  public boolean RENAME_SEARCH_IN_GLOBAL_SCOPE_FOR_METHOD = false;

  public boolean RENAME_SEARCH_IN_GLOBAL_SCOPE_FOR_FIELD = false;

  public boolean RENAME_SEARCH_VARIABLE_IN_CLOSEST_SCOPE = false;

  public boolean IMPORT_CLASS_ALWAYS_CREATE_ALIAS = false;

  /**
   * Default visibilities are stored as enum values: public for extracted methods, private for
   * extracted fields.
   */
  public PhpModifier.Access EXTRACT_METHOD_DEFAULT_VISIBILITY = PhpModifier.Access.PUBLIC;
  public PhpModifier.Access EXTRACT_FIELD_DEFAULT_VISIBILITY = PhpModifier.Access.PRIVATE;
  /**
   * Starts as true, unlike every other boolean flag declared after RENAME_CLASS_IN_FILE.
   */
  public boolean EXTRACT_METHOD_GENERATE_PHPDOC = true;

  public boolean MOVE_CLASS_SEARCH_IN_COMMENTS_AND_STRINGS = false;
  public boolean MOVE_CLASS_SEARCH_IN_TEXT_OCCURRENCES = false;
  // Move namespaces
  public boolean MOVE_NAMESPACE_SEARCH_IN_COMMENTS_AND_STRINGS = false;
  public boolean MOVE_NAMESPACE_SEARCH_IN_TEXT_OCCURRENCES = false;

  public boolean INLINE_LOCAL_THIS = false;

  @Override
  public PhpRefactoringSettings getState() {
    // No copy is made, so the serializer reads the live field values.
    return this;
  }

  @Override
  public void loadState(@NotNull PhpRefactoringSettings state) {
    // Overwrites this instance's fields from the deserialized one instead of swapping instances.
    XmlSerializerUtil.copyBean(state, this);
  }

  public static PhpRefactoringSettings getInstance() {
    // One instance is shared at application level, not per project.
    return ApplicationManager.getApplication().getService(PhpRefactoringSettings.class);
  }

  /**
   * Nothing to release; the method body is empty.
   */
  @Override
  public void dispose() {
  }
}
