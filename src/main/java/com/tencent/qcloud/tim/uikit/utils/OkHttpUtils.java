/*
 * Sends the app's HTTP calls with OkHttp: GET and JSON POST to paths under API_BASE, GET and
 * download by full url, and multipart file upload. Each call first asks getInstance for a client,
 * which doubles as the network check, then adds the stored token and a platform header and
 * enqueues the request. Response bodies reach RequestInterface.jsonAnalysis on OkHttp's worker
 * thread, after which callBack is posted to the main thread through mainHandler. Uploads and
 * downloads also report status strings. getVersionName reads the app's version name.
 */
package com.tencent.qcloud.tim.uikit.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tencent.qcloud.tim.uikit.TUIKit;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/*
 *
 *
 * 网络请求工具
 */
public class OkHttpUtils {
    /**
     * Bound to the main looper when the class loads. Every toast and callBack raised from OkHttp's
     * worker threads is posted through it, because views may only be touched on the main thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The backend's address; the "lorraro.api" system property points it elsewhere.
     */
    private static final String API_BASE = System.getProperty("lorraro.api", "https://api.example/app/");

    /**
     * jsonAnalysis receives the raw response body and runs on a worker thread, except when
     * uploadFile posts "fail" to the main thread. callBack takes no arguments and runs afterwards
     * on the main thread, so anything the UI needs must be kept from jsonAnalysis.
     */
    public interface RequestInterface {
        void jsonAnalysis(String result);

        void callBack();
    }
    /**
     * Used by downloadFile: jsonAnalysis gets "success" or "downfail", and callBack gets the
     * still-open Response after a successful download.
     */
    public interface RequestDownInterface {
        void jsonAnalysis(String result);

        void callBack(Response response);
    }

    /**
     * 获取 OkHttpClient，无网络时返回null
     *
     * @param timeout 超时时间 以毫秒为单位
     * @return OkHttpClient对象
     */
    private static OkHttpClient getInstance(Context context, long timeout) {
        // A new client is built on every call, so nothing is pooled between requests. A null
        // return means there is no network, and the toast has already been shown; with a null
        // context the method never returns null.
        if (!NetWorkUtils.IsNetWorkEnable(context) && context != null) {
            Toast.makeText(context, "请检查您的网络是否通畅", Toast.LENGTH_LONG).show();
            return null;
        }
        // The connect and read timeouts both take the given value, 60 * 1000 = 60000 ms in every
        // caller here. Each host name is checked by HttpsURLConnection's default verifier.
        return new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .sslSocketFactory(HttpUtils.createSSLSocketFactory())
                .hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String s, SSLSession sslSession) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
                    }
                })
                .build();
    }

    /**
     * Get请求
     * @param context 上下文
     * @param tljurl 请求路径
     * @param requestInterface 请求回调
     */
    public static void get(final Context context, final String tljurl, final RequestInterface requestInterface) {
        // The first getInstance only tests the network; the request goes out on a second, newly
        // built client. The path is appended to API_BASE, so "user/info" becomes API_BASE +
        // "user/info".
        if (getInstance(context, 60 * 1000) == null)
            return;
        // The token header comes from the "token" entry of the "user_info" preferences and is
        // empty when none is stored; the same two headers go on every request in this class.
        Log.i("geturlhttp","geturl:"+tljurl);
        //构建request
        Request request = new Request.Builder()
                .addHeader("token",TUIKit.getAppContext().getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("token",""))
                .addHeader("platform","android")
                .url(API_BASE+tljurl).build();
        //返回call
        getInstance(context, 60 * 1000).newCall(request).enqueue(new Callback() {
            // Only an exception whose text contains "Failed to connect" and not "closed" shows a
            // toast. Any other failure is dropped, and requestInterface is never told.
            @Override
            public void onFailure(Call call, final IOException e) {
                //UI操作需要在主线程进行
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!e.toString().contains("closed") && e.toString().contains("Failed to connect")) {
                            Toast.makeText(context, "网络请求失败，请检查你的网络！", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read only when a callback exists, and closed unread otherwise;
                // non-2xx bodies are delivered too, with no status check.
                try {
                    // jsonAnalysis runs here on the worker thread before callBack is posted. If it
                    // or the body read throws, the catch logs the url and callBack never runs.
                    if (requestInterface != null) {
                        requestInterface.jsonAnalysis(response.body().string());
                    } else {
                        response.close();
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (requestInterface != null) {
                                requestInterface.callBack();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("httperror","errorUrl:"+tljurl);
                    Log.i("httperror","Exception:"+e);
                }
            }
        });
    }

    /**
     * Get请求
     * @param context 上下文
     * @param url 请求路径
     * @param requestInterface 请求回调
     */
    public  static void getUrl(final Context context, final String url, final RequestInterface requestInterface) {
        // Same flow as get, but url is used as given, so it must be a full http or https address.
        // OkHttp rejects anything else with an IllegalArgumentException that reaches the caller.
        if (getInstance(context, 60 * 1000) == null)
            return;
        Log.i("geturlhttp","geturl:"+url);
        //构建request
        Request request = new Request.Builder()
                .addHeader("token",TUIKit.getAppContext().getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("token",""))
                .addHeader("platform","android")
                .url(url).build();
        //返回call
        getInstance(context, 60 * 1000).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                //UI操作需要在主线程进行
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!e.toString().contains("closed") && e.toString().contains("Failed to connect")) {
                            Toast.makeText(context, "网络请求失败，请检查你的网络！", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Same handling as get, except that the error log omits the url.
                try {
                    if (requestInterface != null) {
                        requestInterface.jsonAnalysis(response.body().string());
                    } else {
                        response.close();
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (requestInterface != null) {
                                requestInterface.callBack();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("httperror","Exception:"+e);
                }
            }
        });
    }

    /**
     *
     * 封装一个请求 方法
     *
     * @param context 上下文
     * @param tljurl 请求路径
     * @param obj  对象
     * @param requestInterface 请求回调
     */
    public static void post(final Context context, final String tljurl, Object obj, final RequestInterface requestInterface) {
        // Same flow as get, with obj serialized by Gson into a JSON body sent as application/json
        // in UTF-8; the path and body are logged before sending.
        if (getInstance(context, 60 * 1000) == null)
            return;
        Gson gson = new Gson();//gson在gradle中间导入
        String content = gson.toJson(obj);
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        Log.i("geturlhttp", tljurl+"----"+content);
        //返回RequestBody对象
        RequestBody body = RequestBody.create(mediaType, content);
        //发出去请求头文件 addHeader() 过滤 一些统一设置
        Request request = new Request.Builder()
                .addHeader("token",TUIKit.getAppContext().getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("token",""))
                .addHeader("platform","android")
                .url(API_BASE+tljurl).post(body).build();
        //返回call
        getInstance(context, 60 * 1000).newCall(request).enqueue(new Callback() {
            // Same failure handling as get: a toast for connect failures only, and no callback.
            @Override
            public void onFailure(Call call, final IOException e) {
                //UI操作需要在主线程进行
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!e.toString().contains("closed") && e.toString().contains("Failed to connect")) {
                            Toast.makeText(context, "网络请求失败，请检查你的网络！", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Exceptions here are logged without the path, and callBack is skipped.
                try {
                    if (requestInterface != null) {
                        requestInterface.jsonAnalysis(response.body().string());
                    } else {
                        response.close();
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (requestInterface != null) {
                                requestInterface.callBack();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("httperror","Exception:"+e);
                }
            }
        });
    }

    /**
     * 上传文件
     *
     * @param context          上下文
     * @param tljurl            请求url
     * @param file           上传文件
     * @param requestInterface 请求回调接口
     */
    public static void uploadFile(final Context context, final String tljurl, final File file, final RequestInterface requestInterface) {
        // The whole build sits inside a try, so a null file or any error while building reports
        // "fail" to jsonAnalysis on the main thread. With no network the method returns without
        // calling back at all.
        try {
            final String fileName = file.getName();
            if (getInstance(context, 60 * 1000) == null)
                return;
            Log.i("tljuploadfail","" + file.getName());
            // The extension is everything after the last dot, lowercased: for "Photo.JPG",
            // lastIndexOf gives 5 and the result is "jpg". With no dot, -1 + 1 = 0 keeps the whole
            // name. The part is sent under the field "file" with a fixed name plus this extension,
            // so the server never sees the original base name.
            String houzhui = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase(Locale.getDefault());
            //构建请求体
            MultipartBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", "sssss." + houzhui, RequestBody.create(MediaType.parse("multipart/form-data;charset=utf-8"), file))
                    .build();
            //发出去请求头文件 addHeader() 过滤 一些统一设置
            Request request = new Request.Builder()
                    .addHeader("token",TUIKit.getAppContext().getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("token",""))
                    .addHeader("platform","android")
                    .url(API_BASE+tljurl).post(requestBody).build();
            //返回call
            getInstance(context, 60 * 1000).newCall(request).enqueue(new Callback() {
                // Unlike get, a failed upload is reported as "fail" to jsonAnalysis, posted to the
                // main thread, and callBack is not called.
                @Override
                public void onFailure(Call call, final IOException e) {
                    //回调切换到主线程
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("tljuploadfail","" + e);
                            if (requestInterface != null) {
                                requestInterface.jsonAnalysis("fail");
                            }
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Any body, including a server error's, counts as a response here; only a
                    // transport failure yields "fail".
                    try {
                        if (requestInterface != null) {
                            requestInterface.jsonAnalysis(response.body().string());
                        } else {
                            response.close();
                        }
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (requestInterface != null) {
                                    requestInterface.callBack();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i("tljuploadfail","Exception:"+e);
                    }
                }
            });
        } catch (Exception e) {
            // Posting is guarded too, so nothing escapes uploadFile; the error is logged under its
            // own tag.
            try {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (requestInterface != null) {
                            requestInterface.jsonAnalysis("fail");
                        }
                    }
                });
            } catch (Exception ee) {

            }
            Log.i("tljchoose","Exception:"+e);
        }
    }



    //下载文件
    public static void downloadFile(final Context context, final String url, final RequestDownInterface downInterface) {
        // Takes a full url, not a path relative to the base. With no network the download fails
        // at once.
        if (getInstance(context, 60 * 1000) == null) {
            if (downInterface != null) {
                downInterface.jsonAnalysis("downfail");
            }
            return;
        }
        final Request request = new Request.Builder()
                .addHeader("token",TUIKit.getAppContext().getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("token",""))
                .addHeader("platform","android")
                .url(url).build();
        getInstance(context, 60 * 1000).newCall(request).enqueue(new Callback() {
            // Transport failures report "downfail" on the main thread, and callBack is not called.
            @Override
            public void onFailure(Call call, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("tljuploadfail","" + e);
                        if (downInterface != null) {
                            downInterface.jsonAnalysis("downfail");
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) {
                try {
                    // A response with no callback to take it is closed; a non-2xx one is also
                    // reported as a failed download.
                    if (response.isSuccessful()) {
                        // "success" is reported on the worker thread before the Response reaches
                        // callBack on the main thread. The response is not closed here, so
                        // callBack owns reading and closing its body.
                        if (downInterface != null) {
                            downInterface.jsonAnalysis("success");
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (downInterface != null) {
                                        downInterface.callBack(response);
                                    }
                                }
                            });
                        } else {
                            response.close();
                        }
                    } else {
                        // The error body is closed unread before "downfail" is reported on the
                        // worker thread.
                        response.close();
                        if (downInterface != null) {
                            downInterface.jsonAnalysis("downfail");
                        }
                    }
                } catch (Exception e) {
                    // Exceptions are only logged; the callback hears nothing.
                    e.printStackTrace();
                    Log.i("tljuploadfail","Exception:"+e);
                }
            }
        });
    }


    /**
     * 获取清单文件中的版本名称
     * @param context
     * @return
     */
    public static String getVersionName(Context context)
    {
        // Returns the versionName of this app's own package, or null when the lookup throws
        // NameNotFoundException.
        PackageManager pm=context.getPackageManager();
        PackageInfo packageInfo;
        String versionName=null;
        try {
            packageInfo=pm.getPackageInfo(context.getPackageName(), 0);
            versionName=packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
