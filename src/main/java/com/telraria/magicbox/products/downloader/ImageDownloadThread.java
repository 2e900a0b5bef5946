package com.telraria.magicbox.products.downloader;

import android.os.AsyncTask;

import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.ImageCache;
import com.telraria.magicbox.library.model.ProductThumbnailDownloadRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an image of a product: execute(address, local file, bookID, kind), kind naming what
 * it is (e.g. "Thumbnails"). The file is written beside its place and moved there when complete,
 * so a failed download leaves the file that was there; the cached copy is then dropped so the
 * new image shows.
 */
public class ImageDownloadThread extends AsyncTask<String, Void, Boolean> {

    private final String version;
    private final ProductThumbnailDownloadRequest downloadRequest;

    public ImageDownloadThread(String version, ProductThumbnailDownloadRequest downloadRequest) {
        this.version = version;
        this.downloadRequest = downloadRequest;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        File file = new File(params[1]);
        File partial = new File(params[1] + ".part");
        try {
            file.getParentFile().mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                AppLogs.e(params[3], "HTTP " + connection.getResponseCode() + " for " + params[2]);
                return false;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
                AppUtil.copy(in, out);
            }
            return partial.renameTo(file);
        } catch (Exception e) {
            e.printStackTrace();
            partial.delete();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        AppLogs.d("ImageDownloadThread", downloadRequest.bookID + " version " + version + (success ? " downloaded" : " failed"));
        if (success) {
            ImageCache.deleteImage(downloadRequest.localUrl);
        }
    }
}
