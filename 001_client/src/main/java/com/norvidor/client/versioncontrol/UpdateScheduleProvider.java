/*
 * Supplies the Schedule of version points used to find applicable updates.
 */
package com.norvidor.client.versioncontrol;

public interface UpdateScheduleProvider {
	Schedule getSchedule();
}
