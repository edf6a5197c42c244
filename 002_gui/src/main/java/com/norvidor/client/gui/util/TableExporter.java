/*
 * Writes a JTable's rows and columns, in view order, to a UTF-8 CSV file and announces success or
 * failure as a status message event. export opens the file through getPrintWriter and getFile,
 * which place it in a year/month subfolder of the user data directory, created on demand. In each
 * cell, grouping commas are removed for Price and Size columns, and any remaining commas become
 * semicolons.
 */
package com.norvidor.client.gui.util;

import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.events.internal.StatusMessageEvent;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.util.ColTypes;
import com.norvidor.client.util.OasisFileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JTable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TableExporter {
	
	private static final Log log = LogFactory.getLog(TableExporter.class);
	
	private final JTable table;
	private String name;
	private String configDir;
	/**
	 * Maps model column indexes to value types; when it is null, every column counts as String and
	 * no number is reformatted.
	 */
	private final ColTypes colTypes;
	
	private TableExporter(JTable table, ColTypes colTypes, String name, String configDir) {
		this.colTypes = colTypes;
		this.table = table;
		this.name = name;
		this.configDir = configDir;
	}

	public TableExporter(JTable table, ColTypes colTypes, String name) {
		this(table, colTypes, name, OasisFileUtils.getUserDataDir());
	}

	private String getName() {
		return name;
	}

	private String getDataDir() {
		return configDir;
	}
	
	private Class<?> getColType(int col) {
		// The view index is converted first because colTypes is indexed by model column, while the
		// table may show its columns reordered.
		int mcol = table.convertColumnIndexToModel(col);
		if(colTypes == null) {
			return String.class;
		}
		return colTypes.getType(mcol);
	}

	public void export() {
		log.info("Exporting to .csv ..");
		PrintWriter writer = null;
		try {
			writer = this.getPrintWriter();
			int numRows = table.getRowCount();
			int numCols = table.getColumnCount();
			
			StringBuilder header = new StringBuilder();
			for (int j = 0; j < numCols; j++) {
				header.append(table.getColumnModel().getColumn(j).getHeaderValue());
				if(j < numCols -1) {
					header.append(",");
				}
			}
			
			writer.println(header.toString());
			
			for (int i = 0; i < numRows; i++) {
				StringBuilder sb = new StringBuilder();
				for (int j = 0; j < numCols; j++) {
					String text = formatForExport(table.getValueAt(i, j), j);
					// Any comma left after reformatting becomes a semicolon so the cell stays one
					// CSV field, for example "a, b" becomes "a; b"; values are not quoted.
					text = text.trim().replaceAll(",", ";");
					sb.append(text);
					if(j < numCols -1) {
						sb.append(",");
					}
				}
				writer.println(sb.toString());
			}
			if(writer != null) {
				writer.close();
			}
			// checkError reports whether any write failed, since PrintWriter itself swallows write
			// errors.
			displayExportStatus(getName(), !writer.checkError());
		} catch (IOException e) {
			// Reached when the file cannot be opened; the failure is logged and announced.
			log.error("", e);
			displayExportStatus(getName(), false);
		}
	}
	
	/**
	 * Remove the comma grouping for prices and sizes.
	 * @param text
	 * @param col view column index of the value
	 * @return the text without grouping commas for price and size columns
	 */
	private String reformatNumber(String text, int col) {
		Class<?> colType = getColType(col);
		// Example: a Price cell showing "1,234.50" becomes "1234.50" here, before export would
		// otherwise turn that comma into a semicolon.
		if( colType == Price.class || colType == Size.class) {
			text = text.replace(",", "");
		}
		return text;
	}
	
	private String formatForExport(Object value, int col) {
		return value == null ? "" : reformatNumber(value.toString(), col);
	}

	public PrintWriter getPrintWriter() throws IOException {
		File file = getFile();
		return new PrintWriter(Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8));
	}

	public File getFile() throws FileNotFoundException {
		File dir = checkTodaysDirExists();
		String now = getCurrentDateTime();
		// Names follow dd.HH.mm.ss.SSS_name.csv; the day and millisecond fields keep names
		// distinct within one month folder.
		String filename = now + "_" + getName() + ".csv";
		String filePath  = dir.getAbsolutePath() + File.separator + filename;
		return new File(filePath);
	}
	
	private String getCurrentDateTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("dd.HH.mm.ss.SSS");
		return formatter.format(new Date());
	}


	private String getYear() {
		Calendar cal = Calendar.getInstance();
		return "" + cal.get(Calendar.YEAR); 
	}
	
	private String getMonth() {
		Calendar cal = Calendar.getInstance();
		// Calendar.MONTH counts from 0, so January becomes 1 and is padded to "01".
		int monthNum = cal.get(Calendar.MONTH) + 1;
		return new DecimalFormat("00").format(monthNum);
	}

	private File checkTodaysDirExists() {
		
		String dirName = getDataDir() + File.separator + getYear() + File.separator + getMonth();
		File dir = new File(dirName);
		if (!dir.exists()) {
			// Creates the missing year and month levels together; a failure is only logged, and
			// opening the file later raises an IOException in export.
			boolean success = dir.mkdirs();
			log.debug(success ? "Successfully created data directory '" + dirName + "'"
					: "failed to create data directory '" + dirName + "'");
		}
		return dir;
	}
	
	public static void displayExportStatus(String filename, boolean success) {
		// The localized success or failure template is filled in with the name through
		// String.format.
		String localMessage = String.format(Lang.instance().getLocalString((success ? I18N.exportSuccessful : I18N.exportFailed )), filename);
		InternalEventService.getInstance().publish(new StatusMessageEvent(localMessage));
	}

	public static void main(String[] args) {
		try {
			// Creates the year/month folder under a fixed directory, without a table.
			TableExporter te = new TableExporter(null, null, "foobar", "/home/demo/mydata");
			te.checkTodaysDirExists();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	
}
