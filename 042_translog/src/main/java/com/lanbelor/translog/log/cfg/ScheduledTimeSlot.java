package com.lanbelor.translog.log.cfg;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.EnumSet;
import java.util.Set;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;

/**
 * Element "ScheduledTimeSlot" of a daemon: a time of day ("time", HH:mm[:ss]) on some weekdays
 * ("days", e.g. "MONDAY,FRIDAY"; default every day) at which the daemon runs.
 */
public class ScheduledTimeSlot extends CI {

	private static final long serialVersionUID = 1L;

	/** One slot: the next run after a given moment. */
	public static class Slot {

		private final LocalTime time;
		private final Set<DayOfWeek> days;

		public Slot(LocalTime time, Set<DayOfWeek> days) {
			this.time=time;
			this.days=days;
		}

		/** The first moment after 'after' at this slot's time on one of its days. */
		public Date next(Date after) {
			LocalDateTime a=LocalDateTime.ofInstant(after.toInstant(), ZoneId.systemDefault());
			LocalDate d=a.toLocalDate();
			while (!days.contains(d.getDayOfWeek()) || !d.atTime(time).isAfter(a))
				d=d.plusDays(1);
			return Date.from(d.atTime(time).atZone(ZoneId.systemDefault()).toInstant());
		}

		@Override
		public String toString() { return time + " " + days; }
	}

	public Slot createSchedulerSlot() throws CodeSystemException {
		Set<DayOfWeek> days=EnumSet.noneOf(DayOfWeek.class);
		try {
			for (String d : getAttrValStrgList("days", "MONDAY,TUESDAY,WEDNESDAY,THURSDAY,FRIDAY,SATURDAY,SUNDAY"))
				days.add(DayOfWeek.valueOf(d.toUpperCase()));
			if (days.isEmpty())
				throw new IllegalArgumentException("no day");
			return new Slot(LocalTime.parse(getAttrValNotNull("time")), days);
		}
		catch (RuntimeException e) {
			throw new CodeSystemException("invalid ScheduledTimeSlot in :" + buildCfgHierarchyInfo() + " - " + e.getMessage(), e);
		}
	}
}
