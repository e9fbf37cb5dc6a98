// Stand-in for PdfViewPager (not served here): downloads a PDF from a URL into the cache folder, then
// tells the listener, which shows the pages through a PDFPagerAdapter.
package es.voghdev.pdfviewpager.library;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import es.voghdev.pdfviewpager.library.remote.DownloadFile;

public class RemotePDFViewPager extends ViewPager implements DownloadFile {
    private final DownloadFile.Listener listener;

    public RemotePDFViewPager(Context context, String url, DownloadFile.Listener listener) {
        super(context);
        this.listener = listener;
        download(url, new File(context.getCacheDir(), fileName(url)).getAbsolutePath());
    }

    private static String fileName(String url) {
        return url.substring(url.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
    }

    @Override
    public void download(String url, String destinationPath) {
        Handler main = new Handler(Looper.getMainLooper());
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(destinationPath)) {
                byte[] buffer = new byte[8192];
                int total = 0;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    total += n;
                    final int done = total;
                    // This stub always passes -1 as the total, unlike the library's downloader,
                    // which passes the file length the connection reports.
                    main.post(() -> listener.onProgressUpdate(done, -1));
                }
                main.post(() -> listener.onSuccess(url, destinationPath));
            } catch (Exception e) {
                main.post(() -> listener.onFailure(e));
            }
        });
    }
}
