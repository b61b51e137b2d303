// Stand-in for the IDE platform's GithubDownloadUtil: downloads a GitHub template archive into a cache folder.
package com.intellij.lang.javascript.boilerplate;

import com.intellij.openapi.project.Project;
import com.intellij.platform.templates.github.DownloadUtil;
import com.intellij.platform.templates.github.GeneratorException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.IOException;

public final class GithubDownloadUtil {
  private GithubDownloadUtil() { }

  /** The cache file of the repository's archive: TEMP/github-templates/USER-REPO/NAME. */
  public static @NotNull File findCacheFile(@NotNull String userName, @NotNull String repositoryName, @NotNull String cacheFileName) {
    File dir = new File(new File(System.getProperty("java.io.tmpdir"), "github-templates"), userName + "-" + repositoryName);
    return new File(dir, cacheFileName);
  }

  /** Downloads the URL into the file (there is no one to ask about retrying here, so a failure is reported at once). */
  public static void downloadContentToFileWithProgressSynchronously(@Nullable Project project, @NotNull String url, @NotNull String progressTitle,
                                                                    @NotNull File outputFile, @NotNull String userName,
                                                                    @NotNull String repositoryName, boolean retryOnError) throws GeneratorException {
    // Ignores progressTitle and retryOnError; the platform's version shows progress and can offer
    // a retry.
    try {
      DownloadUtil.downloadAtomically(null, url, outputFile);
    }
    catch (IOException e) {
      throw new GeneratorException("Cannot download " + url + ": " + e.getMessage(), e);
    }
  }
}
