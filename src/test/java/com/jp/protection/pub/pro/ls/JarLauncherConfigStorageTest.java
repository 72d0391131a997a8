/*
 * Tests JarLauncherConfigStorage.load with jars built in the test, where each entry under configs/
 * holds one serialized object after a folder entry. The test expects loading to replace the
 * configurations already held, keep the jar's order, leave the storage unmodified and notify the
 * listener once. An entry that holds something other than a launcher configuration must make load
 * throw an IOException.
 */
package com.jp.protection.pub.pro.ls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jp.protection.pub.ProductInfo;
import com.jp.protection.pub.launch.ProtectionLauncherConfig;
import com.jp.protection.pub.launch.ProtectionLauncherConfigReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JarLauncherConfigStorageTest {

	@Rule
	public TemporaryFolder fFolder = new TemporaryFolder();

	static ProtectionLauncherConfig config(String id) {
		ProductInfo info = new ProductInfo();
		info.setID(id);
		return new ProtectionLauncherConfig(info);
	}

	/** Writes a jar whose entries hold the objects, serialized, and a folder entry. */
	File jar(Serializable... objects) throws IOException {
		// newFile gives a new empty file in the temporary folder on each call.
		File file = fFolder.newFile();
		JarOutputStream jos = new JarOutputStream(new FileOutputStream(file));
		try {
			// The folder entry holds no object, and the expected count of 2 shows it adds no
			// configuration.
			jos.putNextEntry(new JarEntry("configs/"));
			jos.closeEntry();
			for(int i = 0; i < objects.length; i++) {
				jos.putNextEntry(new JarEntry("configs/" + i));
				// A new ObjectOutputStream per entry writes its own stream header, so each entry
				// can be read on its own. It is flushed rather than closed, because closing it
				// would also close the jar stream.
				ObjectOutputStream oos = new ObjectOutputStream(jos);
				oos.writeObject(objects[i]);
				oos.flush();
				jos.closeEntry();
			}
		} finally {
			jos.close();
		}
		return file;
	}

	@Test
	public void loadsTheConfigurationsThatAJarHolds() throws Exception {
		JarLauncherConfigStorage storage = new JarLauncherConfigStorage();
		storage.addLauncherConfig(config("old"));
		final List<String> heard = new ArrayList<String>();
		storage.addLauncherConfigStorageListener(new LauncherConfigStorageListener() {
			public void launcherConfigStorageLoaded(BasicLauncherConfigStorage source) {
				heard.add("loaded " + source.getLauncherConfigs().size());
			}
		});
		// The jar's two configurations replace the one added before.
		storage.load(jar(config("a"), config("b")), new ProtectionLauncherConfigReader());
		assertEquals(2, storage.getLauncherConfigs().size());
		assertEquals("b", ((ProtectionLauncherConfig)storage.getLauncherConfigs().get(1)).getProductInfo().getID());
		assertFalse(storage.isModified());
		assertEquals("[loaded 2]", heard.toString());
	}

	@Test
	public void anEntryThatIsNoConfigurationIsRefused() throws Exception {
		JarLauncherConfigStorage storage = new JarLauncherConfigStorage();
		try {
			// The second entry holds a String, which is no configuration.
			storage.load(jar(config("a"), "no configuration"), new ProtectionLauncherConfigReader());
			fail();
		} catch (IOException e) {
			assertTrue(e.getMessage().contains("launcher configuration"));
		}
	}
}
