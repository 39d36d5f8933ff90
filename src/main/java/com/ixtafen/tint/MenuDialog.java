/*
 * Menu for one saved work, opened through showMenu with a work id and a flag that says whether it
 * came from the user's own works. onCreateView reads these arguments, sets which items are visible
 * and loads the work, which every action except delete then reads. onClick dispatches on the
 * clicked id. Share and the two editor entries act at once. Saving to the album or making the
 * wallpaper hides the menu, shows a LoadingDialog and renders on a BackgroundTask, and the menu is
 * dismissed only in onPostExecute.
 */
package com.ixtafen.tint;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixtafen.common.util.AndroidUtils;
import com.ixtafen.common.util.Logger;
import com.ixtafen.common.util.ResourceConfig;
import com.ixtafen.common.widget.ZoomPanHelper;
import com.ixtafen.tint.dao.Work;
import com.ixtafen.tint.dao.WorkDao;
import com.ixtafen.tint.prefs.BackgroundTask;
import com.ixtafen.tint.prefs.DaoAccess;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 菜单
 */
public class MenuDialog extends SkinDialogFragment {
  @Bind(R.id.new_)
  View firstItem;
  @Bind(R.id.delete)
  View delete;
  @Bind(R.id.wallpaper)
  View wallpaper;

  private final static String tag = MenuDialog.class.getSimpleName();
  /**
   * Stored at attach time and used in onClick for the finishing check and to hand delete to the
   * host.
   */
  private Activity activity;

  private boolean fromMyWork;

  private Work work;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(STYLE_NO_FRAME,R.style.MenuDialog);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    this.activity=activity;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.menu_dialog, container, false);
    ButterKnife.bind(this, view);

    // When the flag is false, the layout's own visibilities stay as they are.
    fromMyWork = getArguments().getBoolean("key_from_mywork", false);
    if(fromMyWork){
      firstItem.setVisibility(View.GONE);
      delete.setVisibility(View.VISIBLE);
      {
        // The wallpaper item is offered only if some activity handles the live-wallpaper chooser
        // intent, the same intent that is sent later when this app's wallpaper is not active.
        Intent checkIntent =new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        if(checkIntent
                .resolveActivity(getActivity().getPackageManager()) != null){
          wallpaper.setVisibility(View.VISIBLE);
        }
      }
    }

    // A missing id reads as 0.
    long workId = getArguments().getLong("KEY_WORK_ID");

    work = DaoAccess.findWork(getActivity(), workId);
    return view;
  }

  @Override
  public void onDestroyView() {
    ButterKnife.unbind(this);
    super.onDestroyView();
  }

  @OnClick({R.id.new_,R.id.delete,R.id.save,R.id.continue_,R.id.share,R.id.wallpaper})
  public void onClick(View view){
    // A case clears dismiss when it closes the menu itself or leaves that to a background task;
    // delete is handled after the dismissal below.
    boolean dismiss=true;
    boolean delete=false;
    switch (view.getId()){
      case R.id.share:
        ShareActivity.startWithWork(getActivity(), work.getId());
        break;
      case R.id.new_: {
        //拷贝一张新工作
        if (work.isHasModified()) {
          // A modified work is split in two: this inserted copy keeps the snapshot, pattern and
          // paint paths under category MyWork, with created and updated set to the same moment.
          WorkDao workDao = DaoAccess.getWorkDao(getActivity());
          Work newWork = new Work();
          newWork.setCategory("MyWork");
          newWork.setSnapshotPath(work.getSnapshotPath());
          newWork.setHasModified(true);

          Date now = new Date();
          newWork.setCreatedAt(now);
          newWork.setUpdatedAt(now);

          newWork.setPatternPath(work.getPatternPath());
          newWork.setPatternFileName(work.getPatternFileName());
          newWork.setPaintPath(work.getPaintPath());
          workDao.insert(newWork);

          // The original is then reset: no paint path, show flag off, and the snapshot pointing to
          // res-low/<category>/<pattern file>, for example res-low/Animals/cat.png.
          work.setHasModified(false);
          String path = "res-low" + File.separatorChar + work.getCategory() + File.separatorChar + work.getPatternFileName();
          work.setSnapshotPath(path);
          work.setPaintPath("");
          work.setUpdatedAt(now);
          work.setShow(false);

          workDao.update(work);
          workDao.getDatabase().close();
        }

        // Both branches open the editor on the original id, so after a split the editing starts
        // from the reset work.
        TintActivity.startWorkEditor(getActivity(), work.getId());
        break;
      }
      case R.id.continue_:
        // The host is read before dismiss() so the editor is started from it, and dismiss is then
        // cleared because the menu is already closing.
        FragmentActivity host = getActivity();
        dismiss();
        TintActivity.startWorkEditor(host, work.getId());
        dismiss=false;
        break;
      case R.id.save:
        // The view is hidden rather than dismissed so the fragment stays attached while
        // saveToAlbum uses its activity and resources.
        dismiss=false;
        getView().setVisibility(View.INVISIBLE);
        LoadingDialog.showLoading(getActivity(), getString(R.string.save2Alblum));
        new BackgroundTask<Void, Void, Boolean>() {
          @Override
          protected Boolean doInBackground(Void... params) {
            return saveToAlbum();
          }

          @Override
          protected void onPostExecute(Boolean saved) {
            // A menu that was detached meanwhile (its activity recreated) has nothing to update.
            if (getActivity() == null) {
              return;
            }
            LoadingDialog.hideLoading(getActivity());
            dismiss();
            Toast.makeText(getActivity(), saved ? R.string.operate_success : R.string.operate_failed, Toast.LENGTH_SHORT).show();
          }
        }.execute();
        break;
      case R.id.wallpaper:
        dismiss=false;
        getView().setVisibility(View.INVISIBLE);

        WallpaperManager wm=WallpaperManager.getInstance(getActivity());
        WallpaperInfo info=wm.getWallpaperInfo();
        // isOwn is true only when the active live wallpaper belongs to this package; a static
        // wallpaper gives null info, so isOwn is false.
        String pkg=info!=null?info.getPackageName():null;
        final boolean isOwn = getActivity().getPackageName().equals(pkg);

        LoadingDialog.showLoading(getActivity(), getString(isOwn?R.string.update_wallpaper:R.string.gen_wallpaper));
        new BackgroundTask<Void, Void, Boolean>() {
          @Override
          protected Boolean doInBackground(Void... params) {
            return saveWallpaper();
          }

          @Override
          protected void onPostExecute(Boolean saved) {
            if (getActivity() == null) {
              return;
            }
            LoadingDialog.hideLoading(getActivity());
            dismiss();
            // An active own wallpaper only needs the new file. Otherwise the system live-wallpaper
            // screen opens with MyWallpaperService as the component.
            if(!saved){
              Toast.makeText(getActivity(), R.string.operate_failed, Toast.LENGTH_SHORT).show();
            }else if(!isOwn){
              Intent intent =new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
              intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                      new ComponentName(getActivity(),MyWallpaperService.class));
              startActivity(intent);
            }else {
              Toast.makeText(getActivity(), R.string.operate_success, Toast.LENGTH_SHORT).show();
            }
          }
        }.execute();
        break;
      case R.id.delete:
        // Only a WorkCollectionActivity host shows the delete confirmation; under any other host
        // the click just closes the menu.
        delete=true;
        break;
    }

    if(dismiss && !activity.isFinishing())dismiss();
    if(delete){
      if(activity instanceof WorkCollectionActivity){
        ((WorkCollectionActivity)activity).showDeleteDialog();
      }
    }
  }

  /**
   * Renders the work at screen size: background fill, the saved colouring placed by the helper's
   * matrix, then the asset on top. The result goes to the wallpaper file; false when that fails.
   */
  private boolean saveWallpaper() {
    try {
      //生成桌面图
      Bitmap bitmapSrc = Bitmap.createBitmap(
              getResources().getDisplayMetrics().widthPixels,
              getResources().getDisplayMetrics().heightPixels,
              Bitmap.Config.ARGB_8888);

      // If decoding fails this is null, the size read below throws, and the method returns false.
      Bitmap bitmapBg = BitmapFactory.decodeFile(work.getPaintPath());

      // The helper gets the screen and image sizes, and any matrix it reports through the listener
      // is copied here to place both layers.
      final Matrix matrix = new Matrix();
      new ZoomPanHelper(getActivity(), new ZoomPanHelper.MatrixListener() {
        @Override
        public void onMatrixChanged(Matrix newMatrix, boolean isTranslating) {
          matrix.set(newMatrix);
        }
      }).setViewAndImageSize(bitmapSrc.getWidth(), bitmapSrc.getHeight(),
              bitmapBg.getWidth(), bitmapBg.getHeight());

      Canvas canvas = new Canvas(bitmapSrc);
      // The colouring's top-left pixel fills the screen, with a white band over the rows the image
      // covers; a pixel of 0 (fully transparent) gives all white.
      int color=bitmapBg.getPixel(0,0);
      if(color!=0) {
        float[] values = new float[9];
        matrix.getValues(values);

        // Band height is image height times scale Y, shifted by translate Y, both rounded. For
        // example, 1000px at scale 0.5 with offset 200 covers rows 200 to 700.
        Rect rect = new Rect(0, 0, bitmapSrc.getWidth(),
                (int) (bitmapBg.getHeight() * values[Matrix.MSCALE_Y] + 0.5f));
        rect.offset(0, (int) (values[Matrix.MTRANS_Y] + 0.5f));

        canvas.drawColor(color);
        canvas.save();
        canvas.clipRect(rect);
        canvas.drawColor(Color.WHITE);
        canvas.restore();
      }else{
        canvas.drawColor(Color.WHITE);
      }

      // The colouring is drawn first, then the pattern asset on top with the same matrix.
      canvas.drawBitmap(bitmapBg, matrix, null);
      bitmapBg.recycle();
      Bitmap fg = AndroidUtils.loadAssetBitmap(getActivity(), work.getPatternPath());
      canvas.drawBitmap(fg, matrix, null);
      fg.recycle();

      AndroidUtils.saveBitmap(bitmapSrc, MyWallpaperService.getWallpaperFile(getActivity()));
      bitmapSrc.recycle();
      return true;
    }catch (Exception e){
      e.printStackTrace();
      return false;
    }
  }

  /**
   * Directory fallback order: Pictures, then Downloads, then a fixed sdcard path. False when the
   * picture is not saved.
   */
  private boolean saveToAlbum(){
    //1.找到保存或文件夹
    File saveDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "colorfit");
    // mkdir creates only the last directory level, so a missing parent sends the search on to the
    // next candidate.
    if(!saveDir.exists() && !saveDir.mkdir()){
      saveDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),"colorfit");
      if(!saveDir.exists() && !saveDir.mkdir()){
        saveDir = new File("/sdcard/colorfit");
        saveDir.mkdir();
      }
    }

    Intent updateIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);


    //2.保存图片
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
    // The name is the time to the second, so two saves within the same second use the same file
    // name.
    File file = new File(saveDir, formatter.format(new Date()) + ".png");
    try {
      Bitmap bitmap;
      // A Canvas needs a mutable bitmap: before Honeycomb the decoded image is copied into a
      // mutable one, and later versions decode it as mutable directly.
      if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB) {
        bitmap = BitmapFactory.decodeFile(work.getPaintPath()).copy(Bitmap.Config.ARGB_8888, true);
      }else{
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        bitmap = BitmapFactory.decodeFile(work.getPaintPath(), options);
      }
      Canvas canvas = new Canvas(bitmap);

      // DST_ATOP with opaque white composites the colouring over white, so transparent areas turn
      // white.
      canvas.drawColor(Color.WHITE, PorterDuff.Mode.DST_ATOP);
      Bitmap fg = AndroidUtils.loadAssetBitmap(getActivity(), work.getPatternPath());
      canvas.drawBitmap(fg, 0, 0, null);
      fg.recycle();

      //加水印
      Bitmap waterMarkBitmap = BitmapFactory.decodeResource(
              getResources(),ResourceConfig.lowRes?R.drawable.watermark_small:R.drawable.watermark);

      // The watermark goes in the bottom-right corner: a 1000x800 canvas and a 200x50 mark give
      // left 800 and top 750.
      int left = canvas.getWidth() - waterMarkBitmap.getWidth();
      int top = canvas.getHeight() - waterMarkBitmap.getHeight();
      canvas.drawBitmap(waterMarkBitmap, left, top, null);

      AndroidUtils.saveBitmap(bitmap, file);

      bitmap.recycle();

      Logger.info("save2Album:" + file.getAbsolutePath());


      // The media-scanner broadcast carries the new file's URI so the picture gets indexed.
      updateIntent.setData(Uri.fromFile(file));
      getActivity().sendBroadcast(updateIntent);
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  public static void showMenu(FragmentActivity context, boolean fromMyWork, long workId) {
    FragmentManager fm = context.getSupportFragmentManager();
    // Nothing is shown if a menu with this tag already exists or the host is finishing.
    if(fm.findFragmentByTag(tag)!=null||context.isFinishing())return;
    MenuDialog menuDialog = new MenuDialog();

    //跳转参数
    Bundle args = new Bundle();
    // These keys must match the ones onCreateView reads.
    args.putBoolean("key_from_mywork", fromMyWork);
    args.putLong("KEY_WORK_ID", workId);
    menuDialog.setArguments(args);

    try {
      menuDialog.show(fm, tag);
    }catch (Exception e){
      e.printStackTrace();
    }
  }
}
