/*
 * Uploads one local file as the raw body of an HTTP POST and reports the server's reply through a
 * callback. addQueue hands runnables to one shared pool of three threads. run builds the query
 * with getUploadUrl, streams the file in 2048-byte chunks and reads the reply on HTTP 200. It then
 * posts message 1 (the reply body) or message 2 (an error text) to handler, which calls callBack
 * on the thread that created the object, so the callback must be set before the task finishes.
 */
package com.zalralio.service;

import android.os.Handler;
import android.os.Message;

import com.zalralio.feature.me.controller.UserController;
import com.zalralio.network.volley.VolleyFrame;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 多线程上传图片。
 * <p>
 * 上传任务在固定为3个线程的线程池中执行。
 */
public class ImageRunnable implements Runnable {

    /**
     * Called on the handler's thread: Success gets the reply lines joined without separators,
     * Error gets a code and an exception message that may be empty.
     */
    public interface UploaderCallBack {
        public void Success(String response);

        public void Error(int code, String response);
    }

    /**
     * Full local path of the file that is sent as the request body and measured for imageSize.
     */
    private String source;
    private String folder;
    private String fileName;

    private UploaderCallBack callBack;

    /**
     * Shared by every instance; created on the first addQueue call and never shut down here.
     */
    private static ExecutorService executorService;

    /**
     * Appended unchanged after '&' in the query, so it must already be in key=value form.
     */
    private String param;//其它参数

    public ImageRunnable() {

    }

    /**
     * Leaves callBack null, so results are dropped unless setCallBack is called before the upload
     * ends.
     */
    public ImageRunnable(String folder, String fileName, String image, String param) {
        this.folder = folder;
        this.fileName = fileName;
        this.source = image;
        this.param = param;
    }

    /**
     * @param folder   image文件夹：路径名
     * @param fileName 保存的图片文件名
     * @param image    要上传的文件的全路径
     * @param param    其它要传递的参数
     */
    public ImageRunnable(String folder, String fileName, String image, String param, UploaderCallBack callBack) {
        this.folder = folder;
        this.fileName = fileName;
        source = image;

        this.callBack = callBack;

        this.param = param;
    }

    /**
     * Creates the pool on first use and reuses it for every later task; any Runnable is accepted.
     */
    public static void addQueue(Runnable runnable) {
        if (executorService == null) {
            executorService = Executors.newFixedThreadPool(3);
        }
        executorService.submit(runnable);
    }

    @Override
    public void run() {
        String errorMessage = "";
        String tmpPath = source;
        String url = getUploadUrl(tmpPath);
        HttpURLConnection hc = null;
        OutputStream outStrm = null;
        InputStream ins = null;
        // Obtained before the try so that both the success path and the error path send this same
        // message.
        Message msg = handler.obtainMessage();
        try {
            URL u = new URL(url);
            hc = (HttpURLConnection) u.openConnection();
            hc.setRequestProperty("content-type", "text/html");
            hc.setDoOutput(true);
            hc.setUseCaches(false);
            hc.setRequestMethod("POST");
            hc.connect();
            outStrm = hc.getOutputStream();
            int rd_len;
            byte[] rd = new byte[2048];
            // If the file does not exist, nothing is written and the request goes out with an
            // empty body.
            File f = new File(tmpPath);
            if (f.exists()) {
                ins = new FileInputStream(f);
                while (true) {
                    rd_len = ins.read(rd);
                    // read returns -1 at end of stream; a zero-length read also ends the loop.
                    if (rd_len <= 0)
                        break;
                    outStrm.write(rd, 0, rd_len);
                }
                ins.close();
            }

            //获取响应
            if (handler != null) {
                InputStream is = hc.getInputStream();
                // Any other status skips reading and falls through to message 2 with errorMessage
                // still empty.
                if (hc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(is));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    try {
                        while ((line = reader.readLine()) != null) {
                            sb.append(line);
                        }
                        reader.close();

                        msg.what = 1;
                        msg.obj = sb.toString();
                        msg.sendToTarget();
                        // The finally blocks still close the streams and disconnect, but the error
                        // message after the try is not sent.
                        return;
                    } catch (IOException e) {
                        errorMessage = e.getMessage();

                        e.printStackTrace();
                    } finally {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }


        } catch (MalformedURLException e) {
            errorMessage = e.getMessage();

            e.printStackTrace();
        } catch (IOException e) {
            errorMessage = e.getMessage();

            e.printStackTrace();
        } finally {
            try {
                if (ins != null) {
                    ins.close();
                }
                if (outStrm != null) {
                    outStrm.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (hc != null) {
                hc.disconnect();
            }
        }

        // Reached after any exception or a non-200 status; arg1 is never set, so Error receives 0
        // as its code.
        msg.what = 2;
        msg.obj = errorMessage;
        msg.sendToTarget();
    }

    /**
     * The default constructor binds to the Looper of the thread that builds this object, so
     * callbacks run there, not on the pool thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (callBack != null) {
                if (msg.what == 1) {
                    callBack.Success(msg.obj.toString());
                } else if (msg.what == 2) {
                    callBack.Error(msg.arg1, msg.obj.toString());
                }
            }
        }
    };

    public String getUploadUrl(String fileUrl) {
        String urls = VolleyFrame.getURL("SimpleUploader");

        // Example: user 7, folder null, fileName a.jpg and a 1024-byte file give
        // ?userId=7&folder=&fileName=a.jpg&imageSize=1024; no value is URL-encoded.
        urls += ("?userId=" + getUserId() + "&folder=" + (folder != null ? folder : "") + "&fileName=" + fileName + "&imageSize=" + getImageSize(fileUrl));
        if (param != null && !param.equals("")) {
            urls += ('&' + param);
        }
        return urls;
    }

    private String getUserId() {
        // Uses "0" when there is no current user.
        return UserController.getinstance().getUser() != null ?
                UserController.getinstance().getUser().getId() + "" : "0";
    }

    private long getImageSize(String Url) {
        long length = 0;
        if (Url != null && !Url.equals("")) {
            File f = new File(Url);
            // File.length returns 0 for a missing file, so imageSize is 0 in that case.
            length = f.length();
        }
        return length;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setCallBack(UploaderCallBack callBack) {
        this.callBack = callBack;
    }
}
