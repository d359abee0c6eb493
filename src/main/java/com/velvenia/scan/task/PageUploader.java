/*
 * Logs and sends one scanned page's bytes, unchanged, to a URL built from the files base URI, the
 * paged file id and the page number; the transfer itself is left to the injected JpegPutUploader.
 */
package com.velvenia.scan.task;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.velvenia.environment.Environment;
import com.velvenia.logging.Log;
import com.velvenia.scan.JpegPutUploader;
import com.velvenia.scan.pages.ScannedPage;
import com.velvenia.utils.json.JsonKeyValuePair;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

@Singleton
public class PageUploader {

    private final JpegPutUploader uploader;

    @Inject
    public PageUploader(JpegPutUploader uploader) {
        this.uploader = uploader;
    }

    public void uploadPage(UUID pagedFileId, ScannedPage scannedPage, int pageNumber) {
        Log.info("uploading_scanned_page", JsonKeyValuePair.kv("pagedFileId", pagedFileId), JsonKeyValuePair.kv("pageNumber", pageNumber));
        URL url = getUrl(pagedFileId, pageNumber);
        uploader.upload(url, scannedPage.asByteString());
    }

    private URL getUrl(UUID pagedFileId, int pageNumber) {
        try {
            // For page 3 the path ends in "/files/<pagedFileId>/pages/3"; a malformed result is
            // rethrown unchecked as IllegalStateException.
            return new URL(String.format("%s/files/%s/pages/%d", Environment.FILES_URI, pagedFileId, pageNumber));
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }
}
