package com.jetbrains.php.debug.xdebug.dbgp.messages;

import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.debug.connection.OutputMessage;

import java.io.IOException;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

@SuppressWarnings({"unused", "SpellCheckingInspection"})
public abstract class DbgpOutputMessage implements OutputMessage {
  public static final String PROXYINIT_REQUEST = "proxyinit";
  public static final String PROXYSTOP_REQUEST = "proxystop";
  private static final String PARAMETER_FORMAT = " -{0} {1}";
  protected static final String PARAMETER_PORT = "p";
  protected static final String PARAMETER_IDE_KEY = "k";
  protected static final String PARAMETER_MULTIPLE_SESSIONS = "m";
  protected final String myName;
  protected final List<Pair<String, String>> myParameters;

  /**
   * Instantiates message with a specified name.
   *
   * @param name message name.
   */
  public DbgpOutputMessage(@NotNull final String name) {
    myParameters = new ArrayList<>();
    myName = name;
  }

  public void serialize(final Writer out) throws IOException {
    out.write(myName);
    for (final Pair<String, String> parameter : myParameters) {
      writeOption(out, parameter.getFirst(), parameter.getSecond());
    }
  }

  /**
   * Writes formatted option with a specified name and value to the writer.
   *
   * @param out         writer to write option to.
   * @param optionName  option name.
   * @param optionValue option value.
   * @throws IOException if writing fails.
   */
  protected static void writeOption(@NotNull final Writer out,
                                    @NotNull final String optionName,
                                    @NotNull final String optionValue) throws IOException {
    out.write(MessageFormat.format(PARAMETER_FORMAT, optionName, encodeValue(optionValue)));
  }

  @NotNull
  private static String encodeValue(@NotNull final String optionValue) {
    if (!optionValue.contains(" ") && !optionValue.contains("\u0000")) {
      return optionValue;
    }
    return StringUtil.QUOTER.apply(
      StringUtil.escapeQuotes(
        StringUtil.escapeBackSlashes(optionValue).replace("\u0000", "\\0")));
  }

  /**
   * Adds an integer parameter to be sent within the message.
   *
   * @param name       parameter name.
   * @param value      parameter value.
   * @return this
   */
  public DbgpOutputMessage addParameter(@NonNls @NotNull final String name, final int value) {
    return addParameter(name, String.valueOf(value));
  }

  /**
   * Adds a boolean parameter to be sent within the message.
   *
   * @param name       parameter name.
   * @param value      parameter value.
   * @return this
   */
  public DbgpOutputMessage addParameter(@NonNls @NotNull final String name, final boolean value) {
    return addParameter(name, value ? 1 : 0);
  }

  /**
   * Adds a string parameter to be sent within the message.
   *
   * @param name       parameter name.
   * @param value      parameter value.
   * @return this
   */
  public DbgpOutputMessage addParameter(@NonNls @NotNull final String name, @NonNls @NotNull final String value) {
    myParameters.add(Pair.create(name, value));
    return this;
  }

  @Override
  public String toString() {
    return myName +
      StringUtil.join(myParameters, pair -> pair.first + " " + pair.second, " ");
  }
}
