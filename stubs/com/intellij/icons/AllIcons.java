// Stand-in for the IDE platform's AllIcons: blank placeholder icons from the class path.
package com.intellij.icons;

import com.intellij.openapi.util.IconLoader;

import javax.swing.*;

public final class AllIcons {
  private AllIcons() { }

  private static Icon load(String path) { return IconLoader.getIcon(path, AllIcons.class); }


  public static final class General {
    public static final Icon BalloonError = load("/general/balloonError.svg");
    public static final Icon Error = load("/general/error.svg");
    public static final Icon Information = load("/general/information.svg");
    public static final Icon Add = load("/general/add.svg");
    public static final Icon Beta = load("/general/beta.svg");
    public static final Icon GearPlain = load("/general/gearPlain.svg");
    public static final Icon ProjectTab = load("/general/projectTab.svg");
    public static final Icon InspectionsOK = load("/general/inspectionsOK.svg");
    public static final Icon BalloonWarning12 = load("/general/balloonWarning12.svg");
    public static final Icon Ellipsis = load("/general/ellipsis.svg");
    public static final Icon Remove = load("/general/remove.svg");
    public static final Icon Reset = load("/general/reset.svg");
    public static final Icon Settings = load("/general/settings.svg");
    public static final Icon BalloonWarning = load("/general/balloonWarning.svg");
    public static final Icon ImplementingMethod = load("/general/implementingMethod.svg");
    public static final Icon InheritedMethod = load("/general/inheritedMethod.svg");
    public static final Icon OverridingMethod = load("/general/overridingMethod.svg");
    public static final Icon Pin_tab = load("/general/pin_tab.svg");
  }

  public static final class Actions {
    public static final Icon Close = load("/actions/close.svg");
    public static final Icon Commit = load("/actions/commit.svg");
    public static final Icon Expandall = load("/actions/expandall.svg");
    public static final Icon Collapseall = load("/actions/collapseall.svg");
    public static final Icon DeleteTagHover = load("/actions/deleteTagHover.svg");
    public static final Icon InlayGear = load("/actions/inlayGear.svg");
    public static final Icon More = load("/actions/more.svg");
    public static final Icon Refresh = load("/actions/refresh.svg");
    public static final Icon Suspend = load("/actions/suspend.svg");
    public static final Icon Cancel = load("/actions/cancel.svg");
    public static final Icon Checked = load("/actions/checked.svg");
    public static final Icon Edit = load("/actions/edit.svg");
    public static final Icon EditSource = load("/actions/editSource.svg");
    public static final Icon Forward = load("/actions/forward.svg");
    public static final Icon Pause = load("/actions/pause.svg");
    public static final Icon Properties = load("/actions/properties.svg");
    public static final Icon Rerun = load("/actions/rerun.svg");
  }

  public static final class Debugger {
    public static final Icon Console = load("/debugger/console.svg");
    public static final Icon Db_set_breakpoint = load("/debugger/db_set_breakpoint.svg");
    public static final Icon Db_disabled_breakpoint = load("/debugger/db_disabled_breakpoint.svg");
    public static final Icon Frame = load("/debugger/frame.svg");
    public static final Icon Db_array = load("/debugger/db_array.svg");
    public static final Icon Db_dep_method_breakpoint = load("/debugger/db_dep_method_breakpoint.svg");
    public static final Icon Db_disabled_exception_breakpoint = load("/debugger/db_disabled_exception_breakpoint.svg");
    public static final Icon Db_disabled_method_breakpoint = load("/debugger/db_disabled_method_breakpoint.svg");
    public static final Icon Db_exception_breakpoint = load("/debugger/db_exception_breakpoint.svg");
    public static final Icon Db_method_breakpoint = load("/debugger/db_method_breakpoint.svg");
    public static final Icon Db_muted_disabled_method_breakpoint = load("/debugger/db_muted_disabled_method_breakpoint.svg");
    public static final Icon Db_muted_method_breakpoint = load("/debugger/db_muted_method_breakpoint.svg");
    public static final Icon Db_no_suspend_method_breakpoint = load("/debugger/db_no_suspend_method_breakpoint.svg");
    public static final Icon Db_primitive = load("/debugger/db_primitive.svg");
    public static final Icon Db_verified_method_breakpoint = load("/debugger/db_verified_method_breakpoint.svg");
    public static final Icon Value = load("/debugger/value.svg");
  }

  public static final class FileTypes {
    public static final Icon AddAny = load("/fileTypes/addAny.svg");
    public static final Icon Xml = load("/fileTypes/xml.svg");
    public static final Icon Archive = load("/fileTypes/archive.svg");
  }

  public static final class Gutter {
    public static final Icon ImplementedMethod = load("/gutter/implementedMethod.svg");
    public static final Icon ImplementingMethod = load("/gutter/implementingMethod.svg");
    public static final Icon OverridenMethod = load("/gutter/overridenMethod.svg");
    public static final Icon OverridingMethod = load("/gutter/overridingMethod.svg");
    public static final Icon RecursiveMethod = load("/gutter/recursiveMethod.svg");
    public static final Icon SuggestedRefactoringBulb = load("/gutter/suggestedRefactoringBulb.svg");
  }

  public static final class Nodes {
    public static final Icon AbstractException = load("/nodes/abstractException.svg");
    public static final Icon AbstractMethod = load("/nodes/abstractMethod.svg");
    public static final Icon Alias = load("/nodes/alias.svg");
    public static final Icon Constant = load("/nodes/constant.svg");
    public static final Icon Field = load("/nodes/field.svg");
    public static final Icon FinalMark = load("/nodes/finalMark.svg");
    public static final Icon Gvariable = load("/nodes/gvariable.svg");
    public static final Icon IdeaProject = load("/nodes/ideaProject.svg");
    public static final Icon Lambda = load("/nodes/lambda.svg");
    public static final Icon StaticMark = load("/nodes/staticMark.svg");
    public static final Icon PpLibFolder = load("/nodes/ppLibFolder.svg");
    public static final Icon Property = load("/nodes/property.svg");
    public static final Icon C_private = load("/nodes/c_private.svg");
    public static final Icon C_protected = load("/nodes/c_protected.svg");
    public static final Icon EntryPoints = load("/nodes/entryPoints.svg");
  }

  public static final class Process {
    public static final Icon Step_passive = load("/process/step_passive.svg");
  }

  public static final class RunConfigurations {
    public static final Icon TestMark = load("/runConfigurations/testMark.svg");
    public static final Icon TestPassed = load("/runConfigurations/testPassed.svg");

    /** The state markers of tests in the gutter. */
    public static final class TestState {
      public static final Icon Run = load("/runConfigurations/testState/run.svg");
    }
  }

  public static final class Hierarchy {
    public static final Icon MethodDefined = load("/hierarchy/methodDefined.svg");
    public static final Icon MethodNotDefined = load("/hierarchy/methodNotDefined.svg");
    public static final Icon ShouldDefineMethod = load("/hierarchy/shouldDefineMethod.svg");
    public static final Icon Base = load("/hierarchy/base.svg");
  }

  public static final class Ide {
    public static final Icon Readonly = load("/ide/readonly.svg");
  }

  public static final class ObjectBrowser {
    public static final Icon Sorted = load("/objectBrowser/sorted.svg");
    public static final Icon VisibilitySort = load("/objectBrowser/visibilitySort.svg");
  }
}
