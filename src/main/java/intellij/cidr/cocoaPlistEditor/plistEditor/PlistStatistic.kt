/*
 * Declares the usage-statistics event group for the plist editor and the typed events that other
 * code logs through it. Field objects are shared, so a name such as schemeType means the same
 * thing in every event that carries it. Each event's log call takes its values in the order its
 * fields are listed, after the project. getGroup hands back the companion's GROUP, so the
 * collector and every event refer to one instance.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.BooleanEventField
import com.intellij.internal.statistic.eventLog.events.EnumEventField
import com.intellij.internal.statistic.eventLog.events.EventId1
import com.intellij.internal.statistic.eventLog.events.EventId2
import com.intellij.internal.statistic.eventLog.events.EventId3
import com.intellij.internal.statistic.eventLog.events.IntEventField
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistNodeType
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistSchemeType
import kotlin.jvm.JvmField

class PlistStatistic : CounterUsagesCollector() {
  override fun getGroup(): EventLogGroup = GROUP

  companion object {
    @JvmField
    val GROUP = EventLogGroup("plist", 2)

    /**
     * oldSchemeType and schemeType use the same enum, so schemeChanged can record both sides of a
     * switch; values are logged by enum name.
     */
    private val oldSchemeTypeField = EnumEventField("oldSchemeType", PlistSchemeType::class.java) { it.name }
    private val schemeTypeField = EnumEventField("schemeType", PlistSchemeType::class.java) { it.name }
    private val rawValuesModeField = BooleanEventField("rawValuesShowed")
    private val editActionsCounterField = IntEventField("editActionsCounter")
    private val nodeTypeField = EnumEventField("nodeType", PlistNodeType::class.java) { it.name }
    /**
     * The parent kind is recorded with PlistNodeStatisticType, an enum separate from the
     * PlistNodeType used by nodeTypeField.
     */
    private val nodeParentField = EnumEventField("nodeParent", PlistNodeStatisticType::class.java) { it.name }

    @JvmField
    val itemRemoved = GROUP.registerEvent("item.removed", schemeTypeField, rawValuesModeField, nodeParentField)

    @JvmField
    val itemAdded = GROUP.registerEvent("item.added", schemeTypeField, rawValuesModeField, nodeParentField)

    @JvmField
    val showRawValuesModeChanged = GROUP.registerEvent("showRawValuesChanged", rawValuesModeField)

    @JvmField
    val typeChanged = GROUP.registerEvent("item.typeEdited", schemeTypeField, nodeTypeField, nodeParentField)

    /**
     * edited and openInXcode carry the same three fields, so both report the edit-action count
     * with the scheme and raw mode.
     */
    @JvmField
    val edited = GROUP.registerEvent("edit", schemeTypeField, rawValuesModeField, editActionsCounterField)

    @JvmField
    val openInXcode = GROUP.registerEvent("openInXcode", schemeTypeField, rawValuesModeField, editActionsCounterField)

    @JvmField
    val schemeChanged = GROUP.registerEvent("schemeChanged", oldSchemeTypeField, schemeTypeField)
  }
}
