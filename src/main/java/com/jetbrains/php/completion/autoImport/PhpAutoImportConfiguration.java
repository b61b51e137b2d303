/*
 * Holds the application-wide PHP auto-import settings and persists them to php.xml under the
 * PhpAutoImport component, in the code settings category. getInstance fetches the application
 * service; the platform calls getState to save and loadState to restore. State is a bean whose
 * annotated getters map each setting to a named XML attribute, and its field initializers supply
 * the value of anything that is not stored. On every load, two deprecated boolean flags are
 * converted into per-symbol GlobalSymbolBehavior values before the loaded state replaces the
 * current one.
 */
package com.jetbrains.php.completion.autoImport;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.SettingsCategory;
import com.intellij.openapi.components.Storage;
import com.intellij.util.xmlb.annotations.Attribute;

import org.jetbrains.annotations.NotNull;

@com.intellij.openapi.components.State(name = "PhpAutoImport", storages = @Storage("php.xml"), category = SettingsCategory.CODE)
public class PhpAutoImportConfiguration implements PersistentStateComponent<PhpAutoImportConfiguration.State> {
  public static PhpAutoImportConfiguration getInstance() {
    return ApplicationManager.getApplication().getService(PhpAutoImportConfiguration.class);
  }

  public enum GlobalSymbolBehavior {
    PREFER_FALLBACK,
    PREFER_IMPORT,
    PREFER_FQN,
  }

  public enum ImportOnPaste {
    ALL,
    ASK,
    NONE
  }

  /**
   * Mutable settings bean read and written by the platform's XML serializer through its getter and
   * setter pairs.
   */
  public static class State {
    private boolean myAutoImportInFileScope = false;

    private boolean myAutoImportInNamespaceScope = true;

    private boolean myAutoImportFromGlobalSpace = false;

    private boolean myPrependGlobalFunctionsAndConstants = false;

    /**
     * Defaults are PREFER_FQN for classes and PREFER_FALLBACK for functions and constants; they
     * remain in effect whenever the migration in loadState leaves a kind unchanged.
     */
    private GlobalSymbolBehavior myGlobalClassBehavior = GlobalSymbolBehavior.PREFER_FQN;

    private GlobalSymbolBehavior myGlobalFunctionBehavior = GlobalSymbolBehavior.PREFER_FALLBACK;

    private GlobalSymbolBehavior myGlobalConstantBehavior = GlobalSymbolBehavior.PREFER_FALLBACK;

    private ImportOnPaste myImportOnPaste = ImportOnPaste.ASK;

    @Attribute("import_on_paste")
    public ImportOnPaste getImportOnPaste() {
      return myImportOnPaste;
    }

    public void setImportOnPaste(ImportOnPaste importOnPaste) {
      myImportOnPaste = importOnPaste;
    }

    @Attribute("auto_import_file_scope")
    public boolean isAutoImportInFileScope() {
      return myAutoImportInFileScope;
    }

    public void setAutoImportInFileScope(boolean autoImportInFileScope) {
      myAutoImportInFileScope = autoImportInFileScope;
    }

    @Attribute("auto_import_namespace_scope")
    public boolean isAutoImportInNamespaceScope() {
      return myAutoImportInNamespaceScope;
    }

    public void setAutoImportInNamespaceScope(boolean autoImportInNamespaceScope) {
      myAutoImportInNamespaceScope = autoImportInNamespaceScope;
    }

    /**
     * Still readable so stored values can be migrated; loadState turns a true value into behavior
     * settings and then clears it.
     */
    @Deprecated(forRemoval = true)
    @Attribute("auto_import_from_global_scope")
    public boolean isAutoImportFromGlobalSpace() {
      return myAutoImportFromGlobalSpace;
    }

    @Deprecated(forRemoval = true)
    public void setAutoImportFromGlobalSpace(boolean autoImportFromGlobalSpace) {
      myAutoImportFromGlobalSpace = autoImportFromGlobalSpace;
    }

    @Deprecated(forRemoval = true)
    @Attribute("prepend_global_functions_and_constants")
    public boolean isPrependGlobalFunctionsAndConstants() {
      return myPrependGlobalFunctionsAndConstants;
    }

    @Deprecated(forRemoval = true)
    public void setPrependGlobalFunctionsAndConstants(boolean prependGlobalFunctionsAndConstants) {
      myPrependGlobalFunctionsAndConstants = prependGlobalFunctionsAndConstants;
    }

    @Attribute("global_class_behavior")
    public GlobalSymbolBehavior getGlobalClassBehavior() {
      return myGlobalClassBehavior;
    }

    public void setGlobalClassBehavior(GlobalSymbolBehavior globalClassBehavior) {
      myGlobalClassBehavior = globalClassBehavior;
    }

    @Attribute("global_function_behavior")
    public GlobalSymbolBehavior getGlobalFunctionBehavior() {
      return myGlobalFunctionBehavior;
    }

    public void setGlobalFunctionBehavior(GlobalSymbolBehavior globalFunctionBehavior) {
      myGlobalFunctionBehavior = globalFunctionBehavior;
    }

    @Attribute("global_constant_behavior")
    public GlobalSymbolBehavior getGlobalConstantBehavior() {
      return myGlobalConstantBehavior;
    }

    public void setGlobalConstantBehavior(GlobalSymbolBehavior globalConstantBehavior) {
      myGlobalConstantBehavior = globalConstantBehavior;
    }
  }

  /**
   * Replaced as a whole by loadState; getState returns this same object, so changes made through
   * its setters are what gets saved.
   */
  private State myState = new State();

  @Override
  public @NotNull State getState() {
    return myState;
  }

  @Override
  public void loadState(@NotNull State state) {
    // Migration runs on the incoming state before it is stored, so right after a load getState
    // reports both deprecated flags as false.
    migrateGlobalSymbolBehavior(state);
    myState = state;
  }

  // Converts the deprecated flags into the global symbol behaviors
  private static void migrateGlobalSymbolBehavior(@NotNull State state) {
    // The global-space flag maps all three symbol kinds to PREFER_IMPORT and is then cleared.
    if (state.isAutoImportFromGlobalSpace()) {
      state.setGlobalClassBehavior(GlobalSymbolBehavior.PREFER_IMPORT);
      state.setGlobalFunctionBehavior(GlobalSymbolBehavior.PREFER_IMPORT);
      state.setGlobalConstantBehavior(GlobalSymbolBehavior.PREFER_IMPORT);
      state.setAutoImportFromGlobalSpace(false);
    }
    // This check runs after the first one, so it wins for functions and constants: with both flags
    // true the result is PREFER_IMPORT for classes and PREFER_FQN for functions and constants.
    if (state.isPrependGlobalFunctionsAndConstants()) {
      state.setGlobalFunctionBehavior(GlobalSymbolBehavior.PREFER_FQN);
      state.setGlobalConstantBehavior(GlobalSymbolBehavior.PREFER_FQN);
      state.setPrependGlobalFunctionsAndConstants(false);
    }
  }
}
