/*
 * Backs up, restores and deletes dated copies of configuration files under an application home
 * directory. Each public operation walks every subdirectory of the home except those named config
 * and logs. Inside each one it finds a config subdirectory and applies one FileAction to each
 * entry there. A backup copies name to name.suffix, a restore moves name.suffix back over name,
 * and a clean deletes any file whose name contains a timestamp. The same suffix from
 * generateSuffix must be passed to backupFiles and restoreFiles to pair them.
 */
package com.norvidor.client.versioncontrol;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FileBackupUtils {
	
	private static final Log log = LogFactory.getLog(FileBackupUtils.class);
	
	private static final String PATTERN_DATE = "yyyyMMdd-HHmmssSSS";
	/**
	 * Matches the eight digits, dash and nine digits that PATTERN_DATE produces, so generated
	 * suffixes are recognised by qualifies.
	 */
	private static final String PATTERN = "\\d{8}-\\d{9}";
	private final DateFormat formatter = new SimpleDateFormat(PATTERN_DATE);
	private final Pattern pattern = Pattern.compile(PATTERN);
	
	private final String oasisHome;
	/**
	 * Only files ending with this extension are backed up; change it before calling backupFiles.
	 */
	private String configFileExtension = ".xml";
	
	public FileBackupUtils(String oasisHome) {
		this.oasisHome = oasisHome;
	}

	public String getConfigFileExtension() {
		return configFileExtension;
	}

	public void setConfigFileExtension(String configFileExtension) {
		this.configFileExtension = configFileExtension;
	}
	
	public void backupFiles(String suffix) {
		processFiles(suffix, backupAction);
	}

	public void restoreFiles(String suffix) {
		processFiles(suffix, restoreAction);
	}

	public void cleanBackupFiles() {
		processFiles(null, cleanAction);
	}
	
	private void processFiles(String suffix, FileAction action) {
		File homeDir = getDirectory(oasisHome);
		if (homeDir == null) {
			return;
		}
		// Only one level is visited: the files directly inside each user's config directory, not
		// its subdirectories.
		for (File userDir : homeDir.listFiles()) {
			if (isUserDir(userDir)) {
				File userConfigDir = getConfigDirFromUserHome(userDir);
				if (userConfigDir != null) {
					processDir(userConfigDir, action, suffix);
				}
			}
		}
	}

	private void processDir(File dir, FileAction action, String suffix) {
		for (File file : dir.listFiles()) {
			processFile(file, action, suffix);
		}
	}
	
	private void processFile(File file, FileAction action, String suffix) {
		try {
			// An IOException on one file is logged and the walk continues, so partial failures
			// show up only in the log.
			action.execute(file, suffix);
		} catch (IOException e) {
			log.error("", e);
		}
	}
	
	// A backup file carries a date suffix in its name
	private boolean qualifies(String filename) {
		return pattern.matcher(filename).find();
	}	
	
	private interface FileAction {
		void execute(File file, String suffix) throws IOException ;
	}
	
	private FileAction backupAction = new FileAction() {
		@Override
		public void execute(File file, String suffix) throws IOException {
			if (!file.getName().endsWith(configFileExtension)) {
				return;
			}
			log.info("Backing up "+file.getName()+"..");
			Path source = Paths.get(file.getCanonicalPath());
			// For example app.xml is copied to app.xml.<suffix>; Files.copy without options fails
			// if that target already exists.
			Path target = Paths.get(file.getCanonicalPath()+"."+suffix);
			Files.copy(source, target);
		}
	};
	
	private FileAction restoreAction = new FileAction() {
		@Override
		public void execute(File file, String suffix) throws IOException {
			if (!qualifies(file.getName()) || !file.getName().endsWith("."+suffix)) {
				return;
			}
			log.info("Restoring file "+file.getName()+".");
			Path source = Paths.get(file.getCanonicalPath());
			// The original path is everything before the first occurrence of .suffix, so
			// app.xml.<suffix> becomes app.xml, which is then overwritten.
			String targetName = file.getCanonicalPath().substring(0, file.getCanonicalPath().indexOf("."+suffix));
			Path target = Paths.get(targetName);
			Files.move(source, target, StandardCopyOption.REPLACE_EXISTING);
		}
	};
	
	private FileAction cleanAction = new FileAction() {
		@Override
		public void execute(File file, String suffix) throws IOException {
			// A file whose name contains the timestamp pattern anywhere is deleted, whatever
			// suffix produced it.
			if (!qualifies(file.getName())) {
				return;
			}
			log.info("Deleting file "+file.getName());
			Path source = Paths.get(file.getCanonicalPath());
			Files.delete(source);
		}
	};

	public String generateSuffix() {
		return formatter.format(new Date());
	}

	private File getConfigDirFromUserHome(File userHome) {
		for (File file : userHome.listFiles()) {
			if (file.isDirectory() && file.getName().equals("config")) {
				return file;
			}
		}
		return null;
	}

	private boolean isUserDir(File dir) {
		boolean isGlobal =
			dir.getName().equals("config")
			||
			dir.getName().equals("logs")
			;
		return !isGlobal && dir.isDirectory();
	}

	private File getDirectory(String path) {
		File dir = new File(path);
		if (!dir.isDirectory()) {
			log.error(path+" is not a directory.");
			return null;
		}
		return dir;
	}

}
