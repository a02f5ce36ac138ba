// Stand-in for the host IDE's usage statistics: an event logs its group, id and fields to standard error.
package com.intellij.internal.statistic.eventLog

import com.intellij.internal.statistic.eventLog.events.EventField
import com.intellij.internal.statistic.eventLog.events.EventId1
import com.intellij.internal.statistic.eventLog.events.EventId2
import com.intellij.internal.statistic.eventLog.events.EventId3

class EventLogGroup(val id: String, val version: Int) {
  fun <T1> registerEvent(eventId: String, field1: EventField<T1>) = EventId1(this, eventId, field1)

  fun <T1, T2> registerEvent(eventId: String, field1: EventField<T1>, field2: EventField<T2>) = EventId2(this, eventId, field1, field2)

  fun <T1, T2, T3> registerEvent(eventId: String, field1: EventField<T1>, field2: EventField<T2>, field3: EventField<T3>) =
    EventId3(this, eventId, field1, field2, field3)
}
