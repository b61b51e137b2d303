package com.jetbrains.php.workshop.generation;

/**
 * This enum specifies types of project that could be generated with the {@code PhpStormWorkshopGenerator} tool.
 * {@code url} field holds a GitHub branch that would be actually downloaded in case of
 * the specific project type creation.
 *
 */
public enum PhpStormWorkshopType {
  /**
   * The string is the GitHub branch downloaded for this type and the only allowed value in usage
   * statistics.
   */
  DOCKER("docker");

  private final String url;

  PhpStormWorkshopType(String url) { this.url = url; }

  public String getBranch() {
    return url;
  }
}
