/*
 * Shows the works of one category as a one-column grid ending in a banner holder row, and gates
 * locked works behind in-app purchases. onCreate reads the category from the launch intent, builds
 * the Adapter, and creates a BillingHelper only while the category is still locked. onBillingReady
 * then fetches prices in the background, and showBuyDialog and refreshBuyDialogText display them.
 * A purchase lands either through the buy buttons (already owned) or through onActivityResult;
 * both set adapter.unlocked and persist a preference flag. The nested Adapter loads Work rows from
 * the DAO, opens the editor or a menu on tap, deletes My Work entries and refreshes the last
 * tapped thumbnail on resume.
 */
package com.ixtafen.tint;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixtafen.ChristmasThemes;
import com.ixtafen.common.util.AndroidUtils;
import com.ixtafen.common.util.Logger;
import com.ixtafen.tint.category.CategoryConfig;
import com.ixtafen.tint.dao.Category;
import com.ixtafen.tint.dao.CategoryDao;
import com.ixtafen.tint.dao.Work;
import com.ixtafen.tint.dao.WorkDao;
import com.ixtafen.tint.prefs.AppPrefs;
import com.ixtafen.tint.prefs.DaoAccess;
import com.ixtafen.tint.prefs.NewPrefs;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.zhy.changeskin.SkinManager;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.ixtafen.lib.AppAgent;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkCollectionActivity extends AdActivity implements BillingHelper.Listener {

    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;
    @Bind(R.id.title)
    TextView title;
    @Bind(R.id.end_padder)
    View endPadder;
    @Bind(R.id.collapsing_toolbar)
    CollapsingToolbarLayout collapsingToolbarLayout;
    /**
     * Loaded in onCreate from the category name in the launch intent; also supplies the cover
     * image for the buy dialog.
     */
    private Category category;
    private String categoryName;
    /**
     * Set in onActivityResult for result codes other than 2000 when the user is not premium.
     */
    private boolean unlockedAfterAd;

    private Adapter adapter;
    /**
     * Despite its name, a tap guard: set true when a work is sent to the editor, so further taps
     * are ignored until onPause resets it.
     */
    private boolean resumed;
    /**
     * Set after a successful purchase result so the next onResume logs one "<sku>_succeed"
     * analytics event and then clears it.
     */
    private boolean pendingUnlockRefresh;
    /**
     * Filled on a background thread by onBillingReady and read by refreshBuyDialogText; stays null
     * until the price query succeeds.
     */
    private String unlockAllPrice;
    private String unlockCurrentPrice;
    /**
     * Only created when the category is locked in onCreate, so it is null in unlocked categories;
     * onDestroy checks for that before disconnecting.
     */
    private BillingHelper billingService2;
    private View buyContainer;
    /**
     * Preference key and product id for unlocking this category; onActivityResult overwrites it
     * with "unlock_category_all" after an unlock-all purchase.
     */
    private String currentWorkSku;
    private TextView unlockCurrentButton;
    private TextView unlockAllButton;
    /**
     * Created on the main thread along with the activity, so runnables posted from the purchase
     * threads run on the UI thread.
     */
    private Handler handler3 = new Handler();
    private String unlockAllDescription;
    private String unlockCurrentDescription;
    private TextView descriptionAllView;
    private TextView descriptionCurrentView;
    private TextView discountView;
    private Runnable pendingRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already false while the superclass's onCreate
        // runs.
        bannerEnabled = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_collection);
        ButterKnife.bind(this);
        AppAgent.onCreate(this);
        // The end padder is always hidden in this screen.
        endPadder.setVisibility(View.GONE);

        Toolbar mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar);
        mActionBarToolbar.setNavigationIcon(SkinManager.getInstance().getResourceManager().getDrawableByName("btn_back2"));
        setSupportActionBar(mActionBarToolbar);

        categoryName = getIntent().getStringExtra("com.ixtafen.tint.intent.EXTRA_CATEGORY");
        category = DaoAccess.findCategory(this, categoryName);
        title.setText(CategoryConfig.getDisplayName(this, category));

        boolean isMyWork = category.isMyWork();
        // A span count of 1 makes the grid a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        adapter = new Adapter(this, category);
        recyclerView.setPadding(0, 0, 0, 0);
        recyclerView.setAdapter(adapter);

        // Christmas theme categories are never locked, regardless of purchases.
        boolean isChristmas = ChristmasThemes.names.contains(categoryName);
        currentWorkSku = AndroidUtils.getUnlockCategoryKey(categoryName);
        Logger.info("sku " + currentWorkSku);
        // The category stays locked only if it isn't My Work or a Christmas theme and neither the
        // per-category key nor "unlock_category_all" is stored as true. Only then is billing
        // started, so the buy dialog, which the adapter opens only while locked, always has a
        // BillingHelper.
        if (!isMyWork && !isChristmas && !AppPrefs.getBooleanPref(this, currentWorkSku) && !AppPrefs.getBooleanPref(this, "unlock_category_all")) {
            adapter.unlocked = false;
            billingService2 = BillingHelper.create(this);
        }
        collapsingToolbarLayout.setTitle(" ");
        showPauseAd();
    }

    /**
     * Inflates the buy dialog from its ViewStub on the first call and wires its buttons; later
     * calls only refresh the texts and show the existing container again.
     */
    private void showBuyDialog() {
        if (buyContainer != null) {
            refreshBuyDialogText();
            buyContainer.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.stub).setVisibility(View.VISIBLE);
            buyContainer = findViewById(R.id.buy_container);
            SkinManager.getInstance().injectSkin(buyContainer);
            buyContainer.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buyContainer.setVisibility(View.GONE);
                }
            });
            unlockCurrentButton = (TextView) buyContainer.findViewById(R.id.unlock_current);
            unlockAllButton = (TextView) buyContainer.findViewById(R.id.unlock_all);
            descriptionCurrentView = (TextView) buyContainer.findViewById(R.id.text);
            descriptionAllView = (TextView) buyContainer.findViewById(R.id.text2);
            discountView = (TextView) buyContainer.findViewById(R.id.discount);

            refreshBuyDialogText();

            unlockCurrentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The purchase is attempted only once the billing service is bound; otherwise
                    // the tap is logged and ignored.
                    if (!billingService2.isBound()) {
                        Logger.error("not bind");
                        return;
                    }

                    // The billing calls run off the UI thread; the UI changes are posted back
                    // through handler3.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // If the product is already owned, the category is unlocked
                                // locally without a new purchase flow; otherwise purchase starts
                                // it, and the result comes back through onActivityResult with
                                // request code 1000.
                                if (billingService2.isPurchased(currentWorkSku)) {
                                    adapter.unlocked = true;
                                    AppPrefs.setBooleanPref(WorkCollectionActivity.this, currentWorkSku, true);
                                    handler3.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            findViewById(R.id.buy_container).setVisibility(View.GONE);
                                            adapter.notifyDataSetChanged();
                                            buyContainer.setVisibility(View.GONE);
                                        }
                                    });
                                } else {
                                    billingService2.purchase(currentWorkSku);
                                }
                            } catch (RemoteException e) {
                                e.printStackTrace();
                                Logger.error(e.getClass().getName() + " - " + e.getMessage());
                            }
                        }
                    }).start();
                }
            });
            unlockAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!billingService2.isBound()) {
                        Logger.error("not bind");
                        return;
                    }

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Same flow as the single-category button, but for the unlock-all
                                // product, whose result arrives with request code 1001.
                                if (billingService2.isPurchased("unlock_category_all")) {
                                    adapter.unlocked = true;
                                    AppPrefs.setBooleanPref(WorkCollectionActivity.this, "unlock_category_all", true);
                                    handler3.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            findViewById(R.id.buy_container).setVisibility(View.GONE);
                                            adapter.notifyDataSetChanged();
                                            buyContainer.setVisibility(View.GONE);
                                        }
                                    });
                                } else {
                                    billingService2.purchase("unlock_category_all");
                                }
                            } catch (RemoteException e) {
                                e.printStackTrace();
                                Logger.error(e.getClass().getName() + " - " + e.getMessage());
                            }
                        }
                    }).start();
                }
            });

            ImageView im = (ImageView) buyContainer.findViewById(R.id.im);
            // The dialog shows the category cover, loaded from the app's assets.
            im.setImageURI(Uri.parse("asset:///" + category.getCoverPath()));
        }
    }

    /**
     * Overwrites each label only when a value is present, so the layout's own texts remain until
     * onBillingReady has stored prices and descriptions.
     */
    private void refreshBuyDialogText() {
        if (!TextUtils.isEmpty(unlockCurrentPrice)) {
            unlockCurrentButton.setText(unlockCurrentPrice);
        }
        if (!TextUtils.isEmpty(unlockAllPrice)) {
            unlockAllButton.setText(unlockAllPrice);
        }

        if (!TextUtils.isEmpty(unlockCurrentDescription)) {
            descriptionCurrentView.setText(unlockCurrentDescription);
        }
        if (!TextUtils.isEmpty(unlockAllDescription)) {
            descriptionAllView.setText(unlockAllDescription);
        }

        // The discount comes from remote configuration and gets a percent sign, so a value of "30"
        // is shown as "30%".
        String discount = OnlineConfigAgent.getInstance().getConfigParams(this, "discount");
        if (!TextUtils.isEmpty(discount)) {
            discountView.setText(discount + "%");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (billingService2 != null) {
            billingService2.disconnect();
        }
        // Releases the adapter's native ad view, if any, along with the billing connection.
        adapter.destroyAd();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Request code 2000 returns to the tapped work and opens it in the editor through the
            // adapter.
            if (requestCode == 2000) {
                adapter.onUnlockReturned();
            } else {
                unlockedAfterAd = !AppPrefs.isPremium(this);
            }
        }
        Logger.warn("showAd " + unlockedAfterAd);
        // Request code 1000 is a single-category purchase and 1001 is unlock-all; unlock-all also
        // stores "remove_ads" as true.
        boolean unlockAll = requestCode == 1001;
        if ((requestCode == 1000 || unlockAll) && resultCode == RESULT_OK) {
            currentWorkSku = unlockAll ? "unlock_category_all" : currentWorkSku;
            // Persisting the flag lets onCreate treat the category as unlocked on later visits.
            AppPrefs.setBooleanPref(WorkCollectionActivity.this, currentWorkSku, true);
            if (unlockAll) {
                AppPrefs.setBooleanPref(WorkCollectionActivity.this, "remove_ads", true);
            }
            adapter.unlocked = true;
            // The analytics event is deferred to onResume, which runs after this result is
            // delivered.
            pendingUnlockRefresh = true;
            buyContainer.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingUnlockRefresh) {
            MobclickAgent.onEvent(this, currentWorkSku + "_succeed");
            pendingUnlockRefresh = false;
        }
        // Hides the buy dialog if the preference named after the category is set while billing is
        // bound.
        if (billingService2 != null && billingService2.isBound() && AppPrefs.getBooleanPref(this, categoryName)) {
            findViewById(R.id.buy_container).setVisibility(View.GONE);
        }
        // Reloads the last tapped thumbnail in case the editor saved a newer snapshot.
        adapter.refreshSelectedItem();
        unlockedAfterAd = false;
        if (unlockedAfterAd) {
            showPauseAd();
            unlockedAfterAd = false;
        }

        // The social media dialog appears at save count 2 and the rate dialog at save count 5.
        if (AppPrefs.getSaveCount(this) == 5 || AppPrefs.getSaveCount(this) == 2) {
            final boolean socialMedia = AppPrefs.getSaveCount(this) == 2;
            View view = getLayoutInflater().inflate(socialMedia ? R.layout.dialog_social_media : R.layout.dialog_rate, null);
            SkinManager.getInstance().injectSkin(view);
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            if (socialMedia) {
                view.findViewById(R.id.facebook).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://facebook.com/paintbook.page"));
                        startActivity(browserIntent);
                    }
                });

                view.findViewById(R.id.instagram).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent likeIng = new Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.com/_u/paintbook.studio"));
                        likeIng.setPackage("com.instagram.android");
                        // Falls back to the web address when the app named by setPackage isn't
                        // installed, so startActivity still finds a handler.
                        if (likeIng.resolveActivity(getPackageManager()) == null) {
                            likeIng = new Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.com/paintbook.studio"));
                        }
                        startActivity(likeIng);
                    }
                });
            } else {
                view.findViewById(R.id.love).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        startActivity(AndroidUtils.getRateIntent(getApplicationContext()));
                    }
                });

                view.findViewById(R.id.feedback).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent intent = AndroidUtils.getFeedbackIntent(getApplicationContext());
                        // The chooser opens only if some installed app can handle the feedback
                        // intent; otherwise a toast says there is no email client.
                        if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                            startActivity(Intent.createChooser(intent, getString(R.string.send_email)));
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.no_email_client, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
            // Raising the count after showing means the same count won't match again on the next
            // resume, so each dialog appears once.
            AppPrefs.setSaveCount(this, AppPrefs.getSaveCount(this) + 1);
        }
    }

    /**
     * Asks for confirmation, then removes the item at the adapter's selectedPosition.
     */
    void showDeleteDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_delete, null);
        SkinManager.getInstance().injectSkin(view);
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                adapter.deleteSelected();
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        try {
            // The My Work category is hidden when none of its works has been modified
            boolean deleteAll = true;
            // queryWorks with isMyWork true returns the My Work rows plus all shown works of other
            // categories, newest first.
            List<Work> modifiedWorks = adapter.queryWorks("MyWork", true);
            for (Work w : modifiedWorks) {
                if (w.isHasModified()) {
                    deleteAll = false;
                    break;
                }
            }

            CategoryDao dao = DaoAccess.getCategoryDao(this);
            Category myWork = DaoAccess.findMyWorkCategory(dao);
            // When the stored cover file is missing, the first modified work with an existing
            // snapshot file becomes the new cover; thanks to the sort order, that is the most
            // recently updated one.
            if (!deleteAll && !new File(myWork.getCoverPath()).exists()) {
                for (Work w : modifiedWorks) {
                    if (new File(w.getSnapshotPath()).exists()) {
                        myWork.setCoverPath(w.getSnapshotPath());
                        myWork.setUpdatedAt(new Date());
                        dao.update(myWork);
                        break;
                    }
                }
            }
            // With no modified works left, the My Work category is hidden instead.
            if (deleteAll) {
                myWork.setShow(false);
                dao.update(myWork);
            }
            dao.getDatabase().close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onBackPressed();
    }

    @Override
    public void onBillingReady() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<String> skuList = new ArrayList<>();
                    skuList.add(currentWorkSku);
                    skuList.add("unlock_category_all");
                    Bundle queryInfo = new Bundle();
                    queryInfo.putStringArrayList("ITEM_ID_LIST", skuList);
                    Bundle skuDetails = billingService2.getSkuDetails(queryInfo);

                    int response = skuDetails.getInt("RESPONSE_CODE");
                    // Only a zero response code is handled; any other code leaves the prices
                    // unset, and the buttons keep their layout text.
                    if (response == 0) {
                        ArrayList<String> skuDetailsJsonList = skuDetails.getStringArrayList("DETAILS_LIST");
                        for (String thisResponse : skuDetailsJsonList) {
                            JSONObject object = new JSONObject(thisResponse);
                            String productId = object.getString("productId");
                            String price = object.getString("price");

                            String description = object.getString("description");
                            // Details are matched by product id, so the order of the returned list
                            // does not matter.
                            if (productId.equals(currentWorkSku)) {
                                unlockCurrentPrice = price;
                                unlockCurrentDescription = description;
                            } else if (productId.equals("unlock_category_all")) {
                                unlockAllPrice = price;
                                unlockAllDescription = description;
                            }
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        if (pendingRunnable != null) {
            // Cancels a queued pendingRunnable so it cannot run while the activity is in the
            // background.
            handler3.removeCallbacks(pendingRunnable);
            pendingRunnable = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's back arrow follows the same path as the back key, including the My Work
        // bookkeeping.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Supplies one row per work plus a final banner holder row. It remembers the last tapped
     * position and image so the activity can refresh or delete that item later.
     */
    static class Adapter extends RecyclerView.Adapter {

        List<Work> works;
        NativeExpressAdView adView;
        private String categoryId;
        private WorkCollectionActivity activity;
        /**
         * Position of the last tapped work; -1 until the first tap.
         */
        private int selectedPosition = -1;
        private ImageView selectedImage;
        /**
         * Default true; onCreate sets it false for locked categories, and the purchase paths set
         * it back to true.
         */
        private boolean unlocked = true;
        private boolean isMyWork;
        private int itemLayout;
        private NewPrefs lockHelper;
        /**
         * Position that would use the ad view type 1000; with the default -1 no row matches it.
         */
        int adPosition = -1;
        /**
         * Time of the last tap that opened a work, used to drop taps that come within 300 ms of
         * it.
         */
        private long lastClickTime;

        Adapter(WorkCollectionActivity activity, Category category) {
            this.activity = activity;
            isMyWork = category.isMyWork();
            categoryId = category.getFolderName();
            lockHelper = new NewPrefs(activity);
            works = queryWorks(categoryId, isMyWork);
            // Under one specific package name, the bundled sample work is dropped from non-My Work
            // lists.
            if (!isMyWork && activity.getPackageName().equalsIgnoreCase("com.example.paintbook.artist")) {
                removeInstalledSample(works);
            }
            itemLayout = isMyWork ? R.layout.item_my_work : R.layout.item_work_lock;

            Boolean.parseBoolean(OnlineConfigAgent.getInstance().getConfigParams(activity, "native_ad_on"));
        }

        /**
         * Removes only the first work whose pattern file is "Enjoy-Life-01.png", matched without
         * regard to case.
         */
        private void removeInstalledSample(List<Work> works) {
            Iterator<Work> iterator = works.iterator();
            while (iterator.hasNext()) {
                Work work = iterator.next();
                if (work.getPatternFileName().equalsIgnoreCase("Enjoy-Life-01.png")) {
                    iterator.remove();
                    break;
                }
            }
        }

        /**
         * Loads the works of a category and sorts them; the database is closed before returning,
         * so each call opens its own DAO.
         */
        private List<Work> queryWorks(String category, boolean isMyWork) {
            List<Work> works;
            WorkDao workDao = DaoAccess.getWorkDao(activity);
            works = workDao.queryBuilder().where(WorkDao.Properties.category.eq(category)).list();

            // My Work also lists the shown works of every other category, newest updatedAt first.
            if (isMyWork) {
                List<Work> local = workDao.queryBuilder().where(WorkDao.Properties.show.eq(true), WorkDao.Properties.category.notEq("MyWork")).list();
                works.addAll(local);
                Collections.sort(works, new Comparator<Work>() {
                    @Override
                    public int compare(Work lhs, Work rhs) {
                        return rhs.getUpdatedAt().compareTo(lhs.getUpdatedAt());
                    }
                });
            } else if (!activity.getPackageName().contains("garden")) {
                Collections.sort(works, new Comparator<Work>() {
                    Collator collator = Collator.getInstance();
                    @Override
                    public int compare(Work lhs, Work rhs) {
                        return collator.compare(lhs.getPatternFileName(), rhs.getPatternFileName());
                    }
                });
            }
            workDao.getDatabase().close();
            return works;
        }

        /**
         * Marks the tapped work as not shown in My Work, stores it, redraws its row and opens it
         * in the editor with a hint. An out-of-range position, including the initial -1, does
         * nothing.
         */
        public void onUnlockReturned() {
            if (selectedPosition < 0 || selectedPosition >= works.size()) {
                return;
            }
            WorkDao dao = DaoAccess.getWorkDao(activity);
            Work w = works.get(selectedPosition);
            w.setShowInMyWork(false);
            dao.update(w);
            dao.getDatabase().close();

            notifyItemChanged(selectedPosition);
            TintActivity.startWorkEditorWithHint(activity, w.getId(), false);
        }

        /**
         * Checks the last tapped work against the database after returning to this screen. If the
         * stored row is newer, the old image is evicted from the Fresco cache and the new snapshot
         * is loaded.
         */
        public void refreshSelectedItem() {
            if (selectedPosition >= 0 && selectedImage != null) {
                Work work = works.get(selectedPosition);
                WorkDao dao = DaoAccess.getWorkDao(activity);
                Work newWork = dao.queryBuilder().where(WorkDao.Properties.id.eq(work.getId())).unique();
                // A positive difference in milliseconds means the editor saved the work after it
                // was loaded into this list.
                if (newWork.getUpdatedAt().getTime() - work.getUpdatedAt().getTime() > 0) {
                    Uri uri = work.isHasModified() ? Uri.fromFile(new File(works.get(selectedPosition).getSnapshotPath()))
                            : Uri.parse("asset:///" + works.get(selectedPosition).getSnapshotPath());
                    // The old URI is built from the cached row's state and path, so exactly the
                    // entry that was shown gets evicted.
                    Fresco.getImagePipeline().evictFromCache(uri);

                    String path = newWork.getSnapshotPath();
                    uri = newWork.isHasModified() ? Uri.fromFile(new File(path)) : Uri.parse("asset:///" + path.replaceAll("res-low", "thumb"));
                    selectedImage.setImageURI(uri);
                    // Clearing the image means later resumes skip the check until the next tap
                    // sets it again.
                    selectedImage = null;
                    // Copying the new fields into the cached Work keeps the list consistent
                    // without a full reload.
                    work.setHasModified(newWork.isHasModified());
                    work.setSnapshotPath(newWork.getSnapshotPath());
                    work.setPaintPath(newWork.getPaintPath());
                    work.setUpdatedAt(newWork.getUpdatedAt());
                }
                dao.getDatabase().close();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        /**
         * Type 1000 reuses the native ad view, type 100 inflates the banner holder, and every
         * other type inflates the work row layout chosen in the constructor.
         */
        public ViewHolder createItemView(ViewGroup parent, int viewType) {
            View view = viewType == 1000 ? adView : (LayoutInflater.from(activity).inflate(viewType == 100 ? R.layout.item_banner_holder : itemLayout, parent, false));
            final ViewHolder holder = new ViewHolder(view);
            if (viewType == 0) {
                // Work thumbnails outside My Work get 4-pixel rounded corners only on screens at
                // most 480 pixels wide.
                if (!isMyWork && Resources.getSystem().getDisplayMetrics().widthPixels <= 480) {
                    RoundingParams roundingParams = RoundingParams.fromCornersRadius(4.0F);
                    holder.im.getHierarchy().setRoundingParams(roundingParams);
                }
                SkinManager.getInstance().injectSkin(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder vh, int position) {
            bindItemView((ViewHolder) vh, position);
        }

        /**
         * Only rows of type 0 are bound; the banner holder row needs no data.
         */
        public void bindItemView(final ViewHolder holder, int position) {
            int type = getItemViewType(position);
            if (type == 0) {
                if (isMyWork) {
                    // Long-press deletion is offered only in My Work.
                    holder.im.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            View view = activity.getLayoutInflater().inflate(R.layout.dialog_delete, null);
                            SkinManager.getInstance().injectSkin(view);
                            final Dialog dialog = new Dialog(activity);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(view);
                            view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // The position is read when the user confirms, so it is still
                                    // correct if other rows were removed after binding.
                                    int position = holder.getAdapterPosition();
                                    removeItem(position);
                                }
                            });
                            view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.show();
                            return true;
                        }
                    });
                }
                final Work work = works.get(position);
                // The lock state is captured at bind time and used by the click listener below.
                final boolean isLocked = work.isLock();
                holder.im.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (activity.resumed) {
                            return;
                        }
                        long currentTime = System.currentTimeMillis();
                        // For example, a tap 200 ms after a tap that opened a work is ignored.
                        if (currentTime - lastClickTime < 300) {
                            return;
                        }
                        selectedPosition = holder.getAdapterPosition();
                        selectedImage = holder.im;
                        // A work opens if the category is unlocked, is My Work, or the work itself
                        // isn't locked; otherwise the buy dialog opens.
                        if (unlocked || isMyWork || !isLocked) {
                            lastClickTime = System.currentTimeMillis();
                            Work work = works.get(selectedPosition);
                            // Works already painted, and everything in My Work, open a menu;
                            // untouched works go straight to the editor and lose their new badge.
                            if (isMyWork || work.isHasModified()) {
                                MenuDialog.showMenu(activity, isMyWork, work.getId());
                            } else {
                                activity.resumed = true;
                                TintActivity.startWorkEditor(activity, work.getId());
                                lockHelper.setNewFlag(work.getPatternFileName(), false);
                                holder.newIndicator.setVisibility(View.GONE);
                            }
                        } else {
                            activity.showBuyDialog();
                        }
                    }
                });

                if (!isMyWork) {
                    // The lock badge appears only on locked works in a still-locked category.
                    if (!unlocked && isLocked) {
                        holder.videoLock.setVisibility(View.VISIBLE);
                    } else {
                        holder.videoLock.setVisibility(View.GONE);
                    }
                    holder.newIndicator.setVisibility(lockHelper.getNewFlag(work.getPatternFileName()) ? View.VISIBLE : View.GONE);
                }

                Uri uri;
                if (work.isHasModified()) {
                    File file = new File(work.getSnapshotPath());
                    uri = file.exists() ? Uri.fromFile(file) : Uri.parse("asset:///" + work.getSnapshotPath().replaceAll("res-low", "thumb"));
                } else {
                    uri = Uri.parse("asset:///" + work.getSnapshotPath().replaceAll("res-low", "thumb"));
                }
                holder.im.setImageURI(uri);
            }
        }

        private void deleteSelected() {
            removeItem(selectedPosition);
        }

        /**
         * Removes the row from the list and the database, then updates the My Work category.
         */
        private void removeItem(int position) {
            Work work = works.remove(position);

            WorkDao dao = DaoAccess.getWorkDao(activity);
            // Works created in My Work are deleted along with their snapshot and paint files;
            // works from other categories are only reset to their unpainted asset path and hidden.
            if (work.getCategory().equals("MyWork")) {
                org.apache.commons.io.FileUtils.deleteQuietly(new File(work.getSnapshotPath()));
                org.apache.commons.io.FileUtils.deleteQuietly(new File(work.getPaintPath()));
                dao.delete(work);
            } else {
                work.setHasModified(false);
                work.setShow(false);
                work.setSnapshotPath("res-low" + File.separator + work.getCategory() + File.separator + work.getPatternFileName());
                dao.update(work);
            }
            dao.getDatabase().close();

            CategoryDao categoryDao = DaoAccess.getCategoryDao(activity);
            Category category = DaoAccess.findMyWorkCategory(categoryDao);
            // An empty list hides the My Work category; otherwise its cover becomes the snapshot
            // of the first remaining work.
            if (works.isEmpty()) {
                category.setShow(false);
            } else {
                category.setCoverPath(works.get(0).getSnapshotPath());
            }
            category.setUpdatedAt(new Date());
            categoryDao.update(category);
            categoryDao.getDatabase().close();

            // The row is announced as removed only after the list and the database have been
            // updated.
            notifyItemRemoved(position);
        }

        @Override
        public int getItemViewType(int position) {
            // With 12 works, positions 0 to 11 give the default type 0 and position 12 gives 100,
            // the banner holder; 1000 is returned only where adPosition matches.
            return position == works.size() ? 100 : (position == adPosition ? 1000 : super.getItemViewType(position));
        }

        @Override
        public int getItemCount() {
            // The extra row is the banner holder at the end of the list.
            return works.size() + 1;
        }

        public void destroyAd() {
            if (adView != null) {
                // The listener is removed before destroy, and the field is nulled so a second call
                // does nothing.
                adView.setAdListener(null);
                adView.destroy();
                adView = null;
            }
        }

        /**
         * Every field is optional because the banner holder layout has none of these views.
         */
        static class ViewHolder extends RecyclerView.ViewHolder {
            @Bind(R.id.im)
            @Nullable
            SimpleDraweeView im;
            @Bind(R.id.videoLock)
            @Nullable
            View videoLock;
            @Bind(R.id.newIndicator)
            @Nullable
            View newIndicator;

            public ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);

                // On Lollipop and later the image view is drawn with a software layer.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && im != null) {
                    im.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            }
        }

    }

    /**
     * Puts the category into the intent extra that onCreate reads and passes to
     * DaoAccess.findCategory.
     */
    public static void start(Context context, String categoryId) {
        context.startActivity(new Intent(context, WorkCollectionActivity.class).putExtra("com.ixtafen.tint.intent.EXTRA_CATEGORY", categoryId));
    }
}
