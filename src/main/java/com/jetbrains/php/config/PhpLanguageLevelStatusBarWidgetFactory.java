/*
 * Provides a PhpStorm status bar widget that shows the project's PHP language level and opens a
 * popup when clicked. If the level is synchronised from Composer, the popup offers to turn that
 * off or open composer.json. Otherwise it lists the levels newest first, folding every level older
 * than DEFAULT into a single "older" entry that opens a sub-list. The widget text is project-wide
 * and refreshes on the language-level-changed topic and on Composer synchronisation init events.
 * The Composer listener is added in registerCustomListeners and must be removed again in dispose.
 */
package com.jetbrains.php.config;

import com.intellij.ide.util.EditorHelper;
import com.intellij.json.psi.JsonProperty;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.notification.NotificationGroupManager;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.ui.popup.ListPopupStep;
import com.intellij.openapi.ui.popup.ListSeparator;
import com.intellij.openapi.ui.popup.MnemonicNavigationFilter;
import com.intellij.openapi.ui.popup.PopupStep;
import com.intellij.openapi.ui.popup.SpeedSearchFilter;
import com.intellij.openapi.ui.popup.util.BaseListPopupStep;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.StatusBar;
import com.intellij.openapi.wm.StatusBarWidget;
import com.intellij.openapi.wm.StatusBarWidgetFactory;
import com.intellij.openapi.wm.impl.status.EditorBasedStatusBarPopup;
import com.intellij.util.PlatformUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.composer.ComposerDataService;
import com.jetbrains.php.composer.ComposerSynchronizationInitListener;
import com.jetbrains.php.lang.inspections.PhpSwitchComposerLanguageLevelQuickFix;

import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpLanguageLevelStatusBarWidgetFactory implements StatusBarWidgetFactory {
  private static final String ID = "php.language.level.widget";

  @NonNls
  @NotNull
  @Override
  public String getId() {
    return ID;
  }

  @Nls
  @NotNull
  @Override
  public String getDisplayName() {
    return PhpBundle.message(ID);
  }

  @Override
  public boolean isAvailable(@NotNull Project project) {
    // The widget is offered only when running in PhpStorm; canBeEnabledOn places no further limit
    // per status bar.
    return PlatformUtils.isPhpStorm();
  }

  @NotNull
  @Override
  public StatusBarWidget createWidget(@NotNull Project project) {
    return new PhpLanguageLevelWidget(project);
  }

  @Override
  public void disposeWidget(@NotNull StatusBarWidget widget) {
    Disposer.dispose(widget);
  }

  @Override
  public boolean canBeEnabledOn(@NotNull StatusBar statusBar) {
    return true;
  }

  private static class PhpLanguageLevelWidget extends EditorBasedStatusBarPopup {
    /**
     * Kept in a field so that dispose can remove exactly the instance that registerCustomListeners
     * added.
     */
    private final ComposerSynchronizationInitListener myComposerSyncListener = newSyncState -> update();

    private PhpLanguageLevelWidget(@NotNull Project project) {
      super(project, false);
    }

    @NonNls
    @NotNull
    @Override
    public String ID() {
      return ID;
    }

    @NotNull
    @Override
    protected WidgetState getWidgetState(@Nullable final VirtualFile file) {
      // The file argument is ignored, so every editor shows the same project-wide level.
      final PhpLanguageLevel current = PhpLanguageLevel.current(myProject);
      @NlsSafe String presentableName = "PHP: " + current.getPresentableName();
      return new WidgetState(
        isComposerSync()
        ? PhpBundle.message("tooltip.configured.php.language.level.widget.composer")
        : PhpBundle.message("tooltip.configured.php.language.level.widget"),
        presentableName, true);
    }

    private boolean isComposerSync() {
      return ComposerDataService.getInstance(myProject).syncLanguageLevel();
    }

    @Override
    protected void registerCustomListeners() {
      // The bus connection is tied to this widget and closes when it is disposed, but the Composer
      // listener below has no such owner and is removed by hand in dispose.
      myProject.getMessageBus().connect(this).subscribe(PhpProjectConfigurationFacade.StateChangedListener.LANGUAGE_LEVEL_CHANGED_TOPIC,
                                                        (PhpProjectConfigurationFacade.StateChangedListener)this::update);

      ComposerDataService.getInstance(getProject()).addSynchronizationInitListener(myComposerSyncListener);
    }

    /**
     * Left empty because the widget state depends on neither the document nor the file.
     */
    @Override
    protected void updateForDocument(@Nullable("null means update anyway") Document document) {
    }

    @Override
    public void dispose() {
      // Unregisters before super.dispose so the Composer service stops calling update on a
      // disposed widget.
      ComposerDataService.getInstance(getProject()).removeSynchronizationInitListener(myComposerSyncListener);
      super.dispose();
    }

    @Nullable
    @Override
    protected ListPopup createPopup(final DataContext context) {
      // Whether sync is on is checked at click time, so the popup follows the current Composer
      // state even if the widget text has not refreshed yet.
      return JBPopupFactory.getInstance().createListPopup(
        isComposerSync()
        ? new PhpComposerSyncPopup(getProject())
        : new PhpLanguageLevelListPopupStep(getProject(), PhpLanguageLevel.current(myProject)));
    }

    @Override
    protected void updateForFile(@Nullable("null means update anyway") VirtualFile file) {
    }

    @NotNull
    @Override
    protected StatusBarWidget createInstance(@NotNull Project project) {
      return new PhpLanguageLevelWidget(project);
    }

    /**
     * One step class backs both the main list and the "older" sub-list; the subclass changes only
     * isInapplicable and getValues.
     */
    private static class PhpLanguageLevelListPopupStep implements ListPopupStep<PhpLanguageLevel> {
      private final Project myProject;
      private final PhpLanguageLevel myCurrent;

      private PhpLanguageLevelListPopupStep(@NotNull Project project, @NotNull PhpLanguageLevel current) {
        myProject = project;
        myCurrent = current;
      }

      @Override
      public @NotNull List<PhpLanguageLevel> getValues() {
        final List<PhpLanguageLevel> allLevels = getAllLevels();
        // Levels run newest first, so the result keeps DEFAULT and everything newer, plus the
        // first older level as the "older" placeholder. Example: reversed list [D, C, B, A1, A0]
        // with DEFAULT B gives index 3 and values [D, C, B, A1].
        final int firstInapplicableIndex = ContainerUtil.indexOf(allLevels, level -> isInapplicable(level));
        return allLevels.subList(0, firstInapplicableIndex + 1);
      }

      protected @NotNull List<PhpLanguageLevel> getAllLevels() {
        return ContainerUtil.reverse(Arrays.asList(PhpLanguageLevel.values()));
      }

      @Override
      public boolean isSelectable(PhpLanguageLevel value) {
        // The "older" placeholder stays selectable even when it stands for the current level,
        // because it only opens the sub-list. A real level is selectable only if it is not already
        // the current one.
        return isInapplicable(value) || value != myCurrent;
      }

      @Override
      public @Nullable Icon getIconFor(PhpLanguageLevel aValue) {
        return null;
      }

      @Override
      public @NotNull String getTextFor(PhpLanguageLevel value) {
        return isInapplicable(value) ? PhpBundle.message("older") : value.getPresentableName();
      }

      protected boolean isInapplicable(PhpLanguageLevel value) {
        // Enum compareTo follows declaration order, so a level counts as older when it is declared
        // before DEFAULT.
        return value.compareTo(PhpLanguageLevel.DEFAULT) < 0;
      }

      @Override
      public @Nullable ListSeparator getSeparatorAbove(PhpLanguageLevel value) {
        return null;
      }

      @Override
      public int getDefaultOptionIndex() {
        final List<PhpLanguageLevel> values = getValues();
        // If the current level is older than DEFAULT, the highlight goes to the "older"
        // placeholder, which is always the last value. Otherwise it goes to the current level's
        // own position.
        return isInapplicable(myCurrent) ? values.size() - 1 : values.indexOf(myCurrent);
      }

      @Override
      public @Nullable String getTitle() {
        return PhpBundle.message("change.php.language.level");
      }

      @Override
      public @Nullable PopupStep onChosen(PhpLanguageLevel selectedValue, boolean finalChoice) {
        // The "older" entry opens the sub-list instead of applying anything. Any other choice is
        // written through the configuration facade, and FINAL_CHOICE closes the popup.
        if (isInapplicable(selectedValue)) {
          return new PhpOldLevelsPopupStep(myProject, myCurrent);
        }
        final PhpProjectConfigurationFacade facade = PhpProjectConfigurationFacade.getInstance(myProject);
        facade.setLanguageLevel(selectedValue);
        return FINAL_CHOICE;
      }

      @Override
      public boolean isFinal(PhpLanguageLevel value) {
        // isFinal and hasSubstep mirror the branch in onChosen, so the popup shows a sub-step
        // arrow only on the "older" entry.
        return !isInapplicable(value);
      }

      @Override
      public boolean hasSubstep(PhpLanguageLevel selectedValue) {
        return isInapplicable(selectedValue);
      }

      @Override
      public void canceled() {
      }

      @Override
      public boolean isMnemonicsNavigationEnabled() {
        return false;
      }

      @Override
      public @Nullable MnemonicNavigationFilter<PhpLanguageLevel> getMnemonicNavigationFilter() {
        return null;
      }

      @Override
      public boolean isSpeedSearchEnabled() {
        return true;
      }

      @Override
      public @Nullable SpeedSearchFilter<PhpLanguageLevel> getSpeedSearchFilter() {
        return null;
      }

      @Override
      public boolean isAutoSelectionEnabled() {
        return false;
      }

      @Override
      public @Nullable Runnable getFinalRunnable() {
        return null;
      }
    }

    /**
     * Because isInapplicable always returns false here, every listed level shows its own name and
     * is applied directly when chosen. The default index falls back to the current level's
     * position, which is -1 when that level is not among the older ones.
     */
    private static class PhpOldLevelsPopupStep extends PhpLanguageLevelListPopupStep {
      private PhpOldLevelsPopupStep(@NotNull Project project, @NotNull PhpLanguageLevel current) {
        super(project, current);
      }

      @Override
      protected boolean isInapplicable(PhpLanguageLevel value) {
        return false;
      }

      @Override
      public @NotNull List<PhpLanguageLevel> getValues() {
        // Calls super.isInapplicable to reach the DEFAULT comparison that this class overrides
        // away. The result keeps the newest-first order of getAllLevels.
        final List<PhpLanguageLevel> olders = ContainerUtil.filter(getAllLevels(), (l) -> super.isInapplicable(l));
        return olders;
      }
    }

    /**
     * Shown instead of the level list while the language level is synchronised from Composer.
     */
    private static class PhpComposerSyncPopup extends BaseListPopupStep<String> {
      private final Project myProject;
      private static final @NlsContexts.Command
        String DISABLE_SYNCHRONISATION_WITH_COMPOSER = PhpBundle.message("command.name.disable.synchronisation.with.composer");
      @Nls private static final String NAVIGATE_TO_COMPOSER = PhpBundle.message("navigate.to.composer.json");

      private PhpComposerSyncPopup(@NotNull Project project) {
        super(PhpBundle.message("tooltip.configured.php.language.level.widget.composer"),
              new String[]{DISABLE_SYNCHRONISATION_WITH_COMPOSER, NAVIGATE_TO_COMPOSER});
        myProject = project;
      }

      @Nullable
      @Override
      public PopupStep<?> onChosen(String selectedValue, boolean finalChoice) {
        // Matched against the same localized constants that were passed to the constructor as the
        // list values.
        if (selectedValue.equals(DISABLE_SYNCHRONISATION_WITH_COMPOSER)) {
          // doFinalStep defers the work until the popup has finished closing.
          return doFinalStep(() -> {
            final ComposerDataService service = ComposerDataService.getInstance(myProject);
            service.setSynchronizationState(ComposerDataService.SynchronizationState.DONT_SYNCHRONIZE);
            // Reports that sync was turned off and attaches a revert action. That action sets
            // SYNCHRONIZE again and expires the notification so it cannot be used twice.
            NotificationGroupManager.getInstance().getNotificationGroup("Language level synchronisation with Composer")
              .createNotification(PhpBundle.message("notification.content.language.level.synchronisation.with.composer.was.disabled"), NotificationType.INFORMATION)
              .addAction(new NotificationAction(PhpBundle.message("composer.revert.action.name")) {
                @Override
                public void actionPerformed(@NotNull AnActionEvent e, @NotNull Notification notification) {
                  ComposerDataService.getInstance(myProject).setSynchronizationState(ComposerDataService.SynchronizationState.SYNCHRONIZE);
                  notification.expire();
                }
              }).notify(myProject);
          });
        } else if (selectedValue.equals(NAVIGATE_TO_COMPOSER)) {
          return doFinalStep(() -> {
            JsonProperty phpProperty = PhpSwitchComposerLanguageLevelQuickFix.getComposerPhpLevelProperty(myProject);
            // If no PHP level property is found in composer.json, nothing is opened.
            if (phpProperty != null) {
              EditorHelper.openInEditor(phpProperty);
            }
          });
        }
        // Any other value simply closes the popup.
        return FINAL_CHOICE;
      }
    }
  }
}
