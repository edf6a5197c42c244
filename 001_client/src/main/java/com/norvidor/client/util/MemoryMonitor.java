/*
 * Checks heap use once a minute from a daemon timer that starts at once, and logs MemStats on each
 * run. When the available share falls below ALERT_ON_AVAIL and oasis.heapDump was true at
 * construction, it writes a heap dump to the application log directory, at most once every five
 * minutes. Before each dump, the oldest .hprof files there are deleted. startMonitor creates the
 * timer and stopMonitor cancels it.
 */
package com.norvidor.client.util;

import com.sun.management.HotSpotDiagnosticMXBean;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.file.DirectoryIteratorException;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.stream.Collectors;

import javax.management.MBeanServer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MemoryMonitor {

  private static final Log log = LogFactory.getLog (MemoryMonitor.class);
  private static final String PREFIX = "etrader_dump_";
  private static final int MAX_FILES = 5;

  private static final long MEM_STATS_PERIOD   = 60 * 1000;   // 1 minuto
  private static final long DUMP_PERIOD        = MEM_STATS_PERIOD * 5; // Periodicity of dump in case of memory alert
  private static final float ALERT_ON_AVAIL    = 0.15f;       // % of available memory where we activate a dump.

  /**
   * Read once per instance, so changing the property later has no effect on an existing monitor.
   */
  private final boolean dumpOn = Boolean.getBoolean("oasis.heapDump");

  private Timer timerMemStats;
  /**
   * Volatile because the timer thread writes it. A value of 0 means no dump has been taken yet,
   * which lets the first alert dump at once.
   */
  private volatile long lastDump = 0;

  public MemoryMonitor () {
    log.info("ctor");
  }

  private MemStats getMemStats () {
    return new MemStats();
  }

  // Method for dumping heap.
  private void dumpHeap (String filePath, boolean live) throws IOException {
      MBeanServer server = ManagementFactory.getPlatformMBeanServer();
      HotSpotDiagnosticMXBean mxBean;
      // Proxies the HotSpot diagnostic MXBean. With live=false it dumps every object, unreachable
      // ones included, and the target file must not already exist.
      mxBean = mxBean = ManagementFactory.newPlatformMXBeanProxy(server,
              "com.sun.management:type=HotSpotDiagnostic", HotSpotDiagnosticMXBean.class);
      mxBean.dumpHeap(filePath, live);
  }

  private String generateFilename () {
    DateFormat formatter = new SimpleDateFormat ("yyyyMMdd_HHmmss");
      // The timestamp has one-second resolution, and the .hprof suffix is what getFileList matches
      // when purging.
      return PREFIX + formatter.format(new Date()) + ".hprof";
  }

  private void oasisDump () {
    log.info("dumping oasis application state..");
    try {
      oasisPurgeFiles ();
      String filename = OasisFileUtils.getAppLogDir () + "/" + generateFilename ();
      dumpHeap(filename, false);
    } catch (IOException e) {
      log.error("", e);
    }

  }

  private void oasisPurgeFiles () {
    log.info("Purging old dump files..");
    deleteOldFiles (OasisFileUtils.getAppLogDir ());
  }

  public synchronized void startMonitor () {    
    startMemStatsTimer ();
  }

  private synchronized void startMemStatsTimer () {

    // A daemon thread, so the timer does not keep the JVM running.
    timerMemStats = new Timer (true);  // daemon

    TimerTask task = new TimerTask() {

      @Override
      public void run() {
        MemStats stats = getMemStats ();
        log.info(stats.toString());

        if (stats.percentAvailable() < ALERT_ON_AVAIL) {

          log.warn("Avail memory within 15% of maximum.");
          if (dumpOn) {
            long now = System.currentTimeMillis ();
            // Limits dumps to one per DUMP_PERIOD, even if memory stays low at every one-minute
            // check.
            if (lastDump == 0 || (now - lastDump > DUMP_PERIOD)) {
              oasisDump();
              lastDump = now;
            }
          } else {
            log.info ("heap dump not active");
          }

        }
      }
    };
    // Fixed-delay schedule: the first run is immediate, then each run follows a minute after the
    // one before.
    timerMemStats.schedule (task, 0, MEM_STATS_PERIOD);
  }

  private synchronized void stopMemStatsTimer () {
    if (timerMemStats != null) {
      timerMemStats.cancel();
      timerMemStats = null;
    }
  }

  public synchronized void stopMonitor () {
    stopMemStatsTimer ();
  }

  private void deleteOldFiles (String containingDir) {

    List <Path> files = getFileList (containingDir);

    if (files.size () > MAX_FILES-2) {

      List <File> deleteList = files.stream ()
      			.map (path -> path.toFile())
      			.collect (Collectors.toList());

      // Sorted oldest first by modification time, so the first entries are the ones removed.
      deleteList.sort ((f1, f2) -> Long.compare(f1.lastModified(), f2.lastModified()));

      for (File toDelete: deleteList) {
        log.debug("dump file : " + toDelete);
      }
      // Dejar una fuera de la lista que quede un lugar disponible
      int fileAmount = deleteList.size() - MAX_FILES + 1;
      for (int i = 0; i < Math.max(0, fileAmount); i++) {
        File file = deleteList.get (i);
        log.info("deleting : " + file);
        file.delete();
      }
    }
  }

  private List<Path> getFileList (String containingDir) {
    Path path = FileSystems.getDefault().getPath(containingDir);
    List <Path> result = new ArrayList <Path> ();

    // Matches every .hprof file in the directory, not only those starting with PREFIX. On an I/O
    // error the list comes back empty or partial.
    try (DirectoryStream<Path> stream = Files.newDirectoryStream(path, "*.hprof")) {
      for (Path entry: stream) {
        result.add (entry);
      }
    } catch (DirectoryIteratorException | IOException e) {
      log.error("", e);
    }

    return result;
  }
  
  /**
   * Standalone run: purges old dumps in a fixed home directory and writes one heap dump there.
   */
  public static void main (String []args) {
    MemoryMonitor dumper = new MemoryMonitor ();
    dumper.deleteOldFiles ("/home/jdoe");
    String filename = "/home/jdoe/" + dumper.generateFilename();
    try {
      dumper.dumpHeap(filename, false);
    } catch (IOException e) {
      e.printStackTrace ();
    }
  }
}
