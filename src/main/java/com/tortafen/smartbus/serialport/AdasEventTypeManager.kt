/*
 * Converts alarm states from three device-specific enums into one shared AdasEvent set, then turns
 * an AdasEvent into a display message. Each device enum has its own translation function, and any
 * state it does not list falls back to NORMAL. Callers translate a device state first and then ask
 * for its text. Nothing is stored between calls.
 */
package com.tortafen.smartbus.serialport

object AdasEventTypeManager {

    /**
     * Only NORMAL, LDW, RDW, SDA, FPW, FCW, PCW and FVSA are ever returned by the translators
     * below; the other values never come from them.
     */
    enum class AdasEvent {
        SPEED, LEFT_TURN_SIGNAL, RIGHT_TURN_SIGNAL, BRAKE_SIGNAL,
        RPM, LDW, RDW, LD, RD, TTC, SDA, FVSA, FPW, FCW, PCW, NORMAL
    }
    enum class AdasMdas9State {
        LDW_L,//左車道偏移
        LDW_L_D,//左車道偏移
        LDW_R,//右車道偏移
        LDW_R_D,//右車道偏移
        SDA,//安全車距警告
        FPW,//前車接近警告
        FCW,//前方碰撞警告
        PCW;//行人碰撞警告
    }
    enum class MobileEye6State {
        MobileEye_NORMAL, MobileEye_FCW, MobileEye_UFCW,MobileEye_PCW,MobileEye_LLDW,
        MobileEye_RLDW, MobileEye_HMW, MobileEye_UNKNOW
    }
    enum class IVAG4State {
        IVAG4_NORMAL, IVAG4_FCWS, IVAG4_PDWS, IVAG4_LLDW,
        IVAG4_RLDW, IVAG4_VB, IVAG4_STOP_GO, IVAG4_UNKNOW
    }

    /**
     * LDW_L_D and LDW_R_D reach the else branch, so they yield NORMAL, just like any state not
     * listed.
     */
    fun MovonMdas9StateTransAdasEvent(mType: AdasMdas9State): AdasEvent {
        var result = AdasEvent.NORMAL
        when (mType) {
            AdasMdas9State.LDW_L -> result = AdasEvent.LDW
            AdasMdas9State.LDW_R -> result = AdasEvent.RDW
            AdasMdas9State.SDA -> result = AdasEvent.SDA
            AdasMdas9State.FPW -> result = AdasEvent.FPW
            AdasMdas9State.FCW -> result = AdasEvent.FCW
            AdasMdas9State.PCW -> result = AdasEvent.PCW
            else -> {}
        }
        return result

    }

    /**
     * Both MobileEye_FCW and MobileEye_UFCW collapse to FCW, and HMW becomes SDA; MobileEye_NORMAL
     * and MobileEye_UNKNOW give NORMAL.
     */
    fun mobileEyeStateTransAdasEvent(mType: MobileEye6State): AdasEvent {
        var result = AdasEvent.NORMAL
        when (mType) {
            MobileEye6State.MobileEye_FCW -> result = AdasEvent.FCW
            MobileEye6State.MobileEye_UFCW -> result = AdasEvent.FCW
            MobileEye6State.MobileEye_PCW -> result = AdasEvent.PCW
            MobileEye6State.MobileEye_LLDW -> result = AdasEvent.LDW
            MobileEye6State.MobileEye_RLDW -> result = AdasEvent.RDW
            MobileEye6State.MobileEye_HMW -> result = AdasEvent.SDA
            else -> {}
        }
        return result

    }

    /**
     * IVAG4_VB maps to SDA, and IVAG4_STOP_GO is the only state here that yields FVSA;
     * IVAG4_NORMAL and IVAG4_UNKNOW give NORMAL.
     */
    fun IVAG4StateTransAdasEvent(mType: IVAG4State): AdasEvent {
        var result = AdasEvent.NORMAL
        when (mType) {
            IVAG4State.IVAG4_FCWS -> result = AdasEvent.FCW
            IVAG4State.IVAG4_PDWS -> result = AdasEvent.PCW
            IVAG4State.IVAG4_VB -> result = AdasEvent.SDA
            IVAG4State.IVAG4_LLDW -> result = AdasEvent.LDW
            IVAG4State.IVAG4_RLDW -> result = AdasEvent.RDW
            IVAG4State.IVAG4_STOP_GO -> result = AdasEvent.FVSA
            else -> {}
        }
        return result

    }

    fun getAdasEventString(event: AdasEvent): String {
        // Events with no branch, such as SPEED, RPM or TTC, keep this empty string.
        var result = ""
        when (event) {
            AdasEvent.NORMAL -> result = "正常"
            AdasEvent.FCW -> result = "前方碰撞警告!"
            AdasEvent.PCW -> result = "行人碰撞警告!"
            AdasEvent.LDW -> result = "左車道偏移警告!"
            AdasEvent.RDW -> result = "右車道偏移警告!"
            AdasEvent.SDA -> result = "安全車距警告!"
            AdasEvent.FVSA -> result = "前車已駛離"
            AdasEvent.FPW -> result = "前車接近警告!"
            else -> {}
        }
        return result
    }
}
