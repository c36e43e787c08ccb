package Package;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/**
 * Entering a value in a settings field changes that setting and
 * writes all settings to the settings file, in the order main reads them.
 */
public class SettingsTest {

	@Test
	public void settingsFieldsChangeAndSaveTheSettings() throws Exception {
		File settings = File.createTempFile("settings", ".txt");
		settings.deleteOnExit();
		// The test writes a temporary file instead of the program's settings file.
		ScanningFromManyReceivers.settingDir = settings.getPath();
		ScanningFromManyReceivers panel = new ScanningFromManyReceivers();
		
		panel.timeBetweenScans.setText("250");
		// Fires the field's action listeners, as pressing Enter does.
		panel.timeBetweenScans.postActionEvent();
		assertEquals(250, Radio.getDelay());
		
		panel.amountOfScansPerFile.setText("3");
		panel.amountOfScansPerFile.postActionEvent();
		assertEquals(3, Radio.getNumberOfScans());
		
		panel.startDelayField.setText("7");
		panel.startDelayField.postActionEvent();
		assertEquals(7, Radio.getStartDelay());
		
		// Directory first, then delay, scans per file and start delay.
		assertEquals(Arrays.asList(Radio.getDirectory(), "250", "3", "7"), Files.readAllLines(settings.toPath()));
	}
}
