package Package;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.Test;

/**
 * Start Scans has the radio, the P410 stand-in on a pseudo-terminal,
 * record its scans; Stop Scans converts them to a CSV beside the file.
 */
public class RecordingTest {

	@Test
	public void startAndStopScansRecordAndConvertTheScans() throws Exception {
		File dir = Files.createTempDirectory("scans").toFile();
		File link = new File(dir, "ttyUSB0");
		// Needs socat and a Linux /proc. The link gives the port a fixed name, so the recording is
		// ttyUSB0.txt.
		Process radio = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + link, "EXEC:java stubs/P410.java").start();
		try{
			//Waits until the stand-in says it is ready
			new BufferedReader(new InputStreamReader(radio.getErrorStream())).readLine();
			
			ScanningFromManyReceivers panel = new ScanningFromManyReceivers();
			ScanningFromManyReceivers.devices = new Radio[]{ new Radio(link.getPath()) };
			Radio.setStartDelay(0);
			Radio.setDelay(300);
			Radio.setNumberOfScans((byte) 3);
			
			//A recording that fails still releases the port
			Radio.setDirectory(new File(dir, "missing").getPath());
			ScanningFromManyReceivers.devices[0].run();
			assertTrue(ScanningFromManyReceivers.log.getText().contains("missing"));
			// The link points at a /dev/pts device, and the descriptor links name that real path,
			// so the count compares against it.
			assertEquals(0, openFiles(link.toPath().toRealPath()));
			
			//Start Scans works more than once
			Radio.setDirectory(dir.getPath());
			for(int start = 0; start < 2; start++){
				ScanningFromManyReceivers.log.setText("");
				panel.startButton.doClick();
				waitForLog("Recorded 3 scans");
				assertNull(panel.startTimer);
			}
			panel.stopButton.doClick();
			waitForLog("Bytes skipped");
		}finally{
			radio.destroy();
		}
		
		// Both starts write ttyUSB0.txt and the second replaces the first, so the CSV holds the
		// header and three scans.
		List<String> csv = Files.readAllLines(new File(dir, "ttyUSB0.csv").toPath());
		assertTrue(csv.get(0).startsWith("Timestamp, CatFullScanInfo, MessageId"));
		assertEquals(4, csv.size());
		for(String row: csv.subList(1, 4)){
			String[] values = row.split(", ");
			// Seventeen columns come before ScanData, and index 16 is NumSamplesTotal. With 480
			// samples a row has 497 values, so both messages of a scan must end up in one row.
			assertEquals(17 + Integer.parseInt(values[16]), values.length);
		}
	}
	
	/* Counts the files that this process holds open on the given device */
	static int openFiles(Path device){
		int count = 0;
		for(File fd: new File("/proc/self/fd").listFiles()){
			try{
				if(Files.readSymbolicLink(fd.toPath()).equals(device)){
					count++;
				}
			}catch(IOException e){}
		}
		return count;
	}
	
	static void waitForLog(String text) throws InterruptedException {
		// At most 200 waits of 100 ms, 20 seconds, before the assertion fails and prints the log.
		for(int tries = 0; tries < 200 && !ScanningFromManyReceivers.log.getText().contains(text); tries++){
			Thread.sleep(100);
		}
		assertTrue(ScanningFromManyReceivers.log.getText(), ScanningFromManyReceivers.log.getText().contains(text));
	}
}
