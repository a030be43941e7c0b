/*
 * Writes a bash script named script.sh into a root folder. The script holds ffmpeg concat commands
 * that join numbered mp3 files into larger outputs. The generate methods walk CD folders 1 to 7 (6
 * for generateApkCZ) and files 01 to 49 in order, keeping a running byte total across CD
 * boundaries. When adding the next file would push the total past MAX_SIZE, the pending command is
 * written under a "#lesson" header with a fresh output name, and a new command starts with that
 * file. The last pending command is written after the loops. main calls only generate, with one
 * fixed set of arguments.
 */
package com.zalvadex.common.tools;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class GenerateBashScript {
	/**
	 * This is compared with the sum of File.length() values, so it is a byte limit for each output
	 * group.
	 */
	private static final long MAX_SIZE = 13500000L;

	public static void main(String[] args) {
		try {
			generate("/media/truecrypt1/client/1krok-zdrojove-soubory/frsk/","Francuzstina_do_ucha"," Track ", "frsk");
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private static void generateNjSk() throws IOException {
		String root = "/media/truecrypt1/client/1krok-zdrojove-soubory/npvsk/";
		BufferedWriter bw = new BufferedWriter(new FileWriter(new File(root + "script.sh")));
		bw.write("#!/bin/bash\n\n");
		boolean first = true;
		long size = 0;
		int iLesson = 1;
		String startLine = "ffmpeg -i concat:";
		String line = startLine;

		for (int cd = 1; cd <= 7; cd++) {
			String dir = "CD" + cd + "/";

			for (int ifile = 1; ifile < 50; ifile++) {
				String name = "Nemcina pre vsetkych CD"+ cd + "/" + "NPV_" + cd + "_"
						+ (ifile < 10 ? "0" + ifile : ifile) + ".mp3";
				File file = new File(root + name);
				// The first missing number ends the scan of that CD and moves on to the next one,
				// so a gap in numbering hides every later file on that CD.
				if (!file.exists()) {
					System.out.println("name not found - " + file.getAbsolutePath() + "\n");
					break;
				}
			size +=	file.length();
				// A worked case with files of 6, 5 and 4 MB: after the third file the sum is 15
				// MB, which exceeds 13.5 MB. The command holding only the first two files is
				// written, and the total restarts at 4 MB. A single file larger than the limit
				// still gets a group of its own, because first is true when it is added.
				if (size > MAX_SIZE && !first) {
					System.out.println("#lesson " + (iLesson) + "\n");
					bw.write("#lesson " + (iLesson) + "\n");
					line += " -acodec copy -ar 44100 -ac 2 -ab 128k njsk" + format(iLesson++) + ".mp3\n";
					bw.write(line);
					line = startLine;					
					size = file.length();
					first = true;
				}

				if (!first) {
					// The Java string yields a backslash before the pipe. That escapes it from
					// bash, so the whole concat: list stays one argument to ffmpeg.
					line += "\\|";
				}
				first = false;
				line += "./" + name.replace(" ", "\\ ");
			}
		}

		System.out.println("#lesson " + (iLesson) + "\n");
		bw.write("#lesson " + (iLesson) + "\n");
		line += " -acodec copy -ar 44100 -ac 2 -ab 128k njsk" + (iLesson++) + ".mp3\n";
		bw.write(line);
		bw.close();

		
	}
	
	private static void generateApkCZ() throws IOException {
		String root = "/home/user/Hudba/hemisfery/apkcz/";
		BufferedWriter bw = new BufferedWriter(new FileWriter(new File(root + "script.sh")));
		bw.write("#!/bin/bash\n\n");
		boolean first = true;
		long size = 0;
		int iLesson = 1;
		String startLine = "ffmpeg -i concat:";
		String line = startLine;

		for (int cd = 1; cd <= 6; cd++) {
			String dir = "Anglictina pro kazdeho CD"+cd + "/";

			for (int ifile = 1; ifile < 50; ifile++) {
				String name = "APK_" + cd + "_" + (ifile < 10 ? "0" + ifile : ifile) + ".mp3";
				File file = new File(root+dir+ name);
				System.out.println("file = "+ root+dir + name);
				if (!file.exists()) {
					break;
				}
				
			size +=	file.length();
				if (size > MAX_SIZE && !first) {
					System.out.println("#lesson " + (iLesson) + "\n");
					bw.write("#lesson " + (iLesson) + "\n");
					line += " -acodec copy -ar 44100 -ac 2 -ab 128k apkcz" + format(iLesson++) + ".mp3\n";
					bw.write(line);
					line = startLine;					
					size = file.length();
					first = true;
				}

				if (!first) {
					line += "\\|";
				}
				first = false;
				line += "./Anglictina\\ pro\\ kazdeho\\ CD"+cd+"/"+ name;
			}
		}

		System.out.println("#lesson " + (iLesson) + "\n");
		bw.write("#lesson " + (iLesson) + "\n");
		line += " -acodec copy -ar 44100 -ac 2 -ab 128k apkcz" + (iLesson++) + ".mp3\n";
		bw.write(line);
		bw.close();
		
	}
	
	/**
	 * root must end with "/". With currName "X" and currFName " Track ", the third file on CD 2 is
	 * looked up as root + "X2/03 Track 3.mp3.mp3". Outputs are named newName plus a lesson number.
	 */
	private static void generate(String root, String currName, String currFName, String newName) throws IOException {
		BufferedWriter bw = new BufferedWriter(new FileWriter(new File(root + "script.sh")));
		bw.write("#!/bin/bash\n\n");
		boolean first = true;
		long size = 0;
		int iLesson = 1;
		String startLine = "ffmpeg -i concat:";
		String line = startLine;

		for (int cd = 1; cd <= 7; cd++) {

			String dir = currName == null ? "" : currName + cd + "/";

			for (int ifile = 1; ifile < 50; ifile++) {
				String name = (ifile < 10 ? "0" + ifile : ifile) + currFName + ifile + ".mp3.mp3";
				File file = new File(root+dir+ name);
				System.out.println("file = "+ root+dir + name);
				if (!file.exists()) {
					break;
				}
				
			size +=	file.length();
				if (size > MAX_SIZE && !first) {
					System.out.println("#lesson " + (iLesson) + "\n");
					bw.write("#lesson " + (iLesson) + "\n");
					line += " -acodec copy -ar 44100 -ac 2 -ab 128k " + newName + format(iLesson++) + ".mp3\n";
					bw.write(line);
					line = startLine;					
					size = file.length();
					first = true;
				}

				if (!first) {
					line += "\\|";
				}
				first = false;
				// spaces are escaped for the shell
				line += "./"+ (dir + name).replace(" ", "\\ ");
			}
		}

		System.out.println("#lesson " + (iLesson) + "\n");
		bw.write("#lesson " + (iLesson) + "\n");
		line += " -acodec copy -ar 44100 -ac 2 -ab 128k " + newName + (iLesson++) + ".mp3\n";
		bw.write(line);
		bw.close();
		
	}

	/**
	 * Zero-pads to two digits, for example 4 becomes "04"; values of 10 or more are unchanged.
	 */
	private static String format(int i) {
		return i < 10 ? "0"+i : ""+i;
	}
	
	private static void generateNjCz() throws IOException {
		String root = "/home/user/Hudba/nemcina/";
		BufferedWriter bw = new BufferedWriter(new FileWriter(new File(root + "script.sh")));
		bw.write("#!/bin/bash\n\n");
		boolean first = true;
		long size = 0;
		int iLesson = 1;
		String startLine = "ffmpeg -i concat:";
		String line = startLine;

		for (int cd = 1; cd <= 7; cd++) {
			String dir = "CD "+cd + "/";

			for (int ifile = 1; ifile < 50; ifile++) {
				String name = (ifile < 10 ? "0" + ifile : ifile) + ".mp3";
				File file = new File(root+dir+ name);
				if (!file.exists()) {
					break;
				}
				
			size +=	file.length();
				if (size > MAX_SIZE && !first) {
					System.out.println("#lesson " + (iLesson) + "\n");
					bw.write("#lesson " + (iLesson) + "\n");
					line += " -acodec copy -ar 44100 -ac 2 -ab 128k njcz" + (iLesson++) + ".mp3\n";
					bw.write(line);
					line = startLine;					
					size = file.length();
					first = true;
				}

				if (!first) {
					line += "\\|";
				}
				first = false;
				line += "./CD\\ "+cd+"/"+ name;
			}
		}

		System.out.println("#lesson " + (iLesson) + "\n");
		bw.write("#lesson " + (iLesson) + "\n");
		line += " -acodec copy -ar 44100 -ac 2 -ab 128k njcz" + (iLesson++) + ".mp3\n";
		bw.write(line);
		bw.close();
		
	}
}
