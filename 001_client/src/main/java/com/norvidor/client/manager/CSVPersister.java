/*
 * Writes a collection of objects to a UTF-8 text file, one toString() per line, and reads such a
 * file back as a list of lines. The file lives in the data directory under the given name. Both
 * export and import resolve it through getFile(), which creates the directory when it is absent.
 * I/O errors are logged rather than thrown, so the log is the only sign of a failure.
 */
package com.norvidor.client.manager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CSVPersister {

	private static final Log log = LogFactory.getLog(CSVPersister.class);

	private String name;

	private String dataDir;

	public CSVPersister(String name, String dataDir) {
		this.name = name;
		this.dataDir = dataDir;
	}

	private String getName() {
		return this.name;
	}

	private String getDataDir() {
		return this.dataDir;
	}

	/**
	 * Overwrites any existing file. A null element throws out of the loop, because only
	 * IOException is caught, though the finally block still closes the writer.
	 */
	public void exportLines(Collection<?> lines) {
		log.info("Exporting..");
		PrintWriter writer = null;
		try {
			writer = getPrintWriter();
            for (Object line : lines) {
                writer.println(line.toString());
            }
			log.info("..exported successfully to file " + getName());
		} catch (IOException e) {
			log.error("", e);
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}

	/**
	 * Returns an empty list when the file does not exist or cannot be opened, and a partial list
	 * when reading fails partway through.
	 */
	public List<String> importLines() {
		BufferedReader inputStream = null;
		List<String> lines = new ArrayList<String>();

		try {
			inputStream = getBufferedReader();
			String line;
            while ((line = inputStream.readLine()) != null) {
                lines.add(line);
            }
		} catch (NoSuchFileException e) {
		    log.info("File not found.");
		} catch (IOException e) {
			log.info("", e);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					log.error("", e);
				}
			}
		}
		return lines;
	}

	private PrintWriter getPrintWriter() throws IOException {
		File file = getFile();
		return new PrintWriter(Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8));
	}

	private BufferedReader getBufferedReader() throws IOException {
        File file = getFile();
        return new BufferedReader(Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8));
    }

	private File getFile() throws FileNotFoundException {
		File dir = checkDirExists();
		// For example, data dir /tmp/x and name rules.csv give /tmp/x/rules.csv.
		String filePath = dir.getAbsolutePath() + File.separator + getName();
		return new File(filePath);
	}

	private File checkDirExists() {
		String dirName = getDataDir();
		File dir = new File(dirName);
		// The result of mkdirs() is ignored, so a failure only shows up later when the file is
		// opened.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	public static void main(String[] args) {
		try {
            CSVPersister persister = new CSVPersister("foobar", "/home/jdoe/mydata");
            List<String> lines = persister.importLines();
            log.info(lines);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
