package com.jetbrains.php.workshop.generation;

import com.intellij.ide.util.projectWizard.WebProjectTemplate;
import com.intellij.lang.javascript.boilerplate.GithubDownloadUtil;
import com.intellij.lang.javascript.boilerplate.GithubProjectGeneratorPeer;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.ProjectGeneratorPeer;
import com.intellij.platform.templates.github.GeneratorException;
import com.intellij.platform.templates.github.ZipUtil;
import com.jetbrains.php.workshop.PhpStormWorkshopBundle;

import icons.PhpWorkshopIcons;

import java.io.File;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * A simple {@link WebProjectTemplate} implementation that downloads the specified GitHub repository
 * boilerplate, unpacks it to the directory of the new project and informs user with a notification
 * if the project creation fails.
 */
public class PhpStormWorkshopGenerator extends WebProjectTemplate<PhpStormWorkshopType> {

  private static final Logger LOG = Logger.getInstance(PhpStormWorkshopGenerator.class);


  @Override
  public @Nls @NotNull String getName() {
    return PhpStormWorkshopBundle.message("workshop.project.generator");
  }

  @Override
  public String getDescription() {
    return PhpStormWorkshopBundle.message("phpstorm.examples");
  }

  @Override
  public void generateProject(@NotNull final Project project, @NotNull final VirtualFile baseDir,
                              @NotNull final PhpStormWorkshopType settings, @NotNull final Module module) {
    File archiveFile = null;
    try {
      final String ghBranch = settings.getBranch();
      final String githubUserName = getGithubUserName();
      final String githubRepositoryName = getGithubRepositoryName();
      // The cache name joins prefix, branch and repository, e.g.
      // "workshop-dockerphpstorm-workshop.zip" for the DOCKER type.
      archiveFile = GithubDownloadUtil.findCacheFile(githubUserName, githubRepositoryName, "workshop-" + ghBranch
                                                                                           + githubRepositoryName + ".zip");
      final String url = GithubProjectGeneratorPeer.getGithubZipballUrl(githubUserName, githubRepositoryName, ghBranch);

      // Blocks until the download finishes; any failure drops into the catch below, which deletes
      // this cached archive so a broken file is not reused.
      GithubDownloadUtil.downloadContentToFileWithProgressSynchronously(
        project, GithubProjectGeneratorPeer.getGithubZipballUrl(githubUserName, githubRepositoryName, ghBranch), getName(),
        archiveFile, githubUserName, githubRepositoryName, false
      );
      LOG.info("Content of " + url + " has been successfully downloaded to " + archiveFile.getAbsolutePath()
               + ", size " + archiveFile.length() + " bytes");
      final File workingDirectory = VfsUtilCore.virtualToIoFile(baseDir);

      // Unpacking into a temporary directory first lets the git metadata files be removed before
      // anything reaches the project directory.
      final File unzipPath = FileUtil.createTempDirectory("workshop" + ghBranch, "tmp"); // Lets unzip to temp directory
      ZipUtil.unzipWithProgressSynchronously(project, getName(), archiveFile, unzipPath, null, true);

      removeFiles(unzipPath);

      // An unreadable or empty unpack directory counts as failure, so the project is never marked
      // as a workshop without files.
      final File[] children = unzipPath.listFiles();
      if (children == null || children.length < 1) {
        throw new GeneratorException(PhpStormWorkshopBundle.message("dialog.message.boilerplates.are.downloaded"));
      }
      for (File child : children) {
        FileUtil.copyFileOrDir(child, new File(workingDirectory, child.getName()));
      }

      FileUtil.delete(unzipPath);
      // Files were written through java.io, so the virtual file system is refreshed recursively
      // and asynchronously for the IDE to see them.
      ApplicationManager.getApplication().runWriteAction(() -> baseDir.refresh(true, true));

      // Set only after a successful copy; the usage collector reports the workshop metric only
      // when this flag is on.
      PhpStormWorkshopService.getInstance(project).setEnabled(true);
    }
    catch (Exception e) {
      // Every failure, including the empty-archive check, ends here and is shown both as a dialog
      // and as a notification.
      Messages.showErrorDialog(
        project, PhpStormWorkshopBundle.message("workshop.error.creating.workshop.project.0", e.getMessage()),
        PhpStormWorkshopBundle.message("workshop.create.workshop.project")
      );
      if (archiveFile != null) {
        FileUtil.delete(archiveFile);
      }
      LOG.warn(e);
      showErrorMessage(e.getMessage());
    }
  }

  /**
   * Deletes .gitattributes and .gitignore from the top level of folder only; nested copies stay.
   * Does nothing if folder cannot be listed.
   */
  private static void removeFiles(File folder) {
    final File[] listFiles = folder.listFiles();
    if (listFiles != null) {
      for (File file : listFiles) {
        if (file.getName().equals(".gitattributes") || file.getName().equals(".gitignore")) {
          FileUtil.delete(file);
        }
      }
    }
  }

  private static void showErrorMessage(@NotNull final String message) {
    final String content = PhpStormWorkshopBundle.message("notification.content.error.creating.phpstorm.workshop.project", message);
    Notifications.Bus
      .notify(new Notification(
        NotificationGroup.createIdWithTitle("PhpStorm Workshop Project", PhpStormWorkshopBundle.message("workshop.project.generator")),
        PhpStormWorkshopBundle.message("workshop.project.generator"), content, NotificationType.ERROR
      ));
  }

  @Override
  public @NotNull ProjectGeneratorPeer<PhpStormWorkshopType> createPeer() {
    return new PhpStormWorkshopPeer();
  }

  public @NotNull String getGithubRepositoryName() {
    return "phpstorm-workshop";
  }

  public @NotNull String getGithubUserName() {
    return "workshop-org";
  }

  @Override
  public Icon getIcon() {
    return PhpWorkshopIcons.PhpStromWorkshopProject;
  }
}
