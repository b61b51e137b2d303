/*
 * Holds the editable settings of one command-line framework tool (name, invoke text, alias,
 * enabled flag, id and extra data) and maps them to and from a JDOM "framework" element.
 * writeToDocument builds the root element with attributes, an optional CDATA extraData child and a
 * child for each command that belongs to this description. readFromElementWithVersion validates an
 * element and returns the description together with its format version. readFromElement keeps only
 * the description, while readCommandsFromElement passes both values to
 * FrameworkCommand.readFromElement for every "command" child.
 */
package com.jetbrains.php.framework.data;

import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.FrameworkBundle;
import com.jetbrains.php.framework.FrameworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.CDATA;
import org.jdom.Content;
import org.jdom.DataConversionException;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.xml.sax.SAXException;

public final class FrameworkDescription {

  @NonNls static final String FRAMEWORK = "framework";

  @NonNls private static final String NAME = "name";
  @NonNls private static final String VERSION = "version";
  @NonNls private static final String ALIAS = "alias";
  @NonNls private static final String INVOKE = "invoke";
  @NonNls private static final String ENABLED = "enabled";
  @NonNls private static final String FRAMEWORK_ID = "frameworkId";
  @NonNls private static final String EXTRA_DATA = "extraData";

  @NonNls private static final Namespace SCHEMA_NAMESPACE = Namespace.getNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
  @NonNls private static final String NO_NAMESPACE_SCHEMA_LOCATION = "noNamespaceSchemaLocation";

  /**
   * Written into every saved document and used as the upper bound of accepted versions on read, so
   * raising it affects both directions.
   */
  private static final int CURRENT_VERSION = 2;

  private String myName;
  private String myInvokeText;
  private String myAlias;
  private boolean isEnabled;
  /**
   * The id and extra data are final with no setters, so changing them means building a new
   * instance.
   */
  private final String myFrameworkId;
  private @Nullable final String myExtraData;

  public FrameworkDescription(@NotNull String name,
                              @NonNls String invokeText,
                              String alias,
                              boolean isEnabled,
                              @Nullable String frameworkId,
                              @Nullable String extraData) {
    myName = name;
    myInvokeText = invokeText;
    myAlias = alias;
    this.isEnabled = isEnabled;
    myFrameworkId = frameworkId;
    myExtraData = extraData;
  }

  public String getName() {
    return myName;
  }

  public String getInvokeText() {
    return myInvokeText;
  }

  public String getAlias() {
    return myAlias;
  }

  public boolean isEnabled() {
    return isEnabled;
  }

  public @Nullable String getExtraData() {
    return myExtraData;
  }

  public String getFrameworkId() {
    return myFrameworkId;
  }

  public void setName(String name) {
    myName = name;
  }

  public void setInvokeText(String invokeText) {
    myInvokeText = invokeText;
  }

  public void setAlias(String alias) {
    myAlias = alias;
  }

  public void setEnabled(boolean enabled) {
    isEnabled = enabled;
  }

  /**
   * A null help becomes an empty string; each run of whitespace collapses to one space before
   * trimming, e.g. "  run\n\t tests " becomes "run tests".
   */
  public static String normalizeHelp(@NonNls String help) {
    return help == null ? "" : help.replaceAll("[ \\s]+", " ").trim();
  }

  Document writeToDocument(List<FrameworkCommand> commands) {
    Element frameworkElement = new Element(FRAMEWORK);
    // The xsi prefix is declared on the root so that the schema location attribute set next can
    // use that namespace.
    frameworkElement.addNamespaceDeclaration(SCHEMA_NAMESPACE);
    frameworkElement
      .setAttribute(NO_NAMESPACE_SCHEMA_LOCATION, "schemas/frameworkDescriptionVersion1.1.4.xsd", SCHEMA_NAMESPACE);

    // An empty id is left out entirely; the name is written without a check, so a reader's
    // non-empty name rule holds only if the name was non-empty.
    if (!StringUtil.isEmpty(myFrameworkId)) frameworkElement.setAttribute(FRAMEWORK_ID, myFrameworkId);
    frameworkElement.setAttribute(NAME, myName);
    if (myInvokeText != null) frameworkElement.setAttribute(INVOKE, myInvokeText);
    if (myAlias != null) frameworkElement.setAttribute(ALIAS, myAlias);
    frameworkElement.setAttribute(ENABLED, String.valueOf(isEnabled));
    // The version is always CURRENT_VERSION, so saving a description read from an older file
    // upgrades it to the current format.
    frameworkElement.setAttribute(VERSION, String.valueOf(CURRENT_VERSION));

    if (!StringUtil.isEmpty(myExtraData)) {
      Element extraDataElement = new Element(EXTRA_DATA);
      extraDataElement.addContent(new CDATA(myExtraData));
      frameworkElement.addContent(extraDataElement);
    }

    // The list may hold commands of any framework; only those for which belongsToFramework(this)
    // is true are written.
    for (FrameworkCommand command : commands) {
      if (command.belongsToFramework(this)) {
        frameworkElement.addContent(command.writeToElement());
      }
    }

    return new Document(frameworkElement, null, null);
  }


  @Nullable
  static FrameworkDescription readFromElement(Element element, String fileName) throws SAXException {
    // Parses the same way as readCommandsFromElement but drops the format version.
    return readFromElementWithVersion(element, fileName).getFirst();
  }

  private static Pair<FrameworkDescription, Integer> readFromElementWithVersion(Element element, @NonNls String fileName) throws SAXException {
    // A root element with any other name is rejected with a SAXException before any attribute is
    // read.
    if (!FRAMEWORK.equals(element.getName())) {
      throw new SAXException(FrameworkBundle.message("framework.description.0.element.not.found", FRAMEWORK));
    }

    String name = element.getAttributeValue(NAME);
    if (StringUtil.isEmpty(name)) {
      throw new SAXException(FrameworkBundle.message("framework.missing.required.non.empty.attribute.0.in.1.element", NAME, FRAMEWORK));
    }
    name = StringUtil.convertLineSeparators(name, " ");

    // The file name wins: when the name (after line breaks become spaces) does not map back to
    // this file name, the name is rebuilt from the file name, keeping name and file in step.
    if (!fileName.equals(FrameworkDataService.getFileName(name))) {
      name = FrameworkDataService.getFrameworkNameFromFileName(fileName);
    }

    String frameworkId = element.getAttributeValue(FRAMEWORK_ID);

    String extraData = null;
    Element extraDataElement = element.getChild(EXTRA_DATA);
    if (extraDataElement != null) {
      // Only the first CDATA child counts; plain text inside extraData is ignored, and with no
      // CDATA the extra data stays null.
      for (Content content : extraDataElement.getContent()) {
        if (content instanceof CDATA) {
          extraData = ((CDATA)content).getText();
          break;
        }
      }
    }

    Attribute enabled = element.getAttribute(ENABLED);
    boolean isEnabled;
    // A missing or non-boolean enabled attribute both give false.
    if (enabled == null) {//expected only for v.1
      isEnabled = false;
    }
    else {
      try {
        isEnabled = enabled.getBooleanValue();
      }
      catch (DataConversionException ignore) {
        isEnabled = false;
      }
    }

    String invoke = element.getAttributeValue(INVOKE);
    // An empty invoke text or alias forces the tool to disabled even when enabled="true", and the
    // value is stored as an empty string.
    if (StringUtil.isEmpty(invoke)) {
      isEnabled = false;
      invoke = ""; //TODO indicate absence of invoke text
    } else {
      invoke = StringUtil.convertLineSeparators(invoke, " ");
    }



    String  alias = element.getAttributeValue(ALIAS);
    if (StringUtil.isEmpty(alias)) {
      isEnabled = false;
      alias = "";
    } else {
      alias = StringUtil.convertLineSeparators(alias, " ");
    }

    String versionNumber = element.getAttributeValue(VERSION);
    // A missing version counts as 0, the oldest format; a non-integer such as "2a" throws instead.
    if (StringUtil.isEmpty(versionNumber)) versionNumber = "0";
    int version;
    try {
      version = Integer.parseInt(versionNumber);
    }
    catch (NumberFormatException ignore) {
      throw new SAXException(FrameworkBundle.message("framework.description.invalid.integer.value.of.attribute.0.of.element.1.2",
                                     VERSION, FRAMEWORK, versionNumber));
    }

    // With CURRENT_VERSION 2, version="3" or "-1" is rejected.
    if (version < 0 || version > CURRENT_VERSION) {
      throw new SAXException(FrameworkBundle.message("framework.description.version.0.is.not.supported.yet", version));
    }
    // For versions 0 and 1 any frameworkId attribute is replaced by an id derived from the name,
    // which may be the file-derived name.
    if (version < 2) { //set frameworkId from framework name
      frameworkId = FrameworkUtils.getFrameworkId(name);
    }
    alias = StringUtil.convertLineSeparators(alias, " ");

    FrameworkDescription frameworkDescription = new FrameworkDescription(name, invoke, alias, isEnabled, frameworkId, extraData);
    return Pair.create(frameworkDescription, version);
  }

  static List<FrameworkCommand> readCommandsFromElement(Element element, String fileName) throws SAXException {

    // The description is parsed again here so each command can be linked to it and read according
    // to the file's format version.
    Pair<FrameworkDescription, Integer> frameworkPair = readFromElementWithVersion(element, fileName);

    List<Element> parameterElements = element.getChildren("command");
    List<FrameworkCommand> commandList = new ArrayList<>(parameterElements.size());
    for (Element parameterElement : parameterElements) {
      FrameworkCommand command = FrameworkCommand.readFromElement(parameterElement, frameworkPair.getFirst(), frameworkPair.getSecond());
      // Commands for which FrameworkCommand.readFromElement returns null are dropped from the
      // result.
      if (command != null) commandList.add(command);
    }
    return commandList;
  }

  /**
   * Copies all six fields into a new instance, so the setters can change the copy without touching
   * this one.
   */
  @NotNull FrameworkDescription cloneFramework() {
    return new FrameworkDescription(myName, myInvokeText, myAlias, isEnabled, myFrameworkId, myExtraData);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    FrameworkDescription that = (FrameworkDescription)o;

    // Equality covers name, invoke text, alias, enabled flag and extra data but not the framework
    // id; myName is dereferenced, so it must be non-null.
    if (isEnabled != that.isEnabled) return false;
    if (myAlias != null ? !myAlias.equals(that.myAlias) : that.myAlias != null) return false;
    if (myInvokeText != null ? !myInvokeText.equals(that.myInvokeText) : that.myInvokeText != null) return false;
    if (!myName.equals(that.myName)) return false;
    if (myExtraData != null ? !myExtraData.equals(that.myExtraData) : that.myExtraData != null) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Uses the same five fields as equals, so equal descriptions hash equally.
    int result = myName.hashCode();
    result = 31 * result + (myInvokeText != null ? myInvokeText.hashCode() : 0);
    result = 31 * result + (myAlias != null ? myAlias.hashCode() : 0);
    result = 31 * result + (isEnabled ? 1 : 0);
    result = 31 * result + (myExtraData != null ? myExtraData.hashCode() : 0);
    return result;
  }
}
