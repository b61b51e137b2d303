/*
 * Builds framework descriptions for a tool driven through a Symfony Console script, reads them
 * back, and turns the tool's command listing into FrameworkCommand objects. A description's invoke
 * text joins an interpreter and a script path with a space, and parseInvokeText splits it back
 * into at most two elements. A chosen SymfonyVersion is stored in the description's extra data as
 * a prefixed id, and deserializeFromExtraData recovers it. Commands come either from the version's
 * own getCommands, with the version found by running the tool with -V when none is given, or from
 * an XML listing. In the XML case each command element is parsed, expanded into one entry per
 * alias, then standardized against the description.
 */
package com.jetbrains.php.framework.generators.symfonycomponent;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.RunCanceledByUserException;
import com.intellij.execution.process.ScriptRunnerUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.JDOMUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.FrameworkBundle;
import com.jetbrains.php.framework.FrameworkUtils;
import com.jetbrains.php.framework.data.FrameworkCommand;
import com.jetbrains.php.framework.data.FrameworkConfigurationDescription;
import com.jetbrains.php.framework.data.FrameworkDescription;
import com.jetbrains.php.framework.generators.FrameworkDescriptionProvider;
import com.jetbrains.php.framework.generators.symfony.SymfonyVersion;
import com.jetbrains.php.framework.ui.FrameworkPathDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SymfonyComponentUtils {
	private static final Logger LOG = Logger.getInstance(SymfonyComponentUtils.class);

	/**
	 * Prefix for the version id in extra data; serializeToExtraData and deserializeFromExtraData
	 * must use the same value for a round trip to work.
	 */
	@NonNls
	private static final String VERSION_EXTRA_DATA = "version:"; //$NON-NLS-1$

	private SymfonyComponentUtils() {
		// prohibit class instantiation
	}

	@NonNls
	public static @NotNull FrameworkDescription getFrameworkDescription(final FrameworkPathDialog.Data symfonyData,
																		final String alias,
																		final String frameworkName,
																		@NonNls final String frameworkId,
																		@Nullable final SymfonyVersion version) {
		// The PHP command and the console path are joined with a single space and are not quoted
		// here, unlike in the array overload below.
		String symfonyConsolePath = symfonyData.getPath(true);
		String phpCommand = symfonyData.getPhpPath(true);
		// Spaces in the framework name become underscores and the current formatted date is
		// appended, so "My Tool" gives "My_Tool_" followed by the date.
		return new FrameworkDescription(frameworkName.replaceAll(" ", "_") + '_' + FrameworkUtils.getCurrentFormattedDate(), //NON-NLS
				phpCommand + " " + symfonyConsolePath, alias,
				true, frameworkId, serializeToExtraData(version));
	}


	@NonNls
	public static FrameworkDescription getFrameworkDescription(final String[] symfonyConsolePath,
															   final String alias,
															   final String frameworkName,
															   @NonNls final String frameworkId,
															   @Nullable final SymfonyVersion version) {
		// The array needs at least one element, and elements past index 1 are ignored.
		String invokeText = symfonyConsolePath[0];
		// An element containing a space is wrapped in double quotes so that parseInvokeText's
		// quote-aware split keeps it whole. For example, {"C:\Program Files\php.exe",
		// "app/console"} becomes "\"C:\Program Files\php.exe\" app/console".
		if (invokeText != null && invokeText.contains(" ")) {
			invokeText = '"' + invokeText + '"';
		}
		if (symfonyConsolePath.length > 1) {
			String scriptPath = symfonyConsolePath[1];
			if (scriptPath != null && scriptPath.contains(" ")) {
				scriptPath = '"' + scriptPath + '"';
			}
			invokeText += " " + scriptPath;
		}
		return new FrameworkDescription(frameworkName.replaceAll(" ", "_") + '_' + FrameworkUtils.getCurrentFormattedDate(), //NON-NLS
				invokeText, alias, true, frameworkId, serializeToExtraData(version));
	}

	@Nullable
	private static String serializeToExtraData(@Nullable final SymfonyVersion version) {
		// With no version there is no extra data, and deserializeFromExtraData maps null straight
		// back to null.
		if (version == null) {
			return null;
		}
		return VERSION_EXTRA_DATA + version.getId();
	}

	@Nullable
	public static SymfonyVersion deserializeFromExtraData(@Nullable final String data) {
		if (data == null) {
			return null;
		}
		if (!data.startsWith(VERSION_EXTRA_DATA)) {
			LOG.warn("Unexpected extra data for Symfony component: " + data + '_'); //$NON-NLS-1$ //NON-NLS
		}
		// The text after the prefix length is compared with each SymfonyVersion id in declaration
		// order, and the first match is returned. If nothing matches, the data is logged and null
		// is returned.
		String version = data.substring(VERSION_EXTRA_DATA.length());
		for (final SymfonyVersion symfonyVersion : SymfonyVersion.values()) {
			if (symfonyVersion.getId().equals(version)) {
				return symfonyVersion;
			}
		}
		LOG.warn("Unexpected extra data for Symfony component: " + data + '_'); //$NON-NLS-1$ //NON-NLS
		return null;
	}

	public static List<FrameworkCommand> getFrameworkCommands(final String[] path, @Nullable final Project project,
															  @Nullable final SymfonyVersion version,
															  final ProgressIndicator pi,
															  final FrameworkDescription frameworkDescription)
			throws ExecutionException, FrameworkDescriptionProvider.FrameworkParseException {
		final SymfonyVersion actualVersion;
		// With no version supplied, the tool is run with -V and no working folder to detect one,
		// which costs an extra process launch.
		if (version == null) {
			actualVersion = getVersion(path, project, null);
		} else {
			actualVersion = version;
		}
		// The resolved version is expected to be marked suitable for components; its getCommands
		// then produces the list.
		LOG.assertTrue(actualVersion.isSuitableForComponent(), actualVersion);
		return actualVersion.getCommands(path, project, frameworkDescription, pi);
	}

	public static List<FrameworkCommand> getFrameworkCommandsVersion2(final String[] command,
																	  @Nullable final Project project,
																	  final ProgressIndicator pi,
																	  final FrameworkDescription frameworkDescription)
			throws ExecutionException, FrameworkDescriptionProvider.FrameworkParseException {
		final ScriptRunnerUtil.ScriptOutput
		listCommandsOutput = FrameworkUtils.executeCommandWithFullOutput(command, null, project, true, false);
		final Element document;
		try {
			String output = listCommandsOutput.getFilteredOutput();
			// skip any text printed before the XML document
			int xmlIndex = output.indexOf('<');
			// Index 0 means the output already starts with the XML. With -1 (no '<' at all) the
			// output is left unchanged and passed to the parser as it is.
			if (xmlIndex > 0) {
				output = output.substring(xmlIndex);
			}
			document = JDOMUtil.load(output);
		} catch (IOException e) {
			LOG.warn(e);
			throw new ExecutionException(FrameworkBundle.message("framework.symfony.component.failed.to.parse.output",
					StringUtil.join(command, " "), e.getMessage()));
		} catch (JDOMException e) {
			LOG.warn(e);
			throw new FrameworkDescriptionProvider.FrameworkParseException(command, listCommandsOutput.getDescriptiveOutput(),
					FrameworkBundle.message("framework.symfony.component.failed.to.parse.output.as.xml", e.getMessage()));
		}
		// Checks for cancellation after the possibly slow run and parse, before walking the tree.
		FrameworkUtils.checkProgress(pi);

		// Only a direct "commands" child of the root element is accepted; anything else is
		// reported as a parse error.
		final Element commandsElement = document.getChild("commands");
		if (commandsElement == null) {
			throw new FrameworkDescriptionProvider.FrameworkParseException(command, listCommandsOutput.getDescriptiveOutput(),
					FrameworkBundle.message("framework.symfony.component.failed.to.parse.command.output.0",
							FrameworkBundle.message("framework.symfony.component.commands.element.not.found")));
		}
		return getCommands(pi, frameworkDescription, commandsElement);
	}

	private static List<FrameworkCommand> getCommands(final ProgressIndicator pi,
													  final FrameworkDescription frameworkDescription,
													  final Element commandsElement) throws RunCanceledByUserException {
		// Works in two passes: first every command element is parsed and expanded by alias, with a
		// cancellation check after each one; then each result is standardized against the
		// description. Order is preserved, so alias copies follow their command.
		final List<Element> commandElements = commandsElement.getChildren("command");
		List<SymfonyComponentCommand> symfonyComponentCommands = new ArrayList<SymfonyComponentCommand>(commandElements.size());
		for (final Element element : commandElements) {
			symfonyComponentCommands.addAll(parseCommand(element));
			FrameworkUtils.checkProgress(pi);
		}

		final List<FrameworkCommand> commands = new ArrayList<FrameworkCommand>(symfonyComponentCommands.size());
		for (SymfonyComponentCommand symfonyComponentCommand : symfonyComponentCommands) {
			commands.add(symfonyComponentCommand.standardize(frameworkDescription));
		}
		return commands;
	}

	/**
	 * Writes an HTML table with a header row and then three cells per option: the name, the
	 * shortcut in parentheses (or an empty cell when there is none), and the description. An empty
	 * collection still produces the header and the closing tags.
	 */
	static void appendOptions(@NonNls final StringBuilder sb, final Collection<? extends SymfonyComponentOption> symfonyComponentOptions) {
		sb.append("<table>\n<tr><td><strong>Options:</strong></td></tr>\n");
		for (final SymfonyComponentOption option : symfonyComponentOptions) {
			sb.append("<tr><td>").append(option.getName()).append("</td><td>");
			if (!StringUtil.isEmpty(option.getShortcut())) {
				sb.append("(").append(option.getShortcut()).append(")");
			}
			sb.append("</td><td>");
			sb.append(option.getDescription()).append("</td></tr>\n");
		}
		sb.append("</table>\n<br/>\n");
	}

	/**
	 * Maps one command element to a SymfonyComponentCommand. Help text and argument and option
	 * descriptions are HTML-converted; usage and description are stored as read.
	 */
	private static List<SymfonyComponentCommand> parseCommand(final Element element) {
		final SymfonyComponentCommand command = new SymfonyComponentCommand();
		final String name = element.getAttributeValue("name");
		command.setName(name);
		final String usage = element.getChildText("usage");
		command.setUsageText(usage);
		final String helpText = element.getChildText("help");
		command.setHelpText(htmlizeText(helpText));
		final String description = element.getChildText("description");
		command.setDescription(description);

		final Element argumentsElement = element.getChild("arguments");
		if (argumentsElement != null) {
			final List<Element> argumentElements = argumentsElement.getChildren("argument");
			for (final Element argumentElement : argumentElements) {
				final String argName = argumentElement.getAttributeValue("name");
				// Only the exact attribute value "1" counts as true, both here and for
				// accept_value below. A missing attribute means false.
				final boolean required = "1".equals(argumentElement.getAttributeValue("is_required"));
				final String argDescription = htmlizeText(argumentElement.getChildText("description"));
				final SymfonyComponentParameter param = new SymfonyComponentParameter();
				param.setName(argName);
				param.setDescription(argDescription);
				// An optional argument gets the literal string "null" as its default, while a
				// required one gets no default at all.
				param.setDefaultValue(required ? null : "null");
				command.addParam(param);
			}
		}
		final Element optionsElement = element.getChild("options");
		if (optionsElement != null) {
			final List<Element> optionElements = optionsElement.getChildren("option");
			for (final Element optionElement : optionElements) {
				final String optName = optionElement.getAttributeValue("name");
				final String optShortcut = optionElement.getAttributeValue("shortcut");
				final String optDescription = htmlizeText(optionElement.getChildText("description"));
				final boolean valueAccepted = "1".equals(optionElement.getAttributeValue("accept_value"));
				final SymfonyComponentOption option = new SymfonyComponentOption();
				option.setName(optName);
				option.setShortcut(optShortcut);
				option.setDescription(optDescription);
				option.setValueAccepted(valueAccepted);
				command.addOption(option);
			}
		}
		final Element aliasesElement = element.getChild("aliases");
		if (aliasesElement != null) {
			final List<Element> aliasElements = aliasesElement.getChildren("alias");
			// Each alias produces a clone of the fully built command, so the result holds the
			// original first and then one copy per alias. An aliases element with no alias
			// children falls through to the single-command result.
			if (!aliasElements.isEmpty()) {
				List<SymfonyComponentCommand> result = new ArrayList<SymfonyComponentCommand>(aliasElements.size() + 1);
				result.add(command);
				for (final Element aliasElement : aliasElements) {
					final String alias = aliasElement.getText();
					result.add(command.cloneWithAlias(alias));
				}
				return result;
			}

		}
		return Collections.singletonList(command);
	}

	/**
	 * replaceAll treats its first argument as a regex, but none of these patterns contain special
	 * characters, so each one matches literally.
	 */
	private static String htmlizeText(String usageText) {
		usageText = usageText.replaceAll("\n", "<br>");
		// Entities are unescaped only after newlines are replaced, so a literal "&lt;br&gt;" in
		// the text turns into a real tag as well.
		usageText = usageText.replaceAll("&lt;", "<");
		usageText = usageText.replaceAll("&gt;", ">");
		// This runs after unescaping, so escaped info tags are also converted. For example,
		// "a\n&lt;info&gt;x&lt;/info&gt;" becomes "a<br><b>x</b>".
		usageText = usageText.replaceAll("<info>", "<b>");
		usageText = usageText.replaceAll("</info>", "</b>");
		return usageText;
	}

	/**
	 * Reverses the invoke-text building above: the text is split on spaces while honoring quotes,
	 * and each element is unquoted. A null or empty invoke text yields a single empty string.
	 * Tokens after the second are dropped, so the result always has one or two elements.
	 */
	public static String @NotNull [] parseInvokeText(final FrameworkConfigurationDescription framework) {
		final String invokeText = framework.getInvokeText();
		if (invokeText == null) {
			return new String[]{""};
		}
		final List<String> elements = StringUtil.splitHonorQuotes(invokeText, ' ');
		switch (elements.size()) {
			case 0:
				return new String[]{""};
			case 1:
				return new String[]{StringUtil.unquoteString(elements.get(0))};
			default:
				return new String[]{StringUtil.unquoteString(elements.get(0)), StringUtil.unquoteString(elements.get(1))};
		}
	}

	/**
	 * Runs the command built from path with the -V argument and hands its output to
	 * SymfonyVersion.getVersion for parsing.
	 */
	private static SymfonyVersion getVersion(final String[] path, final Project project, final String workingFolder)
			throws ExecutionException, FrameworkDescriptionProvider.FrameworkParseException {
		final String[] command = ComponentData.createCommand(path, "-V");

		final ScriptRunnerUtil.ScriptOutput versionOutput;
		try {
			versionOutput = FrameworkUtils.executeCommandWithFullOutput(command, workingFolder, project, true, true);
		} catch (ExecutionException e) {
			LOG.warn(e);
			throw new ExecutionException(FrameworkBundle.message("framework.symfony.failed.to.determine.version"));
		}
		return SymfonyVersion.getVersion(command, versionOutput);
	}
}
