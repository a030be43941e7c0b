/*
 * Supplies a file view for a directory chooser that rescans the chooser's current selection each
 * time a file's display name is requested, and tells the chooser whether that directory holds
 * enough entries with "program" in their names. The other overrides return FileView's defaults, so
 * names, icons and descriptions shown are unchanged.
 */
package com.zalvadex.bfonline.view.swing;

import com.zalvadex.avsstudio.view.swing.Victory2DirectoryChooser;

import java.io.File;

import javax.swing.Icon;
import javax.swing.filechooser.FileView;

public final class ProgramFileView
  extends FileView
{
  /**
   * Chooser whose fileChooser selection getName scans and whose programs-found flag getName sets;
   * it is only assigned in the constructor.
   */
  private Victory2DirectoryChooser chooser;
  
  public ProgramFileView(Victory2DirectoryChooser paramVictory2DirectoryChooser)
  {
    this.chooser = paramVictory2DirectoryChooser;
  }
  
  public final Boolean isTraversable(File paramFile)
  {
    return super.isTraversable(paramFile);
  }
  
  // Marks the chooser's selection as a program directory when it holds more than 50 "program" files
  public final String getName(File paramFile)
  {
    File selectedFile;
    // The selection must exist, have a non-empty name and be a directory. Any other case,
    // including no selection, falls through and clears the flag.
    if (((selectedFile = this.chooser.fileChooser.getSelectedFile()) != null) && (selectedFile.getName() != null) && (selectedFile.getName().length() > 0) && (selectedFile.isDirectory()))
    {
      File[] files = selectedFile.listFiles();
      int count = 0;
      // listFiles yields null when the directory cannot be read, which the loop treats as zero
      // matches.
      for (int j = 0; (files != null) && (j < files.length); j++) {
        if (files[j].getName().contains("program")) {
          count++;
        }
      }
      // The test is strictly greater than 50, so a directory with exactly 50 matching names still
      // clears the flag.
      if (count > 50)
      {
        this.chooser.setProgramsFound(true);
        return super.getName(paramFile);
      }
    }
    this.chooser.setProgramsFound(false);
    return super.getName(paramFile);
  }
  
  public final String getDescription(File paramFile)
  {
    return super.getDescription(paramFile);
  }
  
  public final Icon getIcon(File paramFile)
  {
    return super.getIcon(paramFile);
  }
  
  public final String getTypeDescription(File paramFile)
  {
    return super.getTypeDescription(paramFile);
  }
}
