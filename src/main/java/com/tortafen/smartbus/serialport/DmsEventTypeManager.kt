/*
 * Translates driver-monitoring states from three vendor-specific enums into one shared DmsEvent
 * enum, then turns a DmsEvent into a short display label or a warning sentence. A caller first
 * maps a vendor state with the matching trans function, then passes the resulting DmsEvent to
 * getEventString or getNotificationString. The object holds no state, and each function is a
 * single when-lookup with no side effects.
 */
package com.tortafen.smartbus.serialport

object DmsEventTypeManager {
    enum class MovonState {
        UNKOWN,
        NORMAL,
        DROWSINESS, //打盹睡
        DISTRACTION, //分心
        YAWNING, //打哈欠
        PHONE, //打電話
        SMOKING, //抽菸
        DRIVER_ABSENCE, //司機不在
        MASK, //臉部遮蔽
        NOT_LIST //未知司機
    }

    enum class IVueState {
        NORMAL,
        DROWSINESS_1, //打盹睡
        DROWSINESS_2, //打盹睡
        NEGLIGENCE_IN_LOOKING, //分心 = 怠忽視線
        DEPARTURE //司機不在 = 離開座位
    }

    enum class ChiMeiState {
        CHIMEI_UNKOWN,
        CHIMEI_NORMAL,
        CHIMEI_NOT_LIST, //未知司機
        CHIMEI_DISTRACTION, //分心
        CHIMEI_EATING, //吃東西
        CHIMEI_PHONE, //打電話
        CHIMEI_YAWNING, //打哈欠
        CHIMEI_SMOKING, //抽菸
        CHIMEI_DRIVER_ABSENCE, //司機不在
        CHIMEI_DROWSINESS, //打盹睡
        CHIMEI_NOMASK, //未戴口罩
        CHIMEI_SYSTEMERR //系統錯誤

    }

    /**
     * Union of every vendor state; MASK is produced only by the Movon mapping, the two numbered
     * drowsiness levels only by the iVue mapping, and EATING, NO_WEAR_MASK and SYSTEM_ERROR only
     * by the ChiMei mapping.
     */
    enum class DmsEvent {
        UNKOWN,
        NORMAL,
        DROWSINESS, //打盹睡
        DROWSINESS_1, //打盹睡
        DROWSINESS_2, //打盹睡
        DISTRACTION, //分心
        YAWNING, //打哈欠
        PHONE, //打電話
        SMOKING, //抽菸
        DRIVER_ABSENCE, //司機不在
        MASK, //臉部遮蔽
        NOT_LIST, //未知司機
        EATING,
        NO_WEAR_MASK,
        SYSTEM_ERROR
    }

    /**
     * The when has no else branch, so it must stay exhaustive: adding a MovonState constant
     * without a matching branch stops the build rather than silently falling through.
     */
    fun MovonStateTransDmsEvent(state: MovonState): DmsEvent {
        val event = when (state) {
            MovonState.UNKOWN -> DmsEvent.UNKOWN
            MovonState.NORMAL -> DmsEvent.NORMAL
            MovonState.PHONE -> DmsEvent.PHONE
            MovonState.DROWSINESS -> DmsEvent.DROWSINESS
            MovonState.DISTRACTION -> DmsEvent.DISTRACTION
            MovonState.YAWNING -> DmsEvent.YAWNING
            MovonState.SMOKING -> DmsEvent.SMOKING
            MovonState.DRIVER_ABSENCE -> DmsEvent.DRIVER_ABSENCE
            MovonState.MASK -> DmsEvent.MASK
            MovonState.NOT_LIST -> DmsEvent.NOT_LIST
        }
        return event
    }

    /**
     * The two iVue drowsiness levels stay distinct instead of merging into DROWSINESS, while gaze
     * negligence and seat departure become DISTRACTION and DRIVER_ABSENCE. IVueState has no
     * unknown value, so this mapping never yields UNKOWN.
     */
    fun IVueStateTransDmsEvent(state: IVueState): DmsEvent {
        val event = when (state) {
            IVueState.NORMAL -> DmsEvent.NORMAL
            IVueState.DROWSINESS_1 -> DmsEvent.DROWSINESS_1
            IVueState.DROWSINESS_2 -> DmsEvent.DROWSINESS_2
            IVueState.NEGLIGENCE_IN_LOOKING -> DmsEvent.DISTRACTION
            IVueState.DEPARTURE -> DmsEvent.DRIVER_ABSENCE
        }
        return event
    }

    /**
     * Strips the vendor prefix and maps one-to-one, except that CHIMEI_NOMASK becomes
     * NO_WEAR_MASK, which is a different event from Movon's face-covered MASK.
     */
    fun chiMeiStateTransDmsEvent(mType: ChiMeiState): DmsEvent {
        val event = when (mType) {
            ChiMeiState.CHIMEI_UNKOWN -> DmsEvent.UNKOWN
            ChiMeiState.CHIMEI_NORMAL -> DmsEvent.NORMAL
            ChiMeiState.CHIMEI_NOT_LIST -> DmsEvent.NOT_LIST
            ChiMeiState.CHIMEI_DISTRACTION -> DmsEvent.DISTRACTION
            ChiMeiState.CHIMEI_EATING -> DmsEvent.EATING
            ChiMeiState.CHIMEI_PHONE -> DmsEvent.PHONE
            ChiMeiState.CHIMEI_YAWNING -> DmsEvent.YAWNING
            ChiMeiState.CHIMEI_SMOKING -> DmsEvent.SMOKING
            ChiMeiState.CHIMEI_DRIVER_ABSENCE -> DmsEvent.DRIVER_ABSENCE
            ChiMeiState.CHIMEI_DROWSINESS -> DmsEvent.DROWSINESS
            ChiMeiState.CHIMEI_NOMASK -> DmsEvent.NO_WEAR_MASK
            ChiMeiState.CHIMEI_SYSTEMERR -> DmsEvent.SYSTEM_ERROR
        }
        return event
    }

    /**
     * All three drowsiness variants share one label. UNKOWN reaches the else branch and returns an
     * empty string rather than null.
     */
    fun getEventString(event: DmsEvent): String {
        val message = when (event) {
            DmsEvent.NORMAL -> "正常"
            DmsEvent.PHONE -> "打電話"
            DmsEvent.DROWSINESS, DmsEvent.DROWSINESS_1, DmsEvent.DROWSINESS_2 -> "打瞌睡"
            DmsEvent.DISTRACTION -> "分心"
            DmsEvent.YAWNING -> "打哈欠"
            DmsEvent.SMOKING -> "抽煙"
            DmsEvent.DRIVER_ABSENCE -> "司機不在"
            DmsEvent.MASK -> "臉部遮蔽"
            DmsEvent.NOT_LIST -> "未知司機"
            DmsEvent.EATING -> "吃東西"
            DmsEvent.NO_WEAR_MASK -> "未戴口罩"
            DmsEvent.SYSTEM_ERROR -> "系統錯誤"
            else -> ""
        }
        return message
    }

    /**
     * Only abnormal events get a warning. NORMAL and UNKOWN fall to the else branch and return "",
     * so an empty result marks an event that has no notification text.
     */
    fun getNotificationString(event: DmsEvent): String {
        val message = when (event) {
            DmsEvent.DROWSINESS, DmsEvent.DROWSINESS_1, DmsEvent.DROWSINESS_2 -> "警告！執勤打瞌睡，請注意提神。"
            DmsEvent.DISTRACTION -> "警告！執勤分心，請集中精神。"
            DmsEvent.PHONE -> "警告！執勤打電話，請立即停止。"
            DmsEvent.YAWNING -> "警告！執勤打哈欠，請注意提神。"
            DmsEvent.SMOKING -> "警告！執勤抽菸，請立即停止。"
            DmsEvent.DRIVER_ABSENCE -> "警告！執勤中請勿離開。"
            DmsEvent.MASK -> "警告！臉部已被遮蔽。"
            DmsEvent.NOT_LIST -> "警告！未知的司機。"
            DmsEvent.EATING -> "警告！執勤吃東西，請立即停止。"
            DmsEvent.NO_WEAR_MASK -> "警告！未戴口罩。"
            DmsEvent.SYSTEM_ERROR -> "警告！DMS系統異常。"
            else -> ""
        }
        return message
    }
}
