/*
 * Describes one command-line option of a framework command (name, optional shortcut, optional
 * value pattern and help text) and reads or writes it as an "option" XML element. The ValuePattern
 * enum decides how an option is recognized in a typed token and whether its value comes as the
 * next token (SPACE) or after '=' in the same token (EQUALS). Help text goes through
 * FrameworkCommand.readHelp and writeHelp.
 */
package com.jetbrains.php.framework.data;

import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.FrameworkBundle;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.xml.sax.SAXException;

public class FrameworkOption {
  @NonNls static final String OPTION = "option";

  @NonNls private static final String NAME = "name";
  @NonNls private static final String PATTERN = "pattern";
  @NonNls private static final String SHORTCUT = "shortcut";

  private final String myName;
  private final String myShortcut;
  private final ValuePattern myValuePattern;
  private final String myHelp;

  public FrameworkOption(String name, @Nullable String shortcut, @Nullable ValuePattern valuePattern, @Nullable String help) {
    myName = name;
    myShortcut = shortcut;
    myValuePattern = valuePattern;
    myHelp = help;
  }

  public String getName() {
    return myName;
  }

  /**
   * Both null and an empty shortcut count as absent, though getShortcut can still return an empty
   * string.
   */
  public boolean hasShortcut() {
    return !StringUtil.isEmpty(myShortcut);
  }

  public @Nullable String getShortcut() {
    return myShortcut;
  }

  public @Nullable ValuePattern getValuePattern() {
    return myValuePattern;
  }

  /**
   * With a pattern set, the help is wrapped in a bundle message together with the pattern's sign,
   * " " or "="; without one the raw help is returned.
   */
  public @Nullable String getHelp() {
    ValuePattern valuePattern = getValuePattern();
    return valuePattern == null
           ? myHelp
           : FrameworkBundle.message("framework.run.anything.value.patten.help.description", valuePattern.getSign(), myHelp);
  }

  public enum ValuePattern {
    /**
     * Matches only a whole token equal to the name or shortcut, since the value is the following
     * token; the base parseOptionAndValue therefore throws for it.
     */
    SPACE {
      @NonNls String getName() {
        return "space";
      }

      @NotNull
      String getSign() {
        return " ";
      }

      public boolean hasSeparateValue() {
        return true;
      }

      @NonNls
      public boolean matches(FrameworkOption param, String part) {
        return param.getName().equals(part) || (param.getShortcut() != null && param.getShortcut().equals(part));
      }
    },
    EQUALS {
      @NonNls String getName() {
        return "equals";
      }

      @NotNull
      String getSign() {
        return "=";
      }

      public boolean hasSeparateValue() {
        return false;
      }

      @NonNls
      public boolean matches(FrameworkOption param, String part) {
        // Matches by prefix, e.g. an option named "--env" matches the token "--env=prod".
        return part.startsWith(param.getName() + "=") || (param.getShortcut() != null && part.startsWith(param.getShortcut() + "="));
      }

      @Override
      public Pair<String, String> parseOptionAndValue(String text) {
        // Called only for its separate-value check, which passes for EQUALS; its result is
        // discarded.
        super.parseOptionAndValue(text);
        // Splits at the first '=': "--env=a=b" gives ("--env", "a=b"), and text without '=' gives
        // (text, null).
        int index = text.indexOf('=');
        if (index == -1) {
          return Pair.create(text, null);
        }
        return Pair.create(text.substring(0, index), text.substring(index + 1));
      }
    };

    @NonNls abstract String getName();

    @NotNull abstract String getSign();

    public abstract boolean hasSeparateValue();

    /**
     * Patterns with a separate value throw IllegalStateException; otherwise the pattern's own name
     * is paired with a null value.
     */
    public Pair<String, String> parseOptionAndValue(String text) {
      if (hasSeparateValue()) {
        throw new IllegalStateException("Option has separate value");
      }
      return Pair.create(getName(), null);
    }

    public abstract boolean matches(FrameworkOption option, String part);
  }

  public void writeToElement(Element element) {
    Element option = new Element(OPTION);
    // The new element is attached to the parent first and filled in afterwards.
    element.addContent(option);
    option.setAttribute(NAME, getName());
    if (myShortcut != null) option.setAttribute(SHORTCUT, myShortcut);
    // The pattern is stored under its lowercase name, which readFromElement compares against when
    // reading.
    if (myValuePattern != null) option.setAttribute(PATTERN, myValuePattern.getName());
    FrameworkCommand.writeHelp(option, myHelp);
  }

  public static FrameworkOption readFromElement(Element element, String parentName) throws SAXException {
    if (!OPTION.equals(element.getName())) {
      throw new SAXException(FrameworkBundle.message("framework.0.element.should.contain.only.1.elements", parentName, OPTION));
    }

    String name = element.getAttributeValue(NAME);
    if (StringUtil.isEmpty(name)) {
      throw new SAXException(FrameworkBundle.message("framework.missing.required.non.empty.attribute.0.in.1.element", NAME, OPTION));
    }

    String patternName = element.getAttributeValue(PATTERN);
    ValuePattern pattern = null;
    // A blank or unknown pattern name leaves the pattern null without an error; the name is
    // trimmed before matching.
    if (!StringUtil.isEmptyOrSpaces(patternName)) {
      patternName = patternName.trim();
      for (ValuePattern valuePattern : ValuePattern.values()) {
        if (patternName.equals(valuePattern.getName())) {
          pattern = valuePattern;
          break;
        }
      }
    }

    String shortcut = element.getAttributeValue(SHORTCUT);
    // A present shortcut is trimmed, and an absent one stays null.
    shortcut = shortcut != null ? shortcut.trim() : shortcut;

    String help = FrameworkCommand.readHelp(element);

    return new FrameworkOption(name, shortcut, pattern, help);
  }
}
