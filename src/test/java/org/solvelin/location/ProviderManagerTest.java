/*
 * Checks two duties of the CDC provider manager. The first is the last known location, which only
 * a valid fix with a later timestamp replaces, and which the manager also receives from providers.
 * The second is plugin discovery from a folder of jars. A jar whose manifest has a LocationPlugin
 * section is registered under the name, description and class given there. The plugin class is
 * compiled during the test with the system Java compiler, so it is never on the test classpath.
 */
package org.solvelin.location;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.tools.ToolProvider;

import org.apache.log4j.Logger;
import org.junit.Test;

public class ProviderManagerTest {

	@Test
	public void lastKnownLocationIsReplacedOnlyByAValidNewerFix() {
		CdcLocationProviderManager manager = TestSupport.start();
		// Far ahead of any fix that other tests' providers may still report.
		long t = System.currentTimeMillis() + 100L * 365 * 24 * 3600 * 1000;
		manager.setLastKnownLocation(TestSupport.fix(1, 1, t));
		// A fix with the same timestamp does not replace the stored one.
		manager.setLastKnownLocation(TestSupport.fix(2, 2, t));
		Location invalid = TestSupport.fix(3, 3, t + 10);
		((ExtensibleLocation) invalid).setValidity(false);
		manager.setLastKnownLocation(invalid);
		manager.setLastKnownLocation(null);
		assertEquals(1, manager.getLastKnownLocation().getQualifiedCoordinates().getLatitude(), 0);
		// A provider's fixes reach the manager.
		TestSupport.DrivenProvider provider = new TestSupport.DrivenProvider();
		// A newer valid fix from a provider replaces the manager's.
		provider.updateLocation(TestSupport.fix(4, 4, t + 20));
		assertEquals(4, manager.getLastKnownLocation().getQualifiedCoordinates().getLatitude(), 0);
	}

	@Test
	public void discoverPluginsRegistersJarsOutsideTheClasspath() throws Exception {
		CdcLocationProviderManager manager = TestSupport.start();
		File dir = Files.createTempDirectory("plugins").toFile();
		File src = new File(dir, "src/plugin/PluginProvider.java");
		src.getParentFile().mkdirs();
		PrintWriter out = new PrintWriter(src);
		out.println("package plugin;");
		out.println("public class PluginProvider extends org.solvelin.location.AbstractLocationProvider {");
		out.println("  public int getLocationMethod() { return 8; }");
		out.println("  protected void startBackend() {}");
		out.println("  protected void stopBackend() {}");
		out.println("}");
		out.close();
		// The compile classpath holds the location library and log4j, which the plugin's
		// superclass needs.
		String cp = new File(AbstractLocationProvider.class.getProtectionDomain().getCodeSource().getLocation().toURI())
			+ File.pathSeparator
			+ new File(Logger.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		File classes = new File(dir, "classes");
		classes.mkdirs();
		// The compiler returns 0 on success.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
			"-cp", cp, "-d", classes.getPath(), src.getPath()));

		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		Attributes plugin = new Attributes();
		plugin.putValue("PluginName", "Plugin provider");
		plugin.putValue("PluginDescription", "Loaded from a jar");
		plugin.putValue("PluginBaseClass", "plugin.PluginProvider");
		// The plugin attributes sit in a named manifest section, not in the main attributes.
		manifest.getEntries().put("LocationPlugin", plugin);
		File plugins = new File(dir, "plugins");
		plugins.mkdirs();
		JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(plugins, "plugin.jar")), manifest);
		jar.putNextEntry(new JarEntry("plugin/PluginProvider.class"));
		jar.write(Files.readAllBytes(new File(classes, "plugin/PluginProvider.class").toPath()));
		jar.close();
		Manifest plain = new Manifest();
		plain.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		// A jar with a plain manifest and no plugin section, which discovery must skip.
		new JarOutputStream(new FileOutputStream(new File(plugins, "other.jar")), plain).close();

		manager.discoverPlugins(plugins.getPath());
		// Exactly one name is listed, so other.jar added nothing; the plugin's method value
		// matches the MTE_CELLID filter.
		assertEquals(Arrays.asList(new String[] {"Plugin provider"}),
			Arrays.asList(manager.getLocationProviderNames(Location.MTE_CELLID)));
		assertEquals("Loaded from a jar", manager.getDescription("Plugin provider"));
		// The instance is created from the class inside the jar.
		assertEquals("plugin.PluginProvider", manager.getLocationProvider("Plugin provider").getClass().getName());
		manager.unregisterLocationProvider("Plugin provider");

		try {
			// A folder that does not exist makes discovery throw a LocationException.
			manager.discoverPlugins(new File(dir, "missing").getPath());
			fail("a missing folder was read");
		} catch (LocationException expected) {
		}
	}
}
