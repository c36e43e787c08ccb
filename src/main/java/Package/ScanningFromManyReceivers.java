package Package;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.Scanner;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

import jssc.SerialPortList;

/**
 * This class creates the JFrame application used to control data acquisition (Radios)
 * it constrains them all into a single component (JPanel called from the main method) that 
 * allows the user to input configurable settings that are then stored in a text file in the
 * public user directory. Due to this approach, changes to these settings 
 * affect all users
 *
 */
public class ScanningFromManyReceivers extends JPanel implements ActionListener{
	
	/**
	 * Path of the settings.txt file in which
	 * the program settings are stored
	 */
	static String settingDir = "C:\\Users\\Public\\settings.txt";
	
    private static final long serialVersionUID = 1L;
    private final static String newline = "\n";
    
    JButton setDirectoryButton;  // Button to choose the directory in which the scan files are saved.
    /*Stops the scans and converts the recorded files to CSVs*/
    JButton stopButton;
    /*Sets the start execution of collecting information from the P410*/
    JButton startButton; 
    
    JTextField textField;
    
    JTextField timeBetweenScans;
    
    JTextField amountOfScansPerFile;
    
    JTextField startDelayField;
    
    JLabel delayBetweenScans; 
    
    JLabel scansPerFile;
    
    JLabel startDelayTime;
    
    /**
     * Static so Converter threads can append to it. It is set in the constructor, so the panel
     * must exist before a Converter runs.
     */
    public static JTextArea log; 
    
    JFileChooser fc;
    
    /**
     * Array of Radio classes, one for each serial
     * port found at start up
     */
    static Radio [] devices; 
    
    boolean directorySet = false;
    
    /*Default directory*/
    String defaultDir = "C:\\Users\\Public\\";
    
    /*Timer used for calculating delays between scans*/
    Timer scanTimer;
    
    /*Timer used for the delay before the scans start*/
    Timer startTimer;
    
    /*Frame creator, in which adds all users customizable information*/
	public ScanningFromManyReceivers() {
		super(new BorderLayout());  
		
		log = new JTextArea(7, 25);
		
		log.setMargin(new Insets(5,5,5,5));
		log.setEditable(false);
		
		JScrollPane logScrollPane = new JScrollPane(log);
		
		//File chooser to add directory
		fc = new JFileChooser();
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		
		//Buttons to set directory, start scans, and stop scans
		setDirectoryButton = new JButton("Set Directory");
		setDirectoryButton.addActionListener(this);
		
		startButton = new JButton("Start Scans");
		startButton.addActionListener(this);
		
		stopButton = new JButton("Stop Scans");
		stopButton.addActionListener(this);
		
		JPanel buttonPanel = new JPanel();
		
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		buttonPanel.add(setDirectoryButton);
		buttonPanel.add(Box.createHorizontalGlue());
		buttonPanel.add(startButton);
		buttonPanel.add(Box.createHorizontalGlue());
		buttonPanel.add(stopButton);
		
		startDelayTime = new JLabel("Enter Start Delay Time");
		delayBetweenScans = new JLabel("Enter Delay Between Scans");
		scansPerFile = new JLabel("Enter Amount of Scans Per File");
		
		startDelayField = new JTextField(  1    );
		startDelayField.addActionListener(this);
		
		amountOfScansPerFile = new JTextField(   1   );
		amountOfScansPerFile.addActionListener(this);
		
		timeBetweenScans = new JTextField(   1    );
		timeBetweenScans.addActionListener(this);
		
		JPanel textFieldPanel = new JPanel();
		textFieldPanel.setLayout(new BoxLayout(textFieldPanel, BoxLayout.Y_AXIS));
		
		textFieldPanel.add(startDelayTime);
		textFieldPanel.add(startDelayField);
		
		textFieldPanel.add(scansPerFile);
		textFieldPanel.add(amountOfScansPerFile);
		
		textFieldPanel.add(delayBetweenScans);
		textFieldPanel.add(timeBetweenScans);
		
		add(textFieldPanel, BorderLayout.EAST);
		add(buttonPanel, BorderLayout.NORTH);
		add(logScrollPane, BorderLayout.CENTER);
		
		//Warns the user that the current settings are shown and can be altered
		log.append("WARNING! " + newline + "CURRENTLY USING DEFAULT SETTINGS " + newline + "Directory: "+ Radio.getDirectory() + newline
				+ "Start Delay: " + Radio.getStartDelay() + newline + "Delay: " + Radio.getDelay() + " Number of Scans: "
				+ Radio.getNumberOfScans() + newline );
			
	}
	
	/**
	 * Handles the buttons, the start timer and the
	 * settings text fields.
	 */
	
	public void actionPerformed( ActionEvent e){
		
		if( e.getSource() == setDirectoryButton){
			int returnVal = fc.showOpenDialog(ScanningFromManyReceivers.this);
	    	
	    	if(returnVal == JFileChooser.APPROVE_OPTION){
	    		String directory = fc.getSelectedFile().getAbsolutePath();	 
	    		//Finds the first unused "set" sub directory number
	    		int x; 
	    		// Finds the first unused "setN". With set0 and set1 present, set2 is created, so
	    		// every chosen directory gets a fresh folder.
	    		for(x=0; new File(directory+ File.separator + "set" + x).exists(); x++){};
	    		new File(directory+ File.separator + "set" + x).mkdirs(); // Creates the sub directory to hold all future files.
	    		
	    		directorySet = true;
	    		
	    		Radio.setDirectory(directory + File.separator + "set" + x );
	    		
	    		Radio.updateSettingsFile();
	    		
	    		log.append("Set Directory to: " + directory + File.separator + "set" + x + newline);
	     	
	    	}
	    	else{
	    		log.append("Open command cancelled by user." + newline);
	    		
	    }
	    	
	    	// Moves the caret to the end so the log scrolls to the newest line.
	    	log.setCaretPosition(log.getDocument().getLength());
	    	
	    }
		else if (e.getSource() == stopButton) {
			
			if(scanTimer!=null){
			scanTimer.stop();
			}
			
			log.append("Stopped scans..." + newline);
			log.append("Converting Files to CSVs..." + newline);
		    // The converter runs on its own thread so the GUI stays responsive. It collects the
		    // .txt files under the current directory, including subfolders.
		    new Converter(Radio.getDirectory()).start();
			
		} else if (e.getSource() == startButton) {
			
			// The start delay is in seconds and Timer takes milliseconds, so 5 gives 5000. This
			// panel is the listener, so the firing arrives below as startTimer.
			startTimer = new Timer(Radio.getStartDelay()*1000, this);
			startTimer.start();
				
			log.append("Timer set will start in ... " + Radio.getStartDelay() + "seconds "  + newline);
			log.append("With scan delays at " + Radio.getDelay() + newline);
		}
		else if (e.getSource() == startTimer){
			
			// Swing timers repeat, so it is stopped at the first firing. Setting it to null keeps
			// a later event from matching it.
			startTimer.stop();
			startTimer=null;
			log.append("Scans started" + newline);
			
			if(devices!=null && devices.length > 0){
				
				//A thread runs once: each start records in a new one
				for(Radio r: devices){
					// A Thread can be started only once, so each start wraps the Radio in a new
					// one.
					new Thread(r).start();
				}
			
				// Created once and reused. Radio.getDelay() is passed as milliseconds.
				if(scanTimer==null){
					scanTimer = new Timer(Radio.getDelay(), this);
				}
				
			}else{
	    		log.append("No devices connected" + newline);
	    	}	
			
		}
		
		else if(e.getSource()==timeBetweenScans){
		    // Non-numeric text throws NumberFormatException before the setting changes.
		    int delay = Integer.parseInt(timeBetweenScans.getText());
		    Radio.setDelay(delay);
		    Radio.updateSettingsFile();
		    timeBetweenScans.selectAll();
		    redisplaySettings();
		    
		}else if(e.getSource()==amountOfScansPerFile){
			
			// Byte.parseByte accepts only -128 to 127, so 200 scans per file throws.
			Radio.setNumberOfScans(Byte.parseByte(amountOfScansPerFile.getText()));
			Radio.updateSettingsFile();
			amountOfScansPerFile.selectAll();
			redisplaySettings();
			
		}else if(e.getSource()==startDelayField){
			
			Radio.setStartDelay(   Integer.parseInt(startDelayField.getText())        )     ;
			Radio.updateSettingsFile();
			
			startDelayField.selectAll();
			redisplaySettings();
			
		}
	}
	
	/**
	 * Displays all current settings to the log
	 */
	public void redisplaySettings(){
		log.append(newline + " " + newline + "-CURRENT SETTINGS- " + newline + "Directory: "+ Radio.getDirectory() + newline
				+ "Start Delay: " + Radio.getStartDelay() + newline + "Delay: " + Radio.getDelay() + " Number of Scans: "
				+ Radio.getNumberOfScans() + newline );
	}
	
    /** Creates the GUI and shows it.  
     * For thread safety, this method should
     * be invoked from the event dispatch thread.
     */
    
    private static void createAndShowGUI() {
        //Create and set up the window.
        JFrame frame = new JFrame("P410 Delayed Recorder Application");
        frame.setResizable(false);
        // Closing the window exits the JVM, ending any conversion still running.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        //Add content to the window.
        frame.add(new ScanningFromManyReceivers());

        //Display the window.
        frame.pack();
        frame.setVisible(true);
        
    }

    /**Creates a Radio for every serial port name listed by
     * SerialPortList, then writes the default settings file
     * if it does not exist yet or loads the settings from it,
     * and finally shows the GUI.*/
    
    public static void main(String[] args) {
      
    	devices = new Radio[SerialPortList.getPortNames().length];
    	
    	int i =0;
       for(String portName: SerialPortList.getPortNames()){
    	   devices[i] = new Radio(portName);
    	   i++;
       }
    	   
       try{
    	   // createNewFile is true only when the file did not exist. The settings are then written
    	   // in the same line order that the else branch reads.
    	   if(new File(settingDir).createNewFile()){
    		   PrintWriter out = new PrintWriter( new File(settingDir) ) ;
    		   out.println(Radio.getDirectory());
    		   out.println(Radio.getDelay());
    		   out.println(Radio.getNumberOfScans());
    		   out.println(Radio.getStartDelay());
    		   out.flush();
    		   out.close();
    		   
    	   }else{
    		   Scanner input = new Scanner(new FileReader(settingDir));
    		   
    		   // Line order is directory, delay, scans per file, start delay.
    		   Radio.setDirectory(input.nextLine());
    		   Radio.setDelay( Integer.parseInt(input.nextLine())  );
    		   Radio.setNumberOfScans(Byte.parseByte(input.nextLine()));
    		   Radio.setStartDelay(Integer.parseInt(input.nextLine()));
    		   input.close();
    	   }
    	   
       }catch(Exception e){
    	   System.out.println("Error reading settings File..." + newline + e);
       }

         
        //Schedule a Job for the event dispatch thread:
        //creating and showing this application's GUI.
        
    	SwingUtilities.invokeLater(new Runnable() {
            // Runs on the event dispatch thread after the settings file has been read.
            public void run() {
                //Turn off metal's use of bold fonts
                UIManager.put("swing.boldMetal", Boolean.FALSE);
                createAndShowGUI();
                
                }
                            
        });
               
    }
}
