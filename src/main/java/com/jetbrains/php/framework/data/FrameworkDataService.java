/*
 * Presents the project-level and application-level framework description stores as one store.
 * Reads such as cloneData and getCommands concatenate both levels, project entries first. The
 * alias maps are merged so that a project entry replaces an application entry with the same alias.
 * loadChanged routes each FrameworkFileData by its visibility flag to the store for that level.
 * The static helpers convert between framework names and the ".xml" file names the stores write.
 */
package com.jetbrains.php.framework.data;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ultimate.PluginVerifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.xml.sax.SAXException;

/**
 * @see FrameworkProjectDataService
 * @see FrameworkApplicationDataService
 * @see FrameworkDataServiceBase
 */

public final class FrameworkDataService {

  @NonNls
  public static final String SCHEMA_DIRECTORY = "schemas";

  /**
   * Schema file that the stores copy into the SCHEMA_DIRECTORY subfolder of each descriptions
   * directory when it is missing there.
   */
  @NonNls public static final String SCHEMA_FILENAME = "frameworkDescriptionVersion1.1.4.xsd";

  private final FrameworkProjectDataService myProjectService;
  private final FrameworkApplicationDataService myApplicationService;

  public static FrameworkDataService getInstance(final Project project) {
    return project.getService(FrameworkDataService.class);
  }

  /**
   * The project-level store is built for this project, while the application-level store comes
   * from its own getInstance.
   */
  public FrameworkDataService(Project project) {
    PluginVerifier.verifyUltimatePlugin();
    myProjectService = new FrameworkProjectDataService(project);
    myApplicationService = FrameworkApplicationDataService.getInstance();
  }

  public List<FrameworkFileData> cloneData() {
    List<FrameworkFileData> result = new ArrayList<>();

    result.addAll(myProjectService.cloneData());
    result.addAll(myApplicationService.cloneData());

    return result;
  }

  /**
   * Both stores are always called, even with an empty list. An empty list clears that level's
   * directory of every descriptor file, keeping only the schema folder. So an item whose
   * visibility was flipped is written at its new level and removed from its old one.
   */
  public void loadChanged(final List<FrameworkFileData> items) {
    List<FrameworkFileData> projectLevelData = new ArrayList<>();
    List<FrameworkFileData> appLevelData = new ArrayList<>();

    for (FrameworkFileData item : items) {
      if (item.isProjectVisibility()) {
        projectLevelData.add(item);
      } else {
        appLevelData.add(item);
      }
    }

    myProjectService.loadChanged(projectLevelData);
    myApplicationService.loadChanged(appLevelData);
  }

  @NonNls
  public static String getFileName(final String name) {
    // The name is sanitized for use as a file name before ".xml" is appended, e.g. "Zend" becomes
    // "Zend.xml".
    return FileUtil.sanitizeFileName(name) + ".xml";
  }

  @NonNls
  public static String getFrameworkNameFromFileName(final String name) {
    // Strips exactly one trailing ".xml" ("zend.xml" gives "zend") and leaves other names
    // unchanged. When sanitizing altered the name, this does not restore the original.
    return name.endsWith(".xml") ? name.substring(0, name.length() - ".xml".length()) : name;
  }

  public List<FrameworkCommand> getCommands() {
    List<FrameworkCommand> commands = new ArrayList<>();

    commands.addAll(myProjectService.getCommands());
    commands.addAll(myApplicationService.getCommands());

    return commands;
  }

  /**
   * The application map is added first so that project-level values overwrite it on duplicate
   * aliases.
   */
  public Map<String, String> getAliasesAndInvokeTexts() {
    Map<String, String> result = new HashMap<>();

    result.putAll(myApplicationService.getAliasesAndInvokeTexts());
    result.putAll(myProjectService.getAliasesAndInvokeTexts());

    return result;
  }

  public Map<String, String> getAliasesAndNames() {
    Map<String, String> result = new HashMap<>();

    result.putAll(myApplicationService.getAliasesAndNames());
    result.putAll(myProjectService.getAliasesAndNames());

    return result;
  }

  @NotNull
  public static FrameworkConfigurationDescription readFromElement(@NotNull final Element element, final String filename) throws SAXException {
    return FrameworkDataServiceBase.readFromDocument(element, filename);
  }

  /**
   * Looks only in an existing directory, so it returns null when that level's directory or the
   * named file is absent.
   */
  @Nullable
  public VirtualFile getFile(FrameworkFileData data) {
    VirtualFile dir;

    if (data.isProjectVisibility()) {
      dir = myProjectService.getDescriptionsDir(false);
    } else {
      dir = myApplicationService.getDescriptionsDir(false);
    }

    if (dir == null) { return null; }

    return dir.findChild(data.getFileName());
  }

  /**
   * One editable descriptor entry: either a parsed description with a null error, or a null
   * description with the read error. It also carries the descriptor's file name and the level it
   * is saved to.
   */
  public static class FrameworkFileData {
    private final FrameworkConfigurationDescription myFramework;
    private final String myErrorMessage;
    private final String myFileName;
    /**
     * The only mutable field. Its value at loadChanged time decides which level's directory
     * receives the entry.
     */
    private boolean myProjectVisibility;

    public FrameworkFileData(FrameworkConfigurationDescription framework, String errorMessage, String fileName, boolean projectVisibility) {
      myFramework = framework;
      myErrorMessage = errorMessage;
      myFileName = fileName;
      myProjectVisibility = projectVisibility;
    }

    public FrameworkConfigurationDescription getFramework() {
      return myFramework;
    }

    public String getErrorMessage() {
      return myErrorMessage;
    }

    public String getFileName() {
      return myFileName;
    }

    public boolean isProjectVisibility() {
      return myProjectVisibility;
    }

    public void setProjectVisibility(final boolean projectVisibility) {
      myProjectVisibility = projectVisibility;
    }
  }
}
