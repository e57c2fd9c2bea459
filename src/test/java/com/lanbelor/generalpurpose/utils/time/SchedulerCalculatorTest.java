package com.lanbelor.generalpurpose.utils.time;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.EnumSet;

import org.junit.jupiter.api.Test;

import com.lanbelor.translog.log.cfg.ScheduledTimeSlot;

/** A daemon with fixed time slots runs next at the earliest slot to come. */
class SchedulerCalculatorTest {

	@Test
	void nextRunIsTheEarliestSlotOnItsDays() {
		LocalDateTime inOneHour = LocalDateTime.now().plusHours(1).truncatedTo(ChronoUnit.SECONDS);
		LocalDateTime inTwoHours = inOneHour.plusHours(1);
		SchedulerCalculator c = new SchedulerCalculator();
		// in one hour, but only on the weekday two days after that: runs in two days
		c.add(new ScheduledTimeSlot.Slot(inOneHour.toLocalTime(), EnumSet.of(inOneHour.plusDays(2).getDayOfWeek())));
		c.add(new ScheduledTimeSlot.Slot(inTwoHours.toLocalTime(), EnumSet.allOf(DayOfWeek.class)));

		assertEquals(Date.from(inTwoHours.atZone(ZoneId.systemDefault()).toInstant()), c.getNextDateToExecute(null));
	}
}
