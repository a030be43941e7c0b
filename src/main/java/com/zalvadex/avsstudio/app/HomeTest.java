/*
 * Works out a per-user application directory and creates it when it is absent. It copies the
 * contents of the working directory into the new directory unless that directory lies inside the
 * working directory. It then prints several system properties, makes a settings folder on Windows,
 * and opens a small Swing window on the event thread.
 */
package com.zalvadex.avsstudio.app;

import com.zalvadex.common.FileUtils;
import com.zalvadex.common.tools.Log;

import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.LayoutStyle;

public class HomeTest {
 
	private JFrame frame;
	
	/**
	 * Picks the first match in this order: a working directory whose path contains "workspace",
	 * then APPDATA/.appName, then user.home/.appName, then user.dir. For example, with no APPDATA
	 * and user.home "/home/u", the result is "/home/u/.avsstudio".
	 */
	public static String getHomeDirectory(String appName){
		
		String homeDirectory ="./";
		String os = System.getProperty("os.name");
		
		String appData = System.getenv("APPDATA");
		String homePath = System.getProperty("user.home");
		String userPath = System.getProperty("user.dir");
		
		if(userPath.contains("workspace")){
			homeDirectory = userPath;
		}
		else	
			if(appData!=null){
				homeDirectory = appData+"/."+appName;
			}
			else
				if(homePath!=null){
					homeDirectory = homePath+"/."+appName;
				}
				else
					if(userPath!=null){
						homeDirectory = userPath;
					}
				
		
		return homeDirectory;		
	}
	/**
	 * Only copies when mkdirs creates the directory; otherwise it logs and exits the JVM with
	 * status 0.
	 */
	private static void createHomeDirectory(File fHome, String source){
		
		if(fHome.mkdirs()){
			
			//copy content of fSource to fHome
			File fSource = new File(source);
			copyDir(fSource, fHome);
			
		}else{
			Log.logger.log(Level.WARNING, "cannot create app directory"); 
			System.exit(0);
		}
	}
	/**
	 * Recursively copies files and subdirectories from from into to. A failed file copy is logged
	 * and skipped, and a subdirectory that cannot be made is skipped along with its contents.
	 */
	private static void copyDir(File from, File to){

		// get the listing of children...
		File[] list = from.listFiles();
		// for each child...
		for (int i = 0; i < list.length; i += 1) {

			File file = list[i];
			// skip jar, library and executable files
			if(file.getName().contains(".jar")||file.getName().contains(".dll")||file.getName().contains(".so")||file.getName().contains(".exe"))
				continue;
			// copy it!
			File dest = new File(to.getAbsoluteFile()+"/"+file.getName());

			if(file.isFile())
				try {
					FileUtils.copyFile(file, dest);
				} catch (IOException e) {
					Log.logger.log(Level.WARNING,"can't create file"+e.getMessage());			
				}
			else
				if(file.isDirectory()){

					if(!dest.mkdir()){

						Log.logger.log(Level.WARNING,"can't create file");
					}
					else
						copyDir(file,dest);//recurent
				}

		} // end for list
	}
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		
		String homeDir=getHomeDirectory("avsstudio");
		System.out.println("appDir = "+homeDir);
		
		//create app directory if does not exists		
		File fHome = new File(homeDir);
		if(!fHome.exists()){
			String source = System.getProperty("user.dir");
			// A home directory inside user.dir is only created and not filled, since copying
			// user.dir into its own subtree would recurse into the copy.
			if(fHome.getAbsoluteFile().toPath().normalize().startsWith(new File(source).getAbsoluteFile().toPath().normalize()))
				fHome.mkdirs();
			else
				createHomeDirectory(fHome, source);
		}
		
		System.out.println("java.io.tmpdir :"+System.getProperty("java.io.tmpdir"));
		System.out.println("sun.arch.data.model :"+System.getProperty("sun.arch.data.model"));
		System.out.println("os.name :"+System.getProperty("os.name"));
		System.out.println("APPDATA :"+System.getenv("APPDATA"));
		System.out.println("user.home :"+System.getProperty("user.home"));
		System.out.println("user.dir :"+System.getProperty("user.dir"));
		
		if(System.getProperty("os.name").startsWith("Windows"))
		{
			// A separate folder under APPDATA; failure to create it is only printed.
			String settingsDir = System.getenv("APPDATA") + "\\MyApp\\";
			if(!new File(settingsDir).isDirectory()) //Check if the folder exists
	        {
	        	if(!new File(settingsDir).mkdirs()) //Create it
	        	{
	        		System.out.println("Failed to create directory " + settingsDir);
	        	}
	        }
		}
		
		// The window is built and shown on the Swing event dispatch thread.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					HomeTest window = new HomeTest();
					window.frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the application.
	 */
	public HomeTest() {
		initialize();
	}

	/**
	 * Initialize the contents of the frame.
	 */
	private void initialize() {
		frame = new JFrame();
		frame.setBounds(100, 100, 450, 300);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		JLabel lblTmpdir = new JLabel("tmpdir:");
		
		JLabel lblValuetmpdir = new JLabel("valueTmpDir");
		
		JLabel label = new JLabel("New label");
		// Lays out the two tmpdir labels in a row 76 px apart, with the third label beneath them.
		GroupLayout groupLayout = new GroupLayout(frame.getContentPane());
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblTmpdir)
							.addGap(76)
							.addComponent(lblValuetmpdir))
						.addComponent(label))
					.addContainerGap(234, Short.MAX_VALUE))
		);
		groupLayout.setVerticalGroup(
			groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(lblTmpdir)
						.addComponent(lblValuetmpdir))
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addComponent(label)
					.addContainerGap(223, Short.MAX_VALUE))
		);
		frame.getContentPane().setLayout(groupLayout);
	}
}
