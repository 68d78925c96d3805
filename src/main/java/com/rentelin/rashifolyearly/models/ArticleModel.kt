/*
 * Holds one article as parsed by Gson, with each field mapped to its JSON key; being Serializable,
 * it can be put into an Intent or Bundle.
 */
package com.rentelin.rashifolyearly.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ArticleModel (
    @SerializedName("id")
    val id:Int?=0,
    @SerializedName("title")
    val title:String?=null,
    @SerializedName("cat_id")
    val cat_id:Int?=0,
    @SerializedName("short_description")
    val short_description:String?=null,
    @SerializedName("description")
    val description:String?=null,
    @SerializedName("image")
    val image:String?=null,
    @SerializedName("created_at")
    val created_at:String?=null,
    @SerializedName("updated_at")
    val updated_at:String?=null
) :Serializable
