/*
 * Downloads media over HTTP to local storage for two sources, chat messages and media items,
 * running each download as a Task on an executor. Chat-message tasks go to a single-thread
 * executor created on first use, so they run one at a time. Media-item tasks go to a five-thread
 * pool, which stop and destroy shut down. Before queuing, an existing local file short-circuits to
 * the already-exist callback, except in downloadNoCache, which deletes it first. Each Task checks
 * that its target stays inside its save directory, fetches synchronously, saves the body through
 * FileUtils and reports the outcome to the registered listeners.
 */
package cn.com.belterix.clover.manager;

import android.content.Context;

import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.service.xmpp.XmppMsg;

import com.lidroid.xutils.util.LogUtils;
import com.media.FoxMedia;
import com.tools.FileUtils;
import com.utils.StringUtils;

import http.OkHttpUtils;
import http.request.OkRequest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import okhttp3.Response;

public class MediaDownloadManager {

    private static final String TAG = MediaDownloadManager.class.getSimpleName();
    private static MediaDownloadManager mediaDownloadManager;

    private OnMediaDownloadListener onMediaDownloadListener;
    private FileUtils.OnFileDownloadListener onFileDownloadListener;
    private FileUtils.OnFileSaveListener onFileSaveListener;
    private MediaDownloadManager.onFilesListener onFilesListener;

    /**
     * Overwritten by every task that starts fetching, so destroy can cancel only whichever request
     * was assigned last.
     */
    private OkRequest request;
    public void setOnFilesListener(onFilesListener onFilesListener) {
        this.onFilesListener = onFilesListener;
    }

    /**
     * Returns null until download(XmppMsg) has queued a task, because the executor is created
     * lazily there.
     */
    public ExecutorService getXmppFileLoader() {
        return singleThread;
    }

    public interface onFilesListener{
        void onFileDownloadStart(String fileId);
    }

    private MediaDownloadManager(Context context) {

    }

    /**
     * Each call builds a fresh manager and replaces the static reference, so listeners and
     * executors set on an earlier instance are not carried over.
     */
    public static MediaDownloadManager getInstance(Context context) {
        mediaDownloadManager = new MediaDownloadManager(context);
        return mediaDownloadManager;
    }


    private ExecutorService pool;
    private ExecutorService singleThread;

    /**
     * Returns null when the local file already exists, otherwise the Future of the queued task.
     */
    public Future<?> download(XmppMsg xMsg) {
        // An empty local path skips the existence check, so the message is always downloaded.
        if (!StringUtils.isEmpty(xMsg.getLocalPath())) {
            File file = new File(xMsg.getLocalPath());
            if (file.exists()) {
                if (onMediaDownloadListener != null) onMediaDownloadListener.onMediaAlreadyExist(xMsg);
                return null;
            }
        }
        if (singleThread == null) {
            singleThread = Executors.newSingleThreadExecutor();
        }
        return singleThread.submit(new Task(xMsg));
    }

    public void download(FoxMedia foxMedia) {

        // Besides computing the path, this writes the normalized file name and uri back into
        // foxMedia.
        File file = getDownloadFile(foxMedia);
        if (file.exists()) {
            if (onMediaDownloadListener != null) onMediaDownloadListener.onMediaAlreadyExist(foxMedia);
        }else {
            // 进行下载
            if (this.pool == null) pool = Executors.newFixedThreadPool(5);
            // The Task reads foxMedia's file name after getDownloadFile has normalized it, so it
            // saves to the same path that was just checked.
            pool.submit(new Task(foxMedia));
        }
    }


    /**
     * 根据本地缓存地址保存文件，
     * 如果存在，则删除
     */
    public void downloadNoCache(FoxMedia foxMedia) {
        File file = getDownloadFile(foxMedia);

        // Removing the cached copy forces a fresh fetch even when one exists.
        if (file.exists()) file.delete();

        if (this.pool == null) pool = Executors.newFixedThreadPool(5);
        pool.submit(new Task(foxMedia));
    }


    /**
     * 缓存文件的存储地址
     */
    private File getDownloadFile(FoxMedia foxMedia) {

        // Falls back to the media id when no file name is set.
        String currentFileSavePath = foxMedia.getFilePath();
        String currentFileSaveName = foxMedia.getFileName();
        if (StringUtils.isEmpty(currentFileSaveName)) {
            currentFileSaveName = foxMedia.getId();
        }

        // This is a substring check, not a suffix check: with suffix "mp3", "abc" becomes
        // "abc.mp3", but "mp3song" is left unchanged.
        if (!currentFileSaveName.contains(foxMedia.suffix)) {
            currentFileSaveName = currentFileSaveName + "." + foxMedia.suffix;
        }
        foxMedia.setFileName(currentFileSaveName);


        // Path and name are joined without a separator, so getFilePath must end with one, e.g.
        // "/sdcard/media/" + "abc.mp3".
        foxMedia.setUri(currentFileSavePath + foxMedia.getFileName());
        return new File(foxMedia.getUri());
    }


    /**
     * Delegates to destroy, shutting down the whole media pool and cancelling the current request.
     */
    public void cancelDownload(int index) {
        destroy();
    }

    public void start() {

    }

    /**
     * True before the first media download creates the pool and after stop or destroy. The chat
     * executor is not considered.
     */
    public boolean isStop() {
        return pool == null || pool.isShutdown();
    }

    public void stop() {
        // Shutdown lets queued and running tasks finish but rejects new ones. The pool stays
        // non-null, so a later media download submit throws RejectedExecutionException.
        if (pool != null) pool.shutdown();
    }

    public void destroy() {
        if (pool != null) pool.shutdown();
        // Clearing the field lets the next media download create a fresh pool, unlike stop.
        pool = null;
        if (request != null) {
            request.cancel();
        }
    }

    public void setOnMediaDownloadListener(OnMediaDownloadListener onMediaDownloadListener) {
        this.onMediaDownloadListener = onMediaDownloadListener;
    }

    public MediaDownloadManager setOnFileDownloadListener(FileUtils.OnFileDownloadListener onFileDownloadListener) {
        this.onFileDownloadListener = onFileDownloadListener;
        return this;
    }

    public MediaDownloadManager setOnFileSaveListener(FileUtils.OnFileSaveListener onFileSaveListener) {
        this.onFileSaveListener = onFileSaveListener;
        return this;
    }


    /**
     * Stored raw by the manager, which passes either a FoxMedia or an XmppMsg depending on the
     * task's source.
     */
    public interface OnMediaDownloadListener<T> {
        void onMediaDownloaded(T t);

        void onMediaAlreadyExist(T t);
    }


    /**
     * Failure reports reach only listeners implementing this subinterface. A plain
     * OnMediaDownloadListener hears nothing when a download fails.
     */
    public interface OnVoiceDownloadListener<T> extends OnMediaDownloadListener<T> {
        void onVoiceDownloadFailed(T t);
    }


    class Task implements Runnable {
        private String url;
        private String savePath;
        private String saveName;
        private long totalLength;
        private int taskAction;//0.犀点  1聊天
        private XmppMsg voiceMsg;

        private FoxMedia foxMedia;

        public Task(FoxMedia foxMedia) {
            this(foxMedia.getUrl(), foxMedia.getFilePath(), foxMedia.getFileName());
            this.foxMedia = foxMedia;
            this.taskAction = 0;
        }

        public Task(XmppMsg voiceMsg) {
            // Chat tasks save under the path from Constants.buildFilePath, using the message's
            // name.
            this(voiceMsg.getSource(), Constants.buildFilePath(), voiceMsg.getName());
            this.voiceMsg = voiceMsg;
            this.taskAction = 1;
        }

        public Task(String url, String savePath, String saveName) {
            this.url = url;
            this.savePath = savePath;
            this.saveName = saveName;

            // The save directory is created on the calling thread when the task is built, before
            // it is queued.
            File dir = new File(savePath);
            if (null == dir || !dir.exists()) {
                dir.mkdirs();
            }
        }

        /**
         * Canonicalizes both paths so that ".." segments are resolved. For example, savePath
         * "/data/media" with saveName "../x" resolves to "/data/x", which fails the check. A null
         * name passes, and an empty savePath means the current directory.
         */
        private boolean isInsideSaveDir() {
            if (saveName == null) {
                return true;
            }
            try {
                File dir = new File(StringUtils.isEmpty(savePath) ? "." : savePath);
                String base = dir.getCanonicalPath();
                String target = new File(dir, saveName).getCanonicalPath();
                // Appending the separator stops a sibling such as "/data/media2/x" from matching
                // the base "/data/media".
                return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
            } catch (IOException e) {
                return false;
            }
        }

        @Override
        public void run() {
            // Fires only for chat tasks and before any check, so it fires even when the task then
            // fails.
            if (MediaDownloadManager.this.onFilesListener != null && voiceMsg != null){
                MediaDownloadManager.this.onFilesListener.onFileDownloadStart(voiceMsg.getUuid());
            }

            if (!isInsideSaveDir()) {
                if (onMediaDownloadListener instanceof OnVoiceDownloadListener) {
                    final OnVoiceDownloadListener onVoiceDownloadListener = (OnVoiceDownloadListener) onMediaDownloadListener;
                    if (taskAction == 0) {
                        onVoiceDownloadListener.onVoiceDownloadFailed(foxMedia);
                    } else {
                        onVoiceDownloadListener.onVoiceDownloadFailed(voiceMsg);
                    }
                }
                return;
            }

            // Stored in the shared field so that destroy can cancel it while it runs.
            request = OkHttpUtils.get()
                    .url(url)
                    .build();

            final Response response;
            try {
                // Blocks the executor thread until headers arrive, which keeps chat downloads
                // strictly serialized on the single-thread executor.
                response = request.synExecute();
            } catch (Exception e) {
                LogUtils.e(e.getMessage());
                if (onMediaDownloadListener instanceof OnVoiceDownloadListener) {
                    final OnVoiceDownloadListener onVoiceDownloadListener = (OnVoiceDownloadListener) onMediaDownloadListener;
                    if (taskAction == 0) {
                        onVoiceDownloadListener.onVoiceDownloadFailed(foxMedia);
                    } else {
                        onVoiceDownloadListener.onVoiceDownloadFailed(voiceMsg);
                    }
                }
                return;
            }

            // Any status other than 200, including other 2xx codes such as 206, counts as a
            // failure.
            if (response.code() != 200) {
                //下载失败
                response.body().close();
                if (onMediaDownloadListener instanceof OnVoiceDownloadListener) {
                    OnVoiceDownloadListener onVoiceDownloadListener = (OnVoiceDownloadListener) onMediaDownloadListener;
                    if (taskAction == 0) {
                        onVoiceDownloadListener.onVoiceDownloadFailed(foxMedia);
                    } else {
                        onVoiceDownloadListener.onVoiceDownloadFailed(voiceMsg);
                    }
                }
                return;
            }

            totalLength = response.body().contentLength();
            // An unknown length (-1) fails only when the listener is an OnVoiceDownloadListener.
            // Otherwise saving proceeds with -1 passed as the total.
            if (totalLength == -1 && onMediaDownloadListener instanceof OnVoiceDownloadListener) {
                response.body().close();
                final OnVoiceDownloadListener onVoiceDownloadListener = (OnVoiceDownloadListener) onMediaDownloadListener;
                if (taskAction == 0) {
                    onVoiceDownloadListener.onVoiceDownloadFailed(foxMedia);
                } else {
                    onVoiceDownloadListener.onVoiceDownloadFailed(voiceMsg);
                }
            } else {
                // Announces the expected byte count before streaming starts.
                if (onFileDownloadListener != null) onFileDownloadListener.onFileDownloading(totalLength);
                try {
                    final InputStream in = response.body().byteStream();
                    if (in == null && onMediaDownloadListener instanceof OnVoiceDownloadListener) {
                        response.body().close();
                        final OnVoiceDownloadListener onVoiceDownloadListener = (OnVoiceDownloadListener) onMediaDownloadListener;
                        if (taskAction == 0) {
                            onVoiceDownloadListener.onVoiceDownloadFailed(foxMedia);
                        } else {
                            onVoiceDownloadListener.onVoiceDownloadFailed(voiceMsg);
                        }
                        return;
                    }

                    // Messages of type 2 are saved without the save listener, so they produce no
                    // save callbacks.
                    if (voiceMsg != null && 2 == voiceMsg.getMessageType()) {
                        FileUtils.persistFileToSdCard(savePath, saveName, in, totalLength, null);
                    } else {
                        FileUtils.persistFileToSdCard(savePath, saveName, in, totalLength, onFileSaveListener);
                    }
                } catch (Exception e) {
                    response.body().close();
                    if (onMediaDownloadListener instanceof OnVoiceDownloadListener) {
                        final OnVoiceDownloadListener onVoiceDownloadListener = (OnVoiceDownloadListener) onMediaDownloadListener;
                        if (taskAction == 0) {
                            onVoiceDownloadListener.onVoiceDownloadFailed(foxMedia);
                        } else {
                            onVoiceDownloadListener.onVoiceDownloadFailed(voiceMsg);
                        }
                    }
                    return;
                }

                // The body is closed only after persisting has consumed the stream. Success is
                // reported to any listener type.
                response.body().close();
                if (onMediaDownloadListener != null) {
                    if (taskAction == 0) {
                        onMediaDownloadListener.onMediaDownloaded(foxMedia);
                    } else {
                        onMediaDownloadListener.onMediaDownloaded(voiceMsg);
                    }
                }
            }
        }

    }


}
