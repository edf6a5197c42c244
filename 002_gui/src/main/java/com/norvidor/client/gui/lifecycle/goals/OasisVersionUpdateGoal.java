/*
 * Brings the stored local configuration up to the version of the running application. It reads the
 * update schedule from the registry and compares the stored local version with the version
 * reported by the configuration settings. It applies the version points between the two through
 * ConfigUpdateEngine, reloads the language and shows the outcome in a modal dialog. If the update
 * throws, it shows an error and exits with status 1. Otherwise it always ends with markAsFinished.
 */
package com.norvidor.client.gui.lifecycle.goals;

import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.configuration.ConfigurationSettingsMgr;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.lifecycle.Goal;
import com.norvidor.client.versioncontrol.ConfigUpdateEngine;
import com.norvidor.client.versioncontrol.JavaVersionAccess;
import com.norvidor.client.versioncontrol.Schedule;
import com.norvidor.client.versioncontrol.UpdateScheduleProvider;
import com.norvidor.client.versioncontrol.Version;
import com.norvidor.client.versioncontrol.VersionPoint;

import java.lang.reflect.InvocationTargetException;
import java.util.SortedSet;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OasisVersionUpdateGoal extends Goal {

    public OasisVersionUpdateGoal() {
    }

    @Override
    public void exec() {
        // The provider is fetched from the registry, so it has to be registered before this goal
        // runs.
        UpdateScheduleProvider usp = OasisRegistry.instance().get(UpdateScheduleProvider.class);
        // schedule would come from UpdateScheduleProvider;
        Schedule schedule = usp.getSchedule();
        log.info("Schedule : " + schedule);

        Version localVersion = JavaVersionAccess.getLocalVersion();
        Version jarVersion = getJarVersion();

        log.info("local version : '" + localVersion + "'");
        log.info("Jar version   : '" + jarVersion + "'");

        // With no stored local version, a fixed default is assumed and written back, so the
        // schedule is computed from that baseline and later runs find a stored value.
        if (localVersion == null) {
            log.info("Local version not found, defaulting to ETrader II version.");
            localVersion = new Version("2.56.0.0");
            JavaVersionAccess.setLocalVersion(localVersion.getName());
        }

        // The schedule picks the version points lying between the local and jar versions. An empty
        // set skips the whole update block, leaving only the language load below.
        SortedSet<VersionPoint> applicableUpdates = schedule.getApplicableUpdates(localVersion, jarVersion);
        if (!applicableUpdates.isEmpty()) {
            printUpdateList(applicableUpdates);

            ConfigUpdateEngine cue = new ConfigUpdateEngine();

            try {
                cue.apply(applicableUpdates);
                // The local version is read again after apply, so the notice reports whatever
                // value the update left in storage.
                Version newLocalVersion = JavaVersionAccess.getLocalVersion();
                log.info("New local version : '" + newLocalVersion + "'");
                // The language is reloaded before the notice, so the dialog text is looked up
                // after the update has run.
                Lang.instance().loadLanguage();
                displayNotice(localVersion.getDottedNumber(), newLocalVersion.getDottedNumber(), null);
            } catch (Exception e) {
                // On failure the notice names the jar version as the target and appends the
                // exception text. The process then exits, so markAsFinished is never reached.
                displayNotice(localVersion.getDottedNumber(), jarVersion.getDottedNumber(), e);
                System.exit(1);
            }
        }
        // This runs on both paths. When an update succeeded, the language is loaded a second time
        // here.
        Lang.instance().loadLanguage();
        markAsFinished();
    }

    private void printUpdateList(SortedSet<VersionPoint> applicableUpdates) {
        // Builds one log entry: a header line followed by each version point's toString on its own
        // line, in the set's sorted order.
        String message = "The following schedule will be applied :" + System.lineSeparator();
        for (VersionPoint vp : applicableUpdates) {
            message += vp.toString() + System.lineSeparator();
        }
        log.info(message);
    }

    private Version getJarVersion() {
        // The jar version is the application version string from the ConfigurationSettingsMgr
        // singleton, wrapped in a Version.
        ConfigurationSettingsMgr configSettingsMgr = SingletonRegistry.getSingleton(ConfigurationSettingsMgr.class);
        String appVersion = (configSettingsMgr.getAppVersion());
        return new Version(appVersion);
    }

    /**
     * Display the outcome of an update; either success or failure.
     */
    private void displayNotice(String oldVersion, String newVersion, Exception e) {
        Runnable runner = new Runnable() {
            @Override
            public void run() {
                // The template is chosen by whether e is null and is formatted with newVersion as
                // its only argument. The error style is used only when an exception was passed.
                String localMessage = Lang.instance().getLocalString(e == null ? I18N.VersionUpdate_success : I18N.VersionUpdate_failure);
                String message = String.format(localMessage, newVersion);
                String title = Lang.instance().getLocalString(I18N.VersionUpdate_title);
                if (e != null) {
                    message += System.lineSeparator() + e.toString();
                }
                int style = e == null ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.ERROR_MESSAGE;
                JOptionPane.showMessageDialog(null, message, title, style);
            }
        };
        try {
            // invokeAndWait blocks this goal until the user closes the modal dialog, so the exit
            // or markAsFinished in exec only happens afterwards. Exceptions from the dialog and
            // interruption are only logged.
            SwingUtilities.invokeAndWait(runner);
        } catch (InvocationTargetException e1) {
            log.error("", e1);
        } catch (InterruptedException e1) {
            log.error("", e1);
        }
    }

    private static final Log log = LogFactory.getLog(OasisVersionUpdateGoal.class);
    public static final String FILE_NAME = "versionUpdater";
}
