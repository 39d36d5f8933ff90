/*
 * Opens the MyWork database and, on a schema upgrade, moves the rows of the old MY_WORK table into
 * Work entities. Each old row's path and type flag are read first, then the schema is recreated.
 * Each row then becomes a Work with pattern and snapshot paths, plus a new snapshot file that is
 * copied or composed into internal storage. All migrated works are inserted in one transaction,
 * and the last one's snapshot is stored as the last work path.
 */
package com.ixtafen.tint;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;

import com.ixtafen.common.util.AndroidUtils;
import com.ixtafen.common.util.ListUtils;
import com.ixtafen.common.util.Logger;
import com.ixtafen.common.util.ResourceConfig;
import com.ixtafen.tint.dao.DaoMaster;
import com.ixtafen.tint.dao.WorkDao;
import com.ixtafen.tint.dao.Work;
import com.ixtafen.tint.prefs.AppPrefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class WorkDatabaseHelper extends DaoMaster.DevOpenHelper {
	private Context context;

	public WorkDatabaseHelper(Context context) {
		super(context, "MyWork", null);
		this.context = context;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		boolean isV13 = AppPrefs.getVersionCode(context) == 1300;
		// Read the old MY_WORK rows before the schema is recreated, then migrate them
		Cursor cursor = db.rawQuery("select * from MY_WORK", null);
		List<String> itemNameList = ListUtils.newArrayList();
		List<Boolean> itemTypeList = ListUtils.newArrayList();
		if (cursor != null && cursor.moveToFirst()) {
			do {
				// Column 1 holds the saved file path and column 2 flags type-1 items; the steps
				// below depend on these column positions.
				itemNameList.add(cursor.getString(1));
				itemTypeList.add(cursor.getInt(2) == 1);
			} while (cursor.moveToNext());
		}
		AndroidUtils.closeQuietly(cursor);
		Logger.info(itemNameList.toString());
		super.onUpgrade(db, oldVersion, newVersion);

		WorkDao workDao = new DaoMaster(db).newSession().getWorkDao();
		List<Work> workList = ListUtils.newArrayList();
		for (int i = 0; i < itemNameList.size(); i++) {
			String itemName = itemNameList.get(i);
			// When isV13, type-1 rows are kept only if their name contains @; in every other case
			// all rows are kept.
			if (!isV13 || !itemTypeList.get(i) || itemName.contains("@")) {
				Work work = new Work();
				work.setShow(true);
				work.setCategory("MyWork");
				Date date = new Date();
				work.setUpdatedAt(date);
				work.setCreatedAt(date);
				work.setHasModified(true);
				work.setDbVersion(oldVersion);
				// For example, /a/b.snapshot becomes /a/b.png.
				work.setPaintPath(itemName.replace("snapshot", "png"));
				try {
					String newItemDir;
					String newItemName;
					if (itemTypeList.get(i)) {
						String[] result = itemName.split("@");
						// Type-1 names need at least three @ parts. For a/b/cat@animals@x the
						// folder is animals and the file is cat.png.
						if (result.length < 3) {
							continue;
						}
						newItemDir = ResourceConfig.resFolder + File.separator + result[1];
						newItemName = result[0].substring(result[0].lastIndexOf("/") + 1) + ".png";
					} else {
						String[] result = itemName.split("/");
						// Uses the last two path segments: /x/flowers/rose.jpg gives folder
						// flowers and file rose.jpg, or rose.png when isV13.
						newItemDir = ResourceConfig.resFolder + File.separator + result[result.length - 2];
						newItemName = result[result.length - 1];
						if (isV13) {
							newItemName = newItemName.substring(0, newItemName.lastIndexOf(".")) + ".png";
						}
					}
					if (newItemName.contains("owls") && !isV13) {
						continue;
					}
					Logger.info("dir:" + newItemDir + " | item:" + newItemName);
					work.setPatternPath(newItemDir + File.separator + newItemName);
					work.setPatternFileName(newItemName);
					File snapshotFile = new File(context.getFilesDir(), UUID.randomUUID().toString());
					// Type-1 items under isV13 are rebuilt by decoding the old file as a mutable
					// bitmap and drawing the pattern asset over it; all other items are copied
					// byte for byte.
					if (itemTypeList.get(i) && isV13) {
						Bitmap bitmap = AndroidUtils.loadAssetBitmap(context, work.getPatternPath());
						Bitmap outBitmap;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inMutable = true;
							outBitmap = BitmapFactory.decodeFile(itemName, options);
						} else {
							outBitmap = BitmapFactory.decodeFile(itemName).copy(Bitmap.Config.ARGB_8888, true);
						}
						new Canvas(outBitmap).drawBitmap(bitmap, 0, 0, null);
						FileOutputStream out = new FileOutputStream(snapshotFile);
						outBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
						out.close();
					} else {
						FileInputStream in = new FileInputStream(itemName);
						FileOutputStream out = new FileOutputStream(snapshotFile);
						org.apache.commons.io.IOUtils.copy(in, out);
						in.close();
						out.close();
					}
					work.setSnapshotPath(snapshotFile.getAbsolutePath());
					workList.add(work);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (!workList.isEmpty()) {
			AppPrefs.setLastWorkPath(context, workList.get(workList.size() - 1).getSnapshotPath());
		}

		workDao.insertInTx(workList);
	}
}
