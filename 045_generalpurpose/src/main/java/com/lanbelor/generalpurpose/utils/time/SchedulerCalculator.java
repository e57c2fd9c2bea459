package com.lanbelor.generalpurpose.utils.time;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.lanbelor.generalpurpose.stl.STLGenUtils;
import com.lanbelor.translog.log.cfg.ScheduledTimeSlot;

/**
 * The fixed run times of a daemon (its ScheduledTimeSlot elements): when the next run is due.
 */
public class SchedulerCalculator {

	private final List<ScheduledTimeSlot.Slot> slots = new ArrayList<>();

	public void add(ScheduledTimeSlot.Slot slot) {
		slots.add(slot);
	}

	/** The earliest run of any slot after now; null without slots. */
	public Date getNextDateToExecute(STLGenUtils stl) {
		Date now = new Date();
		Date next = null;
		for (ScheduledTimeSlot.Slot s : slots) {
			Date d = s.next(now);
			if (next == null || d.before(next))
				next = d;
		}
		if (stl != null && stl.shouldLog().trace())
			stl.trace("next run of slots " + slots + " at " + next);
		return next;
	}
}
