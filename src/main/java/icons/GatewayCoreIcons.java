package icons;

import com.intellij.openapi.util.IconLoader;

import javax.swing.*;

/**
 * The connector's icons (blank placeholders in src/main/resources/icons/gateway).
 */
public final class GatewayCoreIcons {
  private GatewayCoreIcons() { }

  /**
   * IconLoader resolves each path against this class. The leading slash makes the path start at
   * the resource root instead of this package.
   */
  private static Icon load(String path) { return IconLoader.getIcon(path, GatewayCoreIcons.class); }

  public static final Icon Ssh_16 = load("/icons/gateway/ssh.svg");
  public static final Icon Ssh_64 = load("/icons/gateway/ssh@64.svg");
  public static final Icon Link = load("/icons/gateway/link.svg");

  public static final class Icons {
    /**
     * A nested class initialises on its own, so these icons load only when ThirdParty is first
     * used.
     */
    public static final class ThirdParty {
      public static final Icon GithubCodespaces = load("/icons/gateway/thirdParty/githubCodespaces.svg");
      public static final Icon GoogleCloud = load("/icons/gateway/thirdParty/googleCloud.svg");
      public static final Icon Gitpod = load("/icons/gateway/thirdParty/gitpod.svg");
    }
  }
}
