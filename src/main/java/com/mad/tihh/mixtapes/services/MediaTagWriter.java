/*
 * Writes ID3v2.3 tags into an MP3 on a background thread, then asks the app to rescan the file.
 * doInBackground reads a positional string array and fills a fresh ID3V2_3_0Tag one field at a
 * time. It then fetches the artwork synchronously through Picasso and passes the tag, bitmap and
 * target file to embedArtwork. embedArtwork embeds a JPEG copy of the bitmap in the tag and queues
 * a second task on the serial executor that saves the bitmap to disk. Finally the tag is attached
 * to the MediaFile and synced into the file.
 */
package com.mad.tihh.mixtapes.services;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.utils.ErrorLogger;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

import org.blinkenlights.jid3.MP3File;
import org.blinkenlights.jid3.MediaFile;
import org.blinkenlights.jid3.v2.APICID3V2Frame;
import org.blinkenlights.jid3.v2.ID3V2_3_0Tag;
import org.blinkenlights.jid3.v2.TPE2TextInformationID3V2Frame;

public final class MediaTagWriter
  extends AsyncTask<String, Void, Boolean>
  
{
	private App app;
	
  /**
   * Resolves the context at construction time, so the caller's context must still be alive here.
   * Only the App instance is kept as a strong reference; doInBackground later uses it for paths,
   * strings and the rescan.
   */
  public MediaTagWriter(Context context)
  {
    this.contextRef = new WeakReference<Context>(context);
    this.app = (App)this.contextRef.get().getApplicationContext();
  }
  
  private final WeakReference<Context> contextRef;
  
  /**
   * Turns a string into a single path segment: both slash kinds become underscores, and "." or
   * ".." become "_". A null name yields "null" through String.valueOf, and "A/B\C" becomes
   * "A_B_C".
   */
  private static String toFileName(String name)
  {
    String result = String.valueOf(name).replace('/', '_').replace('\\', '_');
    if (result.equals(".") || result.equals("..")) {
      result = "_";
    }
    return result;
  }
  
private void embedArtwork(ID3V2_3_0Tag tag, String title, final File file, final Bitmap bitmap, String albumPath)
  {
    // Nothing is embedded or saved unless there is a bitmap, a non-null albumPath and a non-empty
    // title. albumPath is only checked here, never read.
    if ((bitmap != null) && (albumPath != null) && (!TextUtils.isEmpty(title)))
    {
      try
      {
        APICID3V2Frame.PictureType type = APICID3V2Frame.PictureType.Artist;
        // Titles of 64 or more characters are cut to their first 56, so a 70-character title keeps
        // 56. Shorter titles pass unchanged.
        if (title.length() >= 64) {
          title = title.substring(0, 56);
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The embedded copy is JPEG at quality 100, held only in this byte array and the APIC
        // frame.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] data = stream.toByteArray();
        tag.addAPICFrame(new APICID3V2Frame("image/jpg", type, title, data));
      }
      catch (Exception e)
      {
    	  ErrorLogger.log(e);
      }
      // Saves the artwork next to the track in the background
      AsyncTask<Void, Integer, Bitmap> task = new AsyncTask<Void, Integer, Bitmap>()
      {
        @Override
        protected final Bitmap doInBackground(Void... params)
        {
          if (file != null) {
            try
            {
              // Writes PNG data at quality 100 to the given path, replacing any existing file. The
              // stream is closed in finally even when compress or flush throws.
              FileOutputStream out = new FileOutputStream(file);
              try
              {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
              }
              finally
              {
                out.close();
              }
            }
            catch (Exception e)
            {
              ErrorLogger.log(e);
            }
          }
          return bitmap;
        }
      };
      // The save is queued even if embedding threw, because that catch only logs. SERIAL_EXECUTOR
      // runs queued tasks one at a time in submission order, so saves from several writers never
      // overlap.
      task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
    }
  }
  
  @Override
  protected final void onCancelled()
  {
  }
  
  @Override
  protected final void onPreExecute()
  {
  }
  
  // params: 0 title, 1 album, 2 artist, 3 album artist, 4 file uri, 5 track number, 7 year, 8 artwork url
  @Override
  protected final Boolean doInBackground(String[] params)
  {
    // Expects the layout in the comment above; index 6 is never read. When the task is cancelled
    // or params is null, nothing is written, yet true is still returned.
    if (!isCancelled() && (params != null))
    {
      String decoded = Uri.decode(params[4].replace("file://", "")).toString();
      File audioFile = new File(decoded);	  
      MediaFile mediaFile = new MP3File(audioFile);
      String parentDir = audioFile.getParent();
      ID3V2_3_0Tag tag = new ID3V2_3_0Tag();
      File artworkDir;
      // A parent path containing "/data/" puts the artwork in the app's private files tree, under
      // a folder named after the album. Any other path gets an "artwork" folder beside the audio
      // file. The result of mkdirs is not checked, so a failed create only shows up later as a
      // logged write error.
      if (parentDir.contains("/data/")) {
    	  artworkDir = new File(app.getFilesDir() + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + app.getString(R.string.app_name) + File.separator + toFileName(params[1]) + File.separator + "artwork");
      } else {
    	  artworkDir = new File(parentDir + File.separator + "artwork");
      }
      if (!artworkDir.exists()) {
        artworkDir.mkdirs();
      }
      // Each field is set in its own try that also catches OutOfMemoryError, so a failing value is
      // logged and skipped without stopping the remaining fields.
      try
      {
        tag.setAlbum(params[1]);
      }
      catch (Exception e)
      {
    	  ErrorLogger.log(e);
      }
      catch (OutOfMemoryError e)
      {
    	  ErrorLogger.log(e);
      }
      try
      {
        tag.setArtist(params[2]);
      }
      catch (Exception e)
      {
    	  ErrorLogger.log(e);
      }
      catch (OutOfMemoryError e)
      {
    	  ErrorLogger.log(e);
      }
      try
      {
        tag.setTPE2TextInformationFrame(new TPE2TextInformationID3V2Frame(params[3]));
      }
      catch (Exception e)
      {
    	  ErrorLogger.log(e);
      }
      catch (OutOfMemoryError e)
      {
    	  ErrorLogger.log(e);
      }
      try
      {
        tag.setComment("Download the app from http://play.google.com/store/apps/details?id=com.mad.tihh.mixtapes");
      }
      catch (Exception e)
      {
    	  ErrorLogger.log(e);
      }
      catch (OutOfMemoryError e)
      {
    	  ErrorLogger.log(e);
      }
      try
      {
        tag.setGenre("Hip-Hop");
      }
      catch (Exception e)
      {
    	  ErrorLogger.log(e);
      }
      catch (OutOfMemoryError e)
      {
    	  ErrorLogger.log(e);
      }
      try
      {
        tag.setTitle(params[0]);
      }
      catch (Exception e)
      {
    	  ErrorLogger.log(e);
      }
      catch (OutOfMemoryError e)
      {
    	  ErrorLogger.log(e);
      }
      try
      {
        // Integer.valueOf throws NumberFormatException for null or non-numeric input, so such a
        // track gets no track number.
        tag.setTrackNumber(Integer.valueOf(params[5]).intValue());
      }
      catch (Exception e)
      {
    	  ErrorLogger.log(e);
      }
      catch (OutOfMemoryError e)
      {
    	  ErrorLogger.log(e);
      }
      try
      {
        // The year is skipped when it is "0" or "error" (in any case), or when the title is the
        // "--/--" placeholder. A non-numeric year throws and is logged.
        if ((!params[7].equalsIgnoreCase("0")) && (!params[7].equalsIgnoreCase("error")) && (!params[0].equalsIgnoreCase("--/--"))) {
          tag.setYear(Integer.valueOf(params[7]));
        }
      }
      catch (Exception e)
      {
    	  ErrorLogger.log(e);
      }
      catch (OutOfMemoryError e)
      {
    	  ErrorLogger.log(e);
      }
      try
      {  
         // Picasso's get() downloads synchronously, which is allowed here on the background
         // thread. RGB_565 uses 2 bytes per pixel instead of 4, and skipMemoryCache keeps the
         // bitmap out of Picasso's memory cache. The album name serves as both the picture
         // description and the file name, and parentDir only feeds embedArtwork's null check.
         embedArtwork(tag, params[1], new File(artworkDir + File.separator + toFileName(params[1]) + ".jpg"), App.getPicasso().load(params[8]).config(Bitmap.Config.RGB_565).skipMemoryCache().priority(Picasso.Priority.HIGH).get(), parentDir);
      }
      catch (Exception e)
      {
    	  ErrorLogger.log(e);
      }
      catch (OutOfMemoryError e)
      {
        // After an OutOfMemoryError the same load is tried once more. A second failure of either
        // kind is only logged.
        try
        {
          embedArtwork(tag, params[1], new File(artworkDir + File.separator + toFileName(params[1]) + ".jpg"), App.getPicasso().load(params[8]).config(Bitmap.Config.RGB_565).skipMemoryCache().priority(Picasso.Priority.HIGH).get(), parentDir);
        }
        catch (Exception e1)
        {
        	ErrorLogger.log(e1);
        }
        catch (OutOfMemoryError e1)
        {
        	ErrorLogger.log(e1);
        }
      }
      try
      {
        mediaFile.setID3Tag(tag);
      }
      catch (Exception e)
      {
    	  ErrorLogger.log(e);
      }
      catch (OutOfMemoryError e)
      {
    	  ErrorLogger.log(e);
      }
      try
      {
        // Writes the attached tag into the file. A failure is logged, and the rescan below still
        // runs.
        mediaFile.sync();
      }
      catch (Exception e)
      {
    	  ErrorLogger.log(e);
      }
      catch (OutOfMemoryError e)
      {
    	  ErrorLogger.log(e);
      }
      if (this.app != null) {
    	  // Runs whether or not tagging succeeded, using the decoded path rather than the incoming
    	  // URI.
    	  this.app.refreshMediaLibrary(new String[] { decoded }, 0, false);
      }
    }
    return Boolean.valueOf(true);
  }
}
