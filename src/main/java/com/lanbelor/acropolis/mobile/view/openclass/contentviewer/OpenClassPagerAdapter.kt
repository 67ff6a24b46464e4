/*
 * Supplies one pager page per OpenClass content item, creating a video, YouTube, image or sound
 * fragment according to the item's type. setContents replaces the list that getCount and getItem
 * read; it does not call notifyDataSetChanged itself. When a page becomes primary, setPrimaryItem
 * records its fragment. For YouTube items only, it then initializes that player with the item's
 * videoId, so the video loads only after the page is selected. YouTubeInitListener logs failures,
 * and on success it adds a fullscreen control flag and loads the video.
 */
package com.lanbelor.acropolis.mobile.view.openclass.contentviewer

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerSupportFragmentX
import com.lanbelor.acropolis.mobile.AcropolisApplication
import com.lanbelor.acropolis.mobile.R
import com.lanbelor.acropolis.mobile.model.data.OpenClass
import com.lanbelor.acropolis.mobile.model.data.OpenClass.ContentType
import com.lanbelor.acropolis.mobile.util.DebugLog
import com.lanbelor.acropolis.mobile.view.common.video.VideoPlayerFragment2

// behavior 1: only the current fragment is resumed
class OpenClassPagerAdapter(fm: FragmentManager) :
    FragmentStatePagerAdapter(fm, 1) {
    companion object {
        private val TAG = OpenClassPagerAdapter::class.java.simpleName
    }

    /**
     * Backing list read by position; every position the pager passes in must be below its size.
     */
    private val contents = arrayListOf<OpenClass.Content>()
    /**
     * Fragment last made primary. Comparing against it keeps repeated setPrimaryItem calls for the
     * same page from initializing a player again.
     */
    private var currentFragment: Fragment? = null

    override fun getCount(): Int {
        return contents.size
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, any: Any) {
        super.setPrimaryItem(container, position, any)

        val fragment = any as Fragment
        if (currentFragment != fragment) {
            currentFragment = fragment

            val content = contents[position]
            if (content.type == ContentType.Youtube) {
                // The cast assumes that any item whose type is Youtube is an OpenClass.Youtube
                // instance.
                val youtube = content as OpenClass.Youtube
                initYouTube(youtube.videoId)
            }
        }
    }

    override fun getItem(position: Int): Fragment {
        val content = contents[position]
        // Each supported type maps to its own fragment. Any type other than Vod, Youtube, Image or
        // Sound throws, so the contents list must hold only those four.
        return when (content.type) {
            ContentType.Vod -> {
                // the server type is fixed to production in this build
                val openClassPackageId = when {
                    "prd" == "prd" -> AcropolisApplication.getInstance()
                            ?.getString(R.string.wecandeo_open_class_package_id) ?: ""
                    else -> AcropolisApplication.getInstance()
                            ?.getString(R.string.dev_wecandeo_open_class_package_id) ?: ""
                }
                VideoPlayerFragment2.newInstance(
                        (content as OpenClass.Vod).fileKey,
                        openClassPackageId,
                        autoStart = true,
                        isViewPagerMode = true
                )
            }
            // Created without a video; setPrimaryItem initializes it later, casting
            // currentFragment back to this class.
            ContentType.Youtube -> YouTubePlayerSupportFragmentX.newInstance() as Fragment
            ContentType.Image -> OpenClassImageContentFragment.companion.newInstance((content as OpenClass.Image).filePath, null)
            ContentType.Sound -> OpenClassSoundFragment.newInstance((content as OpenClass.Sound).filePath)
            else -> throw UnsupportedOperationException("not yet implemented type")
        }
    }

    /**
     * Copies the given items into the adapter's own list, so later changes to the list passed in
     * are not seen here.
     */
    fun setContents(contentList: List<OpenClass.Content>) {
        contents.clear()
        contents.addAll(contentList)
    }

    /**
     * Must only run while currentFragment is the YouTube fragment, which setPrimaryItem ensures by
     * checking the content type first.
     */
    private fun initYouTube(videoId: String) {
        (currentFragment as YouTubePlayerSupportFragmentX).initialize("API_KEY", YouTubeInitListener(videoId))
    }

    class YouTubeInitListener(private val videoId: String) : YouTubePlayer.OnInitializedListener {
        override fun onInitializationFailure(provider: YouTubePlayer.Provider, error: YouTubeInitializationResult) {
            DebugLog.debug(TAG, "onInitializationFailure() called with: provider = [ $provider ], error = [ $error ]")
        }

        override fun onInitializationSuccess(provider: YouTubePlayer.Provider, player: YouTubePlayer, wasRestored: Boolean) {
            DebugLog.debug(TAG, "onInitializationSuccess() called with: provider = [ $provider ], player = [ $player ], wasRestored = [ $wasRestored ]")
            // Keeps the player's existing fullscreen flags and ORs one more into them before
            // loading the video.
            player.setFullscreenControlFlags(player.getFullscreenControlFlags() or 8)
            player.loadVideo(videoId)
        }
    }
}
