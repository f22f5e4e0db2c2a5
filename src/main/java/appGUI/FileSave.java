package appGUI;

import app.App;
import app.Config;
import app.DirInfo;
import app.DuplicateFileTreeNode;
import app.FileInfo;
import app.OwnerFileTreeNode;
import app.TreeInfo;

import chart.ChartData;
import chart.ChartDataTop;
import chart.ChartDataType;
import chart.ChartInfo;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import util.CollectionFile;
import util.NativeEnvironment;

//*****************************************************************************
// Save scan to file with a progress dialog
//*****************************************************************************
public class FileSave implements Runnable { 	
	private Thread t_ = null;
	CancelDialog dlg_;
	private boolean run_ = false;
	private boolean failed_ = false;
	private static File file_ = null;
	String scanName_;
	 	 	  
	//*************************************************************************  
	// Save Scan Constructor
	//*************************************************************************  
	public FileSave(boolean fSaveAs)
	{
		// getFile also points the static file_ at the last-used folder, so it must run before
		// anything reads file_. Its result then overwrites file_. A null result means the chooser
		// was cancelled or the replace was declined.
		file_ = getFile(fSaveAs);
		
		// No file selected
		if (file_ == null)
			return;
		
	 	dlg_ = new CancelDialog("Saving Scan File", "Please wait while scan file is saved...", "images/Save24.png");    
	 	dlg_.addWindowListener(new WindowAdapter() {			// Capture if user closes progress bar
	 		public void windowClosed (WindowEvent e) { 
	 			// Clearing run_ makes the next isStopped() call in the worker throw
	 			// InterruptedException, which ends the save early.
	 			run_ = false;
	 	      }
	 	});
	 	
	 	// The worker thread starts before the modal dialog is shown. setVisible(true) blocks this
	 	// constructor until the worker disposes the dialog through invokeLater.
	 	t_ = new Thread(this);			// Kick off the thread
	 	t_.start();		 
		dlg_.setModal(true);
		dlg_.setVisible(true);		
	}
	
	//*************************************************************************  
	// Prompt user for scan file location & name
	//*************************************************************************  
	private File getFile(boolean fSaveAs)
	{
		// File already saved
		if (!fSaveAs && App.get().getFile() != null) {
			// A scan that was already saved is written back to the same file with no chooser and
			// no replace confirmation.
			scanName_ = App.get().getFile().getPath();
			return App.get().getFile();
		}
		
		// Get last selected Save Scan path
		Config cfg = App.get().getConfig();
		String sMruPath = cfg.getNodeTextContent("mru", "FileSavePath");
		// With no remembered path, the chooser opens at the UserProfile environment value.
		sMruPath = (sMruPath != null) ? sMruPath : NativeEnvironment.getEnvVal("UserProfile");
		file_    = new File (sMruPath);
		
		// Find last selected scan file type
		String sMruExt = cfg.getNodeTextContent("mru", "FileSaveType");
		// The remembered type decides which filter is preselected. Any value other than "xml"
		// falls back to the scan filter.
		String ext = (sMruExt == null) ? "dfscan" : sMruExt;
		
		// Prompt user for scan file name
		File file = null;
		JFileChooser fc = new JFileChooser(file_);
		ScanFilter sf = new ScanFilter();
		fc.addChoosableFileFilter(sf);
		ExcelXmlFilter xf = new ExcelXmlFilter();
		fc.addChoosableFileFilter(xf);
		fc.setFileFilter((ext.equalsIgnoreCase("xml")) ? xf : sf);
		
		int retVal = fc.showSaveDialog(Frame.get().getContainer());
		if (retVal == JFileChooser.APPROVE_OPTION) {
			file = fc.getSelectedFile();
	        scanName_ = file.getPath();
    		
	        // Make sure valid file extension is selected
	        FileFilter ff = fc.getFileFilter();
			// The selected filter overrides the remembered extension. With the "All Files" filter,
			// ext keeps its remembered or default value.
			if (ff instanceof ScanFilter)
				ext = "dfscan";
			else if (ff instanceof ExcelXmlFilter)
				ext = "xml";		        
	        
	        // If extension was not entered set to FileFilter selection
			int i = file.getName().lastIndexOf('.');
	        if (i == -1)
	        	scanName_ = scanName_ + "." + ext;
	        if (i == file.getName().length() - 1)
	        	scanName_ = scanName_ + ext;

			// User selected file - confirm replacing an existing file
	        file = new File (scanName_);
	        if (file.exists()) {
		        String msg =  new String(file.getName()) + " already exist.  Would you like to replace the existing file?";
		        retVal = JOptionPane.showConfirmDialog(Frame.get().getContainer(), msg,
					        "Confirm File Replace", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		        // Only an explicit No cancels. Closing the confirmation box returns CLOSED_OPTION,
		        // so the save carries on and replaces the file.
		        if (retVal == JOptionPane.NO_OPTION)
		        	return null;
	        }
       	
	        // Update MRU file save - path & file extension
			cfg.setNodeTextContent(file.getPath(), "mru", "FileSavePath");
			// The MRU values are stored only after a file is approved, so a cancelled chooser
			// leaves the previous path and type untouched.
			cfg.setNodeTextContent(ext, "mru", "FileSaveType");
		}
		
		// Returns null when the chooser is cancelled.
		return file;
	}
	
	//*************************************************************************  
	// Quick check to see if save is stopped
	//*************************************************************************  
	private boolean isStopped() throws InterruptedException
	{
		// This signals a stop by throwing rather than returning true, so a deep call such as
		// buildDoc unwinds straight to the catch in buildDfScan or buildXml. While running it
		// always returns false.
		if (!run_)
			throw new InterruptedException();
		return false;
	}
		 
	//*************************************************************************  
	// Save thread runner
	//*************************************************************************  
	public void run() 
	{ 	 
		// run_ is set here on the worker thread, not in the constructor. It is only cleared by the
		// dialog's windowClosed listener.
		run_ = true;

		// The format is picked from the final file name. getFile has already appended the chosen
		// filter's extension when none was typed.
		if (scanName_.toLowerCase().endsWith(".xml")) 
			buildXml();
		else
			buildDfScan();
	} 
	    
	//*************************************************************************  
	// Save scan to "*.dfscan": XML file format
	//*************************************************************************  
	private void buildDfScan()
	{
		Tree t = Tree.get();
		DefaultTreeModel tm = (DefaultTreeModel)t.getModel();
		DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)tm.getRoot();
		TreeInfo ti = (TreeInfo)treeNode.getUserObject();
		FileWriter fileWriter = null;
		XMLStreamWriter writer = null;
		ProgressBar progressBar = new ProgressBar(new ImageIcon(Frame.class.getResource("images/Save16.png")));
		File fileTemp = null;
		
		try {
			progressBar.display(true);
			progressBar.start();
			progressBar.setIndeterminate(true);
						
			// Write document to a temporary XML file
			XMLOutputFactory factory = XMLOutputFactory.newInstance();
			// The XML is first streamed to a temporary file and then zipped into file_. The
			// .dfscan file is therefore a zip archive with a single XML entry.
			fileTemp = File.createTempFile("dfscan", ".tmp~");
			fileWriter = new FileWriter(fileTemp);
			writer = factory.createXMLStreamWriter(fileWriter);							
			
			// Build XML doc
			writer.writeStartDocument();
			writer.writeStartElement("node");	
			buildNode(writer, ti);
			buildDoc(writer, treeNode);
			writer.writeEndElement();
			writer.writeEndDocument();
			writer.flush();
			writer.close();
			fileWriter.close();
			
			// Compress the XML file to reduce file size			
			byte[] buf = new byte[4096];
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file_));
			FileInputStream in;
			in = new FileInputStream(fileTemp);
			// The entry is named after the temporary file's full path.
			out.putNextEntry(new ZipEntry(fileTemp.getPath()));
	        int len;
	        // read() returns -1 at end of stream, so the loop stops at EOF.
	        while ((len = in.read(buf)) > 0) {
	          out.write(buf, 0, len);
	        }
	        out.closeEntry();
	        in.close();
	        out.close();
			
		} catch (XMLStreamException e) {
			failed_ = true;
			e.printStackTrace();
		} catch (InterruptedException e) {	//User closes dialog causing Scan thread to throw interrupt
			e.printStackTrace();

			// Delete partial file - try/catch cause don't want to lose the stack trace
			try {
				if (writer != null)
					writer.close();
				if (fileWriter != null)
					fileWriter.close();
				// On cancel the partial temporary file is deleted. The target file is left
				// untouched, since the zip step has not started yet.
				if (fileTemp != null && fileTemp.exists())
					fileTemp.delete();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		} catch (IOException e) {
			failed_ = true;
			e.printStackTrace();
		} finally {    				
			progressBar.stop();
			progressBar.display(false);
		}
		
		// Delete temporary file
		if (fileTemp != null && fileTemp.exists())
			fileTemp.delete();
		
 		// Close progress bar once all processing is done						
 		SwingUtilities.invokeLater(new Runnable() {
 			// Disposing the dialog must happen on the event thread. This also releases the
 			// constructor's blocking setVisible call.
 			public void run() { 			        			
 				try {		
 					dlg_.dispose();
 					// Recording the file here lets a later plain Save skip the chooser (see
 					// getFile).
 					if (failed_)
 						JOptionPane.showMessageDialog(Frame.get().getContainer(), "Unable to save " + scanName_,
 								"Save Scan File", JOptionPane.ERROR_MESSAGE);
 					else
 						App.get().setFile(file_);
 				} catch (Exception e) {
 					e.printStackTrace();
 				} 
 			} 
 		}); 																			 
	}
	
	//*************************************************************************  
	// Save scan to XML file: Excel Workbook
	//*************************************************************************  
	private void buildXml()
	{
		// The workbook covers only the selected tree entry, not the whole scan tree as in
		// buildDfScan.
		TreeInfo ti = Tree.get().getSelectedTreeInfo();
		ProgressBar progressBar = new ProgressBar(new ImageIcon(Frame.class.getResource("images/Save16.png")));
		FileWriter fileWriter = null;
		XMLStreamWriter writer = null;
		
		try {
			progressBar.display(true);
			progressBar.start();
			progressBar.setIndeterminate(true);
			
			// Write document to an Excel XML file file, included as worksheet pages			
			XMLOutputFactory factory = XMLOutputFactory.newInstance();
			// The workbook is written directly to the chosen path with no temporary file.
			File file = new File(scanName_);
			file.createNewFile();
			fileWriter = new FileWriter(file);
			writer = factory.createXMLStreamWriter(fileWriter);							
			
			// Build XML doc
			writer.writeStartDocument();
			writer.writeProcessingInstruction("mso-application progid=\"Excel.Sheet\"");
			writer.writeStartElement("Workbook");
			writer.writeDefaultNamespace("urn:schemas-microsoft-com:office:spreadsheet");
			writer.writeNamespace("o", "urn:schemas-microsoft-com:office:office");
			writer.writeNamespace("x", "urn:schemas-microsoft-com:office:excel");
			writer.writeNamespace("ss", "urn:schemas-microsoft-com:office:spreadsheet");
			writer.writeNamespace("html", "http://www.w3.org/TR/REC-html40");
			// Each builder writes one or more Worksheet elements. The builders whose data is null
			// write nothing, so the sheet count varies.
			buildXmlSize(writer, ti);
			buildXmlType(writer, ti);
			buildXmlTopAll(writer, ti);
			buildXmlDuplicate(writer, ti);
			buildXmlDistributionAll(writer, ti);
			buildXmlOwner(writer, ti);
			writer.writeEndElement();
			writer.writeEndDocument();
			writer.flush();
			writer.close();
			fileWriter.close();
			
		} catch (Exception e) {	// Catch all block
			failed_ = true;
			e.printStackTrace();
			// Delete partial file 
			if (file_ != null && file_.exists())
				file_.delete();			
		} finally {    				
			// Cleanup
			try {
				if (writer != null)
					writer.close();
				if (fileWriter != null)
					fileWriter.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			
			progressBar.stop();
			progressBar.display(false);
		}
		
 		// Close progress bar once all processing is done						
 		SwingUtilities.invokeLater(new Runnable() {
 			public void run() { 			        			
 				try {		
 					dlg_.dispose();
 					if (failed_)
 						JOptionPane.showMessageDialog(Frame.get().getContainer(), "Unable to save " + scanName_,
 								"Save Scan File", JOptionPane.ERROR_MESSAGE);
 				} catch (Exception e) {
 					e.printStackTrace();
 				} 
 			} 
 		}); 																			 
	}
	
	//*************************************************************************  
	// Size worksheet page
	//*************************************************************************  
	private void buildXmlSize(XMLStreamWriter writer, TreeInfo ti) throws XMLStreamException, InterruptedException
	{
		// Columns exported to XML
		// Name, Size, Folders, Files, % of Parent, Type, 
		// Last Modified Date, Created Date, Last Accessed Date, Owner 
		String[][] columns = {
				{"Name", "String"}, 
				{"Size", "Number"},
				{"Folders", "Number"},
				{"Files", "Number"},
				{"% of Parent", "Number"},
				{"Type", "String"},
				{"Last Modified Date", "String"}, 
				{"Created Date", "String"}, 
				{"Last Accessed Date", "String"},
				{"Owner", "String"} 
		};
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
		
		// Write Xml data to workbook worksheet cell and apply basic format
		writer.writeStartElement("Worksheet");
		writer.writeAttribute("ss:Name", "Size");
		writer.writeStartElement("Table");
		
		// Column header worksheet
		writer.writeStartElement("Row");
		for (int i = 0; i < columns.length; i++) {
			writer.writeStartElement("Cell");
			writer.writeStartElement("Data");
			writer.writeAttribute("ss:Type", "String");
			writer.writeCharacters(columns[i][0]);
			writer.writeEndElement(); // Cell data
			writer.writeEndElement(); // Cell
		}
		writer.writeEndElement(); // Row
		
		// Sort the child directories on size
		DirInfo diParent = ti.getDirInfo(App.get().getFilter());
		// The sort is done in place on the DirInfo's own list, so the in-memory order also becomes
		// largest first.
		Collections.sort(diParent.getDirs(), sizeComparator);
		
		// Write directories to workbook 
		for (int i = 0; i < diParent.getDirs().size(); i++) {			
			isStopped();
			DirInfo di = diParent.getDirs().get(i);
			
			// Write branch XML data to workbook page of folders
			writer.writeStartElement("Row");
			for (int c = 0; c < columns.length; c++) {
				writer.writeStartElement("Cell");
				writer.writeStartElement("Data");
				writer.writeAttribute("ss:Type", columns[c][1]);
				
				switch (c)
				{
					case 0: // Folder name
						writer.writeCharacters(di.getPath());
						break;
						
					case 1: // Folder size
						writer.writeCharacters(Long.toString(di.getSize()));
						break;
						
					case 2: // # of Folders
						writer.writeCharacters(Long.toString(di.getFolderCount()));
						break;
						
					case 3: // # of Files
						writer.writeCharacters(Long.toString(di.getFileCount()));
						break;
						
					case 4: // % of parent
						// Two decimals, formatted in the default locale. For example, 12.345
						// becomes "12.35"; some locales write a comma instead of a dot.
						writer.writeCharacters(String.format("%.2f", di.getPctOfParent()));
						break;
						
					case 5: // Type of folder "File Folder"
						writer.writeCharacters("File Folder");
						break;
						
					case 6: // Last Modified Date
						// All dates are stored as epoch milliseconds and formatted here as short
						// locale date and time strings. The date columns are typed String for this
						// reason.
						writer.writeCharacters(df.format(new Date(di.getLastModifyDate())));
						break;
						
					case 7: // Create Date
						writer.writeCharacters(df.format(new Date(di.getCreateDate())));
						break;
						
					case 8: // Last Access Date
						writer.writeCharacters(df.format(new Date(di.getLastAccessDate())));
						break;
						
					case 9: // Owner
						writer.writeCharacters(di.getOwner());
						break;
				}
								
				writer.writeEndElement(); // Cell data
				writer.writeEndElement(); // Cell
			}
			writer.writeEndElement(); // Row			
		}		
	
		// Sort the files collection on size 
		Collections.sort(diParent.getFiles(), sizeComparator);
		
		// Write folder files to workbook 
		for (int i = 0; i < diParent.getFiles().size(); i++) {			
			isStopped();
			FileInfo fi = diParent.getFiles().get(i);
			
			// Write file XML data to workbook page
			writer.writeStartElement("Row");
			for (int c = 0; c < columns.length; c++) {
				writer.writeStartElement("Cell");
				writer.writeStartElement("Data");
				writer.writeAttribute("ss:Type", columns[c][1]);
				
				switch (c)
				{
					case 0: // File name
						writer.writeCharacters(fi.getFullName());
						break;
						
					case 1: // File size
						writer.writeCharacters(Long.toString(fi.getSize()));
						break;
						
					case 2: // # of Folders
						// Files have no folder or file counts, so these Number cells are left
						// empty.
						writer.writeCharacters("");
						break;
						
					case 3: // # of Files
						writer.writeCharacters("");
						break;
						
					case 4: // % of parent
						writer.writeCharacters(String.format("%.2f", fi.getPctOfParent()));
						break;
						
					case 5: // Type of file
						// The type is looked up from the full file path, one lookup per row.
						writer.writeCharacters(CollectionFile.get().getType(new File(fi.getFullName())));
						break;
						
					case 6: // Last Modified Date
						writer.writeCharacters(df.format(new Date(fi.getLastModifyDate())));
						break;
						
					case 7: // Create Date
						writer.writeCharacters(df.format(new Date(fi.getCreateDate())));
						break;
						
					case 8: // Last Access Date
						writer.writeCharacters(df.format(new Date(fi.getLastAccessDate())));
						break;
						
					case 9: // Owner
						writer.writeCharacters(fi.getOwner());
						break;
				}
								
				writer.writeEndElement(); // Cell data
				writer.writeEndElement(); // Cell
			}
			writer.writeEndElement(); // Row
		}		
		
		writer.writeEndElement(); // Table
		writer.writeEndElement(); // Worksheet
	}
	
	//*************************************************************************  
	// Type worksheet page
	//*************************************************************************  
	private void buildXmlType(XMLStreamWriter writer, TreeInfo ti) throws XMLStreamException, InterruptedException
	{
		// Columns exported to XML
		// Name, Type, Size, Files
		String[][] columns = {
				{"Name", "String"},				 
				{"Type", "String"},				 
				{"Size", "Number"},
				{"Files", "Number"}
		};
		
		// No chart info bail
		ChartInfo ci = ti.getChartInfoType();
		// If the type chart was never built, the File Types sheet is omitted completely.
		if (ci == null)
			return;
		
		// Write Xml data to workbook worksheet cell and apply basic format
		writer.writeStartElement("Worksheet");
		writer.writeAttribute("ss:Name", "File Types");
		writer.writeStartElement("Table");
		
		// Column header worksheet
		writer.writeStartElement("Row");
		for (int i = 0; i < columns.length; i++) {
			writer.writeStartElement("Cell");
			writer.writeStartElement("Data");
			writer.writeAttribute("ss:Type", "String");
			writer.writeCharacters(columns[i][0]);
			writer.writeEndElement(); // Cell data
			writer.writeEndElement(); // Cell
		}
		writer.writeEndElement(); // Row
		
		// Write type XML data to workbook page
		for (int i = 0; i < ci.getChartData().size(); i++) {
			isStopped();
			// The cast assumes this chart holds only ChartDataType entries.
			ChartDataType cd = (ChartDataType)ci.getChartData().get(i);
			writer.writeStartElement("Row");
			for (int c = 0; c < columns.length; c++) {
				writer.writeStartElement("Cell");
				writer.writeStartElement("Data");
				writer.writeAttribute("ss:Type", columns[c][1]);
				
				switch (c)
				{
					case 0: // Type Name ".txt"
						writer.writeCharacters(cd.getExt());
						break;
						
					case 1: // Type description
						writer.writeCharacters(cd.getType());
						break;
						
					case 2:  // Size
						writer.writeCharacters(Long.toString(cd.getDataSize()));
						break;
						
					case 3: // # of Files
						writer.writeCharacters(Integer.toString(cd.getFileCount()));
						break;				
				}
								
				writer.writeEndElement(); // Cell data
				writer.writeEndElement(); // Cell
			}
			writer.writeEndElement(); // Row			
		}		
		
		writer.writeEndElement(); // Table
		writer.writeEndElement(); // Worksheet
	}
	
	//*************************************************************************  
	// Top Files worksheet pages: all file type
	//*************************************************************************  
	private void buildXmlTopAll(XMLStreamWriter writer, TreeInfo ti) throws XMLStreamException, InterruptedException
	{
		// Each call writes its own sheet and skips itself when its chart data is null. A sheet
		// name must be unique within the workbook.
		buildXmlTop(writer, ti, ti.getChartInfoTopLargest(), "Top Largest");
		buildXmlTop(writer, ti, ti.getChartInfoTopSmallest(), "Top Smallest");
		buildXmlTop(writer, ti, ti.getChartInfoTopOldest(), "Top Oldest");
		buildXmlTop(writer, ti, ti.getChartInfoTopNewest(), "Top Newest");		
	}
	
	//*************************************************************************  
	// Top Files worksheet page: 1 file type
	//*************************************************************************  
	private void buildXmlTop(XMLStreamWriter writer, TreeInfo ti, ChartInfo ci, 
			String name) throws XMLStreamException, InterruptedException
	{					
		// Columns exported to XML
		// Name, Size, Type, Last Modified Date, Created Date, Last Accessed Date
		String[][] columns = {
				{"Name", "String"}, 
				{"Size", "Number"},
				{"Type", "String"},
				{"Last Modified Date", "String"}, 
				{"Created Date", "String"}, 
				{"Last Accessed Date", "String"}
		};
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
		
		// No data available to save
		if (ci == null)
			return;
		
		// Write Xml data to workbook worksheet cell and apply basic format
		writer.writeStartElement("Worksheet");
		writer.writeAttribute("ss:Name", name);
		writer.writeStartElement("Table");
		
		// Column header worksheet
		writer.writeStartElement("Row");
		for (int i = 0; i < columns.length; i++) {
			writer.writeStartElement("Cell");
			writer.writeStartElement("Data");
			writer.writeAttribute("ss:Type", "String");
			writer.writeCharacters(columns[i][0]);
			writer.writeEndElement(); // Cell data
			writer.writeEndElement(); // Cell
		}
		writer.writeEndElement(); // Row
		
		// Write top files XML data to workbook page
		for (int i = 0; i < ci.getChartData().size(); i++) {
			isStopped();
			// The cast assumes the top charts hold only ChartDataTop entries.
			ChartDataTop cd = (ChartDataTop)ci.getChartData().get(i);
			writer.writeStartElement("Row");
			for (int c = 0; c < columns.length; c++) {
				writer.writeStartElement("Cell");
				writer.writeStartElement("Data");
				writer.writeAttribute("ss:Type", columns[c][1]);
				
				switch (c)
				{
					case 0: // File name
						writer.writeCharacters(cd.getFileInfo().getFullName());
						break;
						
					case 1: // File size
						writer.writeCharacters(Long.toString(cd.getDataSize()));
						break;
						
					case 2: // Type of file
						writer.writeCharacters(CollectionFile.get().getType(new File(cd.getFileInfo().getFullName())));
						break;
						
					case 3: // Last Modified Date
						writer.writeCharacters(df.format(new Date(cd.getFileInfo().getLastModifyDate())));
						break;
						
					case 4: // Create Date
						writer.writeCharacters(df.format(new Date(cd.getFileInfo().getCreateDate())));
						break;
						
					case 5: // Last Access Date
						writer.writeCharacters(df.format(new Date(cd.getFileInfo().getLastAccessDate())));
						break;
				}
								
				writer.writeEndElement(); // Cell data
				writer.writeEndElement(); // Cell
			}
			writer.writeEndElement(); // Row			
		}		
		
		writer.writeEndElement(); // Table
		writer.writeEndElement(); // Worksheet
	}
		
	//*************************************************************************  
	// Distribution worksheet pages: all distribution types
	//*************************************************************************  
	private void buildXmlDistributionAll(XMLStreamWriter writer, TreeInfo ti) throws XMLStreamException, InterruptedException
	{
		buildXmlDistribution(writer, ti, ti.getChartInfoDistributionSize(), "Dist. Size");		 				
		buildXmlDistribution(writer, ti, ti.getChartInfoDistributionDate(), "Dist. Date");		 				
		buildXmlDistribution(writer, ti, ti.getChartInfoDistributionAttributes(), "Dist. Attrib.");		 							
		buildXmlDistribution(writer, ti, ti.getChartInfoDistributionAttributesExclusive(), "Dist. Attrib. Exclusive");		 							
	}
	
	//*************************************************************************  
	// Distribution worksheet page: 1 distribution type
	//*************************************************************************  
	private void buildXmlDistribution(XMLStreamWriter writer, TreeInfo ti, 
			ChartInfo ci, String name) throws XMLStreamException, InterruptedException
	{					
		// Columns exported to XML
		// Range, Size, % of Parent, # of Files, % of Files
		String[][] columns = {
				{"Range", "String"}, 
				{"Size", "Number"},
				{"% of Parent", "Number"},
				{"# of Files", "Number"},
				{"% of Files", "Number"}
		};

		// No data available to save
		if (ci == null)
			return;
		
		// Calculate the number of files in the distribution
		int nFiles = 0;
		// This total of files across all ranges is the divisor for the "% of Files" column.
		for (ChartData cd : ci.getChartData()) 
			nFiles += cd.getFileCount();
		
		// Write Xml data to workbook worksheet
		writer.writeStartElement("Worksheet");
		writer.writeAttribute("ss:Name", name);
		writer.writeStartElement("Table");
		
		// Column header worksheet
		writer.writeStartElement("Row");
		for (int i = 0; i < columns.length; i++) {
			writer.writeStartElement("Cell");
			writer.writeStartElement("Data");
			writer.writeAttribute("ss:Type", "String");
			writer.writeCharacters(columns[i][0]);
			writer.writeEndElement(); // Cell data
			writer.writeEndElement(); // Cell
		}
		writer.writeEndElement(); // Row
		
		// Write distribution XML data to workbook page
		for (int i = 0; i < ci.getChartData().size(); i++) {
			isStopped();
			ChartData cd = ci.getChartData().get(i);
			writer.writeStartElement("Row");
			for (int c = 0; c < columns.length; c++) {
				writer.writeStartElement("Cell");
				writer.writeStartElement("Data");
				writer.writeAttribute("ss:Type", columns[c][1]);
				
				switch (c)
				{
					case 0: // Range "<1M, 1-64M, .doc", etc
						writer.writeCharacters(cd.getLabel());
						break;
						
					case 1:  // Size
						// Plain digits without grouping separators, as a Number cell requires.
						writer.writeCharacters(Long.toString(cd.getDataSize()));
						break;
						
					case 2:  // % of Parent
						// This is the range size as a share of the chart's total size. For
						// example, 25 bytes of 100 gives 25.
						writer.writeCharacters(NumberFormat.getInstance().format(((double)cd.getDataSize()/ci.getSize())*100));
						break;
						
					case 3:  // # of Files
						writer.writeCharacters(Integer.toString(cd.getFileCount()));
						break;				
						
					case 4:  // % of Files
						// With nFiles at 0 the double division gives NaN rather than throwing, and
						// NumberFormat prints its NaN symbol.
						writer.writeCharacters(NumberFormat.getInstance().format(((double)cd.getFileCount()/nFiles)*100));
						break;				
				}
								
				writer.writeEndElement(); // Cell data
				writer.writeEndElement(); // Cell
			}
			writer.writeEndElement(); // Row			
		}		
		
		writer.writeEndElement(); // Table
		writer.writeEndElement(); // Worksheet
	}
		
	//*************************************************************************  
	// Duplicate Files worksheet page
	//*************************************************************************  
	private void buildXmlDuplicate(XMLStreamWriter writer, TreeInfo ti) throws XMLStreamException, InterruptedException
	{		
		// Columns exported to XML
		// Name, Folder Location, Size, Last Modified Date, Created Date, Last Accessed Date, Owner
		String[][] columns = {
				{"Name", "String"}, 
				{"Path", "String"},
				{"Size", "Number"},
				{"Last Modified Date", "String"}, 
				{"Created Date", "String"}, 
				{"Last Accessed Date", "String"}, 
				{"Owner", "String"}
		};
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
		
		// No duplicates bail
		DuplicateFileTreeNode dftn = ti.getDuplicateFileTreeNode();
		if (dftn == null)
			return;
		
		// Write Xml data to workbook worksheet
		writer.writeStartElement("Worksheet");
		writer.writeAttribute("ss:Name", "Duplicates");
		writer.writeStartElement("Table");
		
		// Column header worksheet
		writer.writeStartElement("Row");
		for (int i = 0; i < columns.length; i++) {
			writer.writeStartElement("Cell");
			writer.writeStartElement("Data");
			writer.writeAttribute("ss:Type", "String");
			writer.writeCharacters(columns[i][0]);
			writer.writeEndElement(); // Cell data
			writer.writeEndElement(); // Cell
		}
		writer.writeEndElement(); // Row
		
		// Write duplicate files XML data to workbook page
		for (int i = 0; i < dftn.getChildCount(); i++) {
			isStopped();
			// Each first-level child groups one duplicated file. Its children are the individual
			// copies, one row each.
			DuplicateFileTreeNode dftnFile = (DuplicateFileTreeNode)dftn.getChildAt(i);
			FileInfo fi = (FileInfo)dftnFile.getUserObject();
	
			for (int n = 0; n < dftnFile.getChildCount(); n++) {
				DuplicateFileTreeNode dftnDup = (DuplicateFileTreeNode)dftnFile.getChildAt(n);
				FileInfo fiDup = (FileInfo)dftnDup.getUserObject();
				
				writer.writeStartElement("Row");
				for (int c = 0; c < columns.length; c++) {
					writer.writeStartElement("Cell");
					writer.writeStartElement("Data");
					writer.writeAttribute("ss:Type", columns[c][1]);
					
					switch (c)
					{
						case 0: // File name
							// The name comes from the group node, while the path, size, dates and
							// owner come from each copy.
							writer.writeCharacters(fi.getName());
							break;
							
						case 1: // Folder location
							writer.writeCharacters(fiDup.getPath());
							break;
	
						case 2: // File size
							writer.writeCharacters(Long.toString(fiDup.getSize()));
							break;
							
						case 3: // Last Modified Date
							writer.writeCharacters(df.format(new Date(fiDup.getLastModifyDate())));
							break;
							
						case 4: // Create Date
							writer.writeCharacters(df.format(new Date(fiDup.getCreateDate())));
							break;
							
						case 5: // Last Access Date
							writer.writeCharacters(df.format(new Date(fiDup.getLastAccessDate())));
							break;
							
						case 6: // Owner 
							writer.writeCharacters(fiDup.getOwner());
							break;
					}
									
					writer.writeEndElement(); // Cell data
					writer.writeEndElement(); // Cell
				}
				writer.writeEndElement(); // Row			
			}
		}		
		
		writer.writeEndElement(); // Table
		writer.writeEndElement(); // Worksheet
	}
	
	//*************************************************************************  
	// Owner worksheet page
	//*************************************************************************  
	private void buildXmlOwner(XMLStreamWriter writer, TreeInfo ti) throws XMLStreamException, InterruptedException
	{		
		// Columns exported to XML
		// Owner, Size, % of Parent, Type, Last Modified Date, Created Date, Last Accessed Date
		String[][] columns = {
				{"Owner", "String"}, 
				{"Size", "Number"},
				{"% of Parent", "Number"},
				{"Type", "String"},
				{"Last Modified Date", "String"}, 
				{"Created Date", "String"}, 
				{"Last Accessed Date", "String"}
		};
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
		
		// No owner info bail
		OwnerFileTreeNode oftn = ti.getOwnerFileTreeNode();
		if (oftn == null)
			return;
		
		// Write Xml data to workbook worksheet
		writer.writeStartElement("Worksheet");
		writer.writeAttribute("ss:Name", "Owner");
		writer.writeStartElement("Table");
		
		// Column header worksheet
		writer.writeStartElement("Row");
		for (int i = 0; i < columns.length; i++) {
			writer.writeStartElement("Cell");
			writer.writeStartElement("Data");
			writer.writeAttribute("ss:Type", "String");
			writer.writeCharacters(columns[i][0]);
			writer.writeEndElement(); // Cell data
			writer.writeEndElement(); // Cell
		}
		writer.writeEndElement(); // Row
		
		// Write owner files XML data to workbook page
		for (int i = 0; i < oftn.getChildCount(); i++) {
			isStopped();
			// First-level children are owners; their children hold the FileInfo rows for that
			// owner.
			OwnerFileTreeNode oftnOwner = (OwnerFileTreeNode)oftn.getChildAt(i);
	
			for (int n = 0; n < oftnOwner.getChildCount(); n++) {
				OwnerFileTreeNode oftnFile = (OwnerFileTreeNode)oftnOwner.getChildAt(n);
				FileInfo fi = (FileInfo)oftnFile.getUserObject();
				
				writer.writeStartElement("Row");
				for (int c = 0; c < columns.length; c++) {
					writer.writeStartElement("Cell");
					writer.writeStartElement("Data");
					writer.writeAttribute("ss:Type", columns[c][1]);
					
					switch (c)
					{
						case 0: // Owner name
							writer.writeCharacters(oftnOwner.toString());
							break;
							
						case 1: // Size
							// Size and percent are read from the node's fields, not from the
							// FileInfo.
							writer.writeCharacters(String.valueOf(oftnFile.size_));
							break;
	
						case 2: // % of Parent
							writer.writeCharacters(NumberFormat.getInstance().format(oftnFile.pct_));
							break;
							
						case 3: // Type
							writer.writeCharacters(CollectionFile.get().getType(new File(fi.getFullName())));
							break;
	
						case 4: // Last Modified Date
							writer.writeCharacters(df.format(new Date(fi.getLastModifyDate())));
							break;
						case 5: // Create Date
							writer.writeCharacters(df.format(new Date(fi.getCreateDate())));
							break;
	
						case 6: // Last Access Date
							writer.writeCharacters(df.format(new Date(fi.getLastAccessDate())));
							break;
					}
									
					writer.writeEndElement(); // Cell data
					writer.writeEndElement(); // Cell
				}
				writer.writeEndElement(); // Row			
			}
		}		
		
		writer.writeEndElement(); // Table
		writer.writeEndElement(); // Worksheet
	}
	
	//*************************************************************************  
	// Recursively go through tree model and write TreeInfo objects
	//*************************************************************************
	public void buildDoc(XMLStreamWriter writer, DefaultMutableTreeNode treeNode) throws XMLStreamException, InterruptedException 
	{
		// Only children whose user object is a TreeInfo are written; any other node is skipped
		// along with its subtree.
		Enumeration<DefaultMutableTreeNode> e = treeNode.children();
		while (e.hasMoreElements()) {
			isStopped();
			DefaultMutableTreeNode n = e.nextElement();
			Object obj = n.getUserObject();
			if (obj instanceof TreeInfo)
			{
				TreeInfo ti = (TreeInfo) obj;
				writer.writeStartElement("node");
				buildNode(writer, ti);
				
				// Recursion follows the TreeInfo's own node rather than the enumerated node n.
				if (ti.getNode().getChildCount() > 0)
					buildDoc(writer, ti.getNode());
				
				writer.writeEndElement();
			}
		}
	}
	
	//*************************************************************************  
	// Save TreeInfo info to XML file
	//*************************************************************************  
	private void buildNode(XMLStreamWriter writer, TreeInfo ti) throws XMLStreamException
	{
		writeElement(writer, "name", ti.getDisplayName());
		writeElement(writer, "path", ti.getPath());
		writeElement(writer, "date", Long.toString(ti.getLastModifyDate()));
		writeElement(writer, "created", Long.toString(ti.getCreateDate()));
		writeElement(writer, "accessed", Long.toString(ti.getLastAccessDate()));
		writeElement(writer, "att", Long.toString(ti.getAttributes()));
		writeElement(writer, "own", ti.getOwner());
		
		// The full DirInfo is used here, unlike the filtered getDirInfo in buildXmlSize, so every
		// file is saved.
		DirInfo di = ti.getFullDirInfo(); 
		ArrayList<FileInfo> fiList = di.getFiles(); 
		
		// Build list of files for this folder
		writer.writeStartElement("files");
		for (FileInfo fi : fiList) {
			writer.writeStartElement("file");
			writeElement(writer, "name", fi.getName());
			writeElement(writer, "date", Long.toString(fi.getLastModifyDate()));
			writeElement(writer, "created", Long.toString(fi.getCreateDate()));
			writeElement(writer, "accessed", Long.toString(fi.getLastAccessDate()));
			// The "own" element is omitted when no owner is available. Readers must treat it as
			// optional.
			if (fi.isOwnerAvailable())
				writeElement(writer, "own", fi.getOwner());
			writeElement(writer, "att", Integer.toString(fi.getAttributes()));
			writeElement(writer, "sz", Long.toString(fi.getSize()));
			writeElement(writer, "cs", fi.getCheckSum());
			writer.writeEndElement();
		}
		writer.writeEndElement();
	}
	
	//*************************************************************************  
	// Save element to XML file, with text only if value is not null
	//*************************************************************************  
	private void writeElement(XMLStreamWriter writer, String name, String value) throws XMLStreamException
	{
		writer.writeStartElement(name);
		// A null value still produces an empty element, so the element is always present.
		if (value != null)
			writer.writeCharacters(value);
		writer.writeEndElement();
	}

	//*****************************************************************************
	// DfScan file filter: "*.dfScan"
	//*****************************************************************************
	private class ScanFilter extends FileFilter 
	{
		public boolean accept(File file) 
		{
			if (file.isDirectory()) 
				return true;

			String ext = "";
			String s   = file.getName();
			int i = s.lastIndexOf('.');
			// Requiring i > 0 makes a name that starts with a dot have no extension. A trailing
			// dot also gives an empty extension.
			if (i > 0 &&  i < s.length() - 1)
				ext = s.substring(i+1).toLowerCase();

			return (ext.compareTo("dfscan") == 0);
		}

		//Return the description of this filter
		public String getDescription() 
		{
			return "DiskFerret scan files (*.dfscan)";
		}
	}
	
	//*****************************************************************************
	// Excel XML Workbook file filter: "*.xml"
	//*****************************************************************************
	private class ExcelXmlFilter extends FileFilter 
	{
		public boolean accept(File file) 
		{
			if (file.isDirectory()) 
				return true;

			String ext = "";
			String s   = file.getName();
			int i = s.lastIndexOf('.');
			if (i > 0 &&  i < s.length() - 1)
				ext = s.substring(i+1).toLowerCase();

			return (ext.compareTo("xml") == 0);
		}

		//Return the description of this filter
		public String getDescription() 
		{
			return "Excel XML Workbook (*.xml)";
		}
	}
	
	//*************************************************************************
	// Sort by size comparator class
	//*************************************************************************
	static final Comparator<Object> sizeComparator = new Comparator<Object>() {
		// Folders and files are ordered by size, largest first, with equal sizes comparing as 0.
		public int compare(Object o1,Object o2) {
			
			// Both params are folders
			if (o1 instanceof DirInfo && o2 instanceof DirInfo) {
				DirInfo dir1 = (DirInfo)o1;
				DirInfo dir2 = (DirInfo)o2;
				if (dir1.getSize() == dir2.getSize()) 
					return 0;
				return (dir1.getSize() > dir2.getSize()) ? -1 : 1; 
			}
			
			// Both params are files
			if (o1 instanceof FileInfo && o2 instanceof FileInfo) {
				FileInfo file1 = (FileInfo)o1;
				FileInfo file2 = (FileInfo)o2;
				if (file1.getSize() == file2.getSize()) 
					return 0;
				return (file1.getSize() > file2.getSize()) ? -1 : 1; 
			}
						
			// Folders are always greater than files
			if (o1 instanceof DirInfo)
				return 1;
			return -1;
		} 
	};			
}
