/*
 * Supplies the Phing explorer tree as a hidden root holding the project's build files, each
 * holding its sorted targets. Build files and parsed data come from PhingStateService on each
 * getChildElements call. When there are no build files, the root's single child is a message
 * string, which createDescriptor shows as a blue text node. getParentElement walks back up: a
 * target maps to the build file registered for its context file, and a build file maps to the
 * root.
 */
package com.jetbrains.php.phing.ui.explorer;

import com.intellij.ide.util.treeView.AbstractTreeStructure;
import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ActionCallback;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.ui.JBColor;
import com.intellij.util.ArrayUtilRt;
import com.jetbrains.php.phing.PhingBuildFile;
import com.jetbrains.php.phing.PhingBuildFileParsedData;
import com.jetbrains.php.phing.PhingBuildTarget;
import com.jetbrains.php.phing.PhingBundle;
import com.jetbrains.php.phing.PhingStateService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhingExplorerTreeStructure extends AbstractTreeStructure {

  private static final Logger LOG = Logger.getInstance(PhingExplorerTreeStructure.class);
  /**
   * Build files are listed alphabetically by their presentable name.
   */
  private static final Comparator<PhingBuildFile> BUILD_FILE_COMPARATOR =
    Comparator.comparing(PhingBuildFile::getPresentableName);
  /**
   * Default targets sort first. Otherwise, targets from the same file sort case-sensitively by
   * name, and targets declared in their context file come before imported ones. Example: "deploy"
   * from imported common.xml and "build" in build.xml with context build.xml go build, then
   * deploy. Failing that, files sort by name.
   */
  private static final Comparator<PhingBuildTarget> TARGET_COMPARATOR = (o1, o2) -> {
    if (o1.isDefault()) {
      return -1;
    }
    else if (o2.isDefault()) {
      return 1;
    }
    else {
      String fileName1 = o1.getFile().getName();
      String fileName2 = o2.getFile().getName();
      if (fileName1.equals(fileName2)) {
        return StringUtil.compare(o1.getName(), o2.getName(), false);
      }
      else if (o1.getFile().equals(o1.getContextFile())) {
        return -1;
      }
      else if (o2.getFile().equals(o2.getContextFile())) {
        return 1;
      }
      else {
        return fileName1.compareTo(fileName2);
      }
    }
  };
  /**
   * A plain Object sentinel stands for the root; it is matched by identity in createDescriptor,
   * getChildElements and getParentElement.
   */
  private final Object myRoot = new Object();
  private final Project myProject;
  private final PsiDocumentManager myPsiDocumentManager;

  public PhingExplorerTreeStructure(Project project) {
    myProject = project;
    myPsiDocumentManager = PsiDocumentManager.getInstance(myProject);
  }

  @NotNull
  @Override
  public PhingNodeDescriptor createDescriptor(@NotNull Object element, NodeDescriptor parentDescriptor) {
    // Which descriptor is made depends on the element's kind: root sentinel, message string, build
    // file or target.
    if (element == myRoot) {
      return new RootNodeDescriptor(myProject, parentDescriptor);
    }
    else if (element instanceof String) {
      return new TextInfoNodeDescriptor(myProject, parentDescriptor, (String)element);
    }
    else if (element instanceof PhingBuildFile) {
      return new PhingBuildFileNodeDescriptor(myProject, parentDescriptor, (PhingBuildFile)element);
    }
    else if (element instanceof PhingBuildTarget) {
      return new PhingTargetNodeDescriptor(myProject, parentDescriptor, (PhingBuildTarget)element);
    }
    LOG.error("Unknown element for this tree structure " + element);

    //noinspection ConstantConditions
    return null;
  }

  @Override
  public Object @NotNull [] getChildElements(@NotNull Object element) {
    final PhingStateService stateService = PhingStateService.getInstance(myProject);
    if (element == myRoot) {
      final List<PhingBuildFile> buildFiles = stateService.getBuildFiles();
      if (!buildFiles.isEmpty()) {
        final PhingBuildFile[] result = buildFiles.toArray(new PhingBuildFile[0]);
        Arrays.sort(result, BUILD_FILE_COMPARATOR);
        return result;
      }
      else {
        // A lone String child signals that no build files are registered.
        return new Object[]{PhingBundle.message("phing.tree.structure.no.build.files.message")};
      }
    }
    else if (element instanceof PhingBuildFile) {
      final PhingBuildFile buildFile = (PhingBuildFile)element;
      final PhingBuildFileParsedData parsedData = stateService.getParsedData(buildFile);
      // A build file with no parsed data yet shows no targets.
      if (parsedData == null) {return ArrayUtilRt.EMPTY_OBJECT_ARRAY;}

      PhingBuildTarget[] result;
      // In hide mode, a target is dropped if its own attribute hides it or if its name is in the
      // build file's hide list.
      if (stateService.isHideTargets()) {
        final List<String> targetsToHide = buildFile.getTargetsToHide();
        final List<PhingBuildTarget> targets = new ArrayList<>();
        for (final PhingBuildTarget target : parsedData.getTargets()) {
          if (!target.isHiddenByAttribute()  && !targetsToHide.contains(target.getName())) {
            targets.add(target);
          }
        }
        result = targets.toArray(new PhingBuildTarget[0]);
      }
      else {
        final List<PhingBuildTarget> targets = parsedData.getTargets();
        result = targets.toArray(new PhingBuildTarget[0]);
      }
      // Both branches sort the same way, so target order does not depend on the hide setting.
      Arrays.sort(result, TARGET_COMPARATOR);
      return result;
    }
    else {
      return ArrayUtilRt.EMPTY_OBJECT_ARRAY;
    }
  }

  @Override
  public @Nullable Object getParentElement(@NotNull Object element) {
    // A target's parent is looked up through its context file, so imported targets sit under the
    // build file that pulled them in.
    if (element instanceof PhingBuildTarget) {
      VirtualFile file = ((PhingBuildTarget)element).getContextFile();
      return PhingStateService.getInstance(((PhingBuildTarget)element).getProject()).getBuildFile(file);
    }
    else if (element instanceof PhingBuildFile) {
      return myRoot;
    }
    else {
      // Message strings and the root have no parent.
      return null;
    }
  }

  @Override
  public void commit() {
    // Commit calls defer to the PSI document manager, so the tree reads committed documents.
    myPsiDocumentManager.commitAllDocuments();
  }

  @Override
  public boolean hasSomethingToCommit() {
    return myPsiDocumentManager.hasUncommitedDocuments();
  }

  @NotNull
  @Override
  public ActionCallback asyncCommit() {
    return asyncCommitDocuments(myProject);
  }

  @Override
  public boolean isToBuildChildrenInBackground(@NotNull Object element) {
    // Children are built in the background for every element.
    return true;
  }

  @NotNull
  @Override
  public Object getRootElement() {
    return myRoot;
  }

  /**
   * A message shown in blue in place of build files; its element is the text itself.
   */
  private static final class TextInfoNodeDescriptor extends PhingNodeDescriptor {

    private TextInfoNodeDescriptor(Project project, NodeDescriptor parentDescriptor, String text) {
      super(project, parentDescriptor);
      myName = text;
      myColor = JBColor.BLUE;
    }

    @Override
    public Object getElement() {
      return myName;
    }

    @Override
    public boolean update() {
      // Returns true on each update.
      return true;
    }
  }

  /**
   * Non-static so it can return the enclosing structure's root sentinel as its element.
   */
  private final class RootNodeDescriptor extends PhingNodeDescriptor {

    private RootNodeDescriptor(Project project, NodeDescriptor parentDescriptor) {
      super(project, parentDescriptor);
    }

    @Override
    public Object getElement() {
      return myRoot;
    }

    @Override
    public boolean update() {
      // The root has an empty name, and update reports no change.
      myName = "";
      return false;
    }
  }
}
