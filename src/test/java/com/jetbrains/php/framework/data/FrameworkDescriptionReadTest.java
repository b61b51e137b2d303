package com.jetbrains.php.framework.data;

import com.intellij.openapi.util.JDOMUtil;
import com.jetbrains.php.framework.generators.symfony.SymfonyVersion;
import com.jetbrains.php.framework.generators.symfonycomponent.SymfonyComponentDescriptionProvider;
import com.jetbrains.php.framework.generators.symfonycomponent.SymfonyComponentUtils;
import org.jdom.Element;
import org.junit.jupiter.api.Test;
import org.xml.sax.SAXException;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class FrameworkDescriptionReadTest {
  private static FrameworkConfigurationDescription read(String xml, String fileName) throws Exception {
    Element root = JDOMUtil.load(xml);
    return FrameworkDataService.readFromElement(root, fileName);
  }

  @Test
  void commandsTakeTheToolsAliasAndParameters() throws Exception {
    FrameworkConfigurationDescription tool = read("""
      <framework name="Greeter" invoke="php greet.php" alias="g" enabled="true" version="2">
        <command><name>hello</name><params>who greeting[=Hi]</params><help>Greets someone</help></command>
        <command><name>bye</name><params>names ...</params></command>
      </framework>
      """, "Greeter.xml");
    assertEquals("g", tool.getAlias());
    assertEquals("php greet.php", tool.getInvokeText());
    List<FrameworkCommand> commands = tool.getCommands();
    assertEquals(2, commands.size());
    FrameworkCommand hello = commands.get(0);
    assertEquals("g hello", hello.getAliasedBasicText());
    assertEquals(2, hello.getParameters().size());
    assertEquals(1, hello.getMinAllowedParametersNumber());
    assertEquals("Hi", hello.getParameters().get(1).getDefaultValue());
    assertFalse(hello.hasInfiniteParameters());
    assertTrue(commands.get(1).hasInfiniteParameters());
  }

  @Test
  void aToolWithoutEnabledAttributeIsDisabled() throws Exception {
    FrameworkConfigurationDescription tool = read("<framework name=\"Old\" alias=\"o\" invoke=\"old\"/>", "Old.xml");
    assertFalse(tool.isEnabled());
  }

  @Test
  void anotherRootElementIsRefused() {
    assertThrows(SAXException.class, () -> read("<tool name=\"x\"/>", "x.xml"));
  }

  @Test
  void aToolWithoutNameIsRefused() {
    assertThrows(SAXException.class, () -> read("<framework alias=\"x\" enabled=\"true\" version=\"2\"/>", "x.xml"));
  }

  @Test
  void aParameterWithoutDefaultMayNotFollowOneWithDefault() {
    assertThrows(SAXException.class, () -> read("""
      <framework name="T" alias="t" invoke="t" enabled="true" version="2"><command><name>x</name><params>a[=1] b</params></command></framework>
      """, "T.xml"));
  }

  @Test
  void aCommandWithoutNameIsRefused() {
    assertThrows(SAXException.class, () -> read("""
      <framework name="T" alias="t" invoke="t" enabled="true" version="2"><command><params>a</params></command></framework>
      """, "T.xml"));
  }

  @Test
  void aSymfonyComponentToolIsReadBackWithTheVersionItWasSavedWith() throws Exception {
    FrameworkDescription saved = SymfonyComponentUtils.getFrameworkDescription(new String[]{"php", "console.php"}, "c", "Console",
                                                                               SymfonyComponentDescriptionProvider.FRAMEWORK_ID,
                                                                               SymfonyVersion.VERSION_2_0);
    FrameworkConfigurationDescription tool = FrameworkDataService.readFromElement(saved.writeToDocument(List.of()).getRootElement(), "Console.xml");
    assertEquals(SymfonyVersion.VERSION_2_0, new SymfonyComponentDescriptionProvider().parseUserData(tool).getVersion());
  }
}
