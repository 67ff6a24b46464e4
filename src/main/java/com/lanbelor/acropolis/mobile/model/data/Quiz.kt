/*
 * Data models for quizzes, filled from JSON by Gson through the SerializedName keys. Detail pairs
 * one Config with its list of Item entries. JoinResult holds a list of Item entries under a
 * different key, and Result holds count and pass fields. Config and Item are also Parcelable, so
 * Android can pass them in an Intent or Bundle; for each of them, the read order in its Creator
 * must match the write order in writeToParcel, field for field.
 */
package com.lanbelor.acropolis.mobile.model.data

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.util.Date

/**
 * The interface has no members of its own and only groups the nested types under the Quiz name.
 */
interface Quiz {

    /**
     * The root object maps its config from the "quiz" key and its items from "quizDetailList";
     * this type is not Parcelable.
     */
    data class Detail(
        @SerializedName("quiz")
        val config: Config,
        @SerializedName("quizDetailList")
        val items: List<Item>
    )

    data class Config(
        @SerializedName("orderNum")
        val orderNum: Int,
        @SerializedName("startDatetime")
        val startDatetime: Date?,
        @SerializedName("endDatetime")
        val endDatetime: Date?,
        @SerializedName("indate")
        val indate: Date,
        @SerializedName("ldate")
        val ldate: Date?,
        @SerializedName("sysDatetime")
        val sysDatetime: Date,
        @SerializedName("quizMemo")
        val desc: String,
        @SerializedName("contentId")
        val contentId: String?
    ) : Parcelable {

        class Creator : Parcelable.Creator<Config> {
            override fun newArray(size: Int): Array<Config?> = arrayOfNulls(size)
            override fun createFromParcel(parcel: Parcel): Config {
                // Reads values in the same order writeToParcel writes them. desc uses !!, so a
                // null string in the parcel throws. The non-null casts on indate and sysDatetime
                // also throw when a null was written.
                return Config(
                    orderNum = parcel.readInt(),
                    startDatetime = parcel.readSerializable() as Date?,
                    endDatetime = parcel.readSerializable() as Date?,
                    indate = parcel.readSerializable() as Date,
                    ldate = parcel.readSerializable() as Date?,
                    sysDatetime = parcel.readSerializable() as Date,
                    desc = parcel.readString()!!,
                    contentId = parcel.readString()
                )
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Quiz.Config> = Quiz.Config.Creator()
        }

        /**
         * Returning 0 reports that the parcel carries no file descriptors.
         */
        override fun describeContents(): Int = 0

        /**
         * Each Date is written with writeSerializable, so a null startDatetime, endDatetime or
         * ldate reads back as null.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(orderNum)
            dest.writeSerializable(startDatetime)
            dest.writeSerializable(endDatetime)
            dest.writeSerializable(indate)
            dest.writeSerializable(ldate)
            dest.writeSerializable(sysDatetime)
            dest.writeString(desc)
            dest.writeString(contentId)
        }
    }

    /**
     * The last four properties have no SerializedName, so Gson maps them by their property names.
     * They are still written to the parcel, which means timer state set at runtime survives a
     * parcel round trip.
     */
    data class Item(
        @SerializedName("orderNum")
        val orderNum: Int,
        @SerializedName("quizNum")
        val quizNum: String,
        @SerializedName("quizDesc")
        val quizDesc: String?,
        @SerializedName("imgPath")
        val quizPhoto: String?,
        @SerializedName("quizType")
        val quizType: String,
        @SerializedName("example1")
        val example1: String?,
        @SerializedName("example2")
        val example2: String?,
        @SerializedName("example3")
        val example3: String?,
        @SerializedName("example4")
        val example4: String?,
        @SerializedName("answer")
        val answer: String,
        @SerializedName("userAnswer")
        var userAnswer: String?,      // user answer
        @SerializedName("indate")
        val indate: Date,
        @SerializedName("ldate")
        val ldate: Date,
        var quizTime: Int = 10,      // quiz item timeout value
        var answerTime: Int = 5,     // timeout value for answer
        var startTimeInSec: Int = 0,
        var endTimeInSec: Int = 0
    ) : Parcelable {

        class Creator : Parcelable.Creator<Item> {
            override fun newArray(size: Int): Array<Item?> = arrayOfNulls(size)
            /**
             * Reads the 17 values in writeToParcel's order. quizNum, quizType and answer use !!,
             * so a null written for any of them throws here.
             */
            override fun createFromParcel(parcel: Parcel) = Item(
                orderNum = parcel.readInt(),
                quizNum = parcel.readString()!!,
                quizDesc = parcel.readString(),
                quizPhoto = parcel.readString(),
                quizType = parcel.readString()!!,
                example1 = parcel.readString(),
                example2 = parcel.readString(),
                example3 = parcel.readString(),
                example4 = parcel.readString(),
                answer = parcel.readString()!!,
                userAnswer = parcel.readString(),
                indate = parcel.readSerializable() as Date,
                ldate = parcel.readSerializable() as Date,
                quizTime = parcel.readInt(),
                answerTime = parcel.readInt(),
                startTimeInSec = parcel.readInt(),
                endTimeInSec = parcel.readInt()
            )
        }

        companion object {
            /**
             * String codes that quizType is stored as. They are strings, not ints, so they compare
             * directly with the JSON value.
             */
            const val TYPE_SHORT = "1"
            const val TYPE_CHOICE_OF_2 = "2"
            const val TYPE_CHOICE_OF_3 = "3"
            const val TYPE_CHOICE_OF_4 = "4"
            @JvmField
            val CREATOR: Parcelable.Creator<Quiz.Item> = Quiz.Item.Creator()
        }

        override fun describeContents(): Int = 0

        /**
         * The four timer ints go last; if one is added or moved here, the same change must be made
         * in Creator.createFromParcel.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(orderNum)
            dest.writeString(quizNum)
            dest.writeString(quizDesc)
            dest.writeString(quizPhoto)
            dest.writeString(quizType)
            dest.writeString(example1)
            dest.writeString(example2)
            dest.writeString(example3)
            dest.writeString(example4)
            dest.writeString(answer)
            dest.writeString(userAnswer)
            dest.writeSerializable(indate)
            dest.writeSerializable(ldate)
            dest.writeInt(quizTime)
            dest.writeInt(answerTime)
            dest.writeInt(startTimeInSec)
            dest.writeInt(endTimeInSec)
        }
    }

    /**
     * Only userCount has a JSON key, and it is nullable. The other three fields are vars keyed by
     * their own names, so they can be set after parsing.
     */
    data class Result(
        @SerializedName("memberCnt")
        val userCount: Int?,
        var correctCount: Int,
        var quizItemCount: Int,
        var isPass: Boolean
    )

    /**
     * Reuses Item for the "quizResultList" entries, so each entry can carry the userAnswer that
     * was recorded for it.
     */
    data class JoinResult(
        @SerializedName("quizResultList")
        val items: List<Item>
    )

}
