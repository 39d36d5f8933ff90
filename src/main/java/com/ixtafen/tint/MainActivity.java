/*
 * Lists the shown categories in a two-column grid and routes taps and toolbar buttons. onResume
 * reloads the categories from the database every time and sets a fresh adapter, so changes made on
 * other screens appear on return. A tapped category loses its new flag, then opens either a share
 * prompt, when it is share-locked, or its work collection. The skin screen's OK result toggles the
 * stored skin and applies it.
 */
package com.ixtafen.tint;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixtafen.tint.category.CategoryConfig;
import com.ixtafen.tint.dao.Category;
import com.ixtafen.tint.dao.CategoryDao;
import com.ixtafen.tint.prefs.AppPrefs;
import com.ixtafen.tint.prefs.DaoAccess;
import com.ixtafen.tint.prefs.NewPrefs;
import com.zhy.changeskin.SkinManager;

import java.io.File;
import java.util.List;

import org.ixtafen.lib.AppAgent;
import org.ixtafen.lib.ads.dialog.OnExitListener;

/**
 * Home screen: the shown categories in their order, each opening its works.
 */
public class MainActivity extends AdActivity {

    /**
     * Request codes tell results apart in onActivityResult; only REQUEST_SKIN is acted on there.
     */
    private static final int REQUEST_SHARE = 1;
    private static final int REQUEST_SKIN = 2;

    private RecyclerView recyclerView;
    private NewPrefs newPrefs;
    /**
     * Loaded once in onCreate; used both for the share lock check and for display names.
     */
    private CategoryConfig[] configs;
    /**
     * Replaced on each onResume; the adapter reads this field directly.
     */
    private List<Category> categories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        newPrefs = new NewPrefs(this);
        configs = CategoryConfig.loadAll(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so the more-apps button follows AppAgent's current answer.
        findViewById(R.id.more).setVisibility(AppAgent.hasMoreApps() ? View.VISIBLE : View.GONE);
        CategoryDao dao = DaoAccess.getCategoryDao(this);
        // Only categories with show true, in ascending order.
        categories = dao.queryBuilder().where(CategoryDao.Properties.show.eq(true))
                .orderAsc(CategoryDao.Properties.order).list();
        // The database closes right after list() has returned the rows.
        dao.getDatabase().close();
        // A new adapter rebinds every item, so new flags cleared by open are shown cleared on
        // return.
        recyclerView.setAdapter(new Adapter());
    }

    private void open(Category category) {
        // Cleared before the lock check, so a locked category also loses its new marker.
        newPrefs.setNewFlag(category.getFolderName(), false);
        for (CategoryConfig config : configs) {
            // All three must hold: the config has shareLock, its name matches the folder, and
            // AppPrefs reports the share lock is on.
            if (config.shareLock && config.name.equals(category.getFolderName()) && AppPrefs.isShareLock(this)) {
                startActivity(new Intent(this, PromptActivity.class)
                        .putExtra("extra_category_name", category.getFolderName()));
                return;
            }
        }
        // Reached when no config locks the category, including when none matches its folder.
        WorkCollectionActivity.start(this, category.getFolderName());
    }

    /**
     * Dispatches on the clicked view's id; other ids do nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.share:
                ShareActivity.startForResult(this, REQUEST_SHARE);
                break;
            case R.id.skin:
                startActivityForResult(new Intent(this, SkinActivity.class), REQUEST_SKIN);
                break;
            case R.id.terms:
                startActivity(new Intent(this, TermsActivity.class));
                break;
            case R.id.more:
                startActivity(new Intent(this, MoreAppActivity.class));
                break;
            case R.id.rate:
                startActivity(new Intent(this, UpdateActivity.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed skin screen leaves the skin as it is.
        if (requestCode == REQUEST_SKIN && resultCode == RESULT_OK) {
            // Toggles the stored skin: "christmas" becomes "mono", and any other value becomes
            // "christmas". It is saved first, then applied.
            String skin = AppPrefs.getSkin(this).equals("christmas") ? "mono" : "christmas";
            AppPrefs.setSkin(this, skin);
            SkinManager.getInstance().changeSkin(skin);
        }
    }

    @Override
    public void onBackPressed() {
        // The activity finishes only when AppAgent calls onExitEvent, not as soon as back is
        // pressed.
        AppAgent.exit(this, new OnExitListener() {
            @Override
            public void onExitEvent() {
                finish();
            }
        }, 0);
    }

    class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false);
            // Each new item view gets the current skin applied before it is used.
            SkinManager.getInstance().injectSkin(view);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final Category category = categories.get(position);
            // A null cover path is treated as empty before the lookup.
            String cover = category.getCoverPath() == null ? "" : category.getCoverPath();
            File file = new File(cover);
            holder.im.setImageURI(file.exists() ? Uri.fromFile(file) : Uri.parse("asset:///" + cover));
            holder.name.setText(CategoryConfig.resolveDisplayName(MainActivity.this, category, configs));
            holder.newIndicator.setVisibility(newPrefs.getNewFlag(category.getFolderName()) ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    open(category);
                }
            });
        }

        @Override
        public int getItemCount() {
            // categories is set in onResume before this adapter is attached, so it is not null
            // here.
            return categories.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            SimpleDraweeView im;
            TextView name;
            View newIndicator;

            ViewHolder(View itemView) {
                super(itemView);
                im = (SimpleDraweeView) itemView.findViewById(R.id.im);
                name = (TextView) itemView.findViewById(R.id.name);
                newIndicator = itemView.findViewById(R.id.newIndicator);
            }
        }
    }
}
