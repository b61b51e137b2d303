// Stand-in for the copyright plug-in's CopyrightProfile: the notice to put into files and the keyword that finds an existing one.
package com.maddyhome.idea.copyright;

import org.jetbrains.annotations.NotNull;

public class CopyrightProfile {
  private String myNotice;
  private String myKeyword = "Copyright";

  public CopyrightProfile(@NotNull String notice) { myNotice = notice; }

  public @NotNull String getNotice() { return myNotice; }

  public void setNotice(@NotNull String notice) { myNotice = notice; }

  /** A comment that holds this word (in any case) is taken as the file's copyright notice. */
  public @NotNull String getKeyword() { return myKeyword; }

  public void setKeyword(@NotNull String keyword) { myKeyword = keyword; }
}
