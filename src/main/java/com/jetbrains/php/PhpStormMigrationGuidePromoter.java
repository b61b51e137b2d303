/*
 * Supplies a start-page banner promoting migration guides. The header, action label and
 * description are localized PhpBundle messages, and the image is loaded through this class's class
 * loader. Clicking the banner runs the action registered as PhpStormMigrationGuide.
 */
package com.jetbrains.php;

import com.intellij.ide.RecentProjectsManagerBase;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.util.IconLoader;
import com.intellij.openapi.wm.BannerStartPagePromoter;
import com.intellij.util.PlatformUtils;

import javax.swing.Icon;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpStormMigrationGuidePromoter extends BannerStartPagePromoter {

  @NotNull
  @Nls
  @Override
  public String getHeaderLabel() {
    return PhpBundle.message("move.from.another.ide.or.code.editor");
  }

  @NotNull
  @Nls
  @Override
  public String getActionLabel() {
    return PhpBundle.message("explore.migration.guides");
  }

  @NotNull
  @Nls
  @Override
  public String getDescription() {
    return PhpBundle.message(
      "switching.from.another.vs.code.sublime.text.or.another.ide.check.out.our.migration.guides.to.get.started.faster");
  }

  @NotNull
  @Override
  public Icon promoImage() {
    return IconLoader.getIcon("icons/migrationGuide.png", PhpStormMigrationGuidePromoter.class.getClassLoader());
  }

  @Override
  public void runAction() {
    ActionManager instance = ActionManager.getInstance();
    instance.tryToExecute(instance.getAction("PhpStormMigrationGuide"), null, null, null, true);
  }

  @Nullable
  @Override
  public JPanel getPromotionForInitialState() {
    // The banner appears only in PhpStorm and only while the recent-projects list is empty; in
    // every other case null is returned and no panel is built.
    return PlatformUtils.isPhpStorm() && RecentProjectsManagerBase.getInstanceEx().getRecentPaths().isEmpty()
           ? super.getPromotionForInitialState()
           : null;
  }
}
