/*
 * Gives schedule shares their own type; fromXml reads one <an> through ReminderItem.read, with the
 * same defaults of member 1 and a zero share.
 */
package com.lanrovan.data;

import org.w3c.dom.Element;

/**
 * A member share of a schedule (TBL_SCHEDULEOUTGOMEMBERINFO), copied to every outgo it generates.
 */
public final class ScheduleOutgoMember extends ReminderItem {
	ScheduleOutgoMember(ScheduleOutgo owner) {
		super(owner);
	}

	public static ScheduleOutgoMember fromXml(Element an, ScheduleOutgo owner) {
		return read(an, new ScheduleOutgoMember(owner));
	}
}
