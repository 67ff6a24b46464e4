/*
 * Converts a master playlist into one file entry per variant stream, named and ranked by the
 * stream's resolution height and sorted by that quality.
 */
package com.lanbelor.acropolis.mobile.repository;

import android.net.Uri;

import com.iheartradio.m3u8.data.Playlist;
import com.lanbelor.acropolis.mobile.model.data.cdn.VideoEncodedFile;

import io.reactivex.functions.Function;

internal class PlaylistToFileLists(val videoUrl: String) :
        Function<Playlist, List<VideoEncodedFile.FileList>> {
    override fun apply(playList: Playlist): List<VideoEncodedFile.FileList> {
        val videoUri = Uri.parse(videoUrl)

        return playList.masterPlaylist
                .playlists
                .map {
                    // The original URL's query is copied onto each variant URI, so query "k=1"
                    // with variant "low.m3u8" gives "low.m3u8?k=1". Without a query the URI is
                    // kept as is.
                    val src = videoUri.query?.let { q -> "${it.uri}?$q" } ?: it.uri
                    // A height of 720 gives the name "720P" and quality 720.
                    val name = "${it.streamInfo.resolution.height}P"
                    val quality = it.streamInfo.resolution.height

                    VideoEncodedFile.FileList(
                            "none", "none", "SERVICE", src, name, quality
                    )
                }
                // 화질 오름차순 정렬
                .sortedWith(PlaylistQualityComparator())
    }
}
