package com.tortafen.smartbus.data.post;

/**
 * Gson model of the ArrivalNotice response; nothing reads its fields.
 */
public class ArrivalNoticeParse {
}
