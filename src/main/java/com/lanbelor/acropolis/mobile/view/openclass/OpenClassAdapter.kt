/*
 * Shows one open-class page as a read-only list in a RecyclerView. setDetail takes the first page
 * of an OpenClassDetail, keeps its header and diffs its content list into the adapter. Each
 * ContentType maps to a view type number from 1 to 8. onCreateViewHolder wraps the matching layout
 * inside a shared base layout, and onBindViewHolder casts the holder and the content to the
 * matching subclasses, fills them in, then applies the header's alignment. The holders hide the
 * base layout's editing controls and pass taps to one optional OnItemClickListener, together with
 * the adapter position.
 */
package com.lanbelor.acropolis.mobile.view.openclass

import android.graphics.drawable.Drawable
import android.text.util.Linkify
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.lanbelor.acropolis.mobile.GlideApp
import com.lanbelor.acropolis.mobile.R
import com.lanbelor.acropolis.mobile.ViewIds
import com.lanbelor.acropolis.mobile.extensions.loadDrawableWithBaseUrl
import com.lanbelor.acropolis.mobile.extensions.resizeViewRatio
import com.lanbelor.acropolis.mobile.extensions.setTextColorFromId
import com.lanbelor.acropolis.mobile.model.data.OpenClass
import com.lanbelor.acropolis.mobile.model.data.OpenClass.Align
import com.lanbelor.acropolis.mobile.model.data.OpenClass.ContentType
import com.lanbelor.acropolis.mobile.model.data.OpenClassDetail

/**
 * Holds one page's header and contents. The view type numbers must agree across getItemViewType,
 * onCreateViewHolder and onBindViewHolder.
 */
class OpenClassBodyRecyclerViewAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Stays null until setOnItemClickListener is called. Holders call it through ?., so taps made
     * before then are dropped.
     */
    private var listener: OnItemClickListener? = null
    /**
     * This list is the source for getItemCount and the view types. It is replaced only inside
     * setContents.
     */
    private val items = mutableListOf<OpenClass.Content>()
    /**
     * Starts as a default Header() until setDetail runs. Only its align is read, and every bind
     * method reads it.
     */
    private var header = OpenClass.Header()

    /**
     * No bounds check, so a stale position throws IndexOutOfBoundsException.
     */
    private fun getContent(position: Int) = items[position]


    /**
     * Both checks use equals. An item whose data changed counts as a different item, so it shows
     * up as a removal plus an insertion, not as an in-place change.
     */
    private class ContentDiffCallback(private val oldList: List<OpenClass.Content>, private val newList: List<OpenClass.Content>) :
        DiffUtil.Callback() {
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList[oldItemPosition] == newList[newItemPosition]
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList[oldItemPosition] == newList[newItemPosition]
        }

        override fun getNewListSize(): Int = newList.size

        override fun getOldListSize(): Int = oldList.size
    }

    /**
     * oldList is the same object as items, not a copy. The diff must therefore be computed in full
     * before items is cleared; clearing first would compare the new data with itself.
     */
    private fun setContents(data: List<OpenClass.Content>) {
        val diffCallback = ContentDiffCallback(this.items, data)
        DiffUtil.calculateDiff(diffCallback).run {
            items.clear()
            items.addAll(data)
            // Dispatch happens after items holds the new data, so rebinds triggered by the updates
            // read the new contents.
            dispatchUpdatesTo(this@OpenClassBodyRecyclerViewAdapter)
        }
    }


    // 이벤트 콜백 등록
    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /**
     * Only pages[0] is used. An empty pages list throws IndexOutOfBoundsException, and a first
     * page that is not an OpenClass.Page throws ClassCastException.
     */
    fun setDetail(openClassDetail: OpenClassDetail) {
        // Header is set before the contents, so binds caused by the dispatched updates see the new
        // alignment.
        header = (openClassDetail.pages[0] as OpenClass.Page).header
        setContents((openClassDetail.pages[0] as OpenClass.Page).contents)
    }

    override fun getItemCount(): Int = items.size

    /**
     * The when is exhaustive with no else, so adding a ContentType fails to compile here until it
     * gets a number. For example, Pdf becomes 7, which creates a PdfHolder and binds through
     * bindPdf.
     */
    override fun getItemViewType(position: Int): Int {
        return when (getContent(position).type) {
            ContentType.Text -> 1
            ContentType.Image -> 2
            ContentType.Vod -> 3
            ContentType.Youtube -> 4
            ContentType.Sound -> 5
            ContentType.Link -> 6
            ContentType.Pdf -> 7
            ContentType.Division -> 8
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Each cast relies on onCreateViewHolder returning the holder class for the same number.
        // Division (8) binds nothing; its holder's init already hid the base views.
        when (getItemViewType(position)) {
            1 -> bindText(holder as TextHolder, position)
            2 -> bindImage(holder as PhotoHolder, position)
            3 -> bindVideo(holder as VideoHolder, position)
            4 -> bindYoutube(holder as YoutubeHolder, position)
            5 -> bindVoice(holder as VoiceHolder, position)
            6 -> bindLink(holder as LinkHolder, position)
            7 -> bindPdf(holder as PdfHolder, position)
            8 -> Unit
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Every item starts from this base frame. Each branch inflates its own layout into
        // contentFrameLayout with attachToRoot true, so one holder can find both the base views
        // and the inner views from baseView.
        val baseView = LayoutInflater.from(parent.context).inflate(R.layout.item_authoring_tool_base, parent, false)
        return when (viewType) {
            1 -> {
                LayoutInflater.from(parent.context).inflate(R.layout.item_authoring_tool_text, baseView.findViewById<ConstraintLayout>(ViewIds.contentFrameLayout), true)
                TextHolder(baseView)
            }
            2 -> {
                // The image frame wraps its content, so it shrinks to the image size and the
                // left/right constraints from applyAlign decide where it sits. Types that don't
                // set this keep the base layout's width.
                baseView.findViewById<ConstraintLayout>(ViewIds.contentFrameLayout).layoutParams.width = ConstraintSet.WRAP_CONTENT
                LayoutInflater.from(parent.context).inflate(R.layout.item_authoring_tool_photo, baseView.findViewById<ConstraintLayout>(ViewIds.contentFrameLayout), true)
                PhotoHolder(baseView)
            }
            3 -> {
                LayoutInflater.from(parent.context).inflate(R.layout.item_authoring_tool_video, baseView.findViewById<ConstraintLayout>(ViewIds.contentFrameLayout), true)
                VideoHolder(baseView)
            }
            4 -> {
                LayoutInflater.from(parent.context).inflate(R.layout.item_authoring_tool_video_youtube, baseView.findViewById<ConstraintLayout>(ViewIds.contentFrameLayout), true)
                YoutubeHolder(baseView)
            }
            5 -> {
                LayoutInflater.from(parent.context).inflate(R.layout.item_authoring_tool_voice, baseView.findViewById<ConstraintLayout>(ViewIds.contentFrameLayout), true)
                VoiceHolder(baseView)
            }
            6 -> {
                LayoutInflater.from(parent.context).inflate(R.layout.item_authoring_tool_url, baseView.findViewById<ConstraintLayout>(ViewIds.contentFrameLayout), true)
                LinkHolder(baseView)
            }
            7 -> {
                // The PDF frame also wraps its content, like the image, so alignment can move it.
                baseView.findViewById<ConstraintLayout>(ViewIds.contentFrameLayout).layoutParams.width = ConstraintSet.WRAP_CONTENT
                LayoutInflater.from(parent.context).inflate(R.layout.item_authoring_tool_pdf, baseView.findViewById<ConstraintLayout>(ViewIds.contentFrameLayout), true)
                PdfHolder(baseView)
            }
            8 -> {
                LayoutInflater.from(parent.context).inflate(R.layout.item_authoring_tool_division, baseView.findViewById<ConstraintLayout>(ViewIds.contentFrameLayout), true)
                DivisionHolder(baseView)
            }
            else -> TextHolder(baseView)
        }
    }

    private fun bindText(holder: TextHolder, position: Int) {
        // The cast assumes every Text-typed content is an OpenClass.Text. A mismatch throws
        // ClassCastException.
        val data = getContent(position) as OpenClass.Text
        holder.bodyTextView.text = data.caption
        // A null or blank caption is hidden with GONE, so it takes no space.
        holder.bodyTextView.visibility = if (data.caption.isNullOrBlank()) View.GONE else View.VISIBLE
        holder.applyAlign(header.align)
    }

    private fun bindImage(holder: PhotoHolder, position: Int) {
        val data = getContent(position) as OpenClass.Image

        val image = data.filePath

        val ratioWidth: Int
        val ratioHeight: Int
        // Falls back to 16:9 if either size is zero or negative. For example, 0×600 gives 16:9,
        // while 1200×800 keeps 1200:800. The raw width and height are still passed unchanged to
        // resizeViewRatio next to the chosen ratio.
        if (data.imageWidth > 0 && data.imageHeight > 0) {
            ratioWidth = data.imageWidth
            ratioHeight = data.imageHeight
        } else {
            ratioWidth = 16
            ratioHeight = 9
        }

        // FitImageTarget switches the view to FIT_XY once the drawable arrives. Failed loads show
        // icon_notfile.
        GlideApp
            .with(holder.imageView)
            .loadDrawableWithBaseUrl(image)
            .error(R.drawable.icon_notfile)
            .resizeViewRatio(holder.imageView, data.imageWidth, data.imageHeight, ratioWidth, ratioHeight)
            .into(FitImageTarget(holder, holder.imageView))

        holder.captionEditText.setText(data.caption)
        holder.captionEditText.visibility = if (data.caption.isNullOrBlank()) View.GONE else View.VISIBLE
        holder.applyAlign(header.align)
    }

    private fun bindVideo(holder: VideoHolder, position: Int) {
        val data = getContent(position) as OpenClass.Vod

        val image = data.thumbnailPath

        // No placeholder and no error drawable are set, so a failed thumbnail leaves the view
        // empty.
        GlideApp.with(holder.videoImageView)
            .load(image)
            .into(holder.videoImageView)

        holder.captionEditText.setText(data.caption)
        holder.captionEditText.visibility = if (data.caption.isNullOrBlank()) View.GONE else View.VISIBLE
        holder.applyAlign(header.align)
    }

    private fun bindYoutube(holder: YoutubeHolder, position: Int) {
        val data = getContent(position) as OpenClass.Youtube

        val media = data.videoId
        val thumbnail = data.thumbnailPath

        // Both fallback URLs are built only from videoId and are used only when no stored
        // thumbnail exists.
        val urlThumb = "https://img.youtube.com/vi/${media}/hqdefault.jpg"
        val urlMaxThumb = "https://img.youtube.com/vi/${media}/maxresdefault.jpg"

        // A stored thumbnail wins. Otherwise the maxresdefault image is requested, with the
        // hqdefault request passed to error().
        if (thumbnail.isNotEmpty()) {
            GlideApp.with(holder.youtubeThumbnailView)
                .load(data.thumbnailPath)
                .into(holder.youtubeThumbnailView)
        } else {
            GlideApp.with(holder.youtubeThumbnailView)
                .load(urlMaxThumb)
                .error(GlideApp.with(holder.youtubeThumbnailView).load(urlThumb))
                .into(holder.youtubeThumbnailView)
        }
        holder.captionEditText.setText(data.caption)
        holder.captionEditText.visibility = if (data.caption.isNullOrBlank()) View.GONE else View.VISIBLE
        holder.applyAlign(header.align)
    }

    /**
     * Only the caption is bound. The voice icon and the disabled seek bar are set once in
     * VoiceHolder's init.
     */
    private fun bindVoice(holder: VoiceHolder, position: Int) {
        val data = getContent(position) as OpenClass.Sound

        holder.captionEditText.setText(data.caption)
        holder.captionEditText.visibility = if (data.caption.isNullOrBlank()) View.GONE else View.VISIBLE
        holder.applyAlign(header.align)
    }

    private fun bindLink(holder: LinkHolder, position: Int) {
        val data = getContent(position) as OpenClass.Link

        // The link mask is set before the text because Linkify is applied when setText runs.
        // Setting the text first would leave the URL without links.
        holder.urlTextView.autoLinkMask = Linkify.ALL
        holder.urlTextView.linksClickable = true
        holder.urlTextView.text = data.url
        holder.captionEditText.setText(data.caption)
        holder.captionEditText.visibility = if (data.caption.isNullOrBlank()) View.GONE else View.VISIBLE
        holder.applyAlign(header.align)
    }

    private fun bindPdf(holder: PdfHolder, position: Int) {
        val data = getContent(position) as OpenClass.Pdf
        // The file name appears next to the PDF icon that PdfHolder's init sets.
        holder.pdfDescriptionTextView.text = data.fileName
        holder.captionEditText.setText(data.caption)
        holder.captionEditText.visibility = if (data.caption.isNullOrBlank()) View.GONE else View.VISIBLE
        holder.applyAlign(header.align)
    }

    /**
     * Finds the base layout's views and makes the item read-only. The caption gets a null key
     * listener, so it can't be typed into, and the drag handle, file size and more button are
     * hidden. The caption stays hidden until a bind method shows it.
     */
    open inner class ContentHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val dragHandleImage: ImageView = view.findViewById(ViewIds.dragHandleImage)
        private val contentFrameLayout: ConstraintLayout = view.findViewById(ViewIds.contentFrameLayout)
        private val fileSizeTextView: TextView = view.findViewById(ViewIds.fileSizeTextView)

        val captionEditText: EditText = view.findViewById(ViewIds.captionEditText)
        private val moreImageButton: ImageButton = view.findViewById(ViewIds.moreImageButton)

        init {
            captionEditText.setKeyListener(null)
            dragHandleImage.visibility = View.GONE
            fileSizeTextView.visibility = View.GONE
            moreImageButton.visibility = View.GONE
            captionEditText.visibility = View.GONE
        }

        /**
         * Left and Justified are handled the same way. Center constrains both sides to the parent,
         * and Left or Right clears the opposite side. The layout params are changed in place, not
         * replaced.
         */
        open fun applyAlign(align: Align) {
            when (align) {
                Align.Left, Align.Justified -> {
                    (contentFrameLayout.layoutParams as ConstraintLayout.LayoutParams).leftToLeft = ConstraintSet.PARENT_ID
                    (contentFrameLayout.layoutParams as ConstraintLayout.LayoutParams).rightToRight = ConstraintSet.UNSET
                }
                Align.Center -> {
                    (contentFrameLayout.layoutParams as ConstraintLayout.LayoutParams).leftToLeft = ConstraintSet.PARENT_ID
                    (contentFrameLayout.layoutParams as ConstraintLayout.LayoutParams).rightToRight = ConstraintSet.PARENT_ID
                }
                Align.Right -> {
                    (contentFrameLayout.layoutParams as ConstraintLayout.LayoutParams).leftToLeft = ConstraintSet.UNSET
                    (contentFrameLayout.layoutParams as ConstraintLayout.LayoutParams).rightToRight = ConstraintSet.PARENT_ID
                }
            }
            // The caption's text gravity follows the same alignment as the frame.
            val gravity = when (align) {
                Align.Left, Align.Justified -> Gravity.START
                Align.Center -> Gravity.CENTER
                Align.Right -> Gravity.END
            }
            captionEditText.gravity = gravity
        }
    }

    /**
     * Shows the plain bodyTextView and hides the editable body field and its container from the
     * text layout.
     */
    inner class TextHolder(view: View) : ContentHolder(view) {
        private val bodyEditText: EditText = view.findViewById(ViewIds.bodyEditText)
        private val bodyContainer: TextInputLayout = view.findViewById(ViewIds.bodyContainer)
        val bodyTextView: TextView = view.findViewById(ViewIds.bodyTextView)

        init {
            bodyEditText.visibility = View.GONE
            bodyContainer.visibility = View.GONE
            bodyTextView.visibility = View.VISIBLE
            captionEditText.visibility = View.GONE
        }

        /**
         * Only the text gravity changes here. The frame's constraints and the caption gravity are
         * left as the base layout has them.
         */
        override fun applyAlign(align: Align) {
            val gravity = when (align) {
                Align.Left, Align.Justified -> Gravity.START
                Align.Center -> Gravity.CENTER
                Align.Right -> Gravity.END
            }
            bodyTextView.gravity = gravity
        }
    }

    /**
     * adapterPosition is read at tap time, so it follows moves. It is RecyclerView.NO_POSITION
     * while the item is being removed.
     */
    inner class PhotoHolder(view: View) : ContentHolder(view) {
        val imageView: ImageView = view.findViewById(ViewIds.image)

        init {
            imageView.setOnClickListener {
                listener?.onItemClick(view, adapterPosition)
            }
        }
    }

    inner class VideoHolder(view: View) : ContentHolder(view) {
        val videoImageView: ImageView = view.findViewById(ViewIds.videoImageView)
        /**
         * Only the play button reports taps; the thumbnail itself does not.
         */
        private val videoPlayButton: ImageButton = view.findViewById(ViewIds.videoPlayImageButton)

        init {
            videoPlayButton.setOnClickListener {
                listener?.onItemClick(view, adapterPosition)
            }
        }
    }

    inner class YoutubeHolder(view: View) : ContentHolder(view) {
        val youtubeThumbnailView: ImageView = view.findViewById(ViewIds.youtubeThumbnailImageView)
        private val youtubePlayButton: ImageButton = view.findViewById(ViewIds.youtubePlayImageButton)

        init {
            youtubePlayButton.setOnClickListener {
                listener?.onItemClick(view, adapterPosition)
            }
        }
    }

    inner class VoiceHolder(view: View) : ContentHolder(view) {
        private val audioSeekBar: SeekBar = view.findViewById(ViewIds.audioSeekBar)
        private val voiceImageView: ImageView = view.findViewById(ViewIds.voiceImageView)

        init {
            // The seek bar is visible but disabled, so it can't be dragged here. A tap anywhere on
            // the item goes to the listener.
            voiceImageView.setImageResource(R.drawable.icon_music_v)
            audioSeekBar.visibility = View.VISIBLE
            audioSeekBar.isEnabled = false

            view.setOnClickListener {
                listener?.onItemClick(view, adapterPosition)
            }
        }
    }

    /**
     * No click listener is set. Taps are handled by the links that bindLink makes.
     */
    inner class LinkHolder(view: View) : ContentHolder(view) {
        val urlTextView: TextView = view.findViewById(ViewIds.urlTextView)
    }

    inner class PdfHolder(view: View) : ContentHolder(view) {
        val pdfDescriptionTextView: TextView = view.findViewById(ViewIds.pdfDescriptionTextView)

        init {
            // Places the PDF icon at the start of the text and sets the text color once per
            // holder, not on every bind.
            pdfDescriptionTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_pdf_v, 0, 0, 0)
            pdfDescriptionTextView.setTextColorFromId(R.color.pinkish_purple)
            pdfDescriptionTextView.visibility = View.VISIBLE

            view.setOnClickListener {
                listener?.onItemClick(view, adapterPosition)
            }
        }
    }

    /**
     * Adds nothing to ContentHolder. Its init leaves the division layout with the base controls
     * hidden.
     */
    inner class DivisionHolder(view: View) : ContentHolder(view)

    /**
     * A nested class, not an inner one, so it gets the holder explicitly. In bindImage,
     * holder.imageView is the same view passed as the target.
     */
    class FitImageTarget(private val holder: PhotoHolder, view: ImageView) : com.bumptech.glide.request.target.DrawableImageViewTarget(view) {
        /**
         * FIT_XY is set after super.onResourceReady so the loaded drawable is stretched to the view's bounds,
         * which resizeViewRatio already sized to the image ratio.
         */
        override fun onResourceReady(resource: Drawable, transition: com.bumptech.glide.request.transition.Transition<in Drawable>?) {
            super.onResourceReady(resource, transition)
            holder.imageView.scaleType = ImageView.ScaleType.FIT_XY
        }
    }


    // 클릭 인터페이스 정의
    interface OnItemClickListener {
        fun onItemClick(itemView: View, position: Int)
    }

    companion object


}
