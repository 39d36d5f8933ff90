/*
 * Shows an image and hands it to other apps through ACTION_SEND, in one of two modes. Started for
 * result with extra_share, it copies the bundled shareapp.png asset to a temp file and displays it
 * at once. Started with a work id, a background task composes the work's painting, its pattern and
 * a watermark, then displays the result and writes it to a temp file. onClick sends that file as a
 * content URI, either to one social app or through a chooser, and onDestroy deletes it. The
 * activity's monitor and the destroyed flag keep the background write and onDestroy from
 * overlapping.
 */
package com.ixtafen.tint;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.percent.PercentLayoutHelper;
import android.support.percent.PercentRelativeLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixtafen.common.SocialMedia;
import com.ixtafen.common.util.AndroidUtils;
import com.ixtafen.common.util.ResourceConfig;
import com.ixtafen.tint.dao.Work;
import com.ixtafen.tint.prefs.AppPrefs;
import com.ixtafen.tint.prefs.BackgroundTask;
import com.ixtafen.tint.prefs.DaoAccess;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ShareActivity extends BaseActivity {

  @Bind(R.id.im) ImageView im;
  @Bind(R.id.progress) View progress;

  private File shareFile;
  private String imagePath;
  private Bitmap shareBitmap;
  private boolean fromShareIntent;
  /**
   * Set in onDestroy; volatile so the background thread sees it without locking, and checked again
   * under the lock in ensureShareFile.
   */
  private volatile boolean destroyed;

  public static void startWithWork(Context context, long workId) {
    startWithWorkAndText(context, workId, null, null);
  }

  /**
   * The extra_path extra holds the work id as a long, which onCreate reads back with getLongExtra.
   */
  public static void startWithWorkAndText(Context context, long workId, String text, String key) {
    context.startActivity(new Intent(context, ShareActivity.class)
        .putExtra("extra_path", workId)
        .putExtra("extra_text", text)
        .putExtra("extra_key", key));
  }

  /**
   * extra_share selects the bundled-asset mode in onCreate, and extra_text becomes the share
   * caption; a launched share then sets RESULT_OK for the caller.
   */
  public static void startForResult(Activity activity, int requestCode) {
    activity.startActivityForResult(new Intent(activity, ShareActivity.class)
        .putExtra("extra_share", true)
        .putExtra("extra_text", activity.getString(R.string.share_text)), requestCode);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_share);
    ButterKnife.bind(this);
    // Asset mode: the file exists before the image is shown, so onClick never needs to generate
    // it.
    if (getIntent().getBooleanExtra("extra_share", false)) {
      InputStream is = null;
      try {
        is = getAssets().open("shareapp.png");
        shareFile = File.createTempFile("share", ".png");
        AndroidUtils.copyStreamToFile(is, shareFile);
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        AndroidUtils.closeQuietly(is);
      }
      Bitmap bitmap = BitmapFactory.decodeFile(shareFile.getAbsolutePath());
      // Width over height. For a 1200x600 image the aspect is 2.0, so widthPercent doubles; the
      // height, computed as width divided by aspectRatio, stays at the old width percentage of the
      // parent.
      float aspect = bitmap.getWidth() / (float) bitmap.getHeight();
      // A square image leaves the layout as declared.
      if (aspect != 1) {
        PercentRelativeLayout.LayoutParams lp = (PercentRelativeLayout.LayoutParams) im.getLayoutParams();
        PercentLayoutHelper.PercentLayoutInfo percentLayoutInfo = lp.getPercentLayoutInfo();
        percentLayoutInfo.widthPercent *= aspect;
        percentLayoutInfo.aspectRatio = aspect;
        im.setLayoutParams(lp);
      }
      im.setImageBitmap(bitmap);
      // Hiding the spinner also tells onClick that sharing may proceed.
      progress.setVisibility(View.GONE);
      fromShareIntent = true;
    } else {
      final Work work = DaoAccess.findWork(this, getIntent().getLongExtra("extra_path", 0L));
      fromShareIntent = false;
      // The path is read on the UI thread, before the task starts, so the background code only
      // decodes files.
      imagePath = work.getPaintPath();
      new BackgroundTask<Void, Void, Bitmap>() {

        @SuppressWarnings("deprecation")
        @Override
        protected Bitmap doInBackground(Void... params) {
          // Canvas needs a mutable bitmap, and inMutable only exists from Honeycomb on, so older
          // versions copy the decoded image into a mutable ARGB_8888 bitmap.
          if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            shareBitmap = BitmapFactory.decodeFile(imagePath);
            shareBitmap = shareBitmap.copy(Bitmap.Config.ARGB_8888, true);
          } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            shareBitmap = BitmapFactory.decodeFile(imagePath, options);
          }
          Canvas canvas = new Canvas(shareBitmap);
          // DST_ATOP with opaque white keeps painted pixels and turns transparent areas white, so
          // the shared PNG has a solid background.
          canvas.drawColor(Color.WHITE, PorterDuff.Mode.DST_ATOP);
          // Pattern outlines are drawn at the origin, on top of the painted colors.
          canvas.drawBitmap(AndroidUtils.loadAssetBitmap(ShareActivity.this, work.getPatternPath()), 0, 0, null);

          Bitmap watermarkBitmap = BitmapFactory.decodeResource(getResources(), ResourceConfig.lowRes ? R.drawable.watermark_small : R.drawable.watermark);
          // Anchors the watermark at the bottom-right corner: a 100x40 watermark on a 1024x1024
          // canvas is drawn at (924, 984).
          canvas.drawBitmap(watermarkBitmap, canvas.getWidth() - watermarkBitmap.getWidth(),
              canvas.getHeight() - watermarkBitmap.getHeight(), null);

          // Writing here, off the UI thread, means a later share tap usually finds the file ready;
          // the write is skipped once the activity is gone, so no new temp file is created.
          if (!destroyed) {
            ensureShareFile();
          }
          return shareBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
          // After destruction the views are no longer used, so the UI is updated only while the
          // activity is alive.
          if (!destroyed) {
            float aspect = bitmap.getWidth() / (float) bitmap.getHeight();
            if (aspect != 1) {
              PercentRelativeLayout.LayoutParams lp = (PercentRelativeLayout.LayoutParams) im.getLayoutParams();
              PercentLayoutHelper.PercentLayoutInfo percentLayoutInfo = lp.getPercentLayoutInfo();
              percentLayoutInfo.widthPercent *= aspect;
              percentLayoutInfo.aspectRatio = aspect;
              im.setLayoutParams(lp);
            }
            // onClick reads the spinner's visibility to tell whether generation has finished.
            progress.setVisibility(View.GONE);
            im.setImageBitmap(bitmap);
          }
        }
      }.execute();
    }
  }

  @SuppressWarnings("ConstantConditions")
  public void onClick(View view) {
    // While the spinner is visible the composite is still being built, and no share is attempted.
    boolean isGenerating = progress.getVisibility() == View.VISIBLE;
    SocialMedia shareType = null;
    boolean success = false;
    // Appended to every share caption on its own line.
    String tail = "\n" + getString(R.string.download_link);
    switch (view.getId()) {
      case R.id.home:
        Intent intent = new Intent(this, MainActivity.class);
        // Brings an existing MainActivity forward rather than stacking another copy; this screen
        // then finishes.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
        break;
      case R.id.back:
        finish();
        break;
      case R.id.google_plus:
        shareType = SocialMedia.GOOGLE_PLUS;
        break;
      case R.id.instagram:
        shareType = SocialMedia.INSTAGRAM;
        break;
      case R.id.facebook:
        shareType = SocialMedia.FACEBOOK;
        break;
      case R.id.twitter:
        shareType = SocialMedia.TWITTER;
        break;
      case R.id.share:
        if (!isGenerating) {
          // Creates and writes the file now if the background task did not.
          ensureShareFile();
          Intent share = new Intent(Intent.ACTION_SEND);
          share.setType("image/png;text/plain");
          if (fromShareIntent) {
            share.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra("extra_text") + tail);
          } else {
            share.putExtra(Intent.EXTRA_TEXT, "#Colorfit" + tail);
          }
          // Receiving apps get a content URI made of the provider authority string, the /share/
          // segment and the temp file's name, not a file path.
          share.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://" + getString(R.string.authorities) + "/share/"
              + shareFile.getName()));
          Intent chooser = Intent.createChooser(share, getString(R.string.share));
          // The chooser starts only if some activity resolves it. recordShareResult runs when the
          // chooser is launched, not when the share completes.
          if (getPackageManager().queryIntentActivities(chooser, 0).size() > 0) {
            startActivity(chooser);
            recordShareResult();
          }
        }
        break;
    }
    // The social buttons share one path: nothing happens while generating, and a toast appears
    // when the target cannot take the send.
    if (shareType != null && !isGenerating) {
      if (isPackageInstalled(shareType.packageName)) {
        ensureShareFile();

        // Spaces in the display name become underscores, so a name such as "Google Plus" logs the
        // event share_Google_Plus.
        MobclickAgent.onEvent(this, "share_" + shareType.displayName.replaceAll(" ", "_"));

        Intent intent = new Intent(Intent.ACTION_SEND);
        // setPackage limits the send to that app, so no chooser appears.
        intent.setPackage(shareType.packageName);
        intent.setType("image/png;text/plain");
        if (fromShareIntent) {
          intent.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra("extra_text") + tail);
        } else {
          intent.putExtra(Intent.EXTRA_TEXT, "#Colorfit" + tail);
        }
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://" + getString(R.string.authorities) + "/share/"
            + shareFile.getName()));
        if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
          success = true;
          startActivity(intent);
          recordShareResult();
        }
      }
      // Reached when the app is not installed or has no activity that accepts this send.
      if (!success) {
        Toast.makeText(this, getString(R.string.format_no_app, shareType.displayName), Toast.LENGTH_SHORT).show();
      }
    }
  }

  /**
   * Only the asset-share mode reports back: it clears the share lock and sets RESULT_OK for the
   * caller of startForResult.
   */
  private void recordShareResult() {
    if (fromShareIntent) {
      AppPrefs.setShareLock(this, false);
      setResult(RESULT_OK);
    }
  }

  /**
   * Synchronized with onDestroy, so a file is never created after destruction. The file is made at
   * most once, since later calls find shareFile set. If createTempFile throws, shareFile stays
   * null; if saveBitmap throws, the reference stays set.
   */
  private synchronized void ensureShareFile() {
    if (shareFile == null && !destroyed) {
      try {
        shareFile = File.createTempFile("share", ".png");
        AndroidUtils.saveBitmap(shareBitmap, shareFile);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Setting destroyed under the same lock as ensureShareFile means a background write either
    // finishes before the delete or sees destroyed and skips.
    synchronized (this) {
      destroyed = true;
      if (shareFile != null) {
        shareFile.delete();
      }
    }
  }

  /**
   * getPackageInfo throws NameNotFoundException for an unknown package, which maps to false.
   */
  public boolean isPackageInstalled(String packagename) {
    try {
      getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }
}
