/*
 * Loads Composer package names and package details, either by running the composer executable in
 * the directory of a project's config file or by fetching JSON from Packagist, and parses each
 * form into results. getPackagesNames and getComposerPackage use the local command when a project
 * and config file are given, and otherwise fall back to the network through loadJSON, which feeds
 * an HTTP response Reader to a parser. The name list from the command is JSON with an "available"
 * array. Details from the command are "key : value" text lines, and Packagist replies are JSON
 * with a "packageNames" array or a "package" object. Parse failures are logged and become either
 * an IOException or an error ShowPackageNamesResult with a localized message.
 */
package com.jetbrains.php.composer.addDependency;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;
import com.intellij.execution.process.CapturingProcessAdapter;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.PathUtil;
import com.intellij.util.ThrowableConvertor;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.io.HttpRequests;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.composer.ComposerDataService;
import com.jetbrains.php.composer.ComposerUtils;
import com.jetbrains.php.composer.actions.ComposerCommandRunner;
import com.jetbrains.php.composer.execution.ComposerExecution;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Be careful not to call unnecessary network communication.
 */
public final class ComposerPackagesUtil {
  private static final Logger LOG = Logger.getInstance(ComposerPackagesUtil.class);

  @NonNls
  public static final String PACKAGIST_URL = "https://packagist.org/";

  @NonNls
  private static final String PATH_OF_PACKAGE_NAMES_LIST = "packages/list.json";
  @NonNls
  public static final String PATH_OF_PACKAGE_DESCRIPTION = "packages/";

  /**
   * Prefix stripped from each entry of the command's versions line. For example, "versions : *
   * 2.0.0, 1.9.0" yields "2.0.0" and "1.9.0".
   */
  public static final String CURRENT_VERSION_INDICATOR = " * ";

  /**
   * Utility class - no instances
   */
  private ComposerPackagesUtil() {}

  /**
   * @param project if specified <code>composer</code> executable is called
   * @param configFile if specified <code>composer</code> executable is called
   */
  public static @NotNull ShowPackageNamesResult getPackagesNames(@Nullable Project project,
                                                                 @Nullable VirtualFile configFile,
                                                                 @NotNull ProgressIndicator progressIndicator) {

    // The composer route needs a live project and a config file. In every other case names come
    // from Packagist. The command runs in the config file's parent directory, so it sees that
    // project's repositories.
    if (project != null && configFile != null && !project.isDisposed()) {
      final ComposerExecution composerExecution = ComposerDataService.getInstance(project).getComposerExecution();
      final ComposerCommandRunner executor = new ComposerCommandRunner(composerExecution, project, configFile.getParent().getPath(),
                                                                       progressIndicator);

      CapturingProcessAdapter outputCapturingAdapter = new CapturingProcessAdapter();
      List<String> command = ComposerUtils.getShowAllPackagesCommand();
      ComposerCommandRunner.ExecutionResult executionResult = executor.runCommand(command, outputCapturingAdapter);

      // A failed run becomes an error result, not an exception. Its detail is the command joined
      // with spaces, then a newline, then the exception message if there was one, or else the
      // captured stderr.
      if (!executionResult.isSuccess()) {
        String output = executionResult.myException != null ? executionResult.myException.getMessage()
                                                            : outputCapturingAdapter.getOutput().getStderr();
        return ShowPackageNamesResult.error(PhpBundle.message("framework.composer.failed.to.load.package.names"),
                                            StringUtil.join(command, " ") + "\n" + output);
      }

      return parsePackageNamesFromCommandOutput(outputCapturingAdapter.getOutput().getStdout());
    }

    // Network or parse failures from Packagist surface as an error result with null output,
    // because no command text exists to show.
    try {
      List<String> packageNames = getPackagistPackageNames();
      return ShowPackageNamesResult.success(packageNames);
    }
    catch (IOException e) {
      return ShowPackageNamesResult.error(PhpBundle.message("frameworks.composer.could.not.get.packages.info.0", e.getMessage()), null);
    }
  }

  @Contract("_ -> new")
  public static @NotNull ShowPackageNamesResult parsePackageNamesFromCommandOutput(final @NotNull String output) {
    JsonParser parser = new JsonParser();
    try {
      final JsonArray packageNamesArray = getArrayElement(parser.parse(output), "available");
      final List<String> packageNames = new ArrayList<>();
      if (packageNamesArray == null) {
        return ShowPackageNamesResult.success(packageNames);
      }
      for (JsonElement el : packageNamesArray) {
        if (!(el instanceof JsonObject)) {
          throw new JsonSyntaxException("Element of `available` is not an object.");
        }
        JsonElement nameElement = ((JsonObject)el).get("name");
        packageNames.add(nameElement.getAsString());
      }
      return ShowPackageNamesResult.success(packageNames);
    }
    catch (JsonSyntaxException e) {
      LOG.warn("Failed to parse package names.\n", e);
      return ShowPackageNamesResult.error(PhpBundle.message("framework.composer.failed.to.parse.package.names"), output);
    }
  }

  /**
   * Throws JsonSyntaxException when the root is not an object or the property is not an array. It
   * returns null only when the property is absent, so each caller decides whether absence means an
   * empty list or a failure.
   */
  private static @Nullable JsonArray getArrayElement(@Nullable JsonElement parsedElement, @NotNull String propertyName) {
    if (!(parsedElement instanceof JsonObject)) {
      throw new JsonSyntaxException("Parsed element is not an object.");
    }
    JsonObject json = (JsonObject)parsedElement;
    JsonElement element = json.get(propertyName);
    if (element == null) {
      return null;
    }
    if (!(element instanceof JsonArray)) {
      throw new JsonSyntaxException("'" + propertyName + "' is not an array");
    }
    return (JsonArray)element;
  }

  public static @NotNull List<String> getPackagistPackageNames() throws IOException {
    return loadJSON(PATH_OF_PACKAGE_NAMES_LIST, reader -> parsePackageNamesFromPackagist(reader));
  }

  /**
   * Unlike the command output, a Packagist reply without "packageNames" counts as malformed. Read
   * failures and syntax failures are mapped to distinct messages, but both become IOException, so
   * callers handle a single failure type.
   */
  private static @NotNull List<String> parsePackageNamesFromPackagist(final @NotNull Reader reader) throws IOException {
    JsonParser parser = new JsonParser();
    try {
      JsonArray packageNamesArray = getArrayElement(parser.parse(reader), "packageNames");
      if (packageNamesArray == null) {
        throw new JsonSyntaxException("No 'packageNames' found");
      }
      List<String> packageNames = new ArrayList<>();
      for (JsonElement packageNameElement : packageNamesArray) {
        packageNames.add(packageNameElement.getAsString());
      }
      return packageNames;
    }
    catch (JsonIOException e) {
      LOG.warn(e);
      throw new IOException(PhpBundle.message("framework.composer.failed.to.load.package.names"));
    }
    catch (JsonSyntaxException e) {
      LOG.warn("Failed to parse package names.\n", e);
      throw new IOException(PhpBundle.message("framework.composer.failed.to.parse.package.names"));
    }
  }

  /**
   * Builds the URL by appending filepath to PACKAGIST_URL and hands the response Reader to the
   * convertor. On the dispatch thread it only logs an error and still performs the request. The
   * rethrown IOException carries just the original message, without the original as its cause.
   */
  private static <T> T loadJSON(@NonNls String filepath,
                                @NotNull ThrowableConvertor<? super Reader, ? extends T, IOException> convertor) throws IOException {
    if (ApplicationManager.getApplication().isDispatchThread()) {
      LOG.error("Do not use network from AWT thread.");
    }
    try {
      return HttpRequests.request(PACKAGIST_URL + filepath)
        .connect(new HttpRequests.RequestProcessor<T>() {
          @Override
          public T process(@NotNull HttpRequests.Request request) throws IOException {
            return convertor.convert(request.getReader());
          }
        });
    }
    catch (IOException e) {
      throw new IOException(e.getMessage());
    }
  }

  public static @NotNull ComposerPackage getPackagistPackage(String packageName) throws IOException {
    // The name is lower-cased only for the URL, so "Vendor/Pkg" requests
    // "packages/vendor/pkg.json". The parser receives the name unchanged.
    return loadJSON(PATH_OF_PACKAGE_DESCRIPTION + StringUtil.toLowerCase(packageName) + ".json",
                    reader -> parsePackageDescriptionJSON(packageName, reader));
  }

  public static @Nullable ComposerPackage getComposerPackage(@NotNull String packageName,
                                                             @Nullable Project project,
                                                             @Nullable String configFile,
                                                             @NotNull ProgressIndicator indicator) throws IOException {
    // Unlike getPackagesNames, this path does not check whether the project is disposed. It
    // requires only non-null project and configFile.
    if (project != null && configFile != null) {
      ComposerExecution composerExecution = ComposerDataService.getInstance(project).getComposerExecution();
      ComposerCommandRunner executor = new ComposerCommandRunner(composerExecution, project,
                                                                 PathUtil.getParentPath(configFile), indicator);

      CapturingProcessAdapter outputCapturingAdapter = new CapturingProcessAdapter();

      ComposerCommandRunner.ExecutionResult executionResult = executor.runCommand(ComposerUtils.getShowPackageDetailsCommand(packageName),
                                                                                  outputCapturingAdapter);
      // Cancellation is checked before success, so a run stopped by the user returns null instead
      // of being reported as an error. Null is returned only in this case.
      if (executionResult.myProgressIndicatorCancelled) {
        return null;
      }

      if (!executionResult.isSuccess()) {
        throw new IOException(PhpBundle.message("frameworks.composer.could.not.get.package.info"));
      }

      return parsePackageDescriptionCommandOutput(packageName, outputCapturingAdapter.getOutput().getStdout());
    }


    return getPackagistPackage(packageName);
  }

  @Contract("_, _ -> new")
  public static @NotNull ComposerPackage parsePackageDescriptionCommandOutput(@NotNull String packageName,
                                                                              @NotNull String output) throws IOException {
    String versionsLine = null;
    String descriptionLine = null;
    // Each trimmed line is tested against the literal prefixes "versions" and "descrip.". A later
    // match overwrites an earlier one until both have been seen, and then the scan stops. If
    // either line is missing or has no colon, the method throws.
    for (String line : StringUtil.splitByLines(output)) {
      line = line.trim();
      if (line.startsWith("versions")) {
        versionsLine = line;
      }
      else if (line.startsWith("descrip.")) {
        descriptionLine = line;
      }
      if (descriptionLine != null && versionsLine != null) {
        break;
      }
    }
    List<String> versions = parseVersions(versionsLine);
    if (versions == null) {
      throw new IOException(PhpBundle.message("framework.composer.failed.to.parse.package.description"));
    }
    String description = parseDescription(descriptionLine);
    if (description == null) {
      throw new IOException(PhpBundle.message("framework.composer.failed.to.parse.package.description"));
    }
    return new ComposerPackage(packageName, versions, description);
  }

  /**
   * Null passes through when the line is missing or has no colon. An empty value, such as the
   * trimmed line "descrip. :", is replaced by the localized "no description" text. A non-empty
   * value keeps the leading space that follows the colon.
   */
  private static @Nullable String parseDescription(@Nullable String descriptionLine) {
    String description = getPropertyValue(descriptionLine);
    if (description != null && description.isEmpty()) {
      description = PhpBundle.message("framework.composer.no.description.available");
    }
    return description;
  }

  @Contract("null -> null")
  private static @Nullable List<String> parseVersions(@Nullable String versionsLine) {
    String versionsList = getPropertyValue(versionsLine);
    if (versionsList == null) {
      return null;
    }
    String[] versions = versionsList.split(",");
    return ContainerUtil.map(versions, s -> StringUtil.trimStart(s, CURRENT_VERSION_INDICATOR).trim());
  }

  @Contract("null -> null")
  private static @Nullable String getPropertyValue(String line) {
    if (line == null) {
      return null;
    }
    int colon = line.indexOf(":");
    if (colon == -1) {
      return null;
    }
    return line.substring(colon + 1);
  }

  /**
   * Requires a root object whose "package" object has "name" and "description". A JSON null
   * description becomes the localized placeholder. Downloads and stars default to 0, and the
   * homepage and repository default to null when absent or not primitive.
   */
  public static @NotNull ComposerPackage parsePackageDescriptionJSON(final String name, final @NotNull Reader json) throws IOException {
    JsonParser parser = new JsonParser();
    try {
      JsonElement parsedElement = parser.parse(json);
      if (!(parsedElement instanceof JsonObject)) {
        throw new JsonSyntaxException("Parsed element is not an object.");
      }
      JsonObject root = (JsonObject)parsedElement;
      JsonElement aPackage = root.get("package");
      if (aPackage == null) {
        throw new JsonSyntaxException("No package found");
      }
      if (!(aPackage instanceof JsonObject)) {
        throw new JsonSyntaxException("package is not an object");
      }
      JsonObject packageJsonObject = (JsonObject)aPackage;

      JsonElement nameElement = packageJsonObject.get("name");
      if (nameElement == null) {
        throw new JsonSyntaxException("No name found");
      }
      String packageName = nameElement.getAsString();

      JsonElement descriptionElement = packageJsonObject.get("description");
      if (descriptionElement == null) {
        throw new JsonSyntaxException("No description found");
      }
      String description;
      if (descriptionElement instanceof JsonNull) {
        description = PhpBundle.message("framework.composer.no.description.available");
      }
      else {
        description = descriptionElement.getAsString();
      }

      // The total is read only when a "downloads" object is present. Otherwise downloads stays 0.
      long downloads = 0;
      JsonObject downloadsObject = (JsonObject)packageJsonObject.get("downloads");
      if (downloadsObject != null) {
        downloads = downloadsObject.get("total").getAsLong();
      }

      long githubStars = 0;
      JsonElement github_starsElement = packageJsonObject.get("github_stars");
      if (github_starsElement != null && github_starsElement.isJsonPrimitive()) {
        githubStars = github_starsElement.getAsLong();
      }
      String sources = null;
      JsonElement repositoryElement = packageJsonObject.get("repository");
      if (repositoryElement != null && !repositoryElement.isJsonNull() && repositoryElement.isJsonPrimitive()) {
        sources = repositoryElement.getAsString();
      }

      // "versions" may be absent, which gives an empty set, or an array of version strings, or an
      // object keyed by version. Any other shape is a syntax error. A HashSet collapses
      // duplicates, such as an alias equal to an existing version, and does not keep order.
      Set<String> versions;
      String homePage = null;
      JsonElement versionsElement = packageJsonObject.get("versions");

      if (versionsElement == null) {
        versions = Collections.emptySet();
      }
      else if (versionsElement instanceof JsonArray) {
        JsonArray arr = (JsonArray)versionsElement;
        versions = new HashSet<>();
        for (JsonElement versionElement : arr) {
          versions.add(versionElement.getAsString());
        }
      }
      else {
        if (!(versionsElement instanceof JsonObject)) {
          throw new JsonSyntaxException("versions is not an object nor array");
        }
        JsonObject versionsJsonObject = (JsonObject)versionsElement;

        versions = new HashSet<>();
        for (Map.Entry<String, JsonElement> e : versionsJsonObject.entrySet()) {
          versions.add(e.getKey());
          // The homepage comes from the first entry, in the object's iteration order, that has a
          // primitive "homepage". Later entries are ignored once one is found.
          if (homePage == null) {
            JsonElement value = e.getValue();
            if (value instanceof JsonObject) {
              JsonElement homepageElement = ((JsonObject)value).get("homepage");
              if (homepageElement != null && !homepageElement.isJsonNull() && homepageElement.isJsonPrimitive()) {
                homePage = homepageElement.getAsString();
              }
            }
          }

          addAliasesToVersions(e.getValue(), versions);
        }
      }

      return new ComposerPackage(packageName, new ArrayList<>(versions), description, downloads, githubStars, homePage, sources);
    }
    catch (JsonIOException e) {
      LOG.warn(e);
      throw new IOException(PhpBundle.message("framework.composer.failed.to.load.package.names"));
    }
    catch (JsonSyntaxException e) {
      LOG.warn("Failed to parse package description for " + name + ". Text:\n" + json);
      LOG.warn(e);
      throw new IOException(PhpBundle.message("framework.composer.failed.to.parse.package.description"));
    }
  }

  /**
   * Adds every primitive value of a version entry's extra.branch-alias object and ignores the
   * keys. For example, {"extra":{"branch-alias":{"dev-master":"2.x-dev"}}} adds "2.x-dev". It
   * returns quietly when any level is missing or has the wrong type.
   */
  private static void addAliasesToVersions(final JsonElement versionJSON, final Set<? super String> versions) {
    if (!(versionJSON instanceof JsonObject)) {
      return;
    }
    JsonElement extra = ((JsonObject)versionJSON).get("extra");
    if (!(extra instanceof JsonObject)) {
      return;
    }
    JsonElement defaultBranch = ((JsonObject)extra).get("branch-alias");
    if (!(defaultBranch instanceof JsonObject)) {
      return;
    }
    for (Map.Entry<String, JsonElement> it : ((JsonObject)defaultBranch).entrySet()) {
      JsonElement alias = it.getValue();
      if (!(alias instanceof JsonPrimitive)) {
        continue;
      }
      versions.add(alias.getAsString());
    }
  }
}
