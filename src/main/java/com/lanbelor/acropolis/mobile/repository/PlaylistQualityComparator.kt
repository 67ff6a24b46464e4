/*
 * Orders playlist-derived files by ascending quality, which is the stream height. Ties compare as
 * 0, so sortedWith keeps their order.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.cdn.VideoEncodedFile;

import java.util.Comparator;

class PlaylistQualityComparator : Comparator<VideoEncodedFile.FileList> {
    override fun compare(o1: VideoEncodedFile.FileList, o2: VideoEncodedFile.FileList): Int =
            compareValues(o1.quality, o2.quality)
}
