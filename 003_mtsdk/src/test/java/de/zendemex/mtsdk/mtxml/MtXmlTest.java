/*
 * Parses MTXML project text with MtXmlParser under a chosen plugin class loader, finds containers
 * by id and checks what the parser built: parent links, fill, transform, gestures, attribute
 * objects, touch event velocities and slot limits. One test writes the parsed project with
 * MtXmlGenerator, parses that output and writes it again, so generated text must read back to the
 * same text. The plugin test lays out schema files in a temporary directory and reaches them
 * through a URLClassLoader stacked on the default plugin loader.
 */
package de.zendemex.mtsdk.mtxml;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zendemex.mtsdk.core.events.touch.TouchEvent;
import de.zendemex.mtsdk.core.input.TouchInput;
import de.zendemex.mtsdk.core.scenegraph.base.MtLifecycleVisitors;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.core.util.ContainerUtils;
import de.zendemex.mtsdk.mtos.Container;
import de.zendemex.mtsdk.mtos.ContainerStyle;
import de.zendemex.mtsdk.mtos.FillStyle;
import de.zendemex.mtsdk.mtos.Holdable;
import de.zendemex.mtsdk.mtos.ShadowStyle;
import de.zendemex.mtsdk.mtos.SwipeContainer;
import de.zendemex.mtsdk.mtos.Tappable;
import de.zendemex.mtsdk.mtxml.plugintest.Blink;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * MTXML projects read through the core schema and written back.
 */
class MtXmlTest {

	/**
	 * Besides the text, the loader is the parser's only input: it decides which plugin schemas and
	 * classes the parser can reach.
	 */
	private static MtProject parse(ClassLoader loader, String xml) throws Exception {
		return new MtXmlParser(loader, xml).getProject();
	}

	/**
	 * Searches below the given root and casts to the mtos Container, so an id naming another
	 * MtContainer type fails here with a ClassCastException.
	 */
	private static Container find(MtContainer root, String id) {
		return (Container) ContainerUtils.findContainerById(root, id);
	}

	@Test
	void projectSurvivesGenerateAndParse() throws Exception {
		// The parent link of inner can only be set by id once box has been read. Box carries a
		// quarter turn given in radians, a scale of 1.5 inside its 0.5 to 2 bounds, a tap gesture,
		// a shadow and a tap action that points at the script by id.
		MtProject project = parse(MtXml.DEFAULT_PLUGIN_LOADER, "<MTProject xmlns='http://www.zendemex.de/mtxml' projectId='p' width='800' height='600'>"
				// the child comes before its parent
				+ "<ScrollContainer id='inner' parentId='box' width='50' height='40'/>"
				+ "<Container id='box' posX='100' posY='50' width='200' height='100' fillColor='#ff0000' fillAlpha='0.5' lazyInit='true'>"
				+ "<Transform><rotation type='rad'>1.5707963267948966</rotation><scale min='0.5' max='2'>1.5</scale></Transform>"
				+ "<Tappable minMillis='20'/><ShadowStyle width='3'/><Action type='ACTION_TAP'><script href='s'/></Action></Container>"
				+ "<Script id='s'>x = 1;</Script></MTProject>");

		Container box = find(project, "box");
		assertSame(box, find(project, "inner").getParent());
		assertSame(project, box.getParent());
		// The '#ff0000' attribute comes back as the int 0xff0000.
		assertEquals(0xff0000, box.getFillColor());
		assertEquals(0.5, box.getFillAlpha());
		// 1.5707963267948966 rad is a quarter turn and reads back as 90, so getRotation reports
		// degrees.
		assertEquals(90, box.getRotation(), 1e-9);
		assertEquals(1.5, box.getScale());
		assertEquals(20, box.getMtGesture(Tappable.class).getMinMillis());
		assertEquals(3, box.getMtUniqueGenericAttributeObject(ShadowStyle.class).getWidth());
		// not in the schema: set through its setter
		assertTrue(box.isLazyInit());

		// Compares two generated texts rather than the input, since the generator writes its own
		// quoting, with double quotes as the checks below show. The second write must equal the
		// first.
		String xml = new MtXmlGenerator().writeMtProject(project);
		String again = new MtXmlGenerator().writeMtProject(parse(MtXml.DEFAULT_PLUGIN_LOADER, xml));
		assertEquals(xml, again);
		// The generator keeps the flat parentId form for the nested container and writes the
		// action's script as a reference by href.
		assertTrue(xml.contains("parentId=\"box\""), xml);
		assertTrue(xml.contains("<script href=\"s\"/>"), xml);
	}

	@Test
	void aReplacedGestureIsNoLongerFound() throws Exception {
		MtProject project = parse(MtXml.DEFAULT_PLUGIN_LOADER, "<MTProject xmlns='http://www.zendemex.de/mtxml' width='800' height='600'>"
				+ "<Container id='box' width='200' height='100'><Tappable minMillis='20'/></Container></MTProject>");
		Container box = find(project, "box");
		assertEquals(20, box.getMtGesture(Tappable.class).getMinMillis());

		// A fresh Tappable added to the box takes the parsed one's place for lookups by class, so
		// getMtGesture no longer returns the one with minMillis 20.
		Tappable other = new Tappable();
		box.addMtGesture(other);
		assertSame(other, box.getMtGesture(Tappable.class));
	}

	@Test
	void aFillStyleStillInAnotherStyleIsNotTaken() {
		// A new ContainerStyle makes its own FillStyle, whose carrier is that style. Handing that
		// fill to a second style throws IllegalStateException and leaves the carrier unchanged.
		ContainerStyle first = new ContainerStyle();
		FillStyle fill = first.getFillStyle();
		assertThrows(IllegalStateException.class, () -> new ContainerStyle().setFillStyle(fill));
		assertSame(first, fill.getCarrier());
	}

	@Test
	void touchVelocityIsDividedByTheScale() throws Exception {
		// The box is 200 by 100 and scaled by 2. The expected 10 on both axes matches 0.1 × 200 /
		// 2 and 0.2 × 100 / 2, that is, the touch velocities times the container's size, divided
		// by its scale.
		MtProject project = parse(MtXml.DEFAULT_PLUGIN_LOADER, "<MTProject xmlns='http://www.zendemex.de/mtxml' width='800' height='600'>"
				+ "<Container id='box' width='200' height='100'><Transform><scale>2</scale></Transform></Container></MTProject>");
		TouchInput t = new TouchInput();
		t.xVelocity = 0.1;
		t.yVelocity = 0.2;
		TouchEvent e = new TouchEvent(t, find(project, "box"));
		assertEquals(10, e.xVelocity, 1e-9);
		assertEquals(10, e.yVelocity, 1e-9);
	}

	@Test
	void aHoldableWithASmallJitterTakesATouch() throws Exception {
		MtProject project = parse(MtXml.DEFAULT_PLUGIN_LOADER, "<MTProject xmlns='http://www.zendemex.de/mtxml' width='800' height='600'>"
				+ "<Container id='box' width='200' height='100'><Holdable relativePeriodMax='0.001'/></Container></MTProject>");
		// Attaches the project's lifecycle before the gesture gets a touch. The touch at (0.1,
		// 0.1) has the project, not the box, as its target, and touchAdd must not throw even with
		// a period bound of 0.001.
		MtLifecycleVisitors.attachVisitor(project, project);
		Holdable holdable = find(project, "box").getMtGesture(Holdable.class);
		TouchInput t = new TouchInput();
		t.x = 0.1;
		t.y = 0.1;
		TouchEvent e = new TouchEvent(t, project);
		assertDoesNotThrow(() -> holdable.touchAdd(e));
		// Removes the same touch so that the hold begun by touchAdd is ended.
		holdable.touchRemove(e);
	}

	@Test
	void aLoopingSwipeContainerWithoutSlotsStaysAtTheFirst() throws Exception {
		MtProject project = parse(MtXml.DEFAULT_PLUGIN_LOADER, "<MTProject xmlns='http://www.zendemex.de/mtxml' width='800' height='600'>"
				+ "<SwipeContainer id='swipe' width='200' height='100' loops='true'/></MTProject>");
		// A looping swipe container with no child slots: asking for slot 1 leaves it at slot 0.
		SwipeContainer swipe = (SwipeContainer) find(project, "swipe");
		swipe.setSlot(1);
		assertEquals(0, swipe.getSlot());
	}

	@Test
	void pluginElementsComeWithTheirSchemaFromThePluginLoader(@TempDir Path dir) throws Exception {
		// The directory path mirrors Blink's package, and the mtns: namespaces name that package
		// and a file in it, so plugintest.xsd and base.xsd sit beside the class for the loader.
		Path plugin = Files.createDirectories(dir.resolve("de/zendemex/mtsdk/mtxml/plugintest"));
		// the plugin's schema imports a second one, which the project itself does not name
		Files.write(plugin.resolve("plugintest.xsd"), ("<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'"
				+ " xmlns:mtxml='http://www.zendemex.de/mtxml' xmlns:base='mtns:de.zendemex.mtsdk.mtxml.plugintest/base.xsd'"
				+ " xmlns:p='mtns:de.zendemex.mtsdk.mtxml.plugintest/plugintest.xsd'"
				+ " targetNamespace='mtns:de.zendemex.mtsdk.mtxml.plugintest/plugintest.xsd' elementFormDefault='qualified'>"
				+ "<xs:import namespace='http://www.zendemex.de/mtxml'/>"
				+ "<xs:import namespace='mtns:de.zendemex.mtsdk.mtxml.plugintest/base.xsd'/>"
				+ "<xs:element name='Blink' type='p:BlinkType' substitutionGroup='mtxml:MtGenericAttributeObject'/>"
				+ "<xs:complexType name='BlinkType'><xs:complexContent><xs:extension base='base:BlinkingType'>"
				+ "<xs:attribute name='period' type='xs:double' default='1.0'/>"
				+ "</xs:extension></xs:complexContent></xs:complexType></xs:schema>").getBytes(StandardCharsets.UTF_8));
		// base.xsd declares BlinkingType, the base that BlinkType in plugintest.xsd extends. The
		// project never names its namespace, so it is reached only through plugintest.xsd's
		// import.
		Files.write(plugin.resolve("base.xsd"), ("<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'"
				+ " xmlns:mtxml='http://www.zendemex.de/mtxml'"
				+ " targetNamespace='mtns:de.zendemex.mtsdk.mtxml.plugintest/base.xsd' elementFormDefault='qualified'>"
				+ "<xs:import namespace='http://www.zendemex.de/mtxml'/>"
				+ "<xs:complexType name='BlinkingType'><xs:complexContent><xs:extension base='mtxml:MtGenericAttributeObjectType'/>"
				+ "</xs:complexContent></xs:complexType></xs:schema>").getBytes(StandardCharsets.UTF_8));
		// The default plugin loader is the parent, so the core schema and the compiled Blink class
		// still resolve while the new directory adds the schema files.
		ClassLoader loader = new URLClassLoader(new URL[] { dir.toUri().toURL() }, MtXml.DEFAULT_PLUGIN_LOADER);

		MtProject project = parse(loader, "<MTProject xmlns='http://www.zendemex.de/mtxml'"
				+ " xmlns:p='mtns:de.zendemex.mtsdk.mtxml.plugintest/plugintest.xsd' width='800' height='600'>"
				+ "<Container id='c'><p:Blink period='2.5'/></Container></MTProject>");

		// The parsed period of 2.5 replaces the schema default of 1.0 and Blink's own field
		// default of 1.
		Blink blink = find(project, "c").getAttributeObjects(Blink.class)[0];
		assertEquals(2.5, blink.getPeriod());
		// Only the local name is checked, because the test does not fix the prefix the generator
		// writes for the plugin namespace.
		assertTrue(new MtXmlGenerator().writeMtProject(project).contains(":Blink period=\"2.5\""));
	}
}
