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
  }

  public static final class Actions {
    public static final Icon DeleteTagHover = load("/actions/deleteTagHover.svg");
    public static final Icon InlayGear = load("/actions/inlayGear.svg");
    public static final Icon More = load("/actions/more.svg");
    public static final Icon Refresh = load("/actions/refresh.svg");
    public static final Icon Suspend = load("/actions/suspend.svg");
  }

  public static final class Debugger {
    public static final Icon Console = load("/debugger/console.svg");
    public static final Icon Db_set_breakpoint = load("/debugger/db_set_breakpoint.svg");
    public static final Icon Db_disabled_breakpoint = load("/debugger/db_disabled_breakpoint.svg");
    public static final Icon Frame = load("/debugger/frame.svg");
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
  }

  public static final class Process {
    public static final Icon Step_passive = load("/process/step_passive.svg");
  }

  public static final class RunConfigurations {
    public static final Icon TestMark = load("/runConfigurations/testMark.svg");
    public static final Icon TestPassed = load("/runConfigurations/testPassed.svg");
  }
}
