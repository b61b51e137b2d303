/*
 * Describes one remote PHP interpreter by combining three pieces of state: connection credentials
 * in a RemoteConnectionCredentialsWrapper, interpreter settings in a RemoteSdkPropertiesHolder
 * (interpreter path, helpers path, path mappings, validity, sudo flag), and an optional
 * PhpRemoteSdkTypeData. Credential requests go through a producer that is built on every call and
 * turns resolved connection credentials into a RemoteSdkCredentialsHolder snapshot of the current
 * settings. Naming and validation are handed to whichever PhpCredentialsContribution matches the
 * current connection type. save writes everything under a "remote_data" child, and loadRemote
 * rebuilds an instance from the interpreter home path plus that element. The SDK id is computed
 * from the connection id and interpreter path, so it cannot be set.
 */
package com.jetbrains.php.remote.interpreter;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.CredentialsType;
import com.intellij.remote.RemoteConnectionCredentialsWrapper;
import com.intellij.remote.RemoteCredentials;
import com.intellij.remote.RemoteSdkAdditionalData;
import com.intellij.remote.RemoteSdkCredentials;
import com.intellij.remote.RemoteSdkCredentialsBuilder;
import com.intellij.remote.RemoteSdkCredentialsHolder;
import com.intellij.remote.RemoteSdkCredentialsProducer;
import com.intellij.remote.RemoteSdkPropertiesHolder;
import com.intellij.remote.ext.CredentialsCase;
import com.intellij.remote.ext.CredentialsManager;
import com.intellij.remote.ext.LanguageCaseCollector;
import com.intellij.util.Consumer;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.config.interpreters.PhpInterpreterDecorator;
import com.jetbrains.php.config.interpreters.PhpSdkAdditionalData;
import com.jetbrains.php.config.phpInfo.PhpInfo;
import com.jetbrains.php.remote.PhpRemoteProcessManager;
import com.jetbrains.php.run.remote.PhpRemoteInterpreterManager;
import com.jetbrains.php.settingsSummary.util.PhpCredentialsContribution;
import com.jetbrains.plugins.remotesdk.RemoteSdkCredentialsProducerImpl;
import com.jetbrains.plugins.remotesdk.RemoteSdkUtil;

import java.util.Objects;

import javax.swing.JComponent;

import org.jdom.Element;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpRemoteSdkAdditionalData extends PhpSdkAdditionalData implements RemoteSdkAdditionalData<RemoteSdkCredentials> {
  /**
   * Accepts only instances of this exact class hierarchy; the one shared instance is handed out by
   * getRemoteSdkFilter.
   */
  private static final Condition<PhpSdkAdditionalData> ourRemoteSdkFilter = data -> data instanceof PhpRemoteSdkAdditionalData;

  private static final String NAME_PREFIX = "Remote ";
  private static final String REMOTE_INTERPRETER = "Remote interpreter path";
  /**
   * Helpers directory name given to the properties holder in both constructors and to every
   * credentials holder built in createPhpRemoteSdkCredentials.
   */
  private static final String HELPERS_DIR = ".phpstorm_helpers";

  private final RemoteConnectionCredentialsWrapper myRemoteConnectionCredentialsWrapper;
  private final RemoteSdkPropertiesHolder myRemoteSdkProperties;
  /**
   * Kept outside the properties holder, so copyToRemote copies it separately and equals/hashCode
   * do not look at it.
   */
  private boolean myInitialized;

  /**
   * Null until set or loaded; it is persisted through PhpRemoteProcessManager as a "type_data"
   * child.
   */
  private PhpRemoteSdkTypeData myTypeData = null;

  public PhpRemoteSdkAdditionalData() {
    myRemoteConnectionCredentialsWrapper = new RemoteConnectionCredentialsWrapper();
    myRemoteSdkProperties = new RemoteSdkPropertiesHolder(HELPERS_DIR);
  }

  /**
   * The path goes straight into the properties holder, so getSdkId and toPresentablePath see it at
   * once.
   */
  public PhpRemoteSdkAdditionalData(@NotNull String interpreterPath) {
    super();
    myRemoteConnectionCredentialsWrapper = new RemoteConnectionCredentialsWrapper();
    myRemoteSdkProperties = new RemoteSdkPropertiesHolder(HELPERS_DIR);
    setInterpreterPath(interpreterPath);
  }

  /**
   * A new producer is made on every call, so each credentials request sees the current wrapper; it
   * throws IllegalStateException when no PhpRemoteInterpreterManager is available, and every
   * credentials object it resolves is passed through createPhpRemoteSdkCredentials.
   */
  private RemoteSdkCredentialsProducer<RemoteSdkCredentials> getProducer() {
    PhpRemoteInterpreterManager manager = PhpRemoteInterpreterManager.getInstance();
    if (manager == null) {
      throw new IllegalStateException(PhpRemoteInterpreterManager.getRemoteInterpreterPluginIsDisabledErrorMessage());
    }
    return new RemoteSdkCredentialsProducerImpl<>(credentials -> createPhpRemoteSdkCredentials(credentials), myRemoteConnectionCredentialsWrapper,
                                                  true);
  }

  @NotNull
  public static Condition<PhpSdkAdditionalData> getRemoteSdkFilter() {
    return ourRemoteSdkFilter;
  }

  @Override
  public RemoteConnectionCredentialsWrapper connectionCredentials() {
    return myRemoteConnectionCredentialsWrapper;
  }

  public <C> void setCredentials(Key<C> key, C credentials) {
    myRemoteConnectionCredentialsWrapper.setCredentials(key, credentials);
  }

  @Override
  public CredentialsType getRemoteConnectionType() {
    return myRemoteConnectionCredentialsWrapper.getRemoteConnectionType();
  }

  @Override
  public void switchOnConnectionType(CredentialsCase... cases) {
    myRemoteConnectionCredentialsWrapper.switchType(cases);
  }


  /**
   * The name comes from the PhpCredentialsContribution that matches the current connection type;
   * if several run, the last one to set the Ref wins.
   */
  @NotNull
  @Override
  public String getRemoteConnectionPresentableName() {
    Ref<String> result = Ref.create();
    switchOnConnectionType(new LanguageCaseCollector<PhpCredentialsContribution>() {
      @Override
      protected void processLanguageContribution(PhpCredentialsContribution languageContribution,
                                                 Object credentials) {
        result.set(languageContribution.getConnectionPresentableName(credentials));
      }
    }.collectCases(PhpCredentialsContribution.class));
    return result.get();
  }

  /**
   * Builds a snapshot: connection credentials are copied first, then interpreter settings, then
   * the initialized, valid and derived sdkId values, so later changes to this object do not alter
   * the returned holder.
   */
  private RemoteSdkCredentials createPhpRemoteSdkCredentials(@NotNull RemoteCredentials credentials) {
    final RemoteSdkCredentialsHolder res = new RemoteSdkCredentialsHolder(HELPERS_DIR);
    RemoteSdkCredentialsBuilder.copyCredentials(credentials, res);
    myRemoteSdkProperties.copyTo(res);

    res.setInitialized(this.isInitialized());
    res.setValid(this.isValid());
    res.setSdkId(this.getSdkId());

    return res;
  }

  @Override
  @Nullable
  public String getPathToExecutable(String homePath) {
    // homePath is ignored; the stored interpreter path is always returned.
    return getInterpreterPath();
  }

  @Override
  @NotNull
  public String suggestName(@Nullable final PhpInfo phpInfo) {
    Ref<String> result = Ref.create();
    switchOnConnectionType(new LanguageCaseCollector<PhpCredentialsContribution>() {
      @Override
      protected void processLanguageContribution(PhpCredentialsContribution languageContribution,
                                                 Object credentials) {
        result.set(languageContribution.suggestName(credentials, phpInfo));
      }
    }.collectCases(PhpCredentialsContribution.class));
    // A contribution's suggestion takes priority; only when none set a value is the base name
    // prefixed, so a base name "X" becomes "Remote X".
    if (!result.isNull()) {
      return result.get();
    }
    return NAME_PREFIX + super.suggestName(phpInfo);
  }

  public String getInterpreterPath() {
    return myRemoteSdkProperties.getInterpreterPath();
  }

  public void setInterpreterPath(String interpreterPath) {
    myRemoteSdkProperties.setInterpreterPath(interpreterPath);
  }

  @Override
  public String getHelpersPath() {
    return myRemoteSdkProperties.getHelpersPath();
  }

  @Override
  public void setHelpersPath(String helpersPath) {
    myRemoteSdkProperties.setHelpersPath(helpersPath);
  }

  @Override
  public String getDefaultHelpersName() {
    return myRemoteSdkProperties.getDefaultHelpersName();
  }

  @NotNull
  public PathMappingSettings getPathMappings() {
    return myRemoteSdkProperties.getPathMappings();
  }

  public void setPathMappings(@Nullable PathMappingSettings pathMappings) {
    myRemoteSdkProperties.setPathMappings(pathMappings);
  }

  @Nullable
  public PhpRemoteSdkTypeData getTypeData() {
    return myTypeData;
  }

  public void setTypeData(@Nullable PhpRemoteSdkTypeData typeData) {
    myTypeData = typeData;
  }

  public boolean isHelpersVersionChecked() {
    return myRemoteSdkProperties.isHelpersVersionChecked();
  }

  @Override
  public void setHelpersVersionChecked(boolean helpersVersionChecked) {
    myRemoteSdkProperties.setHelpersVersionChecked(helpersVersionChecked);
  }

  public void setSdkId(String sdkId) {
    // Always throws, because getSdkId recomputes the id from the wrapper and interpreter path on
    // every call.
    throw new IllegalStateException("sdkId in this class is constructed based on fields, so it can't be set");
  }

  // derived from the connection id and the interpreter path
  public String getSdkId() {
    return constructSdkID(myRemoteConnectionCredentialsWrapper, myRemoteSdkProperties);
  }

  private static String constructSdkID(@NotNull RemoteConnectionCredentialsWrapper remoteConnectionCredentialsWrapper,
                                       @NotNull RemoteSdkPropertiesHolder properties) {
    // Plain concatenation with no separator: connection id "A" and path "/usr/bin/php" give
    // "A/usr/bin/php".
    return remoteConnectionCredentialsWrapper.getId() + properties.getInterpreterPath();
  }

  @Override
  @NotNull
  public String constructFullInterpreterPath(@NotNull String exePath) {
    // Same prefixing as the SDK id but with the given path; loadRemote reverses it with
    // RemoteSdkCredentialsHolder.getInterpreterPathFromFullPath on the interpreter home path.
    return myRemoteConnectionCredentialsWrapper.getId() + exePath;
  }

  public boolean isInitialized() {
    return myInitialized;
  }

  public void setInitialized(boolean initialized) {
    myInitialized = initialized;
  }

  public boolean isValid() {
    return myRemoteSdkProperties.isValid();
  }

  @Override
  public void setValid(boolean valid) {
    myRemoteSdkProperties.setValid(valid);
  }

  public boolean isRunAsRootViaSudo() {
    return myRemoteSdkProperties.isRunAsRootViaSudo();
  }

  public void setRunAsRootViaSudo(boolean runAsRootViaSudo) {
    myRemoteSdkProperties.setRunAsRootViaSudo(runAsRootViaSudo);
  }

  @Deprecated
  public RemoteSdkCredentials getRemoteSdkCredentials() throws InterruptedException, ExecutionException {
    // Like the other get and produce methods, this delegates to a fresh producer, so it can fail
    // with IllegalStateException when the remote interpreter manager is missing.
    return getProducer().getRemoteSdkCredentials();
  }

  @Override
  public RemoteSdkCredentials getRemoteSdkCredentials(@Nullable Project project, boolean allowSynchronousInteraction)
    throws InterruptedException, ExecutionException {
    return getProducer().getRemoteSdkCredentials(project, allowSynchronousInteraction);
  }

  @Override
  public RemoteSdkCredentials getRemoteSdkCredentials(boolean allowSynchronousInteraction) throws InterruptedException, ExecutionException {
    return getProducer().getRemoteSdkCredentials(allowSynchronousInteraction);
  }

  public boolean connectionEquals(PhpRemoteSdkAdditionalData data) {
    // Compares only connection credentials, ignoring interpreter path and settings; data must be
    // non-null because its field is read directly.
    return myRemoteConnectionCredentialsWrapper.equals(data.myRemoteConnectionCredentialsWrapper);
  }

  @Override
  public Object getRemoteSdkDataKey() {
    return myRemoteConnectionCredentialsWrapper.getConnectionKey();
  }

  @Override
  public void produceRemoteSdkCredentials(Consumer<? super RemoteSdkCredentials> remoteSdkCredentialsConsumer) {
    getProducer().produceRemoteSdkCredentials(remoteSdkCredentialsConsumer);
  }

  @Override
  public void produceRemoteSdkCredentials(boolean allowSynchronousInteraction,
                                          Consumer<? super RemoteSdkCredentials> remoteSdkCredentialsConsumer) {
    getProducer().produceRemoteSdkCredentials(allowSynchronousInteraction, remoteSdkCredentialsConsumer);
  }

  @Override
  public void produceRemoteSdkCredentials(@Nullable Project project, boolean allowSynchronousInteraction,
                                          Consumer<? super RemoteSdkCredentials> remoteSdkCredentialsConsumer) {
    getProducer().produceRemoteSdkCredentials(project, allowSynchronousInteraction, remoteSdkCredentialsConsumer);
  }


  @Override
  @Nullable
  @NlsContexts.DialogMessage
  public String validate(@Nullable Project project, @Nullable JComponent parent) {
    Ref<@Nls String> error = new Ref<>(null);
    // Checks run in order: the contribution's connection error, then a missing interpreter path,
    // then base validation; the first non-empty message is returned.
    myRemoteConnectionCredentialsWrapper.switchType(new LanguageCaseCollector<PhpCredentialsContribution>() {
      @Override
      protected void processLanguageContribution(PhpCredentialsContribution languageContribution,
                                                 Object credentials) {
        error.set(languageContribution.validate(project, credentials));
      }
    }.collectCases(PhpCredentialsContribution.class));
    // An empty string from the contribution counts as no error and falls through to the later
    // checks.
    if (StringUtil.isNotEmpty(error.get())) {
      return error.get();
    }
    else if (StringUtil.isEmpty(getInterpreterPath())) {
      return PhpBundle.message("validation.value.is.not.specified.or.invalid", REMOTE_INTERPRETER);
    }
    return super.validate(project, parent);
  }

  @Override
  @NotNull
  public PhpInterpreterDecorator getDecorator() {
    return PhpRemoteInterpreterDecorator.INSTANCE;
  }

  @Override
  public void save(@NotNull final Element rootElement) {
    // Base settings go on the root element, and the remote settings, type data and credentials all
    // go into one "remote_data" child.
    super.save(rootElement);
    final Element data = new Element("remote_data");
    myRemoteSdkProperties.save(data);
    saveTypeData(this, data);
    rootElement.addContent(data);

    // Credentials are written after the child is attached; this still lands in the saved tree
    // because the same Element object is modified.
    myRemoteConnectionCredentialsWrapper.save(data);
  }

  @NotNull
  public static PhpRemoteSdkAdditionalData loadRemote(@NotNull PhpInterpreter interpreter,
                                                      @Nullable Element rootElement,
                                                      @Nullable Project project) {
    String interpreterPath = interpreter.getHomePath();
    // The home path carries the connection prefix; only the interpreter-path part is kept for the
    // constructor.
    assert interpreterPath != null;
    PhpRemoteSdkAdditionalData data =
      new PhpRemoteSdkAdditionalData(RemoteSdkCredentialsHolder.getInterpreterPathFromFullPath(interpreterPath));

    // Base fields are loaded even when rootElement is null, in which case nothing remote is read.
    load(data, rootElement);
    if (rootElement != null) {
      Element subElement = rootElement.getChild("remote_data");

      // Credentials are loaded even when the "remote_data" child is missing, and then the
      // outdated-SDK update and full credential load run before the interpreter settings are read.
      CredentialsManager.getInstance().loadCredentials(interpreterPath, subElement, data);
      CredentialsManager.updateOutdatedSdk(data, project);

      RemoteSdkUtil.fullyLoadCredentials(data, project);

      // Interpreter settings and type data are restored only when the child exists; otherwise the
      // path from the home path and default settings remain.
      if (subElement != null) {
        data.myRemoteSdkProperties.load(subElement);
        data.myTypeData = loadTypeData(data, subElement);
      }
    }
    return data;
  }

  private static void saveTypeData(@NotNull final PhpRemoteSdkAdditionalData data, @NotNull final Element element) {
    // Any ExecutionException leaves the element without a "type_data" child, and a null result
    // from the process manager is likewise skipped.
    try {
      final Element child = PhpRemoteProcessManager.getInstance(data).saveDataType("type_data", data);
      if (child != null)
        element.addContent(child);
    }
    catch (ExecutionException ignored) {
    }
  }

  @Nullable
  private static PhpRemoteSdkTypeData loadTypeData(@NotNull PhpRemoteSdkAdditionalData data,
                                                   @NotNull final Element element) {
    try {
      // The child may be absent, and null is then passed on to loadDataType; an ExecutionException
      // makes this method return null.
      final Element subElement = element.getChild("type_data");
      return PhpRemoteProcessManager.getInstance(data).loadDataType(data, subElement);
    }
    catch (ExecutionException ignored) {
    }
    return null;
  }


  @NotNull
  @Override
  public PhpRemoteSdkAdditionalData copy() {
    // The no-argument constructor gives fresh holders, which copyToRemote then fills.
    final PhpRemoteSdkAdditionalData copy = new PhpRemoteSdkAdditionalData();
    copyToRemote(copy);

    return copy;
  }

  public void copyToRemote(@NotNull PhpRemoteSdkAdditionalData copy) {
    // Base fields are copied first, then the initialized flag and interpreter settings, then
    // credentials under the key of the current connection type; the type data object is assigned
    // as is, so both instances share it.
    copyTo(copy);

    copy.myInitialized = myInitialized;
    myRemoteSdkProperties.copyTo(copy.myRemoteSdkProperties);

    copy.setCredentials(myRemoteConnectionCredentialsWrapper.getRemoteConnectionType().getCredentialsKey(),
                        myRemoteConnectionCredentialsWrapper.getCredentials());
    copy.setTypeData(getTypeData());
  }

  @Nls
  public String toPresentablePath() {
    // Connection id "A" and path "/usr/bin/php" give "[A]:/usr/bin/php".
    return "[" + myRemoteConnectionCredentialsWrapper.getId() + "]:" + myRemoteSdkProperties.getInterpreterPath();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Requires the exact same class, so a subclass instance never equals a
    // PhpRemoteSdkAdditionalData.
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;
    PhpRemoteSdkAdditionalData data = (PhpRemoteSdkAdditionalData)o;
    // myInitialized is not compared, matching hashCode, which uses the same fields plus the base
    // hash.
    return Objects.equals(myRemoteConnectionCredentialsWrapper, data.myRemoteConnectionCredentialsWrapper) &&
           Objects.equals(myRemoteSdkProperties, data.myRemoteSdkProperties) &&
           Objects.equals(myTypeData, data.myTypeData);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), myRemoteConnectionCredentialsWrapper, myRemoteSdkProperties, myTypeData);
  }
}
