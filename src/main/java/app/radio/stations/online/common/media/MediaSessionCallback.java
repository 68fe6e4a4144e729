/*
 * Passes media button events that arrive through a media session to ForegroundMusicService,
 * together with the event's action and key code. An intent that carries no key event gets the
 * session's default handling instead.
 */
package app.radio.stations.online.common.media;

import android.content.Intent;
import android.media.session.MediaSession;
import android.view.KeyEvent;

import com.z9.jur.romanianradiostations.romaniaradio.service.ForegroundMusicService;

/**
 * Hands the music service's media session's button events to the service.
 */
public class MediaSessionCallback extends MediaSession.Callback {

    private final ForegroundMusicService service;

    public MediaSessionCallback(ForegroundMusicService service) {
        this.service = service;
    }

    @Override
    public boolean onMediaButtonEvent(Intent mediaButtonIntent) {

        KeyEvent event = mediaButtonIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

        if (event == null) {
            return super.onMediaButtonEvent(mediaButtonIntent);
        }
        // Both key-down and key-up events are forwarded. Returning true marks the intent as
        // handled, so the session does nothing more with it.
        ForegroundMusicService.dispatchKeyEvent(service, event, event.getAction(), event.getKeyCode());
        return true;
    }
}
