/*
 * Turns the player's control broadcasts into calls on the AudioService it was built with.
 * onReceive compares the intent's action against each known action string in turn and calls play,
 * pause, next, previous, stopAndExit or downloadTrack on the service. For the open-now-playing
 * action it instead builds an intent that opens TracklistActivity for the current track.
 * AudioService creates the single instance and registers and unregisters it itself.
 */
package com.mad.tihh.mixtapes.services;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.mad.tihh.mixtapes.activities.TracklistActivity;
import com.mad.tihh.mixtapes.model.MusicPlayerFeed;

import java.util.ArrayList;

final class ActionReceiver extends BroadcastReceiver {

	final AudioService service;

	ActionReceiver(AudioService audioservice) {
		super();
		service = audioservice;
	}

	@Override
	@SuppressLint("NewApi")
	public final void onReceive(Context context, Intent intent) {
		if (context == null || intent == null) {
			return;
		}
		// The toggle pauses only when the player reports playing and the service has not marked
		// itself paused; every other state, including stopped or not yet prepared, goes to play.
		if (intent.getAction().equals("com.mad.tihh.mixtapes.services.PlayerService.action.STICKY_TOGGLE")) {
			if (service.isPlaying() && !service.isPaused) {
				service.pause();
			} else {
				service.play();
			}
		}
		if (intent.getAction().equals("com.mad.tihh.mixtapes.services.PlayerService.action.STOP")) {
			service.stopAndExit();
		}
		if (intent.getAction().equals("com.mad.tihh.mixtapes.services.PlayerService.action.COMPAT_STOP")) {
			// Besides stopping, this variant also cancels the notification posted under the
			// service's notification id.
			service.stopAndExit();
			service.notificationManager
					.cancel(service.notificationId);
		}
		if (intent.getAction().equals("com.mad.tihh.mixtapes.services.PlayerService.action.PLAY")) {
			service.play();
		}
		if (intent.getAction().equals("com.mad.tihh.mixtapes.services.PlayerService.action.PAUSE")) {
			// pausedByCall records why playback was paused: a plain pause clears it, the
			// phone-call variant sets it, and playInternal clears it again on the next successful
			// start.
			service.pausedByCall = false;
			service.pause();
		}
		if (intent.getAction().equals("com.mad.tihh.mixtapes.services.PlayerService.action.PAUSE_PHONE_CALL")) {
			service.pausedByCall = true;
			service.pause();
		}
		if (intent.getAction().equals("com.mad.tihh.mixtapes.services.PlayerService.action.NEXT")) {
			service.next();
		}
		if (intent.getAction().equals("com.mad.tihh.mixtapes.services.PlayerService.action.PREVIOUS")) {
			service.previous();
		}
		if (intent.getAction().equals("com.mad.tihh.mixtapes.services.PlayerService.action.DOWNLOAD_NOW_PLAYING")) {
			service.downloadTrack();
		}
		if (intent.getAction().equals("com.mad.ACTION_OPEN_NOW_PLAYING")) {
			// Nothing opens for a missing or empty playlist, because every extra below reads the
			// current track.
			if (service.playlist == null || service.getPlaylistSize() <= 0) {
				return;
			}
			try {
				Intent intent1 = new Intent(service, TracklistActivity.class);
				intent1.setFlags(0x34000000);
				intent1.putParcelableArrayListExtra(
						"has_tracks",
						new ArrayList<MusicPlayerFeed>(service.playlist));
				intent1.putExtra("album_art",
						service.playlist.get(service.getCurrentIndex())
								.getImage());
				intent1.putExtra("album_title",
						service.playlist.get(service.getCurrentIndex())
								.getAlbumTitle());
				// The artist line falls back to the DJ name when the track has no artist.
				if (!TextUtils.isEmpty(service.playlist.get(
						service.getCurrentIndex()).getArtist())) {
					intent1.putExtra("album_artist", service.playlist
							.get(service.getCurrentIndex()).getArtist());
				} else {
					intent1.putExtra("album_artist", service.playlist
							.get(service.getCurrentIndex()).getDj());
				}
				if (service.sourceType == "network") {
					intent1.putExtra("audio_id", 10000);
					intent1.putExtra("link", service.playlist.get(
							service.getCurrentIndex()).getShareLink());
				} else if (service.sourceType == "local") {
					intent1.putExtra("audio_id", 200000);
					intent1.putExtra("link", service.playlist.get(
							service.getCurrentIndex()).getLocation());
				}
				// Non-radio tracks always open the screen; radio tracks open it only when they
				// carry a share link.
				if (!service.playlist.get(service.getCurrentIndex()).getType()
						.equalsIgnoreCase("radio")) {
					service.getApplicationContext().startActivity(intent1);
				} else if (service.playlist.get(service.getCurrentIndex())
						.getType().equalsIgnoreCase("radio")
						&& !TextUtils.isEmpty(service.playlist.get(
								service.getCurrentIndex()).getShareLink())) {
					service.getApplicationContext().startActivity(intent1);
				}
			} catch (Exception exception) {
				// Any exception while reading the track or starting the activity just abandons the
				// open.
				return;
			}
		}
	}
}
