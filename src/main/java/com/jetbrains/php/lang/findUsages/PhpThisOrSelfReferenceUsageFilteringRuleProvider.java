/*
 * Decides whether find-usages results are passed through PhpThisOrSelfFilteringRule, based on one
 * global flag in PhpThisOrSelfImportFilteringUsageSetting. getActiveRules reads
 * SHOW_THIS_OR_SELF_REFERENCES and returns either no rules or the single filtering rule.
 * Code-usage views also get a toggle action. The action writes that flag, publishes RULES_CHANGED
 * on the project message bus so the active rules can be queried again, and then calls select() on
 * its view.
 */
package com.jetbrains.php.lang.findUsages;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.project.Project;
import com.intellij.usages.UsageView;
import com.intellij.usages.impl.UsageViewImpl;
import com.intellij.usages.rules.UsageFilteringRule;
import com.intellij.usages.rules.UsageFilteringRuleProvider;
import com.intellij.util.messages.MessageBus;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIcons;

import org.jetbrains.annotations.NotNull;

/**
 * @see PhpThisOrSelfImportFilteringUsageSetting
 */
public class PhpThisOrSelfReferenceUsageFilteringRuleProvider implements UsageFilteringRuleProvider {
  /** filter out unwanted usages */
  @NotNull
  @Override
  public UsageFilteringRule[] getActiveRules(@NotNull Project project) {
    // When the flag is on, no rule is active, so nothing is filtered out; when it is off, the RULE
    // array applies PhpThisOrSelfFilteringRule.
    final UsageFilteringRule[] rules = PhpThisOrSelfImportFilteringUsageSetting.getInstance().SHOW_THIS_OR_SELF_REFERENCES ?
            UsageFilteringRule.EMPTY_ARRAY : RULE;
    return rules;
  }

  /** add UI control to toggle this usage filtering */
  @NotNull
  @Override
  public AnAction[] createFilteringActions(@NotNull UsageView view) {
    // Only a UsageViewImpl presenting code usages gets the toggle, because the action calls that
    // class's select(); every other view gets no action.
    return view instanceof UsageViewImpl && view.getPresentation().isCodeUsages() ?
           new AnAction[]{new ShowThisOrSelfReferenceAction((UsageViewImpl)view)} :
           AnAction.EMPTY_ARRAY;
  }

  private static final class ShowThisOrSelfReferenceAction extends ToggleAction {
    /**
     * The toggle's state is copied from the global flag once, at construction; isSelected returns
     * only this copy and does not read the flag again.
     */
    private boolean myState = PhpThisOrSelfImportFilteringUsageSetting.getInstance().SHOW_THIS_OR_SELF_REFERENCES;

    private final UsageViewImpl myView;

    private ShowThisOrSelfReferenceAction(UsageViewImpl view) {
      super(PhpBundle.message("usages.show.this.self.references"), null, PhpIcons.VARIABLE);
      myView = view;
    }

    @Override
    public boolean isSelected(@NotNull AnActionEvent e) {
      return myState;
    }

    @Override
    public void setSelected(@NotNull AnActionEvent e, boolean state) {
      myState = state;
      // getActiveRules reads this global flag, so the local state and the setting are kept equal
      // here.
      PhpThisOrSelfImportFilteringUsageSetting.getInstance().SHOW_THIS_OR_SELF_REFERENCES = myState;

      final Project project = e.getProject();
      if (project != null) {
        final MessageBus messageBus = project.getMessageBus();
        // Publishing RULES_CHANGED lets listeners query getActiveRules again; without a project
        // nothing is published, but the flag has already been stored.
        messageBus.syncPublisher(RULES_CHANGED).run();
      }

      myView.select();
    }
  }

  /** set of filters to apply */
  private static final UsageFilteringRule[] RULE = new UsageFilteringRule[]{PhpThisOrSelfFilteringRule.INSTANCE};
}
