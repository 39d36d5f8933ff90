// Stand-in for the ChangeSkin library's entry point (com.zhy.changeskin), which is not served.
// Views tagged "skin:<resName>:<attr>" (attr background, src or textColor) take that resource
// from the current skin. A skin is an installed package (the app's own here); its resources are
// that package's, no APK is loaded. The current skin is kept in PrefUtils and restored by init.
package com.zhy.changeskin;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zhy.changeskin.callback.ISkinChangingCallback;
import com.zhy.changeskin.utils.PrefUtils;

import java.util.ArrayList;
import java.util.List;

public class SkinManager {

    private static final String TAG_PREFIX = "skin:";
    private static final SkinManager instance = new SkinManager();

    private Context context;
    private PrefUtils prefUtils;
    private ResourceManager resourceManager;
    private Resources skinResources;
    private String pkg;
    private String suffix;
    private final List<Activity> activities = new ArrayList<>();

    private SkinManager() {
    }

    public static SkinManager getInstance() {
        return instance;
    }

    /** Restores the skin chosen last, or the app's own resources when none was. */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        prefUtils = new PrefUtils(this.context);
        String savedPkg = prefUtils.getPluginPkg();
        try {
            useSkin(TextUtils.isEmpty(savedPkg) ? this.context.getPackageName() : savedPkg, prefUtils.getSuffix());
        } catch (PackageManager.NameNotFoundException e) {
            // the skin's package is gone: back to the app's own resources
            prefUtils.clear();
            useSkin(this.context, this.context.getPackageName(), "");
        }
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    /** Keeps the activity to re-apply when the skin changes. */
    public void register(Activity activity) {
        activities.add(activity);
    }

    public void unregister(Activity activity) {
        activities.remove(activity);
    }

    /** Skins the activity's content views. */
    public void apply(Activity activity) {
        View decor = activity.getWindow().peekDecorView();
        if (decor != null) {
            injectSkin(decor.findViewById(android.R.id.content));
        }
    }

    /** Skins every tagged view of the tree. */
    public void injectSkin(View view) {
        if (view == null || resourceManager == null) {
            return;
        }
        Object tag = view.getTag();
        if (tag instanceof String && ((String) tag).startsWith(TAG_PREFIX)) {
            String[] parts = ((String) tag).split(":");
            if (parts.length == 3) {
                applyAttr(view, parts[1], parts[2]);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                injectSkin(group.getChildAt(i));
            }
        }
    }

    /** Takes the skin from package pkg (path names its APK), with no suffix. */
    public void changeSkin(String path, String pkg, ISkinChangingCallback callback) {
        // This runs on the caller's thread and calls back before returning; ChangeSkin loads the
        // skin in a background task and reports to the callback when that task ends.
        callback.onStart();
        try {
            useSkin(pkg, "");
            prefUtils.putPlugin(path, pkg);
            prefUtils.putSuffix(suffix);
            applyAll();
        } catch (Exception e) {
            callback.onError(e);
            return;
        }
        callback.onComplete();
    }

    /** From now on a resource named "<name>_<suffix>" wins over "<name>". */
    public void changeSkin(String suffix) {
        this.suffix = suffix == null ? "" : suffix;
        resourceManager = new ResourceManager(skinResources, pkg, this.suffix);
        prefUtils.putSuffix(this.suffix);
        applyAll();
    }

    private void useSkin(String pkg, String suffix) throws PackageManager.NameNotFoundException {
        useSkin(pkg.equals(context.getPackageName()) ? context : context.createPackageContext(pkg, 0), pkg, suffix);
    }

    private void useSkin(Context skinContext, String pkg, String suffix) {
        this.pkg = pkg;
        this.suffix = suffix;
        skinResources = skinContext.getResources();
        resourceManager = new ResourceManager(skinResources, pkg, suffix);
    }

    private void applyAll() {
        for (Activity activity : new ArrayList<>(activities)) {
            apply(activity);
        }
    }

    /** A resource the skin lacks leaves the view as it is. */
    private void applyAttr(View view, String name, String attr) {
        try {
            if ("background".equals(attr)) {
                Drawable drawable = resourceManager.getDrawableByName(name);
                if (drawable != null) {
                    view.setBackground(drawable);
                }
            } else if ("src".equals(attr) && view instanceof ImageView) {
                Drawable drawable = resourceManager.getDrawableByName(name);
                if (drawable != null) {
                    ((ImageView) view).setImageDrawable(drawable);
                }
            } else if ("textColor".equals(attr) && view instanceof TextView) {
                ((TextView) view).setTextColor(resourceManager.getColorStateList(name));
            }
        } catch (Resources.NotFoundException e) {
            // keep the view's own value
        }
    }
}
