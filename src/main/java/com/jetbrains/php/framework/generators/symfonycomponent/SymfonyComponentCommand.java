/*
 * Models one console command as it is read: the setters and add methods fill in its name, texts,
 * parameters and options. standardize turns it into a FrameworkCommand, and builds the HTML help
 * shown to the user from the command's text followed by its options. cloneWithAlias makes a
 * renamed copy whose parameter and option lists, and the elements in them, are separate from the
 * source. This lets one parsed command be shown again under another name without changes flowing
 * back.
 */
package com.jetbrains.php.framework.generators.symfonycomponent;

import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.framework.data.FrameworkCommand;
import com.jetbrains.php.framework.data.FrameworkDescription;
import com.jetbrains.php.framework.data.FrameworkOption;

import java.util.ArrayList;
import java.util.List;

class SymfonyComponentCommand implements Cloneable {

  private String name;
  private String description;
  private String usageText;
  /**
   * Created empty in the constructor and swapped only by cloneWithAlias, so these lists are never
   * null.
   */
  private List<SymfonyComponentParameter> params;
  private List<SymfonyComponentOption> options;
  private String helpText;

  public SymfonyComponentCommand() {
    params = new ArrayList<SymfonyComponentParameter>();
    options = new ArrayList<SymfonyComponentOption>();
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(final String description) {
    this.description = description;
  }

  public String getUsageText() {
    return usageText;
  }

  public void setUsageText(final String usageText) {
    this.usageText = usageText;
  }

  public List<SymfonyComponentParameter> getParams() {
    return params;
  }

  public void addParam(SymfonyComponentParameter param) {
    params.add(param);
  }

  public List<SymfonyComponentOption> getOptions() {
    return options;
  }

  public void addOption(SymfonyComponentOption option) {
    options.add(option);
  }

  public String getHelpText() {
    return helpText;
  }

  public void setHelpText(final String helpText) {
    this.helpText = helpText;
  }

  /**
   * The help starts with helpText if it holds non-blank text, or else with description, or with
   * nothing if both are blank. For example, helpText "  " and description "Clears cache" give
   * "Clears cache<br/><br/>", and then the option list follows. Parameters and options keep their
   * order in the result.
   */
  public FrameworkCommand standardize(FrameworkDescription framework) {
    List<FrameworkCommand.Parameter> standardParams = new ArrayList<FrameworkCommand.Parameter>(params.size());
    for (SymfonyComponentParameter param : params) {
      standardParams.add(param.standardize());
    }

    StringBuilder extendedHelp = new StringBuilder();
    if (!StringUtil.isEmptyOrSpaces(helpText))
      extendedHelp.append(helpText).append("<br/><br/>");
    else if (!StringUtil.isEmptyOrSpaces(description))
      extendedHelp.append(description).append("<br/><br/>");

    SymfonyComponentUtils.appendOptions(extendedHelp, options);

    List<FrameworkOption> frameworkOptions = new ArrayList<FrameworkOption>();
    for (SymfonyComponentOption option : options) {
      frameworkOptions.add(option.standardize());
    }

    return new FrameworkCommand(name, standardParams, false, extendedHelp.toString(), frameworkOptions, framework);
  }

  @Override
  protected SymfonyComponentCommand clone() {
    try {
      // Object.clone is shallow, so the copy shares the params and options lists with this command
      // until cloneWithAlias replaces them.
      return (SymfonyComponentCommand)super.clone();
    }
    catch (CloneNotSupportedException e) {
      // The class implements Cloneable, so this should not happen; the checked exception is
      // wrapped so callers don't have to handle it.
      throw new IllegalStateException(e);
    }
  }

  public SymfonyComponentCommand cloneWithAlias(String alias) {
    SymfonyComponentCommand command = clone();
    List<SymfonyComponentParameter> params = new ArrayList<SymfonyComponentParameter>(command.getParams().size());
    for (SymfonyComponentParameter param : command.getParams()) {
      params.add(param.clone());
    }
    // Without this new list, adding a parameter to the copy would also add it to the original.
    command.params = params;
    List<SymfonyComponentOption> options = new ArrayList<SymfonyComponentOption>(command.getOptions().size());
    for (SymfonyComponentOption option : command.getOptions()) {
      options.add(option.clone());
    }
    command.options = options;
    // The name is set last. The description, usage and help strings stay shared, which does no
    // harm because String is immutable.
    command.setName(alias);
    return command;
  }
}
