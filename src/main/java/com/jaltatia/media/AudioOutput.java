/*
 * Plays PCM through a streaming AudioTrack. The constructor takes sample rate, channels and sample
 * width from an optional MediaFormat, then sizes the track buffer and a per-notification byte
 * count from a frame rate. setCallback must run before play for data to flow. It installs a
 * PlaybackListener that, on periodic notifications, pulls bytes from a BufferConsumer and writes
 * them through write. play and stop request and abandon audio focus, and focus changes set the
 * track gain. release locks this object, the same lock PlaybackListener holds while writing.
 */
package com.jaltatia.media;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;

final class AudioOutput implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Bytes given to the AudioTrack as its buffer; PlaybackListener also sizes all of its arrays
     * with it.
     */
    final int bufferSize;
    /**
     * PCM bytes in one notification period: bytes per sample times channels times notifyPeriod
     * frames.
     */
    final int bytesPerPeriod;
    final AudioTrack track;

    private float volume = -1;
    Handler positionHandler;
    PlaybackListener playbackListener;

    private final int notifyPeriod;
    private final AudioManager audioManager;


    public AudioOutput(Context context, MediaFormat format, int fps) {
        // These defaults (48000 Hz, stereo, 16-bit) are used when format is null or lacks a key.
        int sampleRate = 48000, numChannels = 2, channelConfig = AudioFormat.CHANNEL_OUT_STEREO,
                bitsPerSample = 16, pcmEncoding = AudioFormat.ENCODING_PCM_16BIT;

        // retrieve audio file info
        if (format != null) {
            if (format.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            }

            if (format.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                // numChannels keeps the reported count for the byte math, even when more than two
                // channels fall back to CHANNEL_OUT_DEFAULT.
                switch (numChannels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)) {
                    case 1: channelConfig = AudioFormat.CHANNEL_OUT_MONO; break;
                    case 2: channelConfig = AudioFormat.CHANNEL_OUT_STEREO; break;
                    default: channelConfig = AudioFormat.CHANNEL_OUT_DEFAULT; break;
                }
            } else {
                numChannels = 2;
            }

            if (format.containsKey(MediaFormat.KEY_BIT_RATE)) {
                // The bit-rate entry is read as bits per sample; any value other than 8 or 16
                // becomes 16-bit PCM.
                switch (bitsPerSample = format.getInteger(MediaFormat.KEY_BIT_RATE)) {
                    case 8: pcmEncoding = AudioFormat.ENCODING_PCM_8BIT; break;
                    case 16: pcmEncoding = AudioFormat.ENCODING_PCM_16BIT; break;
                    default: bitsPerSample = 16; pcmEncoding = AudioFormat.ENCODING_PCM_16BIT; break;
                }
            } else {
                bitsPerSample = 16;
            }
        }

        // setup audio track
        int audioBufferSize = AudioTrack
                .getMinBufferSize(sampleRate, channelConfig, pcmEncoding);
        // Frames between notifications. fps of zero or less counts as 25, and 48000 / 30 gives
        // 1600.
        notifyPeriod = sampleRate / (fps <= 0 ? 25 : fps);
        // With 16-bit stereo and 1600 frames: 16 / 8 * 2 * 1600 = 6400 bytes.
        bytesPerPeriod = bitsPerSample / 8 * numChannels * notifyPeriod;

        // Takes the next multiple of the minimum buffer above bytesPerPeriod, then quadruples it;
        // if the minimum were 4000, (6400 / 4000 + 1) * 4000 * 4 = 32000.
        bufferSize = (bytesPerPeriod / audioBufferSize + 1) * audioBufferSize * 4;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
                channelConfig, pcmEncoding, bufferSize, AudioTrack.MODE_STREAM);
    }

    private void setVolume(float volume) {
        track.setStereoVolume(volume, volume);
    }


    public final void play() {
        int state = track.getPlayState();
        if (state != AudioTrack.PLAYSTATE_PLAYING) {
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
            track.play();
            // Only a start from the stopped state resets the pending count and posts WriteTask to
            // fill the track; resuming from pause does neither.
            if (state == AudioTrack.PLAYSTATE_STOPPED
                    && playbackListener != null
                    && positionHandler != null) {
                this.playbackListener.written = 0;
                positionHandler.post(new WriteTask(this));
            }
        }
    }

    public final void setCallback(Handler handler, BufferConsumer c) {
        //request PCM data on every periodic notification
        if (c == null) return;
        if (handler == null) {
            // Without a handler, notifications run on the looper of the calling thread.
            positionHandler = new Handler(Looper.myLooper());
        } else {
            positionHandler = handler;
        }

        playbackListener = new PlaybackListener(this, c);
        track.setPlaybackPositionUpdateListener(playbackListener, positionHandler);
        // The period is in frames, so a notification comes for about every bytesPerPeriod bytes
        // played.
        track.setPositionNotificationPeriod(this.notifyPeriod);
    }

    public final void write(byte[] buffer, int length) {
        track.write(buffer, 0, length);
    }


    public final void stop() {
        if (track.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
            track.stop();
            audioManager.abandonAudioFocus(this);
        }
    }

    public final synchronized void release() {
        // The listener and period are cleared before stopping, so no notification writes into a
        // track being released.
        if (track.getState() != AudioTrack.STATE_UNINITIALIZED) {
            track.setPlaybackPositionUpdateListener(null, null);
            track.setPositionNotificationPeriod(0);
            stop();
            track.flush();
            track.release();
            //free resources
        }
    }

    /**
     * The stream volume, or the full track gain when ducking, is saved before muting or halving so
     * GAIN can restore it. volume stays -1
     * until a loss, so an early GAIN changes nothing.
     */
    @Override public final void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                if (volume > 0) {
                    setVolume(volume);
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                setVolume(AudioTrack.getMinVolume());
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                volume = AudioTrack.getMaxVolume();
                setVolume(volume / 2.0f);
                break;
        }
    }
}
