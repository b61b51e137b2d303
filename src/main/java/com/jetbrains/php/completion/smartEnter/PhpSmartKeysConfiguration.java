/*
 * Holds the PHP smart-key flags as one application-wide service and persists them in php.xml. The
 * platform reads the object itself as its state. On load, stored values are copied into the
 * existing instance, so callers that kept the instance from getInstance see the new values. Each
 * flag is a plain boolean with a getter and a setter. Setters only assign, so readers pick up a
 * change on their next call.
 */
package com.jetbrains.php.completion.smartEnter;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.SettingsCategory;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.util.xmlb.XmlSerializerUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Ties persistence to the php.xml storage file under the state name PhpSmartKeysConfiguration, and
 * tags the values with the CODE settings category.
 */
@State(name = "PhpSmartKeysConfiguration", storages = @Storage("php.xml"), category = SettingsCategory.CODE)
public class PhpSmartKeysConfiguration implements PersistentStateComponent<PhpSmartKeysConfiguration> {
  /**
   * These initial values hold until a stored state is loaded. Of the nine flags, four start as
   * true: tag removal on paste, semicolon insertion, full open tag insertion and the base-method
   * prompt.
   */
  private boolean mySmartFunctionParametersCompletion = false;
  private boolean mySelectVariableNameWithoutDollar = false;
  private boolean myRemovePhpTagsWhilePastingByDefault = true;
  private boolean myEscapeSymbolsInStringLiterals = false;
  private boolean myReplaceUnnecessaryDoubleQuotes = false;

  private boolean myAutoInsertSemicolonAfterFunctionCall = true;

  private boolean myAutoInsertFullPhpOpenTag = true;
  private boolean myFindUsagesOfBaseMethod = false;
  private boolean myPromptFindUsagesOfBaseMethod = true;

  public static PhpSmartKeysConfiguration getInstance() {
    // Looks the class up as an application service, so every caller gets the same instance rather
    // than one per project.
    return ApplicationManager.getApplication().getService(PhpSmartKeysConfiguration.class);
  }

  @Override
  public PhpSmartKeysConfiguration getState() {
    // Returning this means the serializer reads the live fields directly. Whatever the fields hold
    // at save time is what gets written.
    return this;
  }

  @Override
  public void loadState(@NotNull PhpSmartKeysConfiguration state) {
    // Copies property values from the freshly deserialized object into this one instead of
    // replacing it. References already handed out, such as the one captured by the settings page,
    // stay valid.
    XmlSerializerUtil.copyBean(state, this);
  }

  public boolean isSmartFunctionParametersCompletion() {
    return mySmartFunctionParametersCompletion;
  }

  public void setSmartFunctionParametersCompletion(boolean smartFunctionParametersCompletion) {
    mySmartFunctionParametersCompletion = smartFunctionParametersCompletion;
  }

  public boolean isSelectVariableNameWithoutDollar() {
    return mySelectVariableNameWithoutDollar;
  }

  public void setSelectVariableNameWithoutDollar(boolean selectVariableNameWithoutDollar) {
    mySelectVariableNameWithoutDollar = selectVariableNameWithoutDollar;
  }

  public boolean isRemovePhpTagsWhilePastingByDefault() {
    return myRemovePhpTagsWhilePastingByDefault;
  }

  public void setRemovePhpTagsWhilePastingByDefault(boolean value) {
    myRemovePhpTagsWhilePastingByDefault = value;
  }

  public boolean isEscapeSymbolsInStringLiterals() {
    return myEscapeSymbolsInStringLiterals;
  }

  public void setEscapeSymbolsInStringLiterals(boolean value) {
    myEscapeSymbolsInStringLiterals = value;
  }

  public boolean isReplaceUnnecessaryDoubleQuotes() {
    return myReplaceUnnecessaryDoubleQuotes;
  }

  public void setReplaceUnnecessaryDoubleQuotes(boolean value) {
    myReplaceUnnecessaryDoubleQuotes = value;
  }

  public boolean isAutoInsertFullPhpOpenTag() {
    return myAutoInsertFullPhpOpenTag;
  }

  public void setAutoInsertFullPhpOpenTag(boolean autoInsertFullPhpOpenTag) {
    myAutoInsertFullPhpOpenTag = autoInsertFullPhpOpenTag;
  }

  public boolean isFindUsagesOfBaseMethod() {
    return myFindUsagesOfBaseMethod;
  }

  public void setFindUsagesOfBaseMethod(boolean findUsagesOfBaseMethod) {
    myFindUsagesOfBaseMethod = findUsagesOfBaseMethod;
  }

  public boolean isPromptFindUsagesOfBaseMethod() {
    return myPromptFindUsagesOfBaseMethod;
  }

  public void setPromptFindUsagesOfBaseMethod(boolean promptFindUsagesOfBaseMethod) {
    myPromptFindUsagesOfBaseMethod = promptFindUsagesOfBaseMethod;
  }

  public boolean isAutoInsertSemicolonAfterFunctionCall() {
    return myAutoInsertSemicolonAfterFunctionCall;
  }

  public void setAutoInsertSemicolonAfterFunctionCall(boolean autoInsertSemicolonAfterFunctionCall) {
    myAutoInsertSemicolonAfterFunctionCall = autoInsertSemicolonAfterFunctionCall;
  }
}
