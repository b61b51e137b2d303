/*
 * Models one framework console command: its own text, an ordered list of positional parameters
 * that may carry defaults, a flag for extra trailing arguments, help text and options placed
 * before the parameters, all tied to a FrameworkDescription that supplies the invoke text and
 * alias. Commands are written to JDOM elements and read back through readFromElement, which
 * accepts format version 0 or versions 1 and 2. Both readers reject a parameter without a default
 * that follows one with a default. The minimum argument count is derived once, in the constructor.
 * equals and hashCode look only at the command text, while equalsIgnoreFramework compares text,
 * help, the extra-arguments flag and parameters.
 */
package com.jetbrains.php.framework.data;

import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.FrameworkBundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jdom.CDATA;
import org.jdom.Element;
import org.jdom.Text;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.xml.sax.SAXException;

/**
 * The constructor keeps the parameter and option lists it is given, so a caller that changes those
 * lists later changes this command.
 */
public final class FrameworkCommand {
  /**
   * Tag of the root element that writeToElement produces and that readFromElement requires.
   */
  @NonNls public static final String COMMAND = "command";
  @NonNls private static final String NAME = "name";
  /**
   * Child whose text lists the parameters in versions 1 and 2, e.g. "file env[=dev] ...".
   */
  @NonNls private static final String PARAMS = "params";
  /**
   * Attribute that holds the command text in version 0 only.
   */
  @NonNls private static final String BASIC_COMMAND = "basic";
  /**
   * Child element name used for each parameter in version 0 only.
   */
  @NonNls private static final String PARAMETER = "parameter";

  @NonNls private static final String HELP = "help";
  
  @NonNls private static final String OPTIONS_BEFORE = "optionsBefore";
  private final List<Parameter> myParameters;
  /**
   * True when arguments beyond the listed ones are accepted; it is written as a trailing " ..." in
   * the params text.
   */
  private final boolean myInfiniteParameters;
  @NotNull
  private final String myBasicText;
  private String myHelp;

  /**
   * Count of parameters whose default is null or empty. It is not recomputed if setDefaultValue is
   * called on a Parameter later.
   */
  private final int myMinAllowedParametersNumber;

  private final List<FrameworkOption> myOptionsBeforeParams;
  @NotNull
  private FrameworkDescription myFrameworkDescription;

  /**
   * Convenience constructor with no extra trailing arguments and no options before the parameters.
   */
  public FrameworkCommand(String name, List<Parameter> parameters, String help, @NotNull FrameworkDescription framework) {
    this(name, parameters, false, help, Collections.<FrameworkOption>emptyList(), framework);
  }

  public FrameworkCommand(@NotNull String basicCommand, @NotNull List<Parameter> parameters,
                          boolean infiniteParameters, @NotNull String help,
                          @NotNull List<FrameworkOption> optionsBeforeParams,
                          @NotNull FrameworkDescription framework) {
    // preprocess command, we don't want trailing spaces in it
    if (basicCommand.endsWith(" ")) {
      basicCommand = basicCommand.trim();
    }
    myParameters = parameters;
    myInfiniteParameters = infiniteParameters;
    myBasicText = basicCommand;
    myFrameworkDescription = framework;
    myHelp = FrameworkDescription.normalizeHelp(help);
    myOptionsBeforeParams = optionsBeforeParams;

    // Example: parameters a and b[=1] give a minimum of 1, because only a lacks a default.
    int parametersWithoutDefaultValue = 0;
    for (Parameter parameter : myParameters) {
      if (!parameter.hasDefaultValue()) {
        ++parametersWithoutDefaultValue;
      }
    }
    myMinAllowedParametersNumber = parametersWithoutDefaultValue;
  }

  /**
   * True when there are no parameters or every parameter has a non-empty default.
   */
  public boolean canBeUsedWithoutParameters() {
    return myParameters.isEmpty() || myMinAllowedParametersNumber == 0;
  }

  @NotNull
  public List<Parameter> getParameters() {
    return myParameters;
  }

  public boolean hasInfiniteParameters() {
    return myInfiniteParameters;
  }

  public int getMinAllowedParametersNumber() {
    return myMinAllowedParametersNumber;
  }

  @NotNull
  public FrameworkDescription getFrameworkDescription() {
    return myFrameworkDescription;
  }

  /**
   * Frameworks are matched by name rather than by object identity.
   */
  public boolean belongsToFramework(FrameworkDescription frameworkDescription) {
    return myFrameworkDescription.getName().equals(frameworkDescription.getName());
  }

  /**
   * Example: invoke text "php app" and basic text "run" give "php app run". With empty basic text,
   * only the invoke text is returned.
   */
  public String getInvocationBasicText() {
    if (StringUtil.isEmpty(myBasicText)) {
      return myFrameworkDescription.getInvokeText();
    }
    return myFrameworkDescription.getInvokeText() + " " + myBasicText;
  }

  /**
   * Same joining rule as getInvocationBasicText, but with the framework alias as the prefix.
   */
  public String getAliasedBasicText() {
    if (StringUtil.isEmpty(myBasicText)) {
      return myFrameworkDescription.getAlias();
    }
    return myFrameworkDescription.getAlias() + " " + myBasicText;
  }

  public boolean isEnabled() {
    return myFrameworkDescription.isEnabled();
  }

  /**
   * After this call, belongsToFramework, isEnabled and both basic-text getters follow the new
   * description.
   */
  public void setFrameworkDescription(@NotNull FrameworkDescription frameworkDescription) {
    myFrameworkDescription = frameworkDescription;
  }

  public String getHelp() {
    return myHelp;
  }

  public List<FrameworkOption> getOptionsBeforeParams() {
    return myOptionsBeforeParams;
  }

  /**
   * Help goes through the same normalization as in the constructor.
   */
  public void setHelp(String help) {
    myHelp = FrameworkDescription.normalizeHelp(help);
  }

  // serialization

  public Element writeToElement() {
    // Produces the version 1/2 layout: a name, optional help, a params text and optionsBefore.
    Element element = new Element(COMMAND);

    Element nameChild = new Element(NAME);
    nameChild.addContent(myBasicText);
    element.addContent(nameChild);

    writeHelp(element, myHelp);

    // The params element is always created, but it is attached only when there are parameters.
    Element paramsChild = new Element(PARAMS);
    if (!myParameters.isEmpty()) {
      element.addContent(paramsChild);

      // Each description gets a trailing space, e.g. "file env[=dev] ... ". The substring below
      // removes the last one.
      StringBuilder sb = new StringBuilder();
      for (Parameter parameter : myParameters) {
        sb.append(parameter.writeDescription()).append(" ");
      }

      if (myInfiniteParameters) {
        sb.append("... ");
      }

      // myParameters is non-empty here, so sb holds at least one character and cutting the last
      // one stays in range.
      paramsChild.addContent(sb.substring(0, sb.length() - 1));
    }
    if (!myOptionsBeforeParams.isEmpty()) {
      writeOptions(element, myOptionsBeforeParams);
    }

    return element;
  }

  private static void writeOptions(Element options, List<FrameworkOption> frameworkOptions) {
    if (!frameworkOptions.isEmpty()) {
      // All options go under one optionsBefore child, which is where getOptions looks for them.
      Element before = new Element(OPTIONS_BEFORE);
      options.addContent(before);
      for (FrameworkOption param : frameworkOptions) {
        param.writeToElement(before);
      }
    }
  }

  /**
   * Null or empty help writes no element, and readHelp turns that absence into an empty string.
   * Help is stored as CDATA.
   */
  static void writeHelp(Element element, @Nullable String help) {
    if (!StringUtil.isEmpty(help)) {
      Element helpChild = new Element(HELP);
      helpChild.setContent(new CDATA(help));
      element.addContent(helpChild);
    }
  }

  /**
   * Throws SAXException for a wrong element name, a missing required value or a misplaced
   * parameter without a default. Any version other than 0, 1 or 2 raises AssertionError.
   */
  @SuppressWarnings("unchecked")
  @NotNull
  public static FrameworkCommand readFromElement(Element element, FrameworkDescription frameworkDescription, int version)
    throws SAXException {
    if (!COMMAND.equals(element.getName())) {
      throw new SAXException(FrameworkBundle.message("framework.0.element.should.contain.only.1.elements", "framework",
                                                     COMMAND));
    }

    switch (version) {
      case 0: // version 0
        // Version 0 keeps the command text in the basic attribute, and it must be non-empty.
        String basicCommand = element.getAttributeValue(BASIC_COMMAND);
        if (StringUtil.isEmpty(basicCommand)) {
          throw new SAXException(
            FrameworkBundle.message("framework.missing.required.non.empty.attribute.0.in.1.element", BASIC_COMMAND, COMMAND));
        }
        List<Element> parameterElements = element.getChildren(PARAMETER);
        List<Parameter> parameters = new ArrayList<Parameter>(parameterElements.size());
        // Once any parameter has had a default, this flag stays true for the rest of the list.
        boolean previousParameterHasDefaultValue = false;
        for (Element parameterElement : parameterElements) {
          final Parameter parameter = Parameter.readFromElement(parameterElement);
          parameters.add(parameter);
          // a parameter without default value must not follow one that has a default value

          if (parameter.getDefaultValue() != null) {
            previousParameterHasDefaultValue = true;
          }
          else if (previousParameterHasDefaultValue) {
            throw new SAXException(FrameworkBundle.message(
              "framework.validation.parameter.0.should.have.default.value.because.previous.one.has.it", parameter.getName()));
          }
        }
        // Version 0 has no help, no trailing-arguments flag and no options, so fixed defaults are
        // passed.
        return new FrameworkCommand(basicCommand, parameters, false, "", Collections.<FrameworkOption>emptyList(), frameworkDescription);

      // Versions 1 and 2 are read in exactly the same way.
      case 1:
      case 2:
        Element nameElement = element.getChild(NAME);
        if (nameElement == null) {
          throw new SAXException(FrameworkBundle.message("framework.validation.element.0.should.contain.1.element", COMMAND, NAME));
        }
        // A blank name is allowed and becomes "", so getInvocationBasicText then returns the
        // invoke text alone.
        basicCommand = nameElement.getValue();
        if (basicCommand == null || StringUtil.isEmptyOrSpaces(basicCommand)) {
          basicCommand = "";
        }
        // Each line separator becomes one space, e.g. "cache:\nclear" becomes "cache: clear".
        basicCommand = StringUtil.convertLineSeparators(basicCommand, " "); // could be line wrapping

        Element paramsElement = element.getChild(PARAMS);
        final String params;
        boolean infiniteParams = false;
        if (paramsElement == null) {
          parameters = Collections.emptyList();
        }
        else {
          params = paramsElement.getValue();
          if (params == null || StringUtil.isEmptyOrSpaces(params)) {
            parameters = Collections.emptyList();
          }
          else {
            String paramsText = params;
            // The marker is checked before line separators are replaced, so it must follow a
            // space. "a b ..." gives parameters a and b with the flag set.
            if (paramsText.endsWith(" ...")) {
              infiniteParams = true;
              paramsText = paramsText.substring(0, paramsText.length() - " ...".length());
            }
            paramsText = StringUtil.convertLineSeparators(paramsText, " ");
            // parse throws when a plain parameter follows one that has a default.
            parameters = Parameter.parse(paramsText);
          }
        }

        String help = readHelp(element);
        // With no optionsBefore child, the result is an immutable empty list.
        final List<FrameworkOption> beforeOptions = getOptions(element);
        return new FrameworkCommand(basicCommand, parameters, infiniteParams, help, beforeOptions, frameworkDescription);
    }
    throw new AssertionError("Unknown version: " + version);
  }

  /**
   * Receives the command element; null or a missing optionsBefore gives an empty list. Only option
   * children are read.
   */
  private static List<FrameworkOption> getOptions(Element options) throws SAXException {
    List<FrameworkOption> beforeOptions = Collections.emptyList();
    if (options != null) {
      final Element before = options.getChild(OPTIONS_BEFORE);
      if (before != null) {
        beforeOptions = new ArrayList<FrameworkOption>();
        for (Object o : before.getChildren("option")) {
          beforeOptions.add(FrameworkOption.readFromElement((Element)o, OPTIONS_BEFORE));
        }
      }
    }
    return beforeOptions;
  }

  /**
   * Only the first content node of help is used. If that node is neither CDATA nor Text, or help
   * is absent, the result is "".
   */
  static String readHelp(Element element) {
    String help = "";
    Element helpChild = element.getChild(HELP);
    if (helpChild != null) {
      List helpContent = helpChild.getContent();
      if (!helpContent.isEmpty()) {
        Object content = helpContent.get(0);
        if (content instanceof CDATA) {
          help = ((CDATA)content).getText();
        }
        else if (content instanceof Text) {
          help = ((Text)content).getText();
        }
      }
    }
    return help;
  }

  /**
   * Equality rests on the command text alone: same text with different parameters or frameworks
   * still counts as equal, consistent with hashCode.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof FrameworkCommand)) return false;

    FrameworkCommand that = (FrameworkCommand)o;

    if (!myBasicText.equals(that.myBasicText)) return false;

    return true;
  }

  // used when checking whether some configurations changed
  public boolean equalsIgnoreFramework(FrameworkCommand that) {
    // Options before the parameters are not part of this comparison.
    if (!myBasicText.equals(that.myBasicText)) return false;
    if (myHelp != null ? !myHelp.equals(that.myHelp) : that.myHelp != null) return false;
    if (myInfiniteParameters != that.myInfiniteParameters) return false;
    if (!equalParameterLists(myParameters, that.myParameters)) return false;

    return true;
  }

  /**
   * Order-insensitive check: the sizes must match and each element of first must appear in second.
   * Duplicates are not counted, so [a, a, b] equals [a, b, b].
   */
  private static boolean equalParameterLists(@NotNull List<Parameter> first, @NotNull List<Parameter> second) {
    if (first.size() != second.size()) return false;
    for (Parameter firstParameter : first) {
      boolean found = false;
      for (Parameter secondParameter : second) {
        if (firstParameter.equals(secondParameter)) {
          found = true;
          break;
        }
      }
      if (!found) {
        return false;
      }
    }
    return true;
  }

  @Override
  public int hashCode() {
    return myBasicText.hashCode();
  }

  /**
   * The lists are copied but the Parameter objects are shared, so setDefaultValue on a clone's
   * parameter also affects the original. The description is shared too.
   */
  public FrameworkCommand cloneCommand() {
    final List<Parameter> parameters = new ArrayList<Parameter>(myParameters);
    final List<FrameworkOption> optionsBefore = new ArrayList<FrameworkOption>(myOptionsBeforeParams);
    return new FrameworkCommand(myBasicText, parameters,
                                myInfiniteParameters,
                                myHelp, optionsBefore, myFrameworkDescription);
  }

  /**
   * A named positional argument whose default, if there is one, is written as name[=default].
   */
  public static class Parameter {
    @NonNls private static final String NAME = "name";
    @NonNls private static final String VALUE = "value";
    private final String myName;
    private String myDefaultValue;

    public Parameter(@NotNull String name) {
      this(name, null);
    }

    public Parameter(@NotNull String name, @NonNls @Nullable String defaultValue) {
      myDefaultValue = defaultValue;
      myName = name;
    }

    @Nullable
    public String getDefaultValue() {
      return myDefaultValue;
    }

    public String getName() {
      return myName;
    }

    public void setDefaultValue(String defaultValue) {
      myDefaultValue = defaultValue;
    }

    /**
     * Null and empty defaults both count as having no default here.
     */
    public boolean hasDefaultValue() {
      return !StringUtil.isEmpty(myDefaultValue);
    }

    /**
     * Only null omits the brackets, so an empty default is written as "name[=]".
     */
    public String writeDescription() {
      if (myDefaultValue == null) {
        return myName;
      }
      else {
        return myName + "[=" + myDefaultValue + "]";
      }
    }

    /**
     * Splits on spaces outside quotes. Tokens of the form name[=value] get defaults, blank tokens
     * are skipped, and a plain token after a defaulted one throws. "src dest[=out]" is accepted;
     * "a[=1] b" throws for b.
     */
    public static List<Parameter> parse(String params) throws SAXException {
      final List<String> parts = StringUtil.splitHonorQuotes(params, ' ');
      List<Parameter> result = new ArrayList<Parameter>(parts.size());
      boolean defaultValueFound = false;
      for (String part : parts) {
        int valueIndex;
        // valueIndex is assigned only when the token ends with "]". The first "[=" splits the
        // token: "x[=a[=b]" gives name x and value "a[=b".
        if (part.endsWith("]") && (valueIndex = part.indexOf("[=")) != -1) {
          defaultValueFound = true;
          result.add(new FrameworkCommand.Parameter(part.substring(0, valueIndex), part.substring(valueIndex + 2, part.length() - 1)));
        }
        else if (!StringUtil.isEmptyOrSpaces(part)) {
          if (defaultValueFound) {
            throw new SAXException(FrameworkBundle.message(
              "framework.validation.parameter.0.should.have.default.value.because.previous.one.has.it", part));
          }

          result.add(new FrameworkCommand.Parameter(part));
        }
      }
      return result;
    }

    @NotNull
    public static Parameter readFromElement(Element element) throws SAXException {
      // The name attribute is required. A missing value attribute leaves the default null.
      final String name = element.getAttributeValue(NAME);
      if (StringUtil.isEmpty(name)) {
        throw new SAXException(
          FrameworkBundle.message("framework.missing.required.non.empty.attribute.0.in.1.element", NAME, PARAMETER));
      }
      Parameter parameter = new Parameter(name);
      parameter.setDefaultValue(element.getAttributeValue(VALUE));
      return parameter;
    }

    /**
     * Both the name and the default must match; two null defaults count as equal.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      Parameter parameter = (Parameter)o;

      if (!myName.equals(parameter.myName)) return false;
      if (myDefaultValue != null ? !myDefaultValue.equals(parameter.myDefaultValue) : parameter.myDefaultValue != null) return false;

      return true;
    }

    @Override
    public int hashCode() {
      int result = myName.hashCode();
      result = 31 * result + (myDefaultValue != null ? myDefaultValue.hashCode() : 0);
      return result;
    }
  }

  @Override
  public String toString() {
    return "FrameworkCommand{" +
           "myParameters=\n" + myParameters +
           ",\n myInfiniteParameters=\n" + myInfiniteParameters +
           ",\n myBasicText=\n'" + myBasicText + '\'' +
           ",\n myHelp=\n'" + myHelp + '\'' +
           ",\n myMinAllowedParametersNumber=\n" + myMinAllowedParametersNumber +
           ",\n myOptionsBeforeParams=\n" + myOptionsBeforeParams +
           '}';
  }
}
