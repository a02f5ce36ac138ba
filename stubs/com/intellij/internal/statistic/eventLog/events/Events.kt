// Stand-in for the host IDE's usage statistics events and fields.
package com.intellij.internal.statistic.eventLog.events

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.openapi.project.Project

abstract class EventField<T>(val name: String) {
  open fun format(value: T): String = value.toString()
}

class BooleanEventField(name: String) : EventField<Boolean>(name)

class IntEventField(name: String) : EventField<Int>(name)

class EnumEventField<T : Enum<*>>(name: String, @Suppress("UNUSED_PARAMETER") enumClass: Class<T>, private val transform: (T) -> String) : EventField<T>(name) {
  override fun format(value: T) = transform(value)
}

abstract class EventId(private val group: EventLogGroup, private val eventId: String) {
  /**
   * Every event is printed to standard error and each log ignores its project, unlike the IDE,
   * which records events to its usage statistics log.
   */
  protected fun print(vararg fields: String) = System.err.println("FUS ${group.id}.$eventId ${fields.joinToString(" ")}")
}

class EventId1<T1>(group: EventLogGroup, eventId: String, private val field1: EventField<T1>) : EventId(group, eventId) {
  fun log(project: Project?, value1: T1) = print("${field1.name}=${field1.format(value1)}")
}

class EventId2<T1, T2>(group: EventLogGroup, eventId: String, private val field1: EventField<T1>, private val field2: EventField<T2>) :
  EventId(group, eventId) {
  fun log(project: Project?, value1: T1, value2: T2) = print("${field1.name}=${field1.format(value1)}", "${field2.name}=${field2.format(value2)}")
}

class EventId3<T1, T2, T3>(group: EventLogGroup, eventId: String, private val field1: EventField<T1>, private val field2: EventField<T2>,
                           private val field3: EventField<T3>) : EventId(group, eventId) {
  fun log(project: Project?, value1: T1, value2: T2, value3: T3) =
    print("${field1.name}=${field1.format(value1)}", "${field2.name}=${field2.format(value2)}", "${field3.name}=${field3.format(value3)}")
}
