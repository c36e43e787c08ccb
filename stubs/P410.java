/*
 * Stand-in for a Time Domain PulsON 410 (P410) radio, which these machines lack.
 * Run it with "java stubs/P410.java" behind socat, which puts it on a serial line:
 *   socat pty,raw,echo=0,link=/dev/ttyUSB0 EXEC:"java stubs/P410.java"
 * It reads control requests (type 0x1003) from standard input and answers each on
 * standard output with a control confirm (type 0x1103) and the requested scans, each
 * split over full scan info messages (type 0xF201) of at most 350 samples.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class P410 {

	static final int SAMPLES_TOTAL = 480;
	static final int SAMPLES_PER_MESSAGE = 350;
	static final int SCAN_START_PS = 10000;
	static final int SCAN_STEP_BINS = 32;

	static DataOutputStream out = new DataOutputStream(System.out);
	static long start = System.currentTimeMillis();
	static int timestamp = 0;
	static int scans = 0;

	public static void main(String[] args) throws IOException {
		DataInputStream in = new DataInputStream(System.in);
		System.err.println("P410 stand-in ready");
		int previous = 0;
		while(true){
			int b = in.read();
			if(b < 0){
				return;
			}
			if(previous != 0xA5 || b != 0xA5){
				previous = b;
				continue;
			}
			previous = 0;
			byte[] request = new byte[in.readUnsignedShort()];
			in.readFully(request);
			DataInputStream body = new DataInputStream(new ByteArrayInputStream(request));
			int type = body.readUnsignedShort();
			int id = body.readUnsignedShort();
			if(type != 0x1003){
				continue;
			}
			// All requested scans are sent at once and the scan interval field is never read,
			// unlike the P410, which waits that interval between scans.
			int scanCount = body.readUnsignedShort();
			send(0x1103, id, new byte[4]);
			for(int s = 0; s < scanCount; s++){
				sendScan(id);
			}
			out.flush();
		}
	}

	/* Writes one message: sync, length of what follows, type, id and body */
	static void send(int type, int id, byte[] body) throws IOException {
		out.writeShort(0xA5A5);
		out.writeShort(4 + body.length);
		out.writeShort(type);
		out.writeShort(id);
		out.write(body);
	}

	/* Computes one scan, a pulse whose phase moves from scan to scan, and sends it */
	static void sendScan(int id) throws IOException {
		int[] samples = new int[SAMPLES_TOTAL];
		int vPeak = 0;
		for(int k = 0; k < SAMPLES_TOTAL; k++){
			double envelope = Math.exp(-Math.pow((k - 200) / 40.0, 2));
			samples[k] = (int) Math.round(30000 * envelope * Math.cos(0.7 * k + 0.3 * scans));
			vPeak = Math.max(vPeak, Math.abs(samples[k]));
		}
		scans++;
		timestamp = Math.max(timestamp + 1, (int) (System.currentTimeMillis() - start));
		int messagesTotal = (SAMPLES_TOTAL + SAMPLES_PER_MESSAGE - 1) / SAMPLES_PER_MESSAGE;
		for(int index = 0; index < messagesTotal; index++){
			int first = index * SAMPLES_PER_MESSAGE;
			int count = Math.min(SAMPLES_PER_MESSAGE, SAMPLES_TOTAL - first);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream body = new DataOutputStream(bytes);
			body.writeInt(100);                 // SourceId
			body.writeInt(timestamp);           // Timestamp
			body.writeShort(0);                 // ChannelRiseTime
			body.writeShort(vPeak);             // vPeak
			body.writeInt(0);                   // LinearSnr
			body.writeInt(0);                   // LedIndex
			body.writeInt(0);                   // LockspotOffset
			body.writeInt(SCAN_START_PS);       // ScanStartPs
			body.writeInt(SCAN_START_PS + SAMPLES_TOTAL * SCAN_STEP_BINS * 1907 / 1000); // ScanStopPs
			body.writeShort(SCAN_STEP_BINS);    // ScanStepBins
			body.writeShort(0);                 // ScanFiltering and reserved
			body.writeByte(0);                  // AntennaId
			body.writeByte(0);                  // OperationalMode
			body.writeShort(count);             // Number of samples in this message
			body.writeInt(SAMPLES_TOTAL);       // NumSamplesTotal
			body.writeShort(index);             // Message index
			body.writeShort(messagesTotal);     // Number of messages in this scan
			for(int k = first; k < first + count; k++){
				body.writeInt(samples[k]);
			}
			send(0xF201, id, bytes.toByteArray());
		}
	}
}
