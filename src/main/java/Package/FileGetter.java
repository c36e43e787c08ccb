package Package;

import java.io.File;
import java.util.ArrayList;

/**
 * Gathers all of the file names for the
 * program to be able to recognize.
 * For this program, only .txt files are needed
 */
public class FileGetter {

	//List for easy adding to array list
	private ArrayList<String> allPaths = new ArrayList<String>(0);
	
	//String array gathered from the ArrayList<String>
	String[] collectedPaths;
	
	/**
	 * Gets all the valid (.txt) file paths from the
	 * given directory including any subdirectories, 
	 * adds them to the ArrayList, then converts then into 
	 * a string array holding only .txt file paths then 
	 * returns the string array
	 * 
	 * (The substring method is not as flexible as the split
	 * method, BEWARE when using on purpose other file filters
	 * 
	 * @param path String value of the absolute file path
	 * @return String[] array of valid .txt file paths (according to file extension)
	 */
	
	public String[] getAllFiles(String path){		
		   
		    // list() returns null when path is not a readable directory, so path must name an
		    // existing directory.
		    String[] filesInFolder = (new File(path)).list();			
		    
		    for(int i = 0; i < filesInFolder.length; i++){
		    
		    if(( new File(path+File.separator+filesInFolder[i])).isDirectory()){
		    	// The result of the recursive call is not used. It adds to the shared allPaths,
		    	// and the top-level call returns everything collected.
		    	getAllFiles(path+File.separator+filesInFolder[i]);
		    }
		    else{
		    	if  ( 
		    			(new File(path+File.separator+filesInFolder[i])).isFile() ){		
		    		// The extension starts at the first dot: "scan.txt" matches, but "scan.v2.txt"
		    		// does not.
		    		if(  filesInFolder[i].indexOf(".") >= 0 && filesInFolder[i].substring( filesInFolder[i].indexOf(".") ).equals(".txt") ){	    	
		    			allPaths.add( path + File.separator + filesInFolder[i]   );		    	
		    	}
		    }
		    }
		    }
		    
		    collectedPaths = new String[allPaths.size()];
		    allPaths.toArray(collectedPaths);		    
		    
		    return collectedPaths;		 	
	}
	
}
