/*
 * Detects a WordPress plugin file in a project and offers, through a notification, to enable
 * WordPress integration. offerIntegrationSetup schedules a non-blocking read action in smart mode
 * that runs searchForWPModule. getWPModule asks the PSI search helper for PHP files whose comments
 * contain the header words, and WPSearchProcessor stops at the first file whose leading comments
 * hold every plugin header key and that is not paired with a Joomla extension descriptor. The
 * "enable" action opens the settings with support pre-ticked and the path pre-filled from the
 * WordPress root derived from the plugin location, or from the last used path. The other action
 * stores do-not-ask-again.
 */
package com.jetbrains.php.wordpress.init;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.PsiSearchHelper;
import com.intellij.psi.search.UsageSearchContext;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.Processor;
import com.intellij.util.concurrency.NonUrgentExecutor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpFileType;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.ui.PhpUiUtil;
import com.jetbrains.php.wordpress.WPBundle;
import com.jetbrains.php.wordpress.WPUtil;
import com.jetbrains.php.wordpress.settings.WPConfigurable;
import com.jetbrains.php.wordpress.settings.WPDataService;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * If there is a WP module inside a project, offer to set up integration
 */
public final class WPModuleDetectionManager {

  /**
   * isHeaderComment requires all five keys, colons included, to appear in a single comment.
   */
  @NonNls
  private static final String[] HEADER_ELEMENTS = new String[] {"Plugin Name:", "Plugin URI:", "Description:", "Author:", "Version:"};

  /**
   * The words of every header key, deduplicated through a set and joined with spaces. It is the
   * search text for both the cost check and the candidate-file search. For example, "Plugin" comes
   * from two keys but appears once, and the word order follows the HashSet.
   */
  @NonNls
  public static final String HEADER_COMMENT_ELEMENTS_TEXT;

  private WPModuleDetectionManager() {
  }

  static {
    final Set<String> words = new HashSet<>();
    for (String element : HEADER_ELEMENTS) {
      words.addAll(StringUtil.getWordsIn(element));
    }
    HEADER_COMMENT_ELEMENTS_TEXT = StringUtil.join(words, " ");
  }

  public static void offerIntegrationSetup(final Project project) {
    // The default project has no content to scan, so no search is scheduled for it.
    if (project == null || project.isDefault()) {
      return;
    }

    final WPDataService dataService = WPDataService.getInstance(project);
    // Cheap early exit, before any background work is scheduled.
    if (dataService.isEnabled() || dataService.doNotAskAgain()) {
      return;
    }

    // Runs off the UI thread, is dropped when the data service is disposed, and waits for indexing
    // to finish because the text search relies on indexes.
    ReadAction
      .nonBlocking(() -> searchForWPModule(project))
      .expireWith(WPDataService.getInstance(project))
      .inSmartMode(project)
      .submit(NonUrgentExecutor.getInstance());
  }

  private static void searchForWPModule(@SuppressWarnings("TypeMayBeWeakened") final Project project) {
    final WPDataService dataService = WPDataService.getInstance(project);
    // Checked again because the settings may have changed between scheduling and running.
    if (dataService.isEnabled() || dataService.doNotAskAgain()) {
      return;
    }

    final VirtualFile wpModule = getWPModule(project);
    if (wpModule == null) {
      return;
    }
    final String message = WPBundle.message("wp.set.up.integration.popup");
    final Function<Notification, AnAction> enableSupportAction = notification -> new DumbAwareAction(PhpBundle.message("enable.support")) {

      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        notification.expire();
        // The anonymous configurable overrides reset so the dialog opens already enabled, with a
        // suggested path, instead of showing the stored state.
        PhpUiUtil.editConfigurable(project, new WPConfigurable(project) {
          @Override
          public void reset() {
            myEnabledCheckBox.setSelected(true);
            String path;
            // Prefers the root derived from the detected plugin and falls back to the last used
            // path. A blank or empty result leaves the form's path as it was.
            final VirtualFile root = getWPRoot(wpModule);
            if (root != null) {
              path = FileUtil.toSystemDependentName(root.getPath());
            }
            else {
              path = WPDataService.getLastWPPath();
            }
            if (!StringUtil.isEmptyOrSpaces(path)) {
              mySettingsForm.setPath(path);
            }
            // Brings the panel's enabled state in line with the checkbox ticked above.
            updateSettingsPanelEnabled();
          }
        });
      }
    };
    final Function<Notification, AnAction> doNotAskAgainAction = notification -> new DumbAwareAction(PhpBundle.message("do.not.ask.again")) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        // Once stored, this flag makes both offerIntegrationSetup and searchForWPModule return
        // early.
        WPDataService.getInstance(project).setDoNotAskAgain(true);
        notification.expire();
      }
    };

    WPUtil.notifyGlobally(project, WPBundle.message("wp.plugin.title.sentence"), message, NotificationType.INFORMATION, enableSupportAction, doNotAskAgainAction);
  }

  @Nullable
  private static VirtualFile getWPRoot(@NotNull final VirtualFile module) {
    // Accepts a plugin file either directly in a "plugins" directory or one level below it. For
    // example, root/wp-content/plugins/foo/foo.php gives parent foo, then grandparent plugins,
    // then wp-content, then root.
    final VirtualFile parent = module.getParent();
    if (parent == null) {
      return null;
    }
    final VirtualFile maybePluginsDirectory;
    @NonNls final String pluginsDirectoryName = "plugins";
    if (!pluginsDirectoryName.equals(parent.getName())) {
      final VirtualFile grandParent = parent.getParent();
      if (grandParent == null || !pluginsDirectoryName.equals(grandParent.getName())) {
        return null;
      }
      else {
        maybePluginsDirectory = grandParent;
      }
    }
    else {
      maybePluginsDirectory = parent;
    }

    final VirtualFile wpContentDirectory = maybePluginsDirectory.getParent();
    if (wpContentDirectory == null) {
      return null;
    }
    final VirtualFile wpRoot = wpContentDirectory.getParent();
    // A non-null result from validateWPFolder rejects the folder, so no root is suggested.
    if (wpRoot == null || WPUtil.validateWPFolder(wpRoot.getPath()) != null) {
      return null;
    }
    return wpRoot;
  }

  @Nullable
  public static VirtualFile getWPModule(@NotNull Project project) {

    final PsiSearchHelper searchHelper = PsiSearchHelper.getInstance(project);
    GlobalSearchScope scope = GlobalSearchScope.projectScope(project);
    scope = GlobalSearchScope.getScopeRestrictedByFileTypes(scope, PhpFileType.INSTANCE);
    // The search runs only when the helper reports few occurrences. Otherwise this returns null
    // without searching, so projects with many matching words get no offer.
    if (searchHelper.isCheapEnoughToSearch(HEADER_COMMENT_ELEMENTS_TEXT, scope, null, null) != PsiSearchHelper.SearchCostResult.FEW_OCCURRENCES) {
      return null;
    }

    final WPSearchProcessor processor = new WPSearchProcessor(project);

    // The processor stops at the first matching file, and its result is read once the search
    // returns.
    searchHelper.processCandidateFilesForText(scope, UsageSearchContext.IN_COMMENTS, true, HEADER_COMMENT_ELEMENTS_TEXT, processor);
    return processor.result;
  }

  private static boolean isModuleFile(@Nullable PsiFile file) {
    if (!(file instanceof PhpFile)) {
      return false;
    }

    final PhpFile phpFile = (PhpFile)file;
    // The first PSI child's text must begin with "<?php", so the file has to start with an open
    // tag.
    PsiElement element = phpFile.getFirstPsiChild();
    if (element == null) {
      return false;
    }

    final String text = element.getText();
    if (text == null || !text.startsWith("<?php")) {
      return false;
    }
    return hasProperHeader(element) && !isProbablyJoomlaPlugin(phpFile);
  }

  /**
   * Looks at the comments inside the first element after its first child, then at the top-level
   * siblings after that element. Both passes share the two flags, so each comment kind is examined
   * only once across them.
   */
  private static boolean hasProperHeader(PsiElement element) {
    PsiElement elementChild = element.getFirstChild();
    Ref<Boolean> isCCommentShown = new Ref<>(false);
    Ref<Boolean> isPhpDocShown = new Ref<>(false);

    if (elementChild != null) {
      // Skips the first child, which holds the open tag.
      elementChild = PhpPsiUtil.getNextSiblingIgnoreWhitespace(elementChild, true);
      while (elementChild != null) {
        final Boolean result = checkElement(elementChild, isPhpDocShown, isCCommentShown);
        if (result != null) {
          return result;
        }
        elementChild = PhpPsiUtil.getNextSiblingIgnoreWhitespace(elementChild, true);
      }
    }

    //both a phpDoc and a C-style comment were already seen without a header, so later comments are not checked
    if (isCCommentShown.get() && isPhpDocShown.get()) {
      // Both kinds of comment were already seen without a header, so checking later siblings could
      // only return false.
      return false;
    }

    element = PhpPsiUtil.getNextSiblingIgnoreWhitespace(element, true);
    while (element != null) {
      final Boolean result = checkElement(element, isPhpDocShown, isCCommentShown);
      if (result != null) {
        return result;
      }
      element = PhpPsiUtil.getNextSiblingIgnoreWhitespace(element, true);
    }

    return false;
  }

  /**
   * Do not detect Joomla extensions as WP
   */
  private static boolean isProbablyJoomlaPlugin(PhpFile phpFile) {
    final PsiDirectory parent = phpFile.getParent();
    if (parent == null) {
      return false;
    }

    // For example, foo.php next to a foo.xml whose root tag is "extension" is treated as a Joomla
    // extension.
    final String nameWithoutExtension = phpFile.getVirtualFile().getNameWithoutExtension();
    final PsiFile xmlSibling = parent.findFile(nameWithoutExtension + ".xml");
    if (!(xmlSibling instanceof XmlFile)) {
      return false;
    }

    final XmlTag tag = ((XmlFile)xmlSibling).getRootTag();
    return tag != null && "extension".equals(tag.getName());
  }

  @Nullable
  private static Boolean checkElement(PsiElement elementChild, Ref<Boolean> isPhpDocShown, Ref<Boolean> isCCommentShown) {
    // Returns true for a header, and false for code or for a second comment of the same kind. It
    // returns null to keep scanning, which also skips other comment kinds such as line comments.
    // Any non-comment element ends the scan with false, so the header must come before code.
    if (!(elementChild instanceof PsiComment)) {
      return false;
    }
    else if (elementChild instanceof PhpDocComment) {
      if (isPhpDocShown.get()) {
        return false;
      }
      isPhpDocShown.set(true);
      if (isHeaderComment(elementChild)) {
        return true;
      }
    }
    else {
      IElementType type = elementChild.getNode().getElementType();
      if (type.equals(PhpTokenTypes.C_STYLE_COMMENT)) {
        if (isCCommentShown.get()) {
          return false;
        }
        isCCommentShown.set(true);
        if (isHeaderComment(elementChild)) {
          return true;
        }
      }
    }
    return null;
  }

  /**
   * Header comment must cover all the keywords.
   */
  private static boolean isHeaderComment(PsiElement element) {
    String text = element.getText();
    for (String keyElement : HEADER_ELEMENTS) {
      // The match is case-sensitive and ignores where each key appears in the comment.
      if (!text.contains(keyElement)) return false;
    }
    return true;
  }

  private static final class WPSearchProcessor implements Processor<VirtualFile> {

    private final PsiManager psiManager;

    /**
     * volatile so the file stored in process is visible to the thread that reads it in
     * getWPModule.
     */
    private volatile VirtualFile result;

    private WPSearchProcessor(Project project) {
      this.psiManager = PsiManager.getInstance(project);
    }

    @Override
    public boolean process(VirtualFile file) {
      final PsiFile psiFile = psiManager.findFile(file);
      if (isModuleFile(psiFile)) {
        this.result = file;
        // Returning false tells the search helper to stop processing further candidates.
        return false;
      }
      return true;
    }
  }
}
