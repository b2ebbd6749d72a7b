package com.tortafen.smartbus.data.parse;

/**
 * Gson model of the PostTSMCExceptionReport response; nothing reads its fields.
 */
public class TsmcExceptionReportParse {
}
