/*
 * Applies a collection of version updates to the configuration and can roll the files back. It
 * first snapshots every user's config files. It then runs each update in the collection's
 * iteration order and records that update's version as the local version once it succeeds. If any
 * update throws, the snapshot is restored and the exception is rethrown.
 */
package com.norvidor.client.versioncontrol;

import com.norvidor.client.util.OasisFileUtils;

import java.util.Collection;
import java.util.Collections;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConfigUpdateEngine {
	
	private static final Log log = LogFactory.getLog(ConfigUpdateEngine.class);
	
	public void apply(Collection<VersionPoint> updates) throws Exception {
		if (updates.isEmpty()) {
			return;
		}
		
		FileBackupUtils backupUtils = new FileBackupUtils(OasisFileUtils.getOasisRootDir());
		// Old dated copies are removed before the new snapshot is taken; cleaning afterwards would
		// delete the fresh backups.
		backupUtils.cleanBackupFiles();
		String suffix = backupUtils.generateSuffix();
		backupUtils.backupFiles(suffix);
		
		log.info("++++++++++ Starting configuration update..");
		try {
			for (VersionPoint update : updates) {
				log.info("Applying "+update+" ..");
				update.run();
				JavaVersionAccess.setLocalVersion(update.getVersion().getName());
				log.info("Update "+update.getVersion().getName()+" successfully applied.");
			}
			log.info("++++++++++ ..Configuration update performed successfully.");
		} catch (Exception e) {
			log.error("Configuration update failed, restoring original config..", e);
			backupUtils.restoreFiles(suffix);
			log.info("Original config restored.");
			throw e;
		}
	}
	
	public void apply(Update update) throws Exception {
		apply(Collections.singleton(update));
	}

}
