/*
 * Plays short effects through a SoundPool of up to eight streams and one looping background track
 * through MediaPlayer, both read from the assets folder snd/. getInstance hands out one shared
 * instance. Effects load lazily on first use: sounds maps file names to pool sample ids, and
 * pending holds the volume of a play requested before its load finished, which the load listener
 * then plays.
 */
package engine;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class SoundManager {

    public static SoundManager instance;

    public final Context context;
    public final SoundPool soundPool;
    public final HashMap<String, Integer> sounds = new HashMap<>();
    /** Volumes of sounds played before their load completed, by sample id. */
    public final ConcurrentHashMap<Integer, Float> pending = new ConcurrentHashMap<>();

    public MediaPlayer music;
    public String currentMusic;

    public SoundManager(Context context) {
        // Only the application context is kept, not the one passed in.
        this.context = context.getApplicationContext();
        SoundPool.Builder builder = new SoundPool.Builder()
                .setMaxStreams(8)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build());
        soundPool = builder.build();
        // Loading is asynchronous: a sound loaded by its first play is played once it is ready.
        soundPool.setOnLoadCompleteListener((pool, sampleId, status) -> {
            // Removing the entry means each pending play fires at most once; a status other than 0
            // drops the request silently.
            Float volume = pending.remove(sampleId);
            if (volume != null && status == 0) pool.play(sampleId, volume, volume, 1, 0, 1f);
        });
    }

    public static synchronized SoundManager getInstance(Context context) {
        // Only the first caller's context is used; contexts passed in later calls are ignored.
        if (instance == null) {
            instance = new SoundManager(context);
        }
        return instance;
    }

    public void playSound(String fileName) {
        playSoundAtVolume(fileName, 1f);
    }

    public void playSoundAtVolume(String fileName, float volume) {
        Integer id = sounds.get(fileName);
        // An unknown sound is loaded on first play and played when its load completes. A missing
        // file leaves no id, and the call returns without sound.
        if (id == null) {
            loadSound(fileName);
            id = sounds.get(fileName);
            if (id == null) {
                return;
            }
            pending.put(id, volume);
            return;
        }
        // Left and right volumes are equal, with priority 1, no loop and normal rate.
        soundPool.play(id, volume, volume, 1, 0, 1f);
    }

    public void playMusic(String fileName) {
        // A track already playing under the same name keeps running; in any other case the music
        // is rebuilt and starts from the beginning.
        if (fileName.equals(currentMusic) && music != null && music.isPlaying()) {
            return;
        }
        stopMusic();
        try (AssetFileDescriptor afd = context.getAssets().openFd("snd/" + fileName)) {
            music = new MediaPlayer();
            music.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            music.setLooping(true);
            music.setVolume(0.6f, 0.6f);
            // prepare is synchronous, so the calling thread waits until the file is ready to play.
            music.prepare();
            music.start();
            currentMusic = fileName;
        } catch (IOException | IllegalStateException e) {
            Log.w("Sound", "could not play music " + fileName, e);
            // On failure the partly built player is released and the state cleared, so the next
            // call starts over.
            if (music != null) music.release();
            music = null;
            currentMusic = null;
        }
    }

    public void stopMusic() {
        if (music != null) {
            try {
                // stop can throw in some player states; release and clearing still happen in that
                // case.
                music.stop();
            } catch (IllegalStateException ignored) {
            }
            music.release();
            music = null;
            currentMusic = null;
        }
    }

    public void loadSound(String fileName) {
        // Each file is loaded at most once; load returns its sample id immediately, before the
        // data is ready, which is why pending exists.
        if (sounds.containsKey(fileName)) {
            return;
        }
        try (AssetFileDescriptor afd = context.getAssets().openFd("snd/" + fileName)) {
            int id = soundPool.load(afd, 1);
            sounds.put(fileName, id);
        } catch (IOException e) {
            Log.w("Sound", "missing sound " + fileName);
        }
    }
}
