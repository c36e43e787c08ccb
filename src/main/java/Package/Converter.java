package Package;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;

/**
 *This class is a processor for a list of binary file paths.
 *It reads the binary data, skips bytes that are not part of a message
 *(messages start with two 0xA5 bytes), reads the CATFULLSCANINFO messages
 *and writes their parameters and scan data into CSV files next to each
 *source file, a new one (name_1.csv, name_2.csv...) every numOfScans scans.
 */
public class Converter extends Thread {

	/*Holds the column headers of the CSV file, written
	 * in this order before the scan data*/
	String[] catfullscanvariables = {"Timestamp, ", "CatFullScanInfo, ", "MessageId, ", 
			"SourceId, ", "Timestamp, ", "ChannelRiseTime, ", "vPeak, ", "LinearSnr, ", 
				"LedIndex, ", "LockspotOffset, ", "ScanStartPs, ", "ScanStopPs, ", 
				"ScanStepBins, ", "ScanFiltering, ", "AntennaId, ", "OperationalMode, ",
				"NumSamplesTotal, ", "ScanData"};
	
	
	String[] catfullscanvariablesOrder = {"Timestamp", "CatFullScanInfo", "MessageId", 
			"SourceId", "Timestamp", "ChannelRiseTime", "vPeak", "LinearSnr", 
				"LedIndex", "LockspotOffset", "ScanStartPs", "ScanStopPs", 
				"ScanStepBins", "ScanFiltering", "AntennaId", "OperationalMode", "NumSamplesTotal"};
	
	ArrayList<Integer> scanData;
	
	//Number of scans written to a CSV file before it is closed
	int numOfScans = Radio.getNumberOfScans();
	
	/*Holds all catfullscanvariables named and 
	 * sorted by their key (String), this is where
	 * the writing methods pull the information to be
	 * written to the CSV file */
	HashMap<String, Integer> parameters = new HashMap<String, Integer>();
	
	//Writer for the CSV file currently being written
	PrintWriter writer; 
	
	int firstByte = 0;
	int secondByte = 0;
	
	int skipByteCounter = 0;
	int messageLength = 0;
	int messageId = 0;
	int cmdParameter = 0;
	int previousLength = 0;
	int totalMessageNumber = 0;
	int messageIndex = 0;
	int scanNumber = 0;
	int fileCounter = 0;
	
	InputStream input;
	/**
	 * True until the parameter columns of the current scan have been written.
	 */
	boolean newScan = true;
	int counter = 0;
	boolean writerExists = false;
	int previousScanNumber = 0;


	String[] filePaths;
	String filePath;

	/*
	 * Creates a processor to go through given
	 * set of files, retrieves all the .txt files
	 * including those in subdirectories and
	 * stores them in a string array.
	 *@param path, a string that includes the entire 
	 *file path
	 */
	
	
	Converter(String path){
		FileGetter finder = new FileGetter();
		filePaths = finder.getAllFiles(path);
	}
	
	/*
	 * Starts streams and begins looping through TXT files reading bytes
	 * and writing the found scans to CSV files.
	 */
	public void run(){
		
		for(int i = 0; i < filePaths.length; i++){
			try{
				input = new DataInputStream( new BufferedInputStream(new FileInputStream( new File(filePaths[i]  ) ), 1024 ) );
				while(input.available() > 0){
					
					// The second byte is read only when the first is 0xA5. A pair like 0xA5 0x00
					// consumes both bytes but counts as one skip. The -1 that readByte gives at
					// the end never matches.
					if (readByte() == 0xA5 && readByte() == 0xA5){					
						counter++;
						// After the sync bytes come the length, command and message id, two bytes
						// each, big-endian. The length is not used to skip payloads, so the bytes
						// of unhandled commands go back through the sync search.
						messageLength = readParameter(2);
						cmdParameter = readParameter(2);
						messageId = readParameter(2);
							switch(cmdParameter){
								case(0x2103): //Status
									parameters.put("Status", readParameter(4));
									break;
									
								case(0xF201): //CATFULLSCANINFO - Complimentary Data for a full scan
									// Order matters. CATFULLSCANINFO sets "Number of Samples",
									// messageIndex and totalMessageNumber, which storeScanData
									// reads. writeScanData then prints the samples that
									// storeScanData appended.
									CATFULLSCANINFO();
									storeScanData();
									writeScanData(i);
									break;
									
								default: 
									break;
							}						
					}else{
						skipByteCounter++;
					}
					
					//The last message of a scan was read: reset for the next scan
					//and close the CSV file once enough scans were written
					if ( ( messageIndex + 1) == totalMessageNumber & totalMessageNumber != 0){
						messageIndex = 0;
						totalMessageNumber = 0;
						scanNumber++;
						previousLength = 0;
						newScan = true;
						
						// With numOfScans 5, scans 1 to 5 go to name.csv and scans 6 to 10 to
						// name_1.csv.
						if(scanNumber == numOfScans){
							writer.flush();
							writer.close();
							writerExists = false;
							scanNumber = 0;
							fileCounter++;
						}
					}
				}			
			}catch(FileNotFoundException e){
				ScanningFromManyReceivers.log.append("File not found trying to create CSVs");
			}catch(NullPointerException e2){
				ScanningFromManyReceivers.log.append("NULLPOINTER trying to create CSVs");
				
			} catch (IOException e1) {
				ScanningFromManyReceivers.log.append("IOException");
			}
			
			ScanningFromManyReceivers.log.append("Bytes skipped: " + skipByteCounter);
			// The next source file starts again at name.csv. skipByteCounter is not reset, so the
			// logged count adds up over all files.
			scanNumber = 0;
			fileCounter = 0;
			if(writerExists){
				writer.close();
				writerExists = false;
			}
		}
	}
	
	/*
	 * Writes content parameters provided from the byte stream
	 * to the CSV file of the given source file.
	 * In this implementation of the method, column headers are
	 * written before data when a new CSV file is opened.
	 *@param i, an integer that holds the index that signifies
	 *which document to be modified
	 */
	public void writeScanData(int i){
		
		if(!writerExists){
			try{
				// Cuts at the last dot: "dir/scan.txt" with fileCounter 2 becomes
				// "dir/scan_2.csv".
				String filename = filePaths[i].substring(0, filePaths[i].lastIndexOf('.'));
				writer = new PrintWriter(new File(filename + (fileCounter > 0 ? "_" + fileCounter : "") + ".csv"));
				writerExists = true;
			}catch(FileNotFoundException ex){
					}
			
			
			for(int varCount = 0; varCount < catfullscanvariables.length; varCount++){
				writer.print(catfullscanvariables[varCount]);
			}
			writer.println();
			}

		if(newScan){
			
			// The first three columns are written directly, so the loop starts at index 3
			// (SourceId).
			writer.print(  "141435347102.764" + ", " + "CatFullScanInfo" + ", " + messageId + ", " );
			
			for(int j = 3; j < catfullscanvariablesOrder.length; j++){
				writer.print(parameters.get(catfullscanvariablesOrder[j]) + ", ");
			}
			newScan = false;
		}
		
		// On the last message the final sample ends the row with println. Otherwise every sample
		// gets a trailing ", " so the next message continues the same row.
		if((messageIndex + 1) == totalMessageNumber & totalMessageNumber != 0){
			// previousLength marks samples already written: with 100 samples per message, the
			// second message prints indices 100 to 199.
			for(int num = previousLength; num <  scanData.size()-1; num++){
				writer.print(scanData.get(num) + ", ");
			}
			writer.println(scanData.get(scanData.size()-1));
			}
		else{
			for(int num = previousLength; num < scanData.size(); num++){
				writer.print(scanData.get(num) + ", ");			
		}
		}

		previousLength = scanData.size();
		writer.flush();	   
	}
	
	/*
	 * Allocates an array list of integers for the scan data
	 * that can be sent over several messages, and reads the
	 * samples of the current message into it.
	 */
	
	public void storeScanData(){
		// A scan starts a new list at message index 0, and later messages append to it.
		if(messageIndex==0){
			scanData = new ArrayList<Integer>(1);
		}
		
		// Each sample takes four bytes, so 100 samples consume 400 bytes.
		for(int k = 0; k < parameters.get("Number of Samples"); k++){
			scanData.add(readWaveformData());
		}
		
	}
	
	/*
	 * Given the amount of wavform data is greater than a byte, this 
	 * method gathers the data in parts (as a byte array) than
	 * bit shifts them together.
	 */
	public int readWaveformData(){
		
		try{
			int buffer[] = new int[4];
						
			int output = 0;
			
			// Four bytes combined big-endian: 00 00 01 02 gives 258. A first byte above 0x7F gives
			// a negative int.
			for(int i = 0; i < buffer.length; i++){
				buffer[i] =  input.read();
			}
			
			output = buffer[0];
		
			for(int i =1; i < buffer.length; i++){
				output = (output << 8)|buffer[i];
			}
			
			return output;
		
		}catch(FileNotFoundException ex){
			ScanningFromManyReceivers.log.append("File Not Found");
		} 
		  catch(IOException ex1){
				ScanningFromManyReceivers.log.append("IOEXCEPTIO");
			  }
		
		return -1;
	}
	
	/*
	 * Reads the next byte information
	 * catches file not found or IO exceptions for invalid
	 * file locations.
	 */
	
	public int readByte(){
		try{
			return input.read();
		}catch(FileNotFoundException ex){
			ScanningFromManyReceivers.log.append("File Not Found");
		} 
		  catch(IOException ex1){
				ScanningFromManyReceivers.log.append("IOEXCEPTIO");
			 }
		return -1;
	}
	
	/*
	 * This method reads parameters where the relating field
	 * is greater than one byte. It will store all bytes into
	 * an array, than perform bit arithmetic to store them into
	 * an integer to be returned.
	 */
	public int readParameter(int len){
		
		try{
			int buffer[] = new int[len];
			
			int output = 0;
			
			for(int i = 0; i < buffer.length; i++){
				buffer[i] =  input.read();
			}
				
			// Big-endian: len 2 with bytes 0xF2 0x01 gives 0xF201. len must be 1 to 4; with 4, a
			// first byte above 0x7F gives a negative int.
			for(int i =0; i < buffer.length; i++){
				output = (output << 8)|buffer[i];  //bit shifting and adding manually
			}
			
			return output;
		
		}catch(FileNotFoundException ex){
			ScanningFromManyReceivers.log.append("File Not Found");
		} 
		  catch(IOException ex1){
				ScanningFromManyReceivers.log.append("IOEXCEPTIO");
			 }
		
		return -1;
	}
	
	/*
	 * This method goes through the parameters of the CATFULLSCANINFO
	 * field and initializes the value. Setting the parameters into 
	 * their corresponding keys (string) in the HashMap parameters.
	 */
	
	public void CATFULLSCANINFO(){
		// Reads must follow the field order and widths of the message: 48 bytes from SourceId to
		// the total message count, before the samples.
		parameters.put("SourceId", readParameter(4));    
		parameters.put("Timestamp", readParameter(4));
		parameters.put("ChannelRiseTime", readParameter(2));
		parameters.put("vPeak", readParameter(2));
		parameters.put("LinearSnr", readParameter(4));
		parameters.put("LedIndex", readParameter(4));
		parameters.put("LockspotOffset", readParameter(4));
		parameters.put("ScanStartPs", readParameter(4));
		parameters.put("ScanStopPs", readParameter(4));
		parameters.put("ScanStepBins", readParameter(2));
		// Two bytes are read and dropped to keep the following fields aligned. ScanFiltering is
		// always recorded as 0.
		readParameter(2);
		parameters.put("ScanFiltering", 0);
		parameters.put("AntennaId", readParameter(1));
		parameters.put("OperationalMode", readParameter(1));
		parameters.put("Number of Samples", readParameter(2));
		parameters.put("NumSamplesTotal", readParameter(4));
		// messageIndex is zero-based, and totalMessageNumber is the count of messages in this
		// scan.
		messageIndex = readParameter(2);
		totalMessageNumber = readParameter(2);
		}		
}
