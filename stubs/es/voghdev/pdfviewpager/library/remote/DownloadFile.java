// Stand-in for PdfViewPager (not served here): downloads a file and reports how it went.
package es.voghdev.pdfviewpager.library.remote;

public interface DownloadFile {
    interface Listener {
        void onSuccess(String url, String destinationPath);

        void onFailure(Exception e);

        void onProgressUpdate(int progress, int total);
    }

    void download(String url, String destinationPath);
}
