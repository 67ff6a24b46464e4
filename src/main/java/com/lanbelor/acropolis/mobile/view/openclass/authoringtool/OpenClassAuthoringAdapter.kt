/*
 * Drives the RecyclerView of the open class authoring screen. Position 0 is always a header row
 * holding the title and an optional header image, and each later position n shows items[n - 1],
 * which is a text, image, video, YouTube, sound, link, PDF or divider block. The public add, move,
 * remove and caption methods edit the item list and fire the matching notify calls. The watchers
 * wired in onCreateViewHolder write edits straight back into the Content objects, and the bind
 * methods push Content state into the views. The representative image is tracked by adapter
 * position in representativeIndex and by the representativeImage flags on the header and media
 * contents; the private set, clear and refresh helpers keep the two in step, while focusNewText
 * and focusPending carry pending keyboard focus to the next matching bind.
 */
package com.lanbelor.acropolis.mobile.view.openclass.authoringtool

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.text.style.MetricAffectingSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.lanbelor.acropolis.mobile.GlideApp
import com.lanbelor.acropolis.mobile.R
import com.lanbelor.acropolis.mobile.ViewIds
import androidx.core.content.ContextCompat.getColor
import com.lanbelor.acropolis.mobile.extensions.loadDrawableWithBaseUrl
import com.lanbelor.acropolis.mobile.extensions.overrideRatio
import com.lanbelor.acropolis.mobile.extensions.resizeViewRatio
import com.lanbelor.acropolis.mobile.extensions.setSelectionFromLastIndex
import com.lanbelor.acropolis.mobile.extensions.showKeyboard
import com.lanbelor.acropolis.mobile.model.data.OpenClass
import com.lanbelor.acropolis.mobile.model.data.OpenClass.Content
import com.lanbelor.acropolis.mobile.model.data.OpenClass.ContentType
import com.lanbelor.acropolis.mobile.model.data.OpenClassResource
import com.lanbelor.acropolis.mobile.util.DisplayUtils
import com.lanbelor.acropolis.mobile.util.FormatUtils
import com.lanbelor.acropolis.mobile.util.MimeUtils
import com.lanbelor.acropolis.mobile.view.common.SimpleTextWatcher
import jp.wasabeef.glide.transformations.ColorFilterTransformation
import java.util.Collections
import java.util.regex.Pattern

/**
 * The ItemTouchHelper is used only to start a drag when a row's drag handle is pressed.
 */
class OpenClassAuthoringAdapter(private val itemTouchHelper: ItemTouchHelper) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder. Each one maps to a layout that is inflated into the shared base row.
     */
    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_TEXT = 1
        private const val TYPE_PHOTO = 2
        private const val TYPE_VIDEO = 3
        private const val TYPE_VIDEO_YOUTUBE = 4
        private const val TYPE_VOICE = 5
        private const val TYPE_URL = 6
        private const val TYPE_PDF = 7
        private const val TYPE_DIVISION = 8
    }

    /**
     * The header object is replaced only through setHeader. Its fields are still mutated in place
     * by setHeaderResource, resetHeader, setAlign and the title watchers.
     */
    var header: OpenClass.Header = OpenClass.Header()
        private set
    /**
     * Content rows in display order. items[i] is shown at adapter position i + 1, because position
     * 0 is always the header, so convert with getItem or subtract one before indexing.
     */
    private var items = mutableListOf<ContentItem>()
    /**
     * Adapter position of the representative image: 0 means the header, n > 0 means items[n - 1],
     * and -1 means none. It must stay in step with the representativeImage flags, which is why
     * changes go through setRepresentativeAt and clearRepresentativeAt.
     */
    private var representativeIndex = -1
    /**
     * Set by startCaptionEdit. The sound, link and PDF binds clear it at bind time, and the
     * YouTube bind clears it once its thumbnail is drawn; whichever does so focuses that row's
     * caption and opens the keyboard. Internal visibility lets other classes in the module read or
     * reset it.
     */
    internal var focusPending = false
    /**
     * Set by addText. The next bindText consumes it to open the keyboard on that text field, so
     * only one text row gets the keyboard per addText call.
     */
    private var focusNewText = false

    /**
     * Receives ACTION_UP touches and focus changes from the header title, body and caption fields.
     * While it is null, those events are dropped.
     */
    private var focusListener: EditFocusListener? = null

    /**
     * Receives menu-button clicks and long presses from rows. While it is null, those events are
     * dropped.
     */
    private var itemListener: ItemActionListener? = null
    /**
     * Held only while the adapter is attached, so that addContent and addText can smooth-scroll.
     * After detach it is null and those scrolls are skipped.
     */
    private var recyclerView: RecyclerView? = null

    /**
     * Matches a lone newline. It is compiled on first use by captionFilter.
     */
    private val pattern by lazy { Pattern.compile("\n") }

    /**
     * Applied to text body fields. When the inserted text is exactly "\n" (the Enter key), it
     * becomes "\r\n". Pasted "a\nb" passes through unchanged, because matches() requires the whole
     * source to be a single newline.
     */
    private val captionFilter = object : InputFilter {
        override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
            return if (pattern.matcher(source).matches()) "\r\n" else source
        }
    }

    /**
     * A fresh adapter starts with one empty text item at position 1, so there is always a body
     * field to type into.
     */
    init {
        notifyItemInserted(0)
        items.add(ContentItem(OpenClass.Text()))
    }

    /**
     * If the new header is flagged representative, position 0 becomes representativeIndex without
     * clearing any earlier holder. The header row is then rebound.
     */
    fun setHeader(header: OpenClass.Header) {
        this.header = header

        if (header.representativeImage) {
            setRepresentativeAt(0)
        }

        notifyItemChanged(0)
    }

    /**
     * Joins only Text captions, in display order, with single spaces; media captions and the
     * header title are left out. Texts "a" and "b" give "a b", and no texts give "".
     */
    val allTextJoined: String get() {
        return items
                .map { it.content }
                .filterIsInstance<OpenClass.Text>()
                .joinToString(" ") { it.caption }
    }

    /**
     * Index numbers are 1-based and equal each row's adapter position. This variant sets index on
     * whatever copy() returns, while contentsWithIndex writes index into the stored contents
     * themselves.
     */
    val contentsCopy: List<Content> get() = items.mapIndexed { index, contentItem ->
        contentItem.content.copy().apply { this.index = index + 1 }
    }

    val contentsWithIndex: List<Content> get() = items.mapIndexed { index, contentItem ->
        contentItem.content.apply { this.index = index + 1 }
    }

    /**
     * For 0 it returns the header file path. For a media item it returns the image file path, or
     * the video or YouTube thumbnail path. For -1 or any other content type it returns null.
     */
    fun getThumbnailPath(): String? = when {
        representativeIndex == 0 -> header.filePath
        representativeIndex > 0 -> items[representativeIndex - 1].content.let {
            when (it) {
                is OpenClass.Image -> it.filePath
                is OpenClass.Vod -> it.thumbnailPath
                is OpenClass.Youtube -> it.thumbnailPath
                else -> null
            }
        }
        else -> null
    }

    /**
     * Here position indexes items directly rather than being an adapter position, so 0 is the
     * first content item. Only image, sound, video and PDF items carry a file id; every other type
     * gives null.
     */
    fun getFileIdAt(position: Int): String? {
        val content = items[position].content

        return when (content) {
            is OpenClass.Image -> content.fileId
            is OpenClass.Sound -> content.fileId
            is OpenClass.Vod -> content.fileId
            is OpenClass.Pdf -> content.fileId
            else -> null
        }
    }

    /**
     * Alignment is stored on the header, but every row reads it in applyAlign, so all rows, the
     * header included, are rebound.
     */
    fun setAlign(align: OpenClass.Align) {
        header.align = align
        notifyItemRangeChanged(0, itemCount)
    }

    fun setFocusListener(listener: EditFocusListener) {
        this.focusListener = listener
    }

    fun setItemListener(listener: ItemActionListener) {
        this.itemListener = listener
    }

    /**
     * The new item's adapter position equals items.size after the add. With two items, adding a
     * third gives itemCount 4, so a representative request lands on position 3, and it is honoured
     * only when representativeIndex is still -1. Bulk restores pass scroll = false.
     */
    private fun addContent(content: Content, representative: Boolean = false, scroll: Boolean = true) {
        items.add(ContentItem(content))
        if (representative && representativeIndex == -1) {
            setRepresentativeAt(itemCount - 1)
        }

        notifyItemInserted(items.size)
        if (scroll) {
            recyclerView?.smoothScrollToPosition(itemCount - 1)
        }
    }

    /**
     * focusNewText is set before either branch, so whichever text row binds next, reused or new,
     * gets the keyboard.
     */
    fun addText() {
        focusNewText = true

        // 마지막 아이템이 빈 텍스트면 새로 추가하지 않고 그 아이템으로 이동한다
        val last = items.getOrNull(itemCount - 2)?.content
        if (last is OpenClass.Text && last.caption.isEmpty()) {
            // Rebinding the empty trailing row lets bindText consume focusNewText on it.
            notifyItemChanged(itemCount - 1)
            recyclerView?.smoothScrollToPosition(itemCount - 1)
            return
        }

        addContent(OpenClass.Text())
    }

    /**
     * Dividers carry no data and are never passed as representative.
     */
    fun addDivision() {
        addContent(OpenClass.Division())
    }

    /**
     * Copies the resource fields into a new image and requests the representative role, which it
     * gets only if none is set. localFile is kept so that bindPhoto can fall back to it when the
     * path fails to load.
     */
    fun addImage(resource: OpenClassResource) {
        addContent(OpenClass.Image().apply {
            filePath = resource.filePath
            fileName = resource.fileName
            imageWidth = resource.imageWidth
            imageHeight = resource.imageHeight
            fileSize = resource.fileSize
            fileId = resource.fileId
            localFile = resource.localFile
        }, true)
    }

    /**
     * The size comes from MimeUtils.getUriInfo on the uri. The id, access key and thumbnail URL
     * are supplied by the caller, and the video may become representative.
     */
    fun addVod(uri: Uri, accessKey: String, fileId: String, thumbnailUrl: String) {
        val resource = MimeUtils.getUriInfo(uri)
        addContent(
                OpenClass.Vod().apply {
                    this.fileId = fileId
                    this.fileKey = accessKey
                    this.fileSize = resource.size
                    this.thumbnailPath = thumbnailUrl
                },
                true
        )
    }

    /**
     * Sounds and PDFs are added without a representative request, so they never take that role
     * through these methods.
     */
    fun addSound(resource: OpenClassResource) {
        addContent(OpenClass.Sound().apply {
            this.filePath = resource.filePath
            this.fileName = resource.fileName
            this.fileSize = resource.fileSize
            this.fileId = resource.fileId
        })
    }

    /**
     * bindPdf shows fileName as the row's description.
     */
    fun addPdf(resource: OpenClassResource) {
        addContent(OpenClass.Pdf().apply {
            this.filePath = resource.filePath
            this.fileName = resource.fileName
            this.fileSize = resource.fileSize
            this.fileId = resource.fileId
        })
    }

    /**
     * The uri's full string is stored as videoId. When no thumbnailPath is set, bindYoutube puts
     * videoId into the thumbnail addresses it tries.
     */
    fun addYoutube(uri: Uri) {
        addContent(OpenClass.Youtube().apply {
            this.videoId = uri.toString()
        }, true)
    }

    /**
     * Links are not representative candidates; the uri text is stored and shown as is.
     */
    fun addLink(uri: Uri) {
        addContent(OpenClass.Link().apply {
            this.url = uri.toString()
        })
    }

    /**
     * Clearing first drops the old holder's flag and rebinds that row, then the new position is
     * flagged. A negative index is ignored by setRepresentativeAt, which leaves
     * representativeIndex at -1.
     */
    fun moveRepresentative(index: Int) {
        clearRepresentativeAt(representativeIndex)
        setRepresentativeAt(index)
        notifyItemChanged(index)
    }

    /**
     * A new header image takes the representative role from whichever row held it.
     */
    fun setHeaderResource(resource: OpenClassResource) {
        header.apply {
            filePath = resource.filePath
            fileName = resource.fileName
            imageWidth = resource.imageWidth
            imageHeight = resource.imageHeight
            fileSize = resource.fileSize
            fileId = resource.fileId
        }

        clearRepresentativeAt(representativeIndex)
        setRepresentativeAt(0)
        notifyItemChanged(0)
    }

    /**
     * imageEdited is an adapter position. Only when it is the current representative is the role
     * dropped and reassigned by refreshRepresentativeImage, which now sees an empty header path
     * and picks the first image, video or YouTube item. For example, resetHeader(0) while
     * representativeIndex is 0 moves the role to the first media row, or leaves -1 if there is
     * none.
     */
    fun resetHeader(imageEdited: Int) {
        header.apply {
            filePath = ""
            fileName = ""
            imageWidth = 0
            imageHeight = 0
            fileSize = 0
            fileId = ""
        }

        if (clearRepresentativeAt(imageEdited)) {
            refreshRepresentativeImage()
        }
    }

    /**
     * representativeIndex is not reset here. Restored items can take the representative role only
     * if it is still -1. Links and dividers are restored like texts.
     */
    fun setContents(contents: List<Content>) {
        // Restored contents get fresh ContentItems with showCaption false, so every caption field
        // starts hidden.
        items.clear()
        notifyItemRemoved(1)

        // Only image, video and YouTube contents pass their stored representativeImage flag.
        // Scrolling is off for the whole restore.
        for (c in contents) {
            when (c) {
                is OpenClass.Image -> addContent(c, c.representativeImage, false)
                is OpenClass.Vod -> addContent(c, c.representativeImage, false)
                is OpenClass.Youtube -> addContent(c, c.representativeImage, false)
                is OpenClass.Text, is OpenClass.Sound, is OpenClass.Pdf, is OpenClass.Link, is OpenClass.Division -> addContent(c, false, false)
            }
        }
    }

    /**
     * Shows the caption field on the next bind and asks a bind to focus it.
     */
    fun startCaptionEdit(pos: Int) {
        val item = getItem(pos)
        item.showCaption = true

        focusPending = true
        notifyItemChanged(pos)
    }

    /**
     * Empties the caption for each caption-bearing type; text and divider contents are left alone.
     * The contents are mutated in place, so contentsWithIndex and contentsCopy report the empty
     * caption afterwards.
     */
    fun clearCaption(pos: Int) {
        val item = getItem(pos)

        when (item.content) {
            is OpenClass.Image -> item.content.caption = ""
            is OpenClass.Vod -> item.content.caption = ""
            is OpenClass.Youtube -> item.content.caption = ""
            is OpenClass.Sound -> item.content.caption = ""
            is OpenClass.Link -> item.content.caption = ""
            is OpenClass.Pdf -> item.content.caption = ""
        }

        item.showCaption = false
        notifyItemChanged(pos)
    }

    /**
     * from and to are adapter positions, and a toIdx below zero is a drop onto the header, which
     * is refused. The representative follows the swap: moving it from 2 to 3 sets 3, and moving
     * row 3 onto a representative row 2 also sets 3. swap and notifyItemMoved describe the same
     * change only when from and to are neighbours.
     */
    fun moveItem(from: Int, to: Int) {
        val fromIdx = from - 1
        val toIdx = to - 1
        if (toIdx >= 0) {
            when (representativeIndex) {
                from -> representativeIndex = to
                to -> representativeIndex = from
            }

            Collections.swap(items, fromIdx, toIdx)
            notifyItemMoved(from, to)
        }
    }

    /**
     * pos is an adapter position. The representative check runs before removeAt because
     * clearRepresentativeAt reads items[pos - 1]. Otherwise, selectFirstRepresentative finds the
     * flagged item at its shifted position: with the representative at 5, removing 2 leaves the
     * flag on the item now at 4. A header representative stays at 0.
     */
    fun removeItem(pos: Int) {
        val clearRepresentative = clearRepresentativeAt(pos)

        items.removeAt(pos - 1)
        notifyItemRemoved(pos)

        if (clearRepresentative) {
            refreshRepresentativeImage()
        } else {
            selectFirstRepresentative()
        }
    }

    /**
     * The extra row is the header at position 0.
     */
    override fun getItemCount(): Int = items.size + 1

    /**
     * The inner when is an expression over ContentType, so it must name every enum value.
     */
    override fun getItemViewType(position: Int): Int = when {
        position == 0 -> TYPE_HEADER
        else -> when (getItem(position).content.type) {
            ContentType.Text -> TYPE_TEXT
            ContentType.Image -> TYPE_PHOTO
            ContentType.Vod -> TYPE_VIDEO
            ContentType.Sound -> TYPE_VOICE
            ContentType.Youtube -> TYPE_VIDEO_YOUTUBE
            ContentType.Link -> TYPE_URL
            ContentType.Pdf -> TYPE_PDF
            ContentType.Division -> TYPE_DIVISION
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    /**
     * Each row is the shared base layout with a type-specific layout inflated into its
     * contentFrameLayout. The holder built here is captured by the listeners below, which read
     * adapterPosition when an event fires, so they stay correct after moves and removals.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_authoring_tool_base, parent, false)
        val viewHolder = when (viewType) {
            TYPE_HEADER -> {
                LayoutInflater.from(parent.context).inflate(R.layout.item_authoring_tool_header, view.findViewById<ConstraintLayout>(ViewIds.contentFrameLayout), true)
                HeaderViewHolder(view)
            }

            TYPE_TEXT -> {
                LayoutInflater.from(parent.context).inflate(R.layout.item_authoring_tool_text, view.findViewById<ConstraintLayout>(ViewIds.contentFrameLayout), true)
                TextViewHolder(view)
            }

            TYPE_PHOTO -> {
                // Photo and PDF frames wrap their content width, so the left and right constraints
                // set in applyAlign decide where the frame sits.
                view.findViewById<ConstraintLayout>(ViewIds.contentFrameLayout).layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                LayoutInflater.from(parent.context).inflate(R.layout.item_authoring_tool_photo, view.findViewById<ConstraintLayout>(ViewIds.contentFrameLayout), true)
                PhotoViewHolder(view)
            }

            TYPE_VIDEO -> {
                LayoutInflater.from(parent.context).inflate(R.layout.item_authoring_tool_video, view.findViewById<ConstraintLayout>(ViewIds.contentFrameLayout), true)
                VideoViewHolder(view)
            }

            TYPE_VIDEO_YOUTUBE -> {
                LayoutInflater.from(parent.context).inflate(R.layout.item_authoring_tool_video_youtube, view.findViewById<ConstraintLayout>(ViewIds.contentFrameLayout), true)
                YoutubeViewHolder(view)
            }

            TYPE_VOICE -> {
                LayoutInflater.from(parent.context).inflate(R.layout.item_authoring_tool_voice, view.findViewById<ConstraintLayout>(ViewIds.contentFrameLayout), true)
                SoundViewHolder(view)
            }

            TYPE_URL -> {
                LayoutInflater.from(parent.context).inflate(R.layout.item_authoring_tool_url, view.findViewById<ConstraintLayout>(ViewIds.contentFrameLayout), true)
                LinkViewHolder(view)
            }

            TYPE_PDF -> {
                view.findViewById<ConstraintLayout>(ViewIds.contentFrameLayout).layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                LayoutInflater.from(parent.context).inflate(R.layout.item_authoring_tool_pdf, view.findViewById<ConstraintLayout>(ViewIds.contentFrameLayout), true)
                PdfViewHolder(view)
            }

            TYPE_DIVISION -> {
                LayoutInflater.from(parent.context).inflate(R.layout.item_authoring_tool_division, view.findViewById<ConstraintLayout>(ViewIds.contentFrameLayout), true)
                DivisionViewHolder(view)
            }

            else -> TextViewHolder(view)
        }

        if (viewType == TYPE_HEADER) {
            // HeaderViewHolder's own init also adds a title watcher that does the same conversion.
            view.findViewById<EditText>(ViewIds.headerEditText).addTextChangedListener(HeaderTitleWatcher())
        }

        if (viewType == TYPE_TEXT) {
            // The newline filter and the watcher below apply only to text rows.
            view.findViewById<EditText>(ViewIds.bodyEditText).filters = arrayOf(captionFilter)
            view.findViewById<EditText>(ViewIds.bodyEditText).addTextChangedListener(object : SimpleTextWatcher() {
                override fun afterTextChanged(s: Editable?) {
                    // MetricAffectingSpan covers spans such as StyleSpan, RelativeSizeSpan and
                    // TypefaceSpan. Removing all of them keeps the body unstyled before it is
                    // stored as a plain String.
                    s?.getSpans(0, s.length, MetricAffectingSpan::class.java)?.forEach {
                        s.removeSpan(it)
                    }

                    val item = getItem(viewHolder.adapterPosition)
                    val content = item.content

                    // Only Text contents take body edits.
                    if (content is OpenClass.Text) {
                        content.caption = s.toString()
                    }
                }
            })
        }

        // Shared caption watcher. Only the six listed caption-bearing types are updated, so edits
        // reaching it from any other row change nothing. The setText calls in the bind methods
        // also fire it, which writes the same value back.
        view.findViewById<EditText>(ViewIds.captionEditText).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                val item = getItem(viewHolder.adapterPosition)
                val content = item.content

                when (content) {
                    is OpenClass.Image -> content.caption = s.toString()
                    is OpenClass.Vod -> content.caption = s.toString()
                    is OpenClass.Sound -> content.caption = s.toString()
                    is OpenClass.Youtube -> content.caption = s.toString()
                    is OpenClass.Link -> content.caption = s.toString()
                    is OpenClass.Pdf -> content.caption = s.toString()
                }
            }
        })

        // A drag starts on ACTION_DOWN on the handle, with no long press needed. Returning false
        // leaves the event to the view.
        view.findViewById<ImageView>(ViewIds.dragHandleImage).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.action) {
                    MotionEvent.ACTION_DOWN -> itemTouchHelper.startDrag(viewHolder)
                }

                return false
            }
        })

        view.findViewById<ImageButton>(ViewIds.moreImageButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // 메뉴에 표시할 항목을 비트 플래그로 모아 전달한다
                var flag = 0
                // Worked values: a non-representative photo with its caption hidden gives 64 | 16
                // | 2 = 82, a header with an image that is not representative gives 4 | 8 | 2 =
                // 14, and a text row gives 64.
                if (viewHolder !is HeaderViewHolder) {
                    flag = flag or 64
                }
                if (viewHolder is PhotoViewHolder || viewHolder is VideoViewHolder || viewHolder is SoundViewHolder || viewHolder is YoutubeViewHolder || viewHolder is LinkViewHolder || viewHolder is PdfViewHolder) {
                    // isShown checks this view and all its ancestors, so the choice between 32 and
                    // 16 follows what is on screen rather than item.showCaption.
                    flag = flag or when (viewHolder.captionEditText.isShown) {
                        true -> 32
                        else -> 16
                    }
                }

                if (viewHolder is HeaderViewHolder) {
                    flag = flag or 4
                    flag = flag or when (header.filePath.isEmpty()) {
                        true -> 0
                        else -> 8
                    }

                    // The header's adapterPosition is 0, so it gets the 2 bit only when it has an
                    // image and representativeIndex points elsewhere.
                    if (representativeIndex != viewHolder.adapterPosition && header.filePath.isNotEmpty()) {
                        flag = flag or 2
                    }
                } else {
                    // Only image, video and YouTube rows can get the 2 bit; sound, link, PDF, text
                    // and divider rows never do.
                    if (viewHolder is PhotoViewHolder || viewHolder is VideoViewHolder || viewHolder is YoutubeViewHolder) {
                        if (representativeIndex != viewHolder.adapterPosition) {
                            flag = flag or 2
                        }
                    }
                }

                // This adapter does not override getItemId, so the id passed is
                // RecyclerView.NO_ID.
                itemListener?.onItemMenuClick(viewHolder.itemView, viewHolder.adapterPosition, viewHolder.itemId, flag)
            }
        })

        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The casts rely on onCreateViewHolder having built the matching holder for the same view
        // type.
        when (getItemViewType(position)) {
            TYPE_HEADER -> bindHeader(holder as HeaderViewHolder, position)
            TYPE_TEXT -> bindText(holder as TextViewHolder, position)
            TYPE_PHOTO -> bindPhoto(holder as PhotoViewHolder, position)
            TYPE_VIDEO -> bindVideo(holder as VideoViewHolder, position)
            TYPE_VIDEO_YOUTUBE -> bindYoutube(holder as YoutubeViewHolder, position)
            TYPE_VOICE -> bindSound(holder as SoundViewHolder, position)
            TYPE_URL -> bindLink(holder as LinkViewHolder, position)
            TYPE_PDF -> bindPdf(holder as PdfViewHolder, position)
        }
    }

    /**
     * With a header image, the row switches to light text and a white more icon over the darkened
     * image. Without one, it uses dark text and hides the image view.
     */
    private fun bindHeader(holder: HeaderViewHolder, position: Int) {
        with(header) {
            if (filePath.isEmpty()) {
                holder.headerEditText.setHintTextColor(getColor(holder.headerEditText.context, R.color.warm_grey))
                holder.headerEditText.setTextColor(getColor(holder.headerEditText.context, R.color.black))

                holder.moreImageButton.setImageResource(R.drawable.comm_sub_ic_more)
                holder.representativeImageView.visibility = View.GONE
            } else {
                holder.headerEditText.setHintTextColor(getColor(holder.headerEditText.context, R.color.greyish_two))
                holder.headerEditText.setTextColor(getColor(holder.headerEditText.context, R.color.white))

                holder.moreImageButton.setImageResource(R.drawable.comm_sub_ic_more_w)
                holder.representativeImageView.visibility = View.VISIBLE

                // The path is captured before the request starts, so the listener writes back the
                // path this request actually loaded. Returning false from both callbacks lets
                // Glide handle the target as usual.
                val loadedPath = filePath
                GlideApp.with(holder.representativeImageView)
                        .loadDrawableWithBaseUrl(filePath)
                        .overrideRatio(holder.representativeImageView.context, 16, 7)
                        .apply(RequestOptions.bitmapTransform(ColorFilterTransformation(getColor(holder.representativeImageView.context, R.color.black_50))))
                        .listener(object : RequestListener<Drawable> {
                            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                // 이미지 로드에 성공한 경우 파일패스를 헤더에 반영한다
                                header.filePath = loadedPath
                                return false
                            }

                            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                                return false
                            }
                        })
                        .into(holder.representativeImageView)
            }
        }

        // setText fires both title watchers, which store the title with "\r\n" line ends. The
        // cursor is then moved to the end.
        holder.headerEditText.setText(header.title)
        holder.headerEditText.setSelectionFromLastIndex()

        holder.representativeImageSettingTextView.visibility = if (header.representativeImage) {
            View.VISIBLE
        } else {
            View.GONE
        }

        holder.applyAlign(header.align)
    }

    /**
     * First tries filePath through loadDrawableWithBaseUrl. If that load fails, the error request
     * loads image.localFile. Each request has icon_notfile as its error image and sizes the view
     * from the stored width and height, with 16 and 9 passed to resizeViewRatio.
     */
    private fun bindPhoto(holder: PhotoViewHolder, position: Int) {
        val item = getItem(position)
        val image = item.content as OpenClass.Image
        val filePath = image.filePath

        val request = GlideApp.with(holder.imageView)
                .loadDrawableWithBaseUrl(filePath)
                .error(R.drawable.icon_notfile)
                .resizeViewRatio(holder.imageView, image.imageWidth, image.imageHeight, 16, 9)
                .error(
                        GlideApp.with(holder.imageView)
                                .load(image.localFile)
                                .error(R.drawable.icon_notfile)
                                .resizeViewRatio(holder.imageView, image.imageWidth, image.imageHeight, 16, 9)
                )

        // The result goes into a PhotoLoadListener target built from the holder, view, adapter,
        // path and image, rather than straight into the ImageView.
        request.into(PhotoLoadListener(holder, holder.imageView, this, filePath, image, holder))

        holder.fileSizeTextView.text = FormatUtils.INSTANCE.formatSize(image.fileSize)

        holder.captionEditText.setText(image.caption)
        // Visibility follows item.showCaption, not whether the caption has text. startCaptionEdit
        // and clearCaption toggle that flag.
        holder.captionEditText.visibility = if (item.showCaption) View.VISIBLE else View.GONE

        holder.representativeImageSettingTextView.visibility = if (image.representativeImage) {
            View.VISIBLE
        } else {
            View.GONE
        }

        holder.applyAlign(header.align)
    }

    private fun bindVideo(holder: VideoViewHolder, position: Int) {
        val item = getItem(position)
        val vod = item.content as OpenClass.Vod
        val thumbnailPath = vod.thumbnailPath

        // The video thumbnail gets the same black_50 color filter as the header image and is drawn
        // through a VideoThumbnailListener target.
        GlideApp.with(holder.videoImageView)
                .load(thumbnailPath)
                .apply(RequestOptions.bitmapTransform(ColorFilterTransformation(getColor(holder.videoImageView.context, R.color.black_50))))
                .into(VideoThumbnailListener(holder, holder.videoImageView, this, thumbnailPath, holder))

        holder.fileSizeTextView.text = FormatUtils.INSTANCE.formatSize(vod.fileSize)

        holder.captionEditText.setText(vod.caption)
        holder.captionEditText.visibility = if (item.showCaption) View.VISIBLE else View.GONE

        holder.representativeImageSettingTextView.visibility = if (vod.representativeImage) {
            View.VISIBLE
        } else {
            View.GONE
        }

        holder.applyAlign(header.align)
    }

    private fun bindText(holder: TextViewHolder, position: Int) {
        val item = getItem(position)
        val text = item.content as OpenClass.Text

        // setText fires the body watcher, which writes the same caption back into the content.
        holder.bodyEditText.setText(text.caption)
        holder.bodyEditText.setSelectionFromLastIndex()
        holder.applyAlign(header.align)

        // Consuming the flag here means only the first text row bound after addText opens the
        // keyboard.
        if (focusNewText) {
            focusNewText = false
            holder.bodyEditText.showKeyboard()
        }
    }

    private fun bindYoutube(holder: YoutubeViewHolder, position: Int) {
        val item = getItem(position)
        val youtube = item.content as OpenClass.Youtube
        val videoId = youtube.videoId

        val thumbnailPath = youtube.thumbnailPath

        // Draws the thumbnail and only then consumes focusPending, so caption focus waits until
        // the row has its image.
        val target = object : DrawableImageViewTarget(holder.youtubeThumbnailImageView) {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                super.onResourceReady(resource, transition)

                if (focusPending) {
                    focusPending = false
                    holder.captionEditText.requestFocus()
                    holder.captionEditText.showKeyboard()
                }
            }
        }

        // A stored thumbnail path wins. Otherwise two addresses built from videoId are tried, the
        // second only if the first fails, and both requests report to the same
        // YoutubeThumbnailListener made with this content.
        if (thumbnailPath.isNotEmpty()) {
            GlideApp.with(holder.youtubeThumbnailImageView)
                    .load(thumbnailPath)
                    .apply(RequestOptions.bitmapTransform(ColorFilterTransformation(getColor(holder.youtubeThumbnailImageView.context, R.color.black_50))))
                    .into(target)
        } else {
            val listener = YoutubeThumbnailListener(youtube)
            val errRequest = GlideApp.with(holder.youtubeThumbnailImageView)
                    .load(String.format("https://img.youtube.com/vi/%s/hqdefault.jpg", videoId))
                    .apply(RequestOptions.bitmapTransform(ColorFilterTransformation(getColor(holder.youtubeThumbnailImageView.context, R.color.black_50))))
                    .listener(listener)

            GlideApp.with(holder.youtubeThumbnailImageView)
                    .load(String.format("https://img.youtube.com/vi/%s/maxresdefault.jpg", videoId))
                    .apply(RequestOptions.bitmapTransform(ColorFilterTransformation(getColor(holder.youtubeThumbnailImageView.context, R.color.black_50))))
                    .listener(listener)
                    .error(errRequest)
                    .into(target)
        }

        holder.captionEditText.setText(youtube.caption)
        holder.captionEditText.visibility = if (item.showCaption) View.VISIBLE else View.GONE

        holder.representativeImageSettingTextView.visibility = if (youtube.representativeImage) {
            View.VISIBLE
        } else {
            View.GONE
        }

        holder.applyAlign(header.align)
    }

    /**
     * Sound rows consume focusPending as soon as they bind, since they have no image to wait for.
     */
    private fun bindSound(holder: SoundViewHolder, position: Int) {
        val item = getItem(position)
        val sound = item.content as OpenClass.Sound
        val size = sound.fileSize

        holder.fileSizeTextView.text = FormatUtils.INSTANCE.formatSize(size)
        holder.captionEditText.setText(sound.caption)
        holder.captionEditText.visibility = if (item.showCaption) View.VISIBLE else View.GONE
        holder.applyAlign(header.align)

        if (focusPending) {
            focusPending = false
            holder.captionEditText.requestFocus()
            holder.captionEditText.showKeyboard()
        }
    }

    private fun bindLink(holder: LinkViewHolder, position: Int) {
        val item = getItem(position)
        val link = item.content as OpenClass.Link
        val url = link.url

        // The url is shown exactly as stored.
        holder.urlTextView.text = url
        holder.captionEditText.setText(link.caption)
        holder.captionEditText.visibility = if (item.showCaption) View.VISIBLE else View.GONE
        holder.applyAlign(header.align)

        if (focusPending) {
            focusPending = false
            holder.captionEditText.requestFocus()
            holder.captionEditText.showKeyboard()
        }
    }

    private fun bindPdf(holder: PdfViewHolder, position: Int) {
        val item = getItem(position)
        val pdf = item.content as OpenClass.Pdf

        // The PDF's file name serves as its description.
        holder.pdfDescriptionTextView.text = pdf.fileName
        holder.fileSizeTextView.text = FormatUtils.INSTANCE.formatSize(pdf.fileSize)

        holder.captionEditText.setText(pdf.caption)
        holder.captionEditText.visibility = if (item.showCaption) View.VISIBLE else View.GONE
        holder.applyAlign(header.align)

        if (focusPending) {
            focusPending = false
            holder.captionEditText.requestFocus()
            holder.captionEditText.showKeyboard()
        }
    }

    /**
     * Converts an adapter position to an items index. Position 0 would index -1 and throw, so call
     * this only with positions of 1 or more.
     */
    private fun getItem(position: Int) = items[position - 1]

    /**
     * Picks a representative from scratch: the header if it has a file path, otherwise the first
     * image, video or YouTube item in display order. With an empty header and items [Text, Sound,
     * Vod, Image], the Vod at position 3 is flagged. Older flags are not cleared here, so callers
     * clear them first.
     */
    private fun refreshRepresentativeImage() {
        var representativeIndex: Int = -1

        if (header.filePath.isEmpty()) {
            for (idx in 1 until itemCount) {
                val item = getItem(idx)
                when (val content = item.content) {
                    is OpenClass.Image -> {
                        content.representativeImage = true
                        representativeIndex = idx
                        break
                    }

                    is OpenClass.Vod -> {
                        content.representativeImage = true
                        representativeIndex = idx
                        break
                    }

                    is OpenClass.Youtube -> {
                        content.representativeImage = true
                        representativeIndex = idx
                        break
                    }
                }
            }
        } else {
            header.representativeImage = true
            representativeIndex = 0
        }

        this.representativeIndex = representativeIndex
        // Rebinds the new holder so its label appears. With no candidate, the index stays -1 and
        // nothing is rebound.
        if (representativeIndex != -1) {
            notifyItemChanged(representativeIndex)
        }
    }

    /**
     * Flags the content and records its position, but neither clears the previous holder nor
     * notifies; callers do both. A negative position returns with no change. For a positive
     * position whose content is not an image, video or YouTube item, no flag is set but the index
     * is still recorded.
     */
    private fun setRepresentativeAt(position: Int) {
        when (position) {
            0 -> header.representativeImage = true
            else -> {
                if (position > 0) {
                    val item = items[position - 1]
                    when (val content = item.content) {
                        is OpenClass.Image -> content.representativeImage = true
                        is OpenClass.Vod -> content.representativeImage = true
                        is OpenClass.Youtube -> content.representativeImage = true
                    }
                } else {
                    return
                }
            }
        }

        representativeIndex = position
    }

    /**
     * Acts only when position is the current representative: it drops that flag, sets -1, rebinds
     * the row and returns true. Any other position returns false with nothing changed. It must run
     * while items still holds that row.
     */
    private fun clearRepresentativeAt(position: Int): Boolean {
        if (representativeIndex == position) {
            when {
                position == 0 -> header.representativeImage = false
                position > 0 -> {
                    val item = items[position - 1]
                    when (val content = item.content) {
                        is OpenClass.Image -> content.representativeImage = false
                        is OpenClass.Vod -> content.representativeImage = false
                        is OpenClass.Youtube -> content.representativeImage = false
                    }
                }
            }

            representativeIndex = -1
            notifyItemChanged(position)

            return true
        }

        return false
    }

    /**
     * Rebuilds representativeIndex from the flags after positions shift, using the first image,
     * video or YouTube item whose representativeImage is true. If none is flagged, the current
     * value is kept, which is how a header representative at 0 survives a removal.
     */
    private fun selectFirstRepresentative() {
        var representativeIndex: Int = -1

        for (idx in 1 until itemCount) {
            val item = getItem(idx)

            val isRepresentative = when (val content = item.content) {
                is OpenClass.Image -> content.representativeImage
                is OpenClass.Vod -> content.representativeImage
                is OpenClass.Youtube -> content.representativeImage
                else -> false
            }

            if (isRepresentative) {
                representativeIndex = idx
                break
            }
        }

        if (representativeIndex != -1) {
            // The item is already flagged, so this call mainly stores the new position.
            setRepresentativeAt(representativeIndex)
            notifyItemChanged(representativeIndex)
        }
    }

    /**
     * Implemented by the host to hear about touches and focus changes on the header title, body
     * and caption fields.
     */
    interface EditFocusListener {
        fun onEditTouched(field: View)
        fun onEditFocusChanged(field: View, hasFocus: Boolean)
    }

    private inner class HeaderTitleWatcher : SimpleTextWatcher() {
        override fun afterTextChanged(s: Editable?) {
            // The lookbehind turns only bare "\n" into "\r\n" and leaves existing pairs alone:
            // "a\nb\r\nc" becomes "a\r\nb\r\nc".
            header.title = s.toString().replace(Regex("(?<!\r)\n"), "\r\n")
        }
    }

    interface ItemActionListener {
        /**
         * item_mask carries the bit flags assembled by the more-button click.
         */
        fun onItemMenuClick(view: View, holderIndex: Int, holderId: Long, item_mask: Int)
        fun onItemLongClick(view: View, holderIndex: Int, holderId: Long)
    }

    /**
     * showCaption is per-row UI state kept beside the content rather than in it, so setContents
     * resets it.
     */
    private data class ContentItem(val content: Content, var showCaption: Boolean = false)

    @SuppressLint("ClickableViewAccessibility")
    open inner class BaseViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
        val representativeImageView: ImageView = rootView.findViewById(ViewIds.representativeImageView)
        val dragHandleImage: ImageView = rootView.findViewById(ViewIds.dragHandleImage)
        private val contentFrameLayout: ConstraintLayout = rootView.findViewById(ViewIds.contentFrameLayout)
        val representativeImageSettingTextView: TextView = rootView.findViewById(ViewIds.representativeImageSettingTextView)
        val fileSizeTextView: TextView = rootView.findViewById(ViewIds.fileSizeTextView)
        val captionEditText: EditText = rootView.findViewById(ViewIds.captionEditText)
        val moreImageButton: ImageButton = rootView.findViewById(ViewIds.moreImageButton)

        init {
            fileSizeTextView.visibility = View.GONE
            // Reports touches on ACTION_UP and returns false, so the EditText still handles focus
            // and cursor placement.
            captionEditText.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    when (event.action) {
                        MotionEvent.ACTION_UP -> focusListener?.onEditTouched(v)
                    }

                    return false
                }
            })

            captionEditText.setOnFocusChangeListener(object : View.OnFocusChangeListener {
                override fun onFocusChange(v: View, hasFocus: Boolean) {
                    focusListener?.onEditFocusChanged(v, hasFocus)
                }
            })
        }

        /**
         * Places the content frame by which parent edges it is constrained to: left only, both
         * (centred), or right only. Justified is treated as Left. Reassigning layoutParams
         * requests a new layout after the in-place edits, and the caption gravity follows the same
         * choice.
         */
        open fun applyAlign(align: OpenClass.Align) {
            with(contentFrameLayout.layoutParams as ConstraintLayout.LayoutParams) {
                when (align) {
                    OpenClass.Align.Left, OpenClass.Align.Justified -> {
                        leftToLeft = ConstraintSet.PARENT_ID
                        rightToRight = ConstraintSet.UNSET
                    }

                    OpenClass.Align.Center -> {
                        leftToLeft = ConstraintSet.PARENT_ID
                        rightToRight = ConstraintSet.PARENT_ID
                    }

                    OpenClass.Align.Right -> {
                        leftToLeft = ConstraintSet.UNSET
                        rightToRight = ConstraintSet.PARENT_ID
                    }
                }

                contentFrameLayout.layoutParams = this
            }

            captionEditText.gravity = when (align) {
                OpenClass.Align.Left, OpenClass.Align.Justified -> Gravity.START
                OpenClass.Align.Center -> Gravity.CENTER
                OpenClass.Align.Right -> Gravity.END
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    inner class HeaderViewHolder(private val rootView: View) : BaseViewHolder(rootView) {
        val headerEditText: EditText = rootView.findViewById(ViewIds.headerEditText)

        init {
            dragHandleImage.visibility = View.GONE
            fileSizeTextView.visibility = View.GONE
            captionEditText.visibility = View.GONE

            val rs_layout = representativeImageSettingTextView.layoutParams as ConstraintLayout.LayoutParams
            rs_layout.topMargin = DisplayUtils.INSTANCE.dpToPx(15, representativeImageSettingTextView.context)
            rs_layout.marginStart = DisplayUtils.INSTANCE.dpToPx(15, representativeImageSettingTextView.context)

            // setRawInputType sets the keyboard's input class without the transformation and line
            // changes that setInputType applies to the view.
            headerEditText.setRawInputType(InputType.TYPE_CLASS_TEXT)

            headerEditText.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    when (event?.action) {
                        MotionEvent.ACTION_UP -> {
                            v?.let {
                                focusListener?.onEditTouched(it)
                            }
                        }
                    }

                    return false
                }
            })

            // onCreateViewHolder also attaches HeaderTitleWatcher, so each edit stores the same
            // converted title twice.
            headerEditText.addTextChangedListener(object : SimpleTextWatcher() {
                override fun afterTextChanged(s: Editable?) {
                    header.title = s.toString().replace(Regex("(?<!\r)\n"), "\r\n")
                }
            })

            headerEditText.setOnFocusChangeListener(object : View.OnFocusChangeListener {
                override fun onFocusChange(v: View?, hasFocus: Boolean) {
                    v?.let {
                        focusListener?.onEditFocusChanged(it, hasFocus)
                    }
                }
            })
        }

        /**
         * Only Left keeps the title at the start; Center, Right and Justified all centre it. The
         * header frame itself is not repositioned.
         */
        override fun applyAlign(align: OpenClass.Align) {
            headerEditText.gravity = when (align) {
                OpenClass.Align.Left -> Gravity.START
                OpenClass.Align.Center, OpenClass.Align.Right, OpenClass.Align.Justified -> Gravity.CENTER
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    inner class TextViewHolder(rootView: View) : BaseViewHolder(rootView) {
        val bodyEditText: EditText = rootView.findViewById(ViewIds.bodyEditText)

        init {
            representativeImageSettingTextView.visibility = View.GONE
            fileSizeTextView.visibility = View.GONE
            captionEditText.visibility = View.GONE

            bodyEditText.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    when (event?.action) {
                        MotionEvent.ACTION_UP -> {
                            v?.let {
                                focusListener?.onEditTouched(it)
                            }
                        }
                    }

                    return false
                }
            })

            bodyEditText.setOnFocusChangeListener(object : View.OnFocusChangeListener {
                override fun onFocusChange(v: View?, hasFocus: Boolean) {
                    v?.let {
                        focusListener?.onEditFocusChanged(it, hasFocus)
                    }
                }
            })
        }

        /**
         * Justified falls back to START, the same as Left.
         */
        override fun applyAlign(align: OpenClass.Align) {
            bodyEditText.gravity = when (align) {
                OpenClass.Align.Left, OpenClass.Align.Justified -> Gravity.START
                OpenClass.Align.Center -> Gravity.CENTER
                OpenClass.Align.Right -> Gravity.END
            }
        }
    }

    inner class PhotoViewHolder(rootView: View) : BaseViewHolder(rootView) {
        val imageView: ImageView = rootView.findViewById(ViewIds.image)

        init {
            captionEditText.visibility = View.GONE

            // Long presses go to itemListener, and returning false leaves the event unconsumed.
            rootView.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View?): Boolean {
                    itemListener?.onItemLongClick(rootView, adapterPosition, itemId)
                    return false
                }
            })
        }
    }

    inner class VideoViewHolder(rootView: View) : BaseViewHolder(rootView) {
        val videoImageView: ImageView = rootView.findViewById(ViewIds.videoImageView)
        private val videoPlayImageButton: ImageButton = rootView.findViewById(ViewIds.videoPlayImageButton)
        private val videoPlayDescriptionTextView: TextView = rootView.findViewById(ViewIds.videoPlayDescriptionTextView)

        init {
            // The play button is for display only: it is disabled, its background is cleared, and
            // its description text is shown.
            videoPlayImageButton.isEnabled = false
            videoPlayImageButton.background = null
            videoPlayDescriptionTextView.visibility = View.VISIBLE
            captionEditText.visibility = View.GONE

            rootView.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View?): Boolean {
                    itemListener?.onItemLongClick(rootView, adapterPosition, itemId)
                    return false
                }
            })
        }
    }

    inner class YoutubeViewHolder(rootView: View) : BaseViewHolder(rootView) {
        val youtubeThumbnailImageView: ImageView = rootView.findViewById(ViewIds.youtubeThumbnailImageView)
        private val youtubePlayImageButton: ImageButton = rootView.findViewById(ViewIds.youtubePlayImageButton)
        private val youtubePlayDescriptionTextView: TextView = rootView.findViewById(ViewIds.youtubePlayDescriptionTextView)

        init {
            // Same display-only play button as the video row.
            youtubePlayImageButton.isEnabled = false
            youtubePlayImageButton.background = null
            youtubePlayDescriptionTextView.visibility = View.VISIBLE
            captionEditText.visibility = View.GONE

            rootView.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View?): Boolean {
                    itemListener?.onItemLongClick(rootView, adapterPosition, itemId)
                    return false
                }
            })
        }
    }

    inner class SoundViewHolder(rootView: View) : BaseViewHolder(rootView) {
        private val voiceDescriptionTextView: TextView = rootView.findViewById(ViewIds.voiceDescriptionTextView)

        init {
            voiceDescriptionTextView.visibility = View.VISIBLE
            representativeImageSettingTextView.visibility = View.GONE
            captionEditText.visibility = View.GONE

            // Sound rows show the size in grey with a zero-radius shadow and never show the
            // representative label.
            fileSizeTextView.setTextColor(getColor(fileSizeTextView.context, R.color.warm_grey))
            fileSizeTextView.setShadowLayer(0f, 0f, 0f, R.color.transparent)

            rootView.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View?): Boolean {
                    itemListener?.onItemLongClick(rootView, adapterPosition, itemId)
                    return false
                }
            })
        }
    }

    /**
     * Link rows register no long-press listener and show only the url and caption.
     */
    inner class LinkViewHolder(rootView: View) : BaseViewHolder(rootView) {
        val urlTextView: TextView = rootView.findViewById(ViewIds.urlTextView)

        init {
            representativeImageSettingTextView.visibility = View.GONE
            captionEditText.visibility = View.GONE
            fileSizeTextView.visibility = View.GONE
        }
    }

    inner class PdfViewHolder(rootView: View) : BaseViewHolder(rootView) {
        val pdfDescriptionTextView: TextView = rootView.findViewById(ViewIds.pdfDescriptionTextView)

        init {
            // Puts the PDF icon to the left of the description text.
            pdfDescriptionTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_pdf_g, 0, 0, 0)
            pdfDescriptionTextView.visibility = View.VISIBLE
            representativeImageSettingTextView.visibility = View.GONE
            captionEditText.visibility = View.GONE

            fileSizeTextView.setTextColor(getColor(fileSizeTextView.context, R.color.warm_grey))
            fileSizeTextView.setShadowLayer(0f, 0f, 0f, R.color.transparent)

            rootView.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View?): Boolean {
                    itemListener?.onItemLongClick(rootView, adapterPosition, itemId)
                    return false
                }
            })
        }
    }

    /**
     * Divider rows hide all shared extras, because they carry no data.
     */
    inner class DivisionViewHolder(rootView: View) : BaseViewHolder(rootView) {
        init {
            representativeImageSettingTextView.visibility = View.GONE
            fileSizeTextView.visibility = View.GONE
            captionEditText.visibility = View.GONE
        }
    }
}
