// Stand-in for the HTTP client plug-in's HttpRequestFileType: HTTP request files (.http, .rest).
package com.intellij.httpClient.http.request;

import com.intellij.openapi.fileTypes.LanguageFileType;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;

public class HttpRequestFileType extends LanguageFileType {
  public static final HttpRequestFileType INSTANCE = new HttpRequestFileType();

  private HttpRequestFileType() { super(HttpRequestLanguage.INSTANCE); }

  @Override
  public @NotNull String getName() { return "HTTP"; }

  @Override
  public @NotNull String getDescription() { return "HTTP requests"; }

  @Override
  public @NotNull String getDefaultExtension() { return "http"; }

  /**
   * No icon here, unlike the plug-in's file type.
   */
  @Override
  public Icon getIcon() { return null; }
}
