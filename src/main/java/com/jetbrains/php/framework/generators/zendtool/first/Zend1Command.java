/*
 * Holds one Zend Tool console command, made of an action, a provider, an optional specialty and
 * its parameters. The constructor builds the command's basic text, which the help parser uses as a
 * prefix to match help lines. Equality and hashing use only that basic text. Help text starts
 * empty and is filled in later through setHelp. getFrameworkCommand then copies the text,
 * parameters and help into a FrameworkCommand.
 */
package com.jetbrains.php.framework.generators.zendtool.first;

import com.jetbrains.php.framework.data.FrameworkCommand;
import com.jetbrains.php.framework.data.FrameworkDescription;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class Zend1Command {
  private final String myAction;
  private final String myProvider;
  private final @Nullable String mySpecialty;
  private final List<FrameworkCommand.Parameter> myParameters;
  private final String myBasicText;
  private String myHelp;

  /**
   * Builds the basic text from the action, the provider and the specialty. For example, "create",
   * "project", no specialty and one parameter give "create project ", while specialty "module"
   * with no parameters gives "create project.module". The trailing space is added only when there
   * are parameters, so that toString can append parameter names directly.
   */
  Zend1Command(@NotNull String action, @NotNull String provider, @Nullable String specialty,
               @NotNull List<FrameworkCommand.Parameter> parameters) {
    myAction = action;
    myParameters = parameters;
    myProvider = provider;
    mySpecialty = specialty;
    myHelp = "";

    StringBuilder sb = new StringBuilder();
    sb.append(action).append(" ").append(provider);

    if (specialty != null) {
      sb.append(".").append(specialty);
    }

    if (!parameters.isEmpty()) {
      sb.append(" ");
    }

    myBasicText = sb.toString();
  }

  @NotNull
  List<FrameworkCommand.Parameter> getParameters() {
    return myParameters;
  }

  @Nullable
  String getSpecialty() {
    return mySpecialty;
  }

  @NotNull
  String getBasicText() {
    return myBasicText;
  }

  String getProvider() {
    return myProvider;
  }

  String getAction() {
    return myAction;
  }

  String getHelp() {
    return myHelp;
  }

  void setHelp(final String help) {
    myHelp = help;
  }

  /**
   * Two commands with the same basic text are equal even when their parameters or help differ, and
   * the help parser relies on this when it calls contains on its list.
   */
  @Override
  public boolean equals(Object o) {
    if (null == o) return false;
    if (!(o instanceof Zend1Command)) return false;

    Zend1Command that = (Zend1Command)o;
    if (!myBasicText.equals(that.myBasicText)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    return myBasicText.hashCode();
  }

  static FrameworkCommand getFrameworkCommand(Zend1Command command, @NotNull FrameworkDescription zendFramework) {
    return new FrameworkCommand(command.getBasicText(), command.getParameters(), command.getHelp(), zendFramework);
  }

  /**
   * Appends each parameter name followed by a space, with any default value in brackets. For
   * example, basic text "create project " and parameter "path" with default "." give "create
   * project path[=.] ".
   */
  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();

    sb.append(getBasicText());

    for (FrameworkCommand.Parameter myParameter : myParameters) {
      sb.append(myParameter.getName());
      if (myParameter.hasDefaultValue()) {
        sb.append("[=").append(myParameter.getDefaultValue()).append("]");
      }
      sb.append(" ");
    }

    return sb.toString();
  }
}
