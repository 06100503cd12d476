package com.lidroid.mutils.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.maa.android.agent.instrumentation.Instrumented;
import com.mato.sdk.instrumentation.HttpInstrumentation;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

@Instrumented
public class BitmapHelp extends BitmapUtils {

    /**
     * Directory prefix, ending in /img/, shared by the cache lookup and downloadFile; it is set
     * through setImgPath before images are displayed.
     */
    private static String imgPath = "";

    public BitmapHelp(final Context context) {
        super(context);
    }

    @Override
    public <T extends View> void display(final T container, final String uri) {
        super.display(container, display(uri, container, null));
    }

    /**
     * With isSave set, the container is shown only when the image is already cached as a local
     * file. A remote url starts the download, and nothing is displayed until the Handler in the
     * private display redisplays it. Without isSave, the uri goes straight to the parent, skipping
     * the limit check, validation and caching.
     */
    public <T extends View> void display(final T container, final String uri, final boolean isSave) {
        if (isSave) {
            final String url = display(uri, container, null);
            if (url != null) {
                if (url.lastIndexOf("file:///") == 0) {
                    super.display(container, url);
                }
            }
        } else {
            super.display(container, uri);
        }
    }

    @Override
    public <T extends View> void display(final T container, final String uri, final BitmapDisplayConfig displayConfig) {
        super.display(container, display(uri, container, null), displayConfig);
    }

    @Override
    public <T extends View> void display(final T container, final String uri, final BitmapDisplayConfig displayConfig,
                                         final BitmapLoadCallBack<T> callBack) {
        super.display(container, display(uri, container, null), displayConfig, callBack);
    }

    @Override
    public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
        super.display(container, display(uri, container, null), callBack);
    }

    /**
     * Same as the other isSave overload, but callBack is passed both to the immediate local
     * display and to the redisplay after download.
     */
    public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack,
                                         final boolean isSave) {
        if (isSave) {
            final String url = display(uri, container, callBack);
            if (url != null) {
                if (url.lastIndexOf("file:///") == 0) {
                    super.display(container, url, callBack);
                }
            }
        } else {
            super.display(container, uri, callBack);
        }
    }

    /**
     * Appends /img/ to path and creates the directory if it is missing; for example, path
     * "/sdcard/app" gives "/sdcard/app/img/".
     */
    public static void setImgPath(final String path) {
        imgPath = path + "/img/";
        final File imgFile = new File(imgPath);
        if (!imgFile.exists()) {
            imgFile.mkdirs();
        }
    }

    @SuppressLint("HandlerLeak")
    private <T extends View> String display(String url, final T container, final BitmapLoadCallBack<T> callBack) {
        // When the limit flag is off, null is returned and nothing is cached or downloaded.
        if (!LimitConfig.getLimitConfig().isLimit()) {
            url = null;
        } else {
            if (url != null) {
                // A url is rejected (set to null and logged) if it has no "://", more than one
                // "://", or an underscore in its host part.
                if (url.indexOf("://") == -1) {
                    Log.e("图片URL错误" + url);
                    url = null;
                } else if (url.indexOf("://") != url.lastIndexOf("://")) {
                    Log.e("图片URL错误" + url);
                    url = null;
                } else if (url.indexOf("_") != -1) {
                    final String host = url.substring(url.indexOf("://") + 3);
                    if (host.split("[/?#]", 2)[0].indexOf("_") != -1) {
                        Log.e("图片URL错误有下划线" + url);
                        url = null;
                    }
                }
            }
            if (url != null) {
                if (url.lastIndexOf("file:///") != 0) {
                    // 转本地uri
                    final int index = url.lastIndexOf("/");
                    if (index != -1) {
                        final String imgName = url.substring(index).replaceAll("[^\\w.]", "");
                        final String path = imgPath + imgName + "x";
                        final File file = new File(path);
                        if (file.exists()) {
                            url = "file:///" + path;
                        } else {
                            final String remoteUrl = url;
                            final Handler myHandler = new Handler() {
                                @Override
                                public void handleMessage(final Message msg) {
                                    super.handleMessage(msg);
                                    if (callBack != null) {
                                        display(container, display(remoteUrl, container, null), callBack);
                                    } else {
                                        display(container, display(remoteUrl, container, null));
                                    }
                                }
                            };
                            // Each cache miss starts a new thread, so concurrent requests for the
                            // same url each download it.
                            final Thread mThread = new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        downloadFile(path, remoteUrl);
                                        // Sent only when the file was saved: not after a non-200
                                        // status or a failed write.
                                        if (file.exists()) {
                                            final Message m = new Message();
                                            myHandler.sendMessage(m);
                                        }
                                    } catch (final IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            mThread.start();
                        }
                    }
                }
            }

        }
        return url;
    }

    /**
     * Opens a new client on every call and shuts its connection manager down in finally. A non-200
     * status or a failed file write (its partial file deleted) is only logged and returns normally.
     * Protocol and IO errors are logged and rethrown.
     */
    public static void downloadFile(final String path, final String url) throws IOException {
        HttpClient httpClient = null;
        try {
            // Creates the img directory if needed; the parent of path is also created separately
            // before writing.
            final File dir = new File(imgPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            httpClient = new DefaultHttpClient();
            final HttpGet get = new HttpGet(url);
            final HttpResponse response = !(httpClient instanceof HttpClient) ? httpClient.execute(get) : HttpInstrumentation.execute(httpClient, get);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // The whole body is read into memory before anything is written, so a failed read
                // leaves no file behind.
                final byte[] data = EntityUtils.toByteArray(response.getEntity());
                BufferedOutputStream bos = null;
                try {
                    final File file = new File(path);
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    bos = new BufferedOutputStream(new FileOutputStream(path));
                    bos.write(data);
                } catch (final Exception e) {
                    Log.e("保存文件错误,path=" + path + ",url=" + url);
                    // The partial file is deleted so that the file.exists() check in the caller
                    // does not treat it as a cached image.
                    new File(path).delete();
                } finally {
                    if (bos != null) {
                        try {
                            bos.close();
                        } catch (final Exception e) {
                            Log.e("finally BufferedOutputStream shutdown close");
                            new File(path).delete();
                        }
                    }
                }
            } else {
                // The error message concatenates the status code, the reason phrase and every
                // header name:value pair, with no separators between headers.
                final StringBuffer errorMsg = new StringBuffer();
                errorMsg.append("httpStatus:");
                errorMsg.append(response.getStatusLine().getStatusCode());
                errorMsg.append(response.getStatusLine().getReasonPhrase());
                errorMsg.append(", Header: ");
                final Header[] headers = response.getAllHeaders();
                for (final Header header : headers) {
                    errorMsg.append(header.getName());
                    errorMsg.append(":");
                    errorMsg.append(header.getValue());
                }
                Log.e("HttpResonse Error:" + errorMsg);
            }
        } catch (final ClientProtocolException e) {
            Log.e("下载文件保存到本地,http连接异常,path=" + path + ",url=" + url);
            throw e;
        } catch (final IOException e) {
            Log.e("下载文件保存到本地,文件操作异常,path=" + path + ",url=" + url);
            throw e;
        } finally {
            if (httpClient != null) {
                try {
                    httpClient.getConnectionManager().shutdown();
                } catch (final Exception e) {
                    Log.e("finally HttpClient shutdown error");
                }
            }
        }
    }
}
