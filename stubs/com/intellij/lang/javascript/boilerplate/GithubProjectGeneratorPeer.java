// Stand-in for the IDE platform's GithubProjectGeneratorPeer: where a GitHub project template's archive is found.
package com.intellij.lang.javascript.boilerplate;

import org.jetbrains.annotations.NotNull;

public final class GithubProjectGeneratorPeer {
  private GithubProjectGeneratorPeer() { }

  public static @NotNull String getGithubZipballUrl(@NotNull String ghUserName, @NotNull String ghRepoName, @NotNull String branch) {
    return "https://github.com/" + ghUserName + "/" + ghRepoName + "/zipball/" + branch;
  }
}
