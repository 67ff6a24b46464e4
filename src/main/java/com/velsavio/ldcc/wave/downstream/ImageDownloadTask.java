package com.velsavio.ldcc.wave.downstream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads the image at the first argument's URL; the result is null when the URL is missing or
 * the download fails.
 */
public class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {
    @Override
    protected Bitmap doInBackground(String... urls) {
        // A message without a popup image has no URL: there is nothing to download.
        if (urls[0] == null || urls[0].isEmpty()) {
            return null;
        }
        try {
            URL url = new URL(urls[0]);
            InputStream in = url.openConnection().getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
