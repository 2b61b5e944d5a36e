/*
 * Drives the app's start on the Robolectric device in two ways. A first run in an empty device
 * folder answers the create-folder dialog, picks /Documents in the folder picker, then checks the
 * stored prefs and the new TMEditor folder. A later run with that folder already present must show
 * no Android dialog, and Save then reports that no map exists. Each test gets its own
 * TemporaryFolder as the device folder.
 */
package com.cysato.app.android;

import static app.DeviceJobs.ROOT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import app.DeviceJobs;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import device.DeviceHost;
import device.DeviceStorage;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The program's start through MainActivity on the Robolectric device (stubs/device). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceHost.GraphicsShadow.class, DeviceHost.StageShadow.class, DeviceStorage.QueryShadow.class})
public class StartTest {
	@Rule
	public TemporaryFolder device = new TemporaryFolder();

	@Test
	public void firstRunAsksForAWorkingFolderAndCreatesTMEditorInIt() throws Exception {
		// The expected dialog text comes from the app's default i18n file, read as UTF-8, so the
		// check follows changes to that text.
		Properties texts = new Properties();
		try (Reader r = new InputStreamReader(new FileInputStream("src/main/assets/i18n/default.properties"), StandardCharsets.UTF_8)) {
			texts.load(r);
		}
		DeviceHost d = DeviceJobs.start(device.getRoot());
		String screen = d.screen();
		assertTrue(screen, screen.startsWith("stage ")); // the editor screen is drawn
		assertTrue(screen, screen.contains("android dialog: \"" + texts.getProperty("message_create_dir") + "\""));
		d.tap("OK");
		screen = d.screen();
		assertTrue(screen, screen.contains("started: android.intent.action.OPEN_DOCUMENT_TREE"));
		d.pick("/Documents");
		Preferences prefs = Gdx.app.getPreferences("ptme");
		assertEquals(ROOT, prefs.getString("ard"));
		// "prd" is expected to be the stored "ard" root with the encoded "/TMEditor" appended.
		assertEquals(ROOT + Uri.encode("/TMEditor"), prefs.getString("prd"));
		assertTrue(new File(d.storage, "Documents/TMEditor").isDirectory());
	}

	@Test
	public void laterStartWithTheStoredFolderGoesStraightToTheEditor() throws Exception {
		// Creating storage/Documents/TMEditor before start stands in for an earlier run's folder;
		// mkdirs returns false, failing the test, if it already exists.
		assertTrue(new File(device.getRoot(), "storage/Documents/TMEditor").mkdirs());
		DeviceHost d = DeviceJobs.startWithWorkingFolder(device.getRoot());
		String screen = d.screen();
		assertTrue(screen, screen.startsWith("stage "));
		assertFalse(screen, screen.contains("android dialog"));
		assertTrue(Gdx.app.getPreferences("ptme").getBoolean("dpc")); // the TMEditor folder is found and confirmed
		assertTrue(screen, screen.contains("ImageButton #10 @1,483 64x64\n      Label \"Save\"")); // a toolbar button keeps its size and carries its word
		d.tap("Save");
		// With no map made yet, Save is expected to show this toast.
		assertTrue(d.screen().contains("toast: \"Create a new map first.\""));
	}
}
