package Package;

import static org.junit.Assert.assertEquals;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JTextArea;

import org.junit.Test;

/**
 * The Converter finds every .txt file below a folder, skips the bytes
 * between messages and writes each file's scans to a CSV beside it.
 */
public class ConverterTest {

	static final String HEADER = "Timestamp, CatFullScanInfo, MessageId, SourceId, Timestamp, ChannelRiseTime, vPeak, "
			+ "LinearSnr, LedIndex, LockspotOffset, ScanStartPs, ScanStopPs, ScanStepBins, ScanFiltering, AntennaId, "
			+ "OperationalMode, NumSamplesTotal, ScanData";
	
	@Test
	public void convertsEveryTxtFileBelowADottedFolderIntoItsOwnCsvs() throws Exception {
		// The dot in the folder name checks that only each file's .txt ending is replaced, and not
		// the path from its first dot on.
		File dir = new File(Files.createTempDirectory("scans").toFile(), "run.1");
		new File(dir, "sub").mkdirs();
		writeScans(new File(dir, "a.txt"), 1, 2, 3);
		writeScans(new File(dir, "sub" + File.separator + "b.txt"), 4);
		ScanningFromManyReceivers.log = new JTextArea();
		// Two scans per file: a.txt's three scans give a.csv with ids 1 and 2, and a_1.csv with id
		// 3.
		Radio.setNumberOfScans((byte) 2);
		
		new Converter(dir.getPath()).run();
		
		assertEquals(Arrays.asList(HEADER, row(1), row(2)), Files.readAllLines(new File(dir, "a.csv").toPath()));
		//Scans beyond the scans per file go to the next CSV, and none of a file's scans to another's
		assertEquals(Arrays.asList(HEADER, row(3)), Files.readAllLines(new File(dir, "a_1.csv").toPath()));
		assertEquals(Arrays.asList(HEADER, row(4)), Files.readAllLines(new File(dir, "sub" + File.separator + "b.csv").toPath()));
	}
	
	/* The CSV row of the scan with the given id, as writeScans writes it */
	static String row(int id){
		// Eleven zeros for ChannelRiseTime to OperationalMode, then NumSamplesTotal 2 and the two
		// samples.
		return "141435347102.764, CatFullScanInfo, " + id + ", " + id * 10 + ", " + id * 100
				+ ", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, " + id + ", " + -id;
	}
	
	/* Writes one full scan info message of two samples per id, with stray bytes before each */
	static void writeScans(File file, int... ids) throws IOException {
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		for(int id: ids){
			// The stray bytes include a lone 0xA5, so a single sync byte must not start a message.
			out.write(new byte[]{0, (byte) 0xA5, 0x11});
			out.writeShort(0xA5A5);
			// 60 bytes follow the length: type and id 4, SourceId and Timestamp 8, then 30, 2, 4,
			// 2, 2, and two samples of 4 each.
			out.writeShort(60);
			out.writeShort(0xF201);
			out.writeShort(id);
			out.writeInt(id * 10);      // SourceId
			out.writeInt(id * 100);     // Timestamp
			out.write(new byte[30]);    // ChannelRiseTime to OperationalMode
			out.writeShort(2);          // Number of samples in this message
			out.writeInt(2);            // NumSamplesTotal
			out.writeShort(0);          // Message index
			out.writeShort(1);          // Number of messages
			out.writeInt(id);
			out.writeInt(-id);
		}
		out.close();
	}
}
