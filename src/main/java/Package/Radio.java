package Package;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import jssc.SerialPort;

/**
 * One P410 radio, reached through a serial port. When started it
 * asks the radio for the set number of scans, one at a time, and
 * records the bytes it answers with into a binary .txt file in the
 * directory. The settings are shared by all radios.
 */
public class Radio implements Runnable {

	/*Directory in which the scan files are saved*/
	private static String directory = "C:\\Users\\Public\\";
	
	/*Delay between scans in milliseconds*/
	private static int delay = 1000;
	
	/*Number of scans recorded in each file*/
	private static byte numberOfScans = 2;
	
	/*Delay before the scans start in seconds*/
	private static int startDelay = 5;
	
	/*Name of the serial port the radio is connected to*/
	String portName;
	
	public Radio(String portName){
		this.portName = portName;
	}
	
	/*
	 * Opens the serial port and the radio's file, then for each scan
	 * sends a control request for one scan, waits the delay between
	 * scans and appends all received bytes to the file. Both are
	 * closed again even when the recording fails.
	 */
	public void run(){
		SerialPort port = new SerialPort(portName);
		FileOutputStream out = null;
		try{
			port.openPort();
			port.setParams(SerialPort.BAUDRATE_115200, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
			// Named after the last part of the port name, so /dev/ttyUSB0 gives ttyUSB0.txt. The
			// stream is not opened for appending, so each run replaces that port's earlier
			// recording.
			out = new FileOutputStream(directory + File.separator + new File(portName).getName() + ".txt");
			
			// numberOfScans is a byte, so there are at most 127 requests and the high id byte is
			// always 0. Each request is 16 bytes, and its length field, 12, counts what follows
			// sync and length.
			for(int id = 0; id < numberOfScans; id++){
				//Control request: sync, length, type 0x1003, message id, scan count 1, reserved, scan interval 0
				port.writeBytes(new byte[]{(byte)0xA5, (byte)0xA5, 0, 12, 0x10, 0x03, (byte)(id >> 8), (byte)id, 0, 1, 0, 0, 0, 0, 0, 0});
				// Replies are read only after the delay. readBytes takes whatever has arrived by
				// then and gives null when nothing has, so a late reply is read with the next
				// scan.
				Thread.sleep(delay);
				
				byte[] received = port.readBytes();
				if(received != null){
					out.write(received);
				}
			}
			// Closed here so the success line is logged only once the file is complete. The
			// finally block closes the file again, which has no effect, and closes the port only
			// if it is still open.
			out.close();
			port.closePort();
			ScanningFromManyReceivers.log.append("Recorded " + numberOfScans + " scans from " + portName + "\n");
		}catch(Exception e){
			// Only the message is logged, with no newline. A missing directory shows up as its
			// path.
			ScanningFromManyReceivers.log.append(e.getMessage());
		}finally{
			try{
				if(out != null){
					out.close();
				}
				if(port.isOpened()){
					port.closePort();
				}
			}catch(Exception e){
				ScanningFromManyReceivers.log.append(e.getMessage());
			}
		}
	}
	
	/**
	 * Writes the settings, one a line, to the settings file
	 * in the order in which main reads them.
	 */
	static void updateSettingsFile(){
		try{
			// Replaces the whole file. The line order must match the order in which main reads the
			// settings.
			PrintWriter out = new PrintWriter(new File(ScanningFromManyReceivers.settingDir));
			out.println(directory);
			out.println(delay);
			out.println(numberOfScans);
			out.println(startDelay);
			out.close();
		}catch(Exception e){
			ScanningFromManyReceivers.log.append("Error writing settings File..." + e);
		}
	}
	
	public static String getDirectory(){
		return directory;
	}
	
	public static void setDirectory(String directory){
		Radio.directory = directory;
	}
	
	public static int getDelay(){
		return delay;
	}
	
	public static void setDelay(int delay){
		Radio.delay = delay;
	}
	
	public static byte getNumberOfScans(){
		return numberOfScans;
	}
	
	public static void setNumberOfScans(byte numberOfScans){
		Radio.numberOfScans = numberOfScans;
	}
	
	public static int getStartDelay(){
		return startDelay;
	}
	
	public static void setStartDelay(int startDelay){
		Radio.startDelay = startDelay;
	}
}
