package com.zalvadex.bfonline.view.swing;

import com.zalvadex.victoryv2.Victory2DirectoryChooser;

import java.io.File;

import javax.swing.Icon;
import javax.swing.filechooser.FileView;

public class DirectoryFileView extends FileView {

private Victory2DirectoryChooser chooser;


public DirectoryFileView(Victory2DirectoryChooser chooser){
	this.chooser=chooser;
}


/** Returns the file description. For example, the JDK's JavaHelp
 *  shortcut on Windows is called "JavaHelp". <p>
 *
 * The description of a file is intended for humans to understand the
 * functionality of the file, so the JFileChooser must be
 * able to rely on having one. However, if JFileChooser cannot determine
 * the file's description, the description is the same as the type of the
 * file.
 */

public String getDescription(File f){
    return super.getDescription(f);
    }

public Icon getIcon(File f){
    return super.getIcon(f);
    }


/** Returns the file name. For example, the JDK 1.3 Setup application is
 *  "Setup" on Windows.
 *  Also enables the chooser's button when the selected directory
 *  (or a drive root) contains more than two entries named "program".
 */
public String getName(File f){    

	File f2 = f;

System.out.println("f2 = "+f2.getAbsolutePath()); 
	 File selected = chooser.chooser.getSelectedFile();
	 
System.out.println("f = "+(selected==null?null:selected.getAbsolutePath())); 
	 File f3 = chooser.chooser.getCurrentDirectory();

System.out.println("f3 = "+(f3==null?null:f3.getAbsolutePath()));
 
	 // With nothing selected, a three-character current path such as a Windows drive root like
	 // "C:\" is counted instead.
	 if(selected==null&&f3.getAbsolutePath().length()==3) selected=f3;

	int countProgram=0;
	     if (selected != null && selected.getName()!=null&&selected.getAbsolutePath().length()>0&& selected.isDirectory()) {
	    	 	File fa[]=selected.listFiles();
	    	 	// listFiles returns null for unreadable directories, leaving the count at zero and
	    	 	// the button disabled.
	    	 	if(fa!=null){
	    	 	for(int i=0;i<fa.length;i++){
	    	 		if(fa[i].getName().contains("program")) countProgram++;
	    	 	}
	    	 	}
	    	 	if(countProgram>2){
	    	      chooser.setButton(true);
	    	      return super.getName(f2);

	    	 	} 
	    	 	
	     }
	      chooser.setButton(false);
	      return super.getName(f2);
 }


public String getTypeDescription(File f){
    return super.getTypeDescription(f);
    }


/** Returns true if f is a directory. 
    */    
public Boolean isTraversable(File f){
	return super.isTraversable(f);
}



}
