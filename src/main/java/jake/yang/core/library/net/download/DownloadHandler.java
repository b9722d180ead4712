/*
 * Declares a download handler built from a URL, a target directory, a file extension and a name
 * plus lifecycle and result callbacks, with handleDownload as its entry point.
 */
package jake.yang.core.library.net.download;

import jake.yang.core.library.net.callback.IError;
import jake.yang.core.library.net.callback.IFailure;
import jake.yang.core.library.net.callback.IRequest;
import jake.yang.core.library.net.callback.ISuccess;

public class DownloadHandler {
    public DownloadHandler(String url, IRequest iRequest, String downloadDir, String extension,
                           String name, ISuccess iSuccess, IFailure iFailure, IError iError){}

    public void handleDownload(){}
}
