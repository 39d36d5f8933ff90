/*
 * Lists other apps from a remote JSON config parameter in a vertical RecyclerView, showing only
 * entries whose icon file is already cached on disk. The adapter's constructor does all loading
 * once: it parses the config, skips entries without a usable cached icon, picks localized name and
 * description keys and fills four lists indexed by row. Binding reads those lists by position and
 * labels each row play or install. A tap logs an analytics event, then either launches the
 * installed app or opens a market intent.
 */
package com.ixtafen.tint;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixtafen.common.util.AndroidUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MoreAppActivity extends BaseActivity {
  @Bind(R.id.recyclerView) RecyclerView recyclerView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_more_app);
    ButterKnife.bind(this);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    recyclerView.setAdapter(new Adapter());
  }

  public void onClick(View v) {
    super.onBackPressed();
  }

  class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {
    /**
     * Parallel lists: index i in each belongs to one app, and getItemCount uses the size of
     * packages.
     */
    ArrayList<Bitmap> bitmaps = new ArrayList<>();
    ArrayList<String> names = new ArrayList<>();
    ArrayList<String> descriptions = new ArrayList<>();
    ArrayList<String> packages = new ArrayList<>();

    Adapter() {
      try {
        // Any parse or I/O failure below is caught at the end, leaving only the entries added
        // before it.
        String jsonStr = OnlineConfigAgent.getInstance().getConfigParams(getApplicationContext(), "more_apps");
        JSONArray jsonArray = new JSONArray(jsonStr);
        Set<String> downloadedSet = getSharedPreferences("more_apps", Context.MODE_PRIVATE).getAll().keySet();
        for (int i = 0; i < jsonArray.length(); i++) {
          JSONObject jsonObject = jsonArray.getJSONObject(i);
          String imUrl = jsonObject.getString("icon");
          // Icons are named by the decimal hash code of their URL under cacheDir/more_apps, so a
          // hash of -123 gives a file named -123. The same string must also be a key in the
          // preference file read above.
          File imFile = new File(new File(getCacheDir(), "more_apps"), ""+imUrl.hashCode());
          // An entry gets no row if its hash isn't a preference key, its file is missing or the
          // file is under 100 bytes.
          if (!downloadedSet.contains(""+imUrl.hashCode()) || !imFile.exists() || imFile.length() < 100) {
            continue;
          }
          FileInputStream stream = new FileInputStream(imFile);
          Bitmap bitmap = BitmapFactory.decodeStream(stream);
          IOUtils.closeQuietly(stream);

          String pkg = jsonObject.getString("pkg");

          String lang = Locale.getDefault().getLanguage();
          String country = Locale.getDefault().getCountry();

          // Falls back from name-lang-country to name-lang to name; for a fr_CA locale it tries
          // name-fr-CA, then name-fr, then name.
          String nameKey = "name";
          if (jsonObject.has("name-" + lang + "-" + country)) {
            nameKey = "name-" + lang + "-" + country;
          } else if (jsonObject.has("name-" + lang)) {
            nameKey = "name-" + lang;
          }
          String name = jsonObject.getString(nameKey);

          // Same fallback for the description, using the descript prefix.
          String descriptionKey = "descript";
          if (jsonObject.has("descript-" + lang + "-" + country)) {
            descriptionKey = "descript-" + lang + "-" + country;
          } else if (jsonObject.has("descript-" + lang)) {
            descriptionKey = "descript-" + lang;
          }
          String description = jsonObject.getString(descriptionKey);
          // Added together once all are read, so the four lists stay aligned.
          bitmaps.add(bitmap);
          packages.add(pkg);
          names.add(name);
          descriptions.add(description);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View v = getLayoutInflater().inflate(R.layout.item_more_app, parent, false);
      return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
      // Computed at bind time so the label reflects what is installed when the row is shown.
      boolean isInstalled = AndroidUtils.isPackageInstalled(getApplicationContext(), packages.get(position));
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          String packageName = packages.get(position);
          Intent intent;
          // Checked again on tap, since installation may change after the row was bound.
          if (AndroidUtils.isPackageInstalled(getApplicationContext(), packageName)) {
            intent = getPackageManager().getLaunchIntentForPackage(packageName);
          } else {
            intent = AndroidUtils.getMarketIntent(getApplicationContext(), packageName);
          }
          // The event id is click_ plus the last dot-separated segment of the package, so
          // com.example.foo gives click_foo.
          MobclickAgent.onEvent(getApplicationContext(), "click_" + packageName.substring(packageName.lastIndexOf(".") + 1));
          startActivity(intent);
        }
      });
      holder.icon.setImageBitmap(bitmaps.get(position));
      holder.name.setText(names.get(position));
      holder.descrpiton.setText(descriptions.get(position));
      holder.action.setText(isInstalled ? R.string.play_now : R.string.install);
      holder.action.setSelected(isInstalled);
    }

    @Override
    public int getItemCount() {
      return packages.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
      @Bind(R.id.icon) ImageView icon;
      @Bind(R.id.name) TextView name;
      @Bind(R.id.action) TextView action;
      @Bind(R.id.description) TextView descrpiton;

      public ViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
      }
    }
  }
}
