/*
 * Plays one bound audio source at a time, downloading it first when no local copy exists. play()
 * works out the local file name and uri from the source, then either starts a MediaPlayer on that
 * file or asks the download manager for it. A successful download posts a message to VoiceHandler,
 * which calls play() again so the file now on disk is played. One InternalMediaPlayer is kept,
 * tagged with its item, and released when playback stops, completes or switches item.
 */
package cn.com.belterix.clover.media;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.MediaDownloadManager;
import cn.com.belterix.clover.manager.utils.Constants;

import com.lidroid.xutils.util.LogUtils;
import com.media.FoxAudio;
import com.media.FoxMedia;
import com.tools.HttpUtils;
import com.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Description : 语音播放接口实现
 */
public class MediaPlayerImpl<T extends MediaSource> implements FleafMediaPlayer<T> {
    private static final int VIEW_STATE_VOICE_DOWNLOAD_SUCCESS 	= 0;
    private static final int VIEW_STATE_VOICE_DOWNLOAD_FAILED 	= 1;
    /**
     * Audio id to the item bound when its download began; an entry is removed on success or when
     * the file already exists, and is read on failure so the listener hears about that item even
     * if another has been bound since.
     */
    private Map<String, T> downloadHistory = new HashMap<String, T>();

    private FoxAudio audio;
    private T item;

    private VoiceHandler mHandler;

    /**
     * The single live player, or null; play() rebuilds it when the bound item is not the same
     * object it was built for.
     */
    private MediaPlayerImpl<T>.InternalMediaPlayer mCurrentMediaPlayer;

    private MediaplayerListener<T> mPlayerListener;
    private MediaDownloadManager manager;
    private HttpUtils httpUtils;

    /**
     * Reports the position in whole seconds (2500 ms gives 2) and reschedules itself every 1000
     * ms. Rescheduling stops once no listener or no current player is set.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            if(mPlayerListener != null){
                if(mCurrentMediaPlayer != null) {
                    mPlayerListener.onVoiceProgress(mCurrentMediaPlayer.getCurrentPosition() / 1000);
                    mHandler.postDelayed(this, 1000);
                }
            }
        }
    };

    /**
     * Handler() binds to the constructing thread's Looper, so this must run on a Looper thread,
     * and download results replay play() on that thread.
     */
    public MediaPlayerImpl(){
        manager = MediaDownloadManager.getInstance(AppContext.getInstance());
        manager.setOnFileDownloadListener(null)
        .setOnFileSaveListener(null);

        mHandler = new VoiceHandler(this);

        httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
    }

    @Override
    public void bindAudioSource(T item) {
        this.item = item;
        if(item != null) {
            audio = item.getAudioSource();
        } else {
            audio = null;
        }
    }

    @Override
    public T getBindedAudioSource() {
        return item;
    }

    /**
     * The url is rebuilt from the server host on each call, and the item is recorded in the
     * history so a failed download can be reported against it.
     */
    private void prepareAndPlay() {
        if(mPlayerListener != null) {
            mPlayerListener.onVoicePrepare();
        }

        audio.setUrl(Constants.buildAudioUrl(httpUtils.getHost(),audio));

        manager.setOnMediaDownloadListener(new MediaDownloadManager.OnVoiceDownloadListener<FoxMedia>() {

            @Override
            public void onMediaDownloaded(FoxMedia mediaType) {
                // play() replays whatever item is bound when the message is handled, not
                // necessarily this media.
                downloadHistory.remove(mediaType.getId());

                Message msg = new Message();
                msg.obj = mediaType;
                msg.what = VIEW_STATE_VOICE_DOWNLOAD_SUCCESS;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onMediaAlreadyExist(FoxMedia mediaType) {
                downloadHistory.remove(mediaType.getId());
            }

            @Override
            public void onVoiceDownloadFailed(FoxMedia mediaType) {
                // A failure is reported only for ids still in the history; others are dropped.
                T _item = downloadHistory.get(mediaType.getId());
                if(null != _item) {
                    Message msg = new Message();
                    msg.obj = _item;
                    msg.what = VIEW_STATE_VOICE_DOWNLOAD_FAILED;
                    mHandler.sendMessage(msg);
                }
            }
        });
        manager.download(audio);
        downloadHistory.put(audio.getId(), item);
    }

    @Override
    public void play() {
        if(audio == null) {
            LogUtils.e("voice resources is null");
            return;
        }

        if(!audioFileIsExit(audio)) {
            prepareAndPlay();
            return;
        }

        if(mPlayerListener != null) {
            mPlayerListener.onVoiceStart();
        }

        if(mCurrentMediaPlayer == null) {
            mCurrentMediaPlayer = build(item);
        }else {
            // Compared by reference: an equal but distinct item still gets a new player, and the
            // old one is reported stopped with its own item.
            if(item != mCurrentMediaPlayer.item) {
                cleanMedia(mCurrentMediaPlayer.item);
                mCurrentMediaPlayer = build(item);
            }
        }

        // A null player means build() failed and already reported it. Starting a prepared or
        // paused player resumes it; removing the task first keeps only one progress loop
        // scheduled.
        if (mCurrentMediaPlayer != null && !mCurrentMediaPlayer.isPlaying()) {
            mHandler.removeCallbacks(mUpdateTimeTask);
            mHandler.postDelayed(mUpdateTimeTask, 1000);
            mCurrentMediaPlayer.start();
        }
    }

    /**
     * Returns null if the audio has no uri, after stop() has released any current player. An
     * IOException is reported through the listener and also gives null.
     */
    private MediaPlayerImpl<T>.InternalMediaPlayer build(T item) {
        MediaPlayerImpl<T>.InternalMediaPlayer mediaPlayer = new InternalMediaPlayer();

        String path = item.getAudioSource().getUri();

        if (StringUtils.isEmpty(path)) {
            if(mPlayerListener != null) {
                mPlayerListener.onVoiceStreamError();
            }
            stop();
            mediaPlayer = null;
        } else {
            mediaPlayer.item = item;

            // 播放完成后停止
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stop();
                }
            });
            try {
                mediaPlayer.setDataSource(item.getAudioSource().getUri());
                // prepare() is synchronous and blocks this thread until the file is ready.
                mediaPlayer.prepare();
            } catch (IOException e) {
                notifyVoicePlayFailed(item);
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        return mediaPlayer;
    }

    @Override
    public boolean isPlaying() {
        return mCurrentMediaPlayer == null ? false : mCurrentMediaPlayer
            .isPlaying();
    }

    @Override
    public void stop() {
        // Releases the player but keeps the bound item, so the next play() starts from the
        // beginning; the listener is given the bound item.
        cleanMedia(item);
    }

    @Override
    public void pause() {
        // The player is kept, so play() resumes from here; the progress task keeps reporting the
        // unchanged position each second.
        if (mCurrentMediaPlayer != null
                && mCurrentMediaPlayer.isPlaying()) {
            mCurrentMediaPlayer.pause();
            if (null != mPlayerListener) {
                mPlayerListener.onVoicePause();
            }
        }
    }

    @Override
    public void next() {
    }

    @Override
    public void prev() {
    }

    @Override
    public void forward(int time) {
        // Seeks time milliseconds ahead, e.g. 15000 plus 5000 gives 20000; a current player must
        // exist when this is called.
        mCurrentMediaPlayer.seekTo(mCurrentMediaPlayer.getCurrentPosition()+ time);
    }

    @Override
    public void rewind(int time) {
        mCurrentMediaPlayer.seekTo(mCurrentMediaPlayer.getCurrentPosition()- time);
    }

    /**
     * Whether or not stop() throws IllegalStateException, the finally block notifies the listener,
     * releases the player and clears it, which also ends the progress task's rescheduling.
     */
    private void cleanMedia(T item) {
        if (mCurrentMediaPlayer != null) {
            try {
                mCurrentMediaPlayer.stop();
            } catch (IllegalStateException e) {
                LogUtils.e(e.getMessage());
            }finally {
                if(mPlayerListener != null) {
                    mPlayerListener.onVoiceStop(item);
                }
                mCurrentMediaPlayer.release();
                mCurrentMediaPlayer = null;
            }
        }
    }

    private void notifyVoicePlayFailed(final T obj) {
        if(mPlayerListener != null) {
            mPlayerListener.onVoiceStop(obj);
            mPlayerListener.onVoiceStreamError();
        }
    }

    /**
     * Writes the normalized name and uri back into foxMedia, then checks that file. With suffix
     * mp3, abc.amr becomes abc.mp3, abc becomes abc.mp3, and a.b.mp3 stays as is. An empty name
     * falls back to the id. The uri is path plus name with no separator added, so the path must
     * end with one.
     */
    private boolean audioFileIsExit(FoxMedia foxMedia) {
        String currentFileSavePath = foxMedia.getFilePath();
        String currentFileSaveName =  foxMedia.getFileName();
        if(StringUtils.isEmpty(currentFileSaveName))
            currentFileSaveName = foxMedia.getId();

        String[] strs = currentFileSaveName.split("[.]");
        if(strs != null && strs.length == 2) {
            if(foxMedia.suffix.startsWith(".")) {
                currentFileSaveName = strs[0] + foxMedia.suffix;
            }else {
                currentFileSaveName = strs[0] + "." + foxMedia.suffix;
            }
        }else if(!currentFileSaveName.endsWith(foxMedia.suffix.startsWith(".") ? foxMedia.suffix : "." + foxMedia.suffix)) {
            if(foxMedia.suffix.startsWith(".")) {
                currentFileSaveName = currentFileSaveName + foxMedia.suffix;
            }else {
                currentFileSaveName = currentFileSaveName + "." + foxMedia.suffix;
            }
        }

        foxMedia.setFileName(currentFileSaveName);
        foxMedia.setUri(currentFileSavePath + foxMedia.getFileName());
        File file = new File(foxMedia.getUri());
        return file.exists();
    }

    /**
     * Holds the player weakly so queued messages do not keep it alive; once it is collected,
     * messages are ignored.
     */
    private static class VoiceHandler extends Handler {
        WeakReference<MediaPlayerImpl> mediaImplReference;

        public VoiceHandler(MediaPlayerImpl mediaImpl) {
            mediaImplReference = new WeakReference<MediaPlayerImpl>(mediaImpl);
        }

        @Override
        public void handleMessage(Message msg) {
            MediaPlayerImpl mMediaPlay = mediaImplReference.get();
            if (mMediaPlay == null) return;

            switch (msg.what) {
                case VIEW_STATE_VOICE_DOWNLOAD_SUCCESS:
                    if(null != mMediaPlay) {
                        mMediaPlay.play();
                    }
                    break;
                case VIEW_STATE_VOICE_DOWNLOAD_FAILED:
                    if(msg.obj!=null && null != mMediaPlay) {
                        // obj is the item taken from downloadHistory, not the downloaded media.
                        mMediaPlay.notifyVoicePlayFailed((MediaSource) msg.obj);
                    }
            }
        }
    }

    @Override
    public void setListener(MediaplayerListener<T> mediaplayerListener) {
        this.mPlayerListener = mediaplayerListener;
    }


    private class InternalMediaPlayer extends MediaPlayer {
        private T item;
    }
}
