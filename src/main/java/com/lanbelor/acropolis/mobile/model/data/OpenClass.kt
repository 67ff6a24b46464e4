/*
 * Models an open-class post and the page blocks it is built from, with Gson field names mapping
 * each property to the server's JSON keys. OpenClass carries the author, counters, flags and
 * visibility, and exposes derived views such as the author display bundle and the resolved
 * thumbnail. A post's body is made of Page objects, each pairing a Header with an ordered list of
 * Content blocks. Each Content subclass fixes its own ContentType and overrides copy to duplicate
 * itself with a new index. Sound and Pdf keep a relative path and prefix a base URL when read,
 * while Youtube reduces an assigned URL to its trailing id.
 */
package com.lanbelor.acropolis.mobile.model.data

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.lanbelor.acropolis.mobile.model.adapter.LocalOnly
import kotlinx.android.parcel.Parcelize
import java.util.Date
import java.util.regex.Pattern

/**
 * Keywords has no SerializedName, so Gson maps it under its field name "keywords"; it is reached
 * only through getKeywords and setKeywords.
 */
class OpenClass(
        @SerializedName("classType") private val classType: AcroContent.ClassType = AcroContent.ClassType.OpenClass,
        @SerializedName("contentId") var contentId: String = "",
        @SerializedName("showThumbnailPath") var thumbnailPath: String? = "",
        @SerializedName("userid") var userId: String = "",
        @SerializedName("userNickname") val userNickName: String = "",
        @SerializedName("userProfilePath") val userProfileImagePath: String? = "",
        @SerializedName("userLevel") val userLevel: Int = 1,
        @SerializedName("achievementName") var userAchievementName: String? = "",
        @SerializedName("compnm") val company: String? = "",
        @SerializedName("publicCompYn") val isPublicCompany: Boolean = false,
        @SerializedName("title") var title: String = "",
        @SerializedName("contentDesc") var descriptionForWrite: String = "",
        @SerializedName("contents") var descriptionForRead: String = "",
        @SerializedName("goodRepresent") var goodRepresentName: String? = "",
        @SerializedName("viewCnt") var viewCount: Int = 0,
        @SerializedName("goodCnt") var goodCount: Int = 0,
        @SerializedName("commentCnt") var commentCount: Int = 0,
        @SerializedName("indate") var createDate: Date = Date(),
        @SerializedName("openTarget") var openTarget: OpenTarget = OpenTarget.All,
        @SerializedName("bookmarkYn") var isBookmark: Boolean = false,
        @SerializedName("appraisalYn") var isGood: Boolean = false,
        @SerializedName("honorYn") var isHonorable: Boolean = false,
        @SerializedName("hotYn") var isHot: Boolean = false,
        @SerializedName("notiUserId") var notificationUserIds: List<String> = listOf(),
        @SerializedName("delFileId") var needDeleteFileIds: List<String> = listOf(),
        @SerializedName("tags") var hashTags: List<String> = listOf(),
        @SerializedName("showExternalUrl") val showExternalUrl: String? = null,
        @SerializedName("deviceType") var deviceType: DeviceType = DeviceType.Android,
        private var keywords: List<String>? = null
) : AcroContent {

    // Returns the stored value, which defaults to OpenClass but is whatever the constructor or
    // deserialized JSON supplied.
    override fun getClassType() = classType

    override fun getKeywords() = keywords

    // Replaces the whole list; null is accepted and is what getKeywords then returns.
    override fun setKeywords(keywords: List<String>?) {
        this.keywords = keywords
    }

    // Built fresh on each read, with null profile path, company and achievement turned into "" so
    // MemberDisplay receives non-null strings; arguments are positional, so their order must match
    // the MemberDisplay constructor.
    val display get() = MemberDisplay(userId, userNickName, isPublicCompany, userProfileImagePath
            ?: "", isHonorable, userLevel, company ?: "", userAchievementName ?: "")

    // An external URL, when present, takes precedence over the uploaded thumbnail
    val resolvedThumbnailPath get() = if (showExternalUrl.isNullOrEmpty()) thumbnailPath else showExternalUrl

    // Serialized codes do not follow the names, e.g. Right is "CR" and Justified is "CL".
    enum class Align {
        @SerializedName("LL") Left,
        @SerializedName("CC") Center,
        @SerializedName("CR") Right,
        @SerializedName("CL") Justified
    }

    enum class FileType {
        @SerializedName("header") Header,
        @SerializedName("vod") Vod,
        @SerializedName("image") Image,
        @SerializedName("pdf") Pdf,
        @SerializedName("sound") Sound;

        // Returns the serialized name of the entry
        override fun toString(): String {
            // Finds the constant's field by name through reflection and reads its SerializedName
            // value, e.g. Pdf gives "pdf"; "vod" is returned only if the annotation is absent,
            // which no entry here lacks.
            return javaClass.getDeclaredField(this.name).getAnnotation(SerializedName::class.java)?.value ?: "vod"
        }
    }

    // Single-letter wire codes; a new OpenClass defaults to All, sent as "A".
    enum class OpenTarget {
        @SerializedName("C") AllCompany,
        @SerializedName("A") All,
        @SerializedName("P") Private,
        @SerializedName("I") MyCompany
    }

    // Each constant has one matching Content subclass, which passes it to the base constructor.
    enum class ContentType {
        @SerializedName("text") Text,
        @SerializedName("image") Image,
        @SerializedName("vod") Vod,
        @SerializedName("sound") Sound,
        @SerializedName("youtube") Youtube,
        @SerializedName("link") Link,
        @SerializedName("pdf") Pdf,
        @SerializedName("division") Division
    }

    // The contents list keeps block order; each block's own index is what is serialized as
    // sortNum.
    class Page(@SerializedName("pageHeader") val header: Header, @SerializedName("pageBody") val contents: List<Content>)

    // Page numbering starts at 1 by default, and alignment defaults to Left ("LL").
    class Header(@SerializedName("pageNum") var page: Int = 1,
                 @SerializedName("title") var title: String = "",
                 @SerializedName("mainYn") var representativeImage: Boolean = false,
                 @SerializedName("fileId") var fileId: String = "",
                 @SerializedName("fileName") var fileName: String = "",
                 @SerializedName("filePath") var filePath: String = "",
                 @SerializedName("fileSize") var fileSize: Long = 0,
                 @SerializedName("imgWidth") var imageWidth: Int = 0,
                 @SerializedName("imgHeight") var imageHeight: Int = 0,
                 @SerializedName("align") var align: Align = Align.Left)

    @Parcelize
    open class Content(@SerializedName("type") val type: ContentType, @SerializedName("sortNum") var index: Int = 0) : Parcelable {
        /**
         * Subclasses ignore the type argument and keep their own ContentType; only index is
         * applied.
         */
        open fun copy(type: ContentType = this.type, index: Int = this.index) = Content(type, index)
    }

    @Parcelize
    class Text(@SerializedName("desc") var caption: String = "") : Content(ContentType.Text) {
        /**
         * The caption and the new index are carried over.
         */
        override fun copy(type: ContentType, index: Int): Text = Text(caption).apply { this.index = index }
    }

    @Parcelize
    class Image(@SerializedName("caption") var caption: String = "",
                @SerializedName("fileExt") var fileExtension: String = "",
                @SerializedName("fileId") var fileId: String = "",
                @SerializedName("fileName") var fileName: String = "",
                @SerializedName("filePath") var filePath: String = "",
                @SerializedName("fileSize") var fileSize: Long = 0,
                @SerializedName("imgWidth") var imageWidth: Int = 0,
                @SerializedName("imgHeight") var imageHeight: Int = 0,
                @SerializedName("mainYn") var representativeImage: Boolean = false,
                @LocalOnly var localFile: Uri? = null) : Content(ContentType.Image) {
        /**
         * The copy also carries localFile, so both objects refer to the same Uri.
         */
        override fun copy(type: ContentType, index: Int) = Image(
                caption, fileExtension, fileId, fileName, filePath,
                fileSize, imageWidth, imageHeight, representativeImage, localFile
        ).apply { this.index = index }
    }

    @Parcelize
    class Vod(@SerializedName("caption") var caption: String = "",
              @SerializedName("fileId") var fileId: String = "",
              @SerializedName("fileKey") var fileKey: String = "",
              @SerializedName("fileSize") var fileSize: Long = 0,
              @SerializedName("thumb") var thumbnailPath: String = "",
              @SerializedName("mainYn") var representativeImage: Boolean = false) : Content(ContentType.Vod) {
        override fun copy(type: ContentType, index: Int) =
                Vod(caption, fileId, fileKey, fileSize, thumbnailPath, representativeImage).apply { this.index = index }
    }

    @Parcelize
    class Sound(@SerializedName("caption") var caption: String = "",
                @SerializedName("fileExt") var fileExtension: String = "",
                @SerializedName("fileId") var fileId: String = "",
                @SerializedName("fileName") var fileName: String = "",
                @SerializedName("filePath") private var _filePath: String = "",
                @SerializedName("fileSize") var fileSize: Long = 0) : Content(ContentType.Sound) {
        /**
         * Reads prefix the stored path with the base URL from the "acropolis.files.url" system
         * property, or the built-in default, by plain concatenation, e.g. stored "/a/b.mp3"
         * becomes default + "/a/b.mp3"; an empty path stays "". The setter stores the value
         * unchanged, so it expects the relative form, and assigning a value read from this getter
         * would add the prefix a second time.
         */
        var filePath: String
            get() = if (_filePath.isEmpty()) "" else System.getProperty("acropolis.files.url", "https://files.portal.example") + _filePath
            set(value) {
                _filePath = value
            }

        /**
         * Passes the raw _filePath rather than filePath so the copy does not gain a second URL
         * prefix.
         */
        override fun copy(type: ContentType, index: Int) =
                Sound(caption, fileExtension, fileId, fileName, _filePath, fileSize).apply { this.index = index }
    }

    @Parcelize
    class Youtube(@SerializedName("caption") var caption: String = "",
                  @SerializedName("fileKey") private var _fileKey: String = "",
                  @SerializedName("thumb") var thumbnailPath: String = "",
                  @SerializedName("mainYn") var representativeImage: Boolean = false) : Content(ContentType.Youtube) {
        // Setting a YouTube URL stores only the video id part of it
        var videoId: String
            get() = _fileKey
            set(value) {
                val youtubeUrlPattern = Pattern.compile("^(http(s)?:\\/\\/)?((w){3}.)?youtu(be|.be)?(\\.com)?\\/(watch\\?v=)?(channel\\/)?(.+)")
                val matcher = youtubeUrlPattern.matcher(value)
                // A value that does not match, such as a bare id "abc123" with no youtu host,
                // leaves the stored key unchanged.
                if (matcher.matches()) _fileKey = matcher.group(9) ?: ""
            }

        /**
         * Passes _fileKey straight to the constructor, so the copy skips the URL parsing in the
         * videoId setter.
         */
        override fun copy(type: ContentType, index: Int) =
                Youtube(caption, _fileKey, thumbnailPath, representativeImage).apply { this.index = index }
    }

    @Parcelize
    class Link(@SerializedName("caption") var caption: String = "",
               @SerializedName("link") var url: String = "") : Content(ContentType.Link) {
        /**
         * The caption, the url and the new index are carried over.
         */
        override fun copy(type: ContentType, index: Int): Link = Link(caption, url).apply { this.index = index }
    }

    @Parcelize
    class Pdf(@SerializedName("caption") var caption: String = "",
              @SerializedName("fileExt") var fileExtension: String = "",
              @SerializedName("fileId") var fileId: String = "",
              @SerializedName("fileName") var fileName: String = "",
              @SerializedName("filePath") private var _filePath: String = "",
              @SerializedName("fileSize") var fileSize: Long = 0) : Content(ContentType.Pdf) {
        /**
         * Resolves the path the same way as in Sound: "" stays "", otherwise the base URL is
         * prefixed, and the setter stores the relative form unchanged.
         */
        var filePath: String
            get() = if (_filePath.isEmpty()) "" else System.getProperty("acropolis.files.url", "https://files.portal.example") + _filePath
            set(value) {
                _filePath = value
            }

        /**
         * Like Sound, copies the unprefixed _filePath.
         */
        override fun copy(type: ContentType, index: Int) =
                Pdf(caption, fileExtension, fileId, fileName, _filePath, fileSize).apply { this.index = index }
    }

    @Parcelize
    class Division : Content(ContentType.Division) {
        /**
         * Has no fields of its own, so the copy carries only the new index.
         */
        override fun copy(type: ContentType, index: Int): Division = Division().apply { this.index = index }
    }
}
