/*
 * Holds one Composer package's name, versions, description and optional download, star and link
 * data, and converts packages to and from a one-line text form. writePackage joins the name,
 * comma-separated versions and description with " ::::: ". readPackage splits a line on that
 * separator and checks it, and loadPackages applies it to each line in an array. addVersions
 * merges another package into this one. VERSIONS_COMPARATOR sorts version strings from newest to
 * oldest.
 */
package com.jetbrains.php.composer.addDependency;

import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.PhpBundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ComposerPackage {

  private static final String SEPARATOR = ":::::";

  private final String myName;
  /**
   * The list passed to the constructor is stored as is; addVersions adds to it, so merging needs a
   * modifiable list.
   */
  private final List<String> myVersions;
  private String myDescription;
  private String myHomePage;
  private String mySources;
  private final long myDownloads;
  private final long myStars;

  /**
   * A null string counts as empty, and the strings are compared part by part on ".". Two numbers
   * go highest first ("1.10" before "1.9": -10+9 = -1). A number beats text, two texts go in
   * reverse alphabetical order, and when one string is a prefix of the other the one with more
   * parts comes first ("1.0.1" before "1.0": -3+2 = -1).
   */
  public static final Comparator<String> VERSIONS_COMPARATOR = (o1, o2) -> {
    o1 = StringUtil.notNullize(o1);
    o2 = StringUtil.notNullize(o2);

    List<String> parts1 = StringUtil.split(o1, ".");
    List<String> parts2 = StringUtil.split(o2, ".");
    for (int i = 0; i < Math.min(parts1.size(), parts2.size()); i++) {
      String part1 = parts1.get(i).trim();
      String part2 = parts2.get(i).trim();
      if (!part1.equals(part2)) {
        int number1 = -1;
        int number2 = -1;

        try {
          number1 = Integer.parseInt(part1);
        }
        catch (NumberFormatException ignored) {
        }

        try {
          number2 = Integer.parseInt(part2);
        }
        catch (NumberFormatException ignored) {
        }

        if (number1 == -1 && number2 == -1) {
          return -part1.compareTo(part2);
        }
        else if (number1 != -1 && number2 == -1) {
          return -1;
        }
        else if (number1 == -1 && number2 != -1) {
          return 1;
        }
        else if (number1 != number2) {
          return -number1 + number2;
        }
      }
    }

    return -parts1.size() + parts2.size();
  };

  public ComposerPackage(@NotNull @NonNls String name, @NotNull List<String> versions, @NotNull @NonNls String description) {
    // No download or star counts (0) and no homepage or source links.
    this(name, versions, description, 0, 0, null, null);
  }

  public ComposerPackage(@NotNull @NonNls String name, @NotNull List<String> versions, @NotNull @NonNls String description, long downloads, long stars, @Nullable @NonNls String homePage, @Nullable @NonNls String sources) {
    myName = name;
    myVersions = versions;
    myDescription = description;
    myDownloads = downloads;
    myStars = stars;
    myHomePage = homePage;
    mySources = sources;
  }

  public ComposerPackage(@NotNull @NonNls String name) {
    // Uses the name as the description and starts with no versions.
    this(name, Collections.emptyList(), name);
  }

  public String getName() {
    return myName;
  }

  public List<String> getVersions() {
    return myVersions;
  }

  public String getDescription() {
    return myDescription;
  }

  public long getDownloads() {
    return myDownloads;
  }

  public long getStars() {
    return myStars;
  }

  @Nullable
  public String getHomePage() {
    return myHomePage;
  }

  public String getSources() {
    return mySources;
  }

  @Override
  public @NonNls String toString() {
    return "ComposerPackage{" +
           "myName='" + myName + '\'' +
           ", myVersions=" + myVersions +
           ", myDescription='" + myDescription + '\'' +
           '}';
  }

  /**
   * For example, name "a/b", versions ["1.0", "2.0"] and description "d" give "a/b ::::: 1.0, 2.0
   * ::::: d".
   */
  public static String writePackage(ComposerPackage aPackage) {
    StringBuilder sb = new StringBuilder();
    sb.append(aPackage.getName());
    sb.append(" " + SEPARATOR + " ");
    boolean first = true;
    for (String s : aPackage.getVersions()) {
      if (!first) {
        sb.append(", ");
      }
      first = false;
      sb.append(s);
    }
    sb.append(" " + SEPARATOR + " ");
    sb.append(aPackage.getDescription());
    return sb.toString();
  }

  private static ComposerPackage readPackage(String line) throws InvalidDataException {
    List<String> parts = StringUtil.split(line, SEPARATOR);
    // A line must split into exactly name, versions and description, otherwise an
    // InvalidDataException is thrown.
    if (parts.size() != 3) {
      throw new InvalidDataException(PhpBundle.message("framework.composer.expected.name.0.versions.0.description.got.1", SEPARATOR, line));
    }
    String name = parts.get(0).trim();
    if (name.isEmpty()) {
      throw new InvalidDataException(PhpBundle.message("framework.composer.empty.package.name.in.0", line));
    }
    String description = parts.get(2).trim();
    List<String> versions = StringUtil.split(parts.get(1), ",");
    // This checks the raw split; entries that are blank after trimming are then dropped without an
    // error.
    if (versions.isEmpty()) {
      throw new InvalidDataException(PhpBundle.message("framework.composer.no.package.versions.in.0", line));
    }
    List<String> parsedVersions = new ArrayList<>(versions.size());

    for (String version : versions) {
      version = version.trim();
      if (!version.isEmpty()) {
        parsedVersions.add(version);
      }
    }

    return new ComposerPackage(name, parsedVersions, description);
  }

  /**
   * The first invalid line throws, and no partial list is returned.
   */
  public static List<ComposerPackage> loadPackages(String[] lines) throws InvalidDataException {
    List<ComposerPackage> result = new ArrayList<>(lines.length);

    for (String line : lines) {
      result.add(readPackage(line));
    }

    return result;
  }

  /**
   * Versions are merged as a union that keeps order and skips duplicates by equals. The longer
   * description replaces the current one, and on a tie the current one stays.
   */
  public void addVersions(ComposerPackage aPackage) {
    for (String s : aPackage.getVersions()) {
      if (!myVersions.contains(s)) {
        myVersions.add(s);
      }
    }

    if (aPackage.getDescription().length() > getDescription().length()) {
      myDescription = aPackage.getDescription();
    }
  }

  @NlsSafe
  public static String getDefaultVersion() {
    return PhpBundle.message("framework.composer.package.default.version");
  }
}
