/*
 * Holds the per-interpreter settings: debugger id and extension, custom ini path, interpreter id
 * and a list of configuration options. save writes them as attributes and child elements of a JDOM
 * element. load reads them back into a new or given instance, and copy duplicates an instance
 * through copyTo and the setters. The option list is passed through the clone function on every
 * get and set, so callers get and hand over new lists rather than the stored one. The interpreter
 * id lives only in memory: save, load, copyTo, equals and hashCode do not touch it.
 */
package com.jetbrains.php.config.interpreters;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.SdkAdditionalData;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.xmlb.XmlSerializer;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.config.commandLine.PhpCommandSettingsBuilder;
import com.jetbrains.php.config.phpInfo.PhpInfo;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpSdkAdditionalData implements SdkAdditionalData {

  private final static String DEFAULT_NAME = "PHP";

  public static final String DEBUGGER_ID = "debugger_id";
  public static final String DEBUGGER_EXTENSION = "debugger_extension";
  public static final String CUSTOM_INI = "custom_ini";
  public static final String CONFIGURATION_OPTIONS = "configuration_options";

  /**
   * Default debugger id; load keeps it whenever the stored attribute is missing or empty.
   */
  @Nullable
  private String myDebuggerId = "php.debugger.XDebug";
  @Nullable
  private String myDebuggerExtension = null;
  @Nullable
  private String myInterpreterId;
  @Nullable
  private String myCustomIniPath;
  /**
   * Subclasses may read this list directly, but the setter always replaces it with a cloned list.
   */
  @NotNull
  protected List<PhpConfigurationOptionData> myConfigurationOptions = new ArrayList<>();

  @Nullable
  public String getDebuggerId() {
    return myDebuggerId;
  }

  public void setDebuggerId(@Nullable String debuggerId) {
    myDebuggerId = debuggerId;
  }

  @Nullable
  public String getDebuggerExtension() {
    return myDebuggerExtension;
  }

  public void setDebuggerExtension(@Nullable String debuggerExtension) {
    myDebuggerExtension = debuggerExtension;
  }

  @Nullable
  public String getInterpreterId() {
    return this.myInterpreterId;
  }

  public void setInterpreterId(@Nullable String interpreterId) {
    this.myInterpreterId = interpreterId;
  }

  @Nullable
  public String getCustomIniPath() {
    return myCustomIniPath;
  }

  public void setCustomIniPath(@Nullable String customIniPath) {
    this.myCustomIniPath = customIniPath;
  }

  @NotNull
  public List<PhpConfigurationOptionData> getConfigurationOptions() {
    return cloneConfigurationOptions(myConfigurationOptions);
  }

  public void setConfigurationOptions(@NotNull List<PhpConfigurationOptionData> options) {
    myConfigurationOptions = cloneConfigurationOptions(options);
  }

  @NotNull
  public static List<PhpConfigurationOptionData> cloneConfigurationOptions(@NotNull List<? extends PhpConfigurationOptionData> options) {
    // Each option is mapped through CLONE_FUNCTION into a new list, keeping the input order.
    List<PhpConfigurationOptionData> clonedOptions = ContainerUtil.map(options, PhpConfigurationOptionData.CLONE_FUNCTION);
    // An empty result is swapped for a fresh ArrayList, so an empty option list that is stored or
    // returned is always a new, modifiable one.
    return clonedOptions.isEmpty() ? new ArrayList<>() : clonedOptions;
  }

  /**
   * A null result means no problem was found; this class never reports one.
   */
  @Nullable
  public @NlsContexts.DialogMessage String validate(@Nullable Project project, @Nullable JComponent component) {
    return null;
  }

  @NotNull
  public PhpInterpreterDecorator getDecorator() {
    return PhpLocalInterpreterDecorator.INSTANCE;
  }

  @Nullable
  public String getPathToExecutable(@Nullable String homePath) {
    try {
      return PhpCommandSettingsBuilder.findPhpBinary(homePath).getPresentableUrl();
    }
    catch (ExecutionException e) {
      return null;
    }
  }

  @NotNull
  @Nls
  public String suggestName(@Nullable PhpInfo info) {
    // For example, info whose level presents as "7.4" gives "PHP 7.4"; a null info or a level that
    // cannot be parsed falls back to the plain default.
    if (info != null) {
      // build the name from the detected language level
      PhpLanguageLevel phpLanguageLevel = PhpLanguageLevel.parse(info);
      if (phpLanguageLevel != null) {
        return "PHP " + phpLanguageLevel.getPresentableName();
      }
    }
    return DEFAULT_NAME;
  }

  /**
   * The debugger id is always written, while the extension and ini path are written only when
   * non-empty. Options are nested under one configuration_options child, one serialized element
   * each, and only when the list has entries.
   */
  public void save(@NotNull Element rootElement) {
    // A null id is written as an empty attribute, which load skips, so after a round trip the
    // field holds the default id again.
    rootElement.setAttribute(DEBUGGER_ID, StringUtil.notNullize(getDebuggerId()));
    if (StringUtil.isNotEmpty(getDebuggerExtension())) {
      rootElement.setAttribute(DEBUGGER_EXTENSION, getDebuggerExtension());
    }
    if (StringUtil.isNotEmpty(getCustomIniPath())) {
      rootElement.setAttribute(CUSTOM_INI, getCustomIniPath());
    }

    if (!myConfigurationOptions.isEmpty()) {
      Element optionsElement = new Element(CONFIGURATION_OPTIONS);
      for (PhpConfigurationOptionData option : myConfigurationOptions) {
        Element serialize = XmlSerializer.serialize(option);
        optionsElement.addContent(serialize);
      }
      rootElement.addContent(optionsElement);
    }
  }

  @NotNull
  public static PhpSdkAdditionalData load(@Nullable final Element element) {
    PhpSdkAdditionalData data = new PhpSdkAdditionalData();
    load(data, element);
    return data;
  }

  /**
   * Each attribute is applied only when present and non-empty; otherwise the field keeps its
   * current value. The one local variable is reused for all three attributes.
   */
  protected static void load(@NotNull PhpSdkAdditionalData data, @Nullable Element element) {
    if (element != null) {
      Attribute debugger = element.getAttribute(DEBUGGER_ID);

      if (debugger != null && StringUtil.isNotEmpty(debugger.getValue())) {
        data.setDebuggerId(debugger.getValue());
      }
      debugger = element.getAttribute(DEBUGGER_EXTENSION);
      if (debugger != null && StringUtil.isNotEmpty(debugger.getValue())) {
        data.setDebuggerExtension(debugger.getValue());
      }
      debugger = element.getAttribute(CUSTOM_INI);
      if (debugger != null && StringUtil.isNotEmpty(debugger.getValue())) {
        data.setCustomIniPath(debugger.getValue());
      }

      // Only the first configuration_options child is read. Its children are deserialized in
      // document order, and the setter clones the resulting list.
      Element optionsElement = element.getChild(CONFIGURATION_OPTIONS);
      if (optionsElement != null) {
        List<PhpConfigurationOptionData> configurationOptions = new ArrayList<>();
        for (Element serialized : optionsElement.getChildren()) {
          PhpConfigurationOptionData option = XmlSerializer.deserialize(serialized, PhpConfigurationOptionData.class);
          configurationOptions.add(option);
        }
        data.setConfigurationOptions(configurationOptions);
      }
    }
  }

  @NotNull
  public PhpSdkAdditionalData copy() {
    PhpSdkAdditionalData data = new PhpSdkAdditionalData();
    copyTo(data);
    return data;
  }

  /**
   * The options are cloned twice, once by the getter and once by the setter; the interpreter id is
   * not carried over.
   */
  protected void copyTo(@NotNull PhpSdkAdditionalData data) {
    data.setDebuggerId(getDebuggerId());
    data.setDebuggerExtension(getDebuggerExtension());
    data.setConfigurationOptions(getConfigurationOptions());
    data.setCustomIniPath(getCustomIniPath());
  }

  @SuppressWarnings("HardCodedStringLiteral")
  public String toPresentablePath() {
    return "local";
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    final PhpSdkAdditionalData data = (PhpSdkAdditionalData)o;

    if (!StringUtil.equals(myDebuggerId, data.myDebuggerId)) {
      return false;
    }
    if (!StringUtil.equals(myCustomIniPath, data.myCustomIniPath)) {
      return false;
    }
    if (!StringUtil.equals(myDebuggerExtension, data.myDebuggerExtension)) {
      return false;
    }
    if (!myConfigurationOptions.equals(data.myConfigurationOptions)) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    int result = StringUtil.notNullize(myDebuggerId).hashCode();
    result += 31 * StringUtil.notNullize(myDebuggerExtension).hashCode();
    result += 31 * StringUtil.notNullize(myCustomIniPath).hashCode();
    for (PhpConfigurationOptionData option : myConfigurationOptions) {
      result += 31 * result + option.hashCode();
    }

    return result;
  }
}
