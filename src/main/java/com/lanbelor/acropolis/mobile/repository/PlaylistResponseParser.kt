/*
 * Turns a raw HTTP response into a playlist by reading the body as bytes and parsing it as
 * extended M3U in UTF-8.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.iheartradio.m3u8.Encoding;
import com.iheartradio.m3u8.Format;
import com.iheartradio.m3u8.PlaylistParser;
import com.iheartradio.m3u8.data.Playlist;

import io.reactivex.functions.Function;
import okhttp3.ResponseBody;
import retrofit2.Response;

internal object PlaylistResponseParser : Function<Response<ResponseBody>, Playlist> {
    override fun apply(it: Response<ResponseBody>): Playlist {
        // Retrofit's body() is null for an unsuccessful response, so !! throws there and the
        // enclosing map emits that as an error.
        val iStream = it
                .body()!!
                .byteStream()
        return PlaylistParser(iStream, Format.EXT_M3U, Encoding.UTF_8)
                .parse()
    }
}
