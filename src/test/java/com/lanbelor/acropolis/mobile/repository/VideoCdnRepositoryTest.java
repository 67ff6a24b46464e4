/*
 * Runs VideoCdnRepository against the CDN test server. The first test takes an upload token,
 * uploads a file, and reads the status, detail and encoded files by the access key the upload
 * returned. Other tests check an encoded-file list, a rejected key, and splitting a live playlist
 * into variants.
 */
package com.lanbelor.acropolis.mobile.repository;

import android.net.Uri;

import com.lanbelor.acropolis.mobile.StandIns;
import com.lanbelor.acropolis.mobile.error.AppError;
import com.lanbelor.acropolis.mobile.model.data.cdn.UploadToken;
import com.lanbelor.acropolis.mobile.model.data.cdn.UploadVideoStatus;
import com.lanbelor.acropolis.mobile.model.data.cdn.VideoEncodedFile;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class VideoCdnRepositoryTest {
    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    @Test
    public void uploadsAVideoAndReadsItsStatusDetailAndFiles() throws Exception {
        UploadToken token = VideoCdnRepository.INSTANCE.fetchUploadToken("acropolis-cdn-key").blockingGet();
        String url = token.getUploadInfo().getUploadUrl();
        // A fresh token reports Being before anything is uploaded. The same call after the upload
        // reports Complete.
        assertEquals(UploadVideoStatus.Status.Being,
            VideoCdnRepository.INSTANCE.fetchUploadStatus(url, token.getUploadInfo().getToken()).blockingGet().getStatus());
        File video = File.createTempFile("clip", ".mp4");
        // The file holds 250000 zero bytes. Only its upload through a file Uri is exercised, never
        // its content.
        Files.write(video.toPath(), new byte[250000]);
        String accessKey = VideoCdnRepository.INSTANCE.uploadVideoFile(url, token.getUploadInfo().getToken(), "4101", Uri.fromFile(video))
            .blockingGet().getUploadInfo().getUploadDetail().getAccessKey();
        UploadVideoStatus status = VideoCdnRepository.INSTANCE.fetchUploadStatus(url, token.getUploadInfo().getToken()).blockingGet();
        assertEquals(UploadVideoStatus.Status.Complete, status.getStatus());
        // The status, detail and encoded-file calls all return the key from the upload, which ties
        // them to one video.
        assertEquals(accessKey, status.getAccessKey());
        assertEquals(accessKey, VideoCdnRepository.INSTANCE.fetchVideoDetail("acropolis-cdn-key", accessKey, "3102").blockingGet()
            .getDetail().getVideoInfo().getAccessKey());
        assertEquals(3, VideoCdnRepository.INSTANCE.fetchEncodedFiles("acropolis-cdn-key", accessKey, "3102").blockingGet()
            .getEncodingFiles().getFileList().size());
    }

    @Test
    public void encodedFilesKeepServiceFilesByQualityAndErrorsFail() {
        List<VideoEncodedFile.FileList> files = VideoCdnRepository.INSTANCE.fetchEncodedFiles("acropolis-cdn-key", "wck0004", "3101")
            .blockingGet().getEncodingFiles().getFileList();
        // For wck0004 the files come in quality order, 360p then 720. Each video URL ends in a k
        // query naming the file.
        assertEquals("360p", files.get(0).getDisplayName());
        assertEquals(720, files.get(1).getQuality());
        assertTrue(files.get(1).getVideoUrl().endsWith("?k=wck0004-1"));
        try {
            // A wrong key makes blockingGet throw a RuntimeException whose cause is the AppError
            // with code InvalidKey. fail() throws an AssertionError, which this catch does not
            // take, so a call that succeeds still fails the test.
            VideoCdnRepository.INSTANCE.fetchEncodedFiles("wrong-key", "wck0004", "3101").blockingGet();
            fail();
        } catch (RuntimeException e) {
            assertEquals("InvalidKey", ((AppError) e.getCause()).getCode());
        }
    }

    @Test
    public void livePlaylistGivesOneFileAVariantByHeight() {
        List<VideoEncodedFile.FileList> files = VideoCdnRepository.INSTANCE
            .fetchLivePlaylist(StandIns.cdn.url() + "/live/v0001/playlist.m3u8?k=v0001").blockingGet();
        assertEquals(3, files.size());
        assertEquals("360P", files.get(0).getDisplayName());
        assertEquals(StandIns.cdn.url() + "/live/v0001/720.m3u8?k=v0001", files.get(2).getVideoUrl());
    }
}
