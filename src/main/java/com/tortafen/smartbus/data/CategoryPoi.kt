/*
 * Gson-mapped category record; id defaults to null, so a category can be built before it has an
 * id.
 */
package com.tortafen.smartbus.data

import com.google.gson.annotations.SerializedName

data class CategoryPoi(
    @SerializedName("id")
    val id:Int ?= null,
    @SerializedName("name")
    val name: String,
    @SerializedName("fleetId")
    val fleetId: Int,
    @SerializedName("isApiUsing")
    val isApiUsing: Boolean?
)
