package appGUI;

import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;

/**
 * File > Page Setup: shows the page dialog and keeps the page format chosen there.
 */
public class PageSetup
{
	private static PageSetup	pageSetup_;
	private PageFormat			pageFormat_;

	public static synchronized PageSetup get()
	{
		if (pageSetup_ == null)
			pageSetup_ = new PageSetup();
		return pageSetup_;
	}

	public PageFormat getPageSetupDialog()
	{
		PrinterJob job = PrinterJob.getPrinterJob();
		// A cancelled dialog returns the format it was given, so the previous choice stays.
		pageFormat_ = job.pageDialog(getPageFormat());
		return pageFormat_;
	}

	public PageFormat getPageFormat()
	{
		// Taken from the default printer job on first use.
		if (pageFormat_ == null)
			pageFormat_ = PrinterJob.getPrinterJob().defaultPage();
		return pageFormat_;
	}
}
