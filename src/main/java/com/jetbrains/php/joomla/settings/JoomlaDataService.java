/*
 * Keeps the per-project Joomla support settings and persists them through the nested State bean.
 * The settings are an enabled flag, the Joomla and config paths, two do-not-ask flags and the
 * extension type. getState copies the service fields into a fresh State, and loadState copies them
 * back. setState does the same, but it first snapshots the old State so that notifyListeners can
 * compare the two and, only on a change, refresh include paths and offer formatting and file
 * templates. Static helpers read the database table prefix from the project's configuration class,
 * recall the last nonblank paths stored application-wide, and recognize the Joomla database driver
 * and query classes by fully qualified name.
 */
package com.jetbrains.php.joomla.settings;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Tag;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.joomla.JoomlaExtensionType;
import com.jetbrains.php.joomla.init.JoomlaContentConfigurationManager;
import com.jetbrains.php.joomla.init.JoomlaFileTemplatesManager;
import com.jetbrains.php.joomla.init.JoomlaFormattingManager;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stored under the JoomlaConfiguration name in the project's workspace file, so each project keeps
 * its own copy.
 */
@com.intellij.openapi.components.State(name = "JoomlaConfiguration", storages = {@Storage("$WORKSPACE_FILE$")})
public class JoomlaDataService implements PersistentStateComponent<JoomlaDataService.State>, Disposable {
  // Table prefix that getDbPrefix returns when no prefix can be read from the configuration class.
  public static final String JOS = "jos_";
  public static final String PREFIX = "#__";
  // Application-wide property keys under which State.setJoomlaPath and State.setJoomlaConfigPath
  // remember the last nonblank paths; getLastJoomlaPath and getLastJoomlaConfigPath read them
  // back.
  private static final String JOOMLA_PATH_PROPERTY = "joomla.support.joomlaPath";
  private static final String JOOMLA_PATH_CONFIG_PROPERTY = "joomla.support.joomlaConfigPath";

  // Fully qualified names of the legacy global database classes; the namespaced forms follow, and
  // isDbDriverClass and isQueryClass accept either form.
  public static final String J_DATABASE_QUERY = "\\JDatabaseQuery";
  public static final String J_DATABASE_DRIVER = "\\JDatabaseDriver";

  public static final String DATABASE_QUERY = "\\Joomla\\Database\\DatabaseQuery";
  public static final String DATABASE_DRIVER = "\\Joomla\\Database\\DatabaseDriver";

  @NotNull private final Project myProject;

  // Live copies of the State fields: loadState overwrites all six and getState snapshots them, so
  // the setters below only change these fields, and the values reach storage through getState.
  private boolean isEnabled;
  private boolean myDoNotAskAgain;
  private boolean myDoNotAskContentConfigurationAgain;

  private String myJoomlaPath;
  private String myJoomlaConfigPath;

  private JoomlaExtensionType myJoomlaExtensionType;

  public JoomlaDataService(@NotNull Project project) {
    myProject = project;
  }

  public boolean isEnabled() {
    return isEnabled;
  }

  public boolean doNotAskAgain() {
    return myDoNotAskAgain;
  }

  // Project-level service lookup, so each project gets its own instance, constructed with that
  // project.
  public static JoomlaDataService getInstance(Project project) {
    return project.getService(JoomlaDataService.class);
  }

  @Override
  public void dispose() {
  }

  // Reads the default value of the dbprefix field declared directly in the configuration class,
  // without searching inherited fields, and returns its string form. If the class, the field or
  // its default value is missing, it falls back to jos_; for example, a configuration class with
  // no dbprefix field yields jos_.
  public static String getDbPrefix(Project project) {
    PhpClass configurationClass = JoomlaContentConfigurationManager.getInstance().getConfigurationClass(project);
    if (configurationClass != null) {
      Field dbprefix = configurationClass.findFieldByName("dbprefix", false);
      if (dbprefix != null) {
        PsiElement defaultValue = dbprefix.getDefaultValue();
        if (defaultValue != null) {
          return PhpCodeInsightUtil.toString(defaultValue);
        }
      }
    }
    return JOS;
  }

  @Nullable
  public static String getLastJoomlaPath() {
    return PropertiesComponent.getInstance().getValue(JOOMLA_PATH_PROPERTY);
  }

  // The extension type is not a constructor argument, so it is set on the returned state separately.
  @Nullable
  @Override
  public State getState() {
    State state = new State(isEnabled, myJoomlaPath, myJoomlaConfigPath, myDoNotAskAgain, myDoNotAskContentConfigurationAgain);
    state.setJoomlaExtensionType(myJoomlaExtensionType);
    return state;
  }

  public void setEnabled(boolean enabled) {
    isEnabled = enabled;
  }

  @Override
  public void loadState(@NotNull State state) {
    this.isEnabled = state.isEnabled();
    this.myJoomlaPath = state.getJoomlaPath();
    this.myJoomlaConfigPath = state.getJoomlaConfigPath();
    this.myDoNotAskAgain = state.isDoNotAskAgain();
    this.myJoomlaExtensionType = state.getJoomlaExtensionType();
    this.myDoNotAskContentConfigurationAgain = state.isDoNotAskContentConfigAgain();
  }

  public void setDoNotAskContentConfigurationAgain(boolean doNotAskContentConfigurationAgain) {
    myDoNotAskContentConfigurationAgain = doNotAskContentConfigurationAgain;
  }


  // The snapshot must be taken before loadState, because getState builds a fresh State from the
  // current fields. Taken afterwards, it would equal the new state, and notifyListeners would do
  // nothing.
  public void setState(State state) {
    State oldState = getState();
    loadState(state);
    notifyListeners(state, oldState);
  }

  private void notifyListeners(State state, State oldState) {
    // Nothing runs when every field is unchanged, so reapplying identical settings triggers no
    // refresh or offer. Otherwise include paths are refreshed first, then the formatting offer
    // runs (skipped in unit test mode), and then the file template offer runs; each is given both
    // states to compare.
    if (state.equals(oldState)) return;
    JoomlaContentConfigurationManager.getInstance().refreshIncludePaths(state, myProject);
    if (!ApplicationManager.getApplication().isUnitTestMode()) {
      JoomlaFormattingManager.offerJoomlaFormatting(state, oldState, myProject);
    }
    final JoomlaFileTemplatesManager myTemplatesManager = new JoomlaFileTemplatesManager(myProject);
    myTemplatesManager.offerJoomlaFileTemplates(state, oldState);
  }

  @NlsSafe
  public String getJoomlaPath() {
    return myJoomlaPath;
  }

  @NlsSafe
  public String getJoomlaConfigPath() {
    return myJoomlaConfigPath;
  }

  public void setDoNotAskAgain(boolean doNotAskAgain) {
    myDoNotAskAgain = doNotAskAgain;
  }

  public JoomlaExtensionType getJoomlaExtensionType() {
    return myJoomlaExtensionType;
  }

  // Like getLastJoomlaPath, but for the path stored by State.setJoomlaConfigPath.
  public static String getLastJoomlaConfigPath() {
    return PropertiesComponent.getInstance().getValue(JOOMLA_PATH_CONFIG_PROPERTY);
  }

  // True for either the legacy JDatabaseDriver FQN or the namespaced Joomla Database
  // DatabaseDriver FQN; a null class gives false.
  public static boolean isDbDriverClass(@Nullable PhpClass phpClass) {
    return phpClass != null && (phpClass.getFQN().equals(J_DATABASE_DRIVER)
                                ||
                                phpClass.getFQN().equals(DATABASE_DRIVER));
  }

  public static boolean isQueryClass(@Nullable PhpClass phpClass) {
    return phpClass != null && (phpClass.getFQN().equals(J_DATABASE_QUERY)
                                ||
                                phpClass.getFQN().equals(DATABASE_QUERY));
  }

  // Serialized bean: the flags and the extension type are written as attributes and the two paths
  // as child tags. The no-arg constructor lets the serializer create an instance before it fills
  // the fields.
  @Tag
  public static class State {
    private boolean isEnabled;
    private String myJoomlaPath;
    private String myJoomlaConfigPath;
    private boolean myDoNotAskAgain;

    private boolean myDoNotAskContentConfigAgain;

    private JoomlaExtensionType myJoomlaExtensionType;

    public State() {
    }

    /**
     * Assigns the paths directly, so unlike setJoomlaPath and setJoomlaConfigPath it records
     * nothing in the application properties.
     */
    public State(boolean enabled,
                 String joomlaPath,
                 String joomlaConfigPath,
                 boolean doNotAskAgain,
                 boolean doNotAskContentConfigAgain) {
      this.isEnabled = enabled;
      myJoomlaPath = joomlaPath;
      myJoomlaConfigPath = joomlaConfigPath;
      myDoNotAskAgain = doNotAskAgain;
      myDoNotAskContentConfigAgain = doNotAskContentConfigAgain;
    }

    @Attribute("enabled")
    public boolean isEnabled() {
      return isEnabled;
    }

    public void setEnabled(boolean enabled) {
      isEnabled = enabled;
    }

    @Tag("joomlaPath")
    public String getJoomlaPath() {
      return myJoomlaPath;
    }

    public void setJoomlaPathPath(String joomlaPath) {
      myJoomlaPath = joomlaPath;
    }

    @Tag("joomlaConfigPath")
    public String getJoomlaConfigPath() {
      return myJoomlaConfigPath;
    }

    /**
     * Besides storing the path, this remembers a nonblank value application-wide. An empty or
     * whitespace-only path is kept on this State but leaves the previously remembered value
     * intact.
     */
    public void setJoomlaConfigPath(String joomlaConfigPath) {
      myJoomlaConfigPath = joomlaConfigPath;
      if (!StringUtil.isEmptyOrSpaces(myJoomlaConfigPath)) {
        PropertiesComponent.getInstance().setValue(JOOMLA_PATH_CONFIG_PROPERTY, myJoomlaConfigPath);
      }
    }

    @Attribute("doNotAskAgain")
    public boolean isDoNotAskAgain() {
      return myDoNotAskAgain;
    }

    public void setDoNotAskAgain(boolean doNotAskAgain) {
      myDoNotAskAgain = doNotAskAgain;
    }

    @Attribute("doNotAskConfigAgain")
    public boolean isDoNotAskContentConfigAgain() {
      return myDoNotAskContentConfigAgain;
    }

    @Attribute("joomlaExtensionType")
    public JoomlaExtensionType getJoomlaExtensionType() {
      return myJoomlaExtensionType;
    }

    public void setJoomlaExtensionType(JoomlaExtensionType joomlaExtensionType) {
      myJoomlaExtensionType = joomlaExtensionType;
    }

    public void setDoNotAskContentConfigAgain(boolean doNotAskContentConfigAgain) {
      myDoNotAskContentConfigAgain = doNotAskContentConfigAgain;
    }

    /**
     * Same rule as setJoomlaConfigPath: a blank path is stored here but does not replace the
     * remembered one.
     */
    public void setJoomlaPath(String joomlaPath) {
      myJoomlaPath = joomlaPath;
      if (!StringUtil.isEmptyOrSpaces(myJoomlaPath)) {
        PropertiesComponent.getInstance().setValue(JOOMLA_PATH_PROPERTY, myJoomlaPath);
      }
    }

    /**
     * Compares all six fields, matching hashCode. notifyListeners relies on this to skip unchanged
     * settings, so any new field must be added here and in hashCode too.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      State state = (State)o;
      return isEnabled == state.isEnabled &&
             myDoNotAskAgain == state.myDoNotAskAgain &&
             myDoNotAskContentConfigAgain == state.myDoNotAskContentConfigAgain &&
             Objects.equals(myJoomlaPath, state.myJoomlaPath) &&
             Objects.equals(myJoomlaConfigPath, state.myJoomlaConfigPath) &&
             myJoomlaExtensionType == state.myJoomlaExtensionType;
    }

    @Override
    public int hashCode() {
      return Objects.hash(isEnabled, myJoomlaPath, myJoomlaConfigPath, myDoNotAskAgain, myDoNotAskContentConfigAgain, myJoomlaExtensionType);
    }
  }
}
