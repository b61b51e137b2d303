/*
 * JSON holder for one file's path and diff text, ignoring unknown fields.
 */
package com.jetbrains.php.rector;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RectorFileDiffInfo {
  public String file;
  public String diff;
}
