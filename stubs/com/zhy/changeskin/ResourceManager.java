// Stand-in for the ChangeSkin library's skin resources (com.zhy.changeskin), which is not served.
// Resources are looked up by name in the skin's package; with a suffix, "<name>_<suffix>" wins over
// "<name>".
package com.zhy.changeskin;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

@SuppressWarnings("deprecation")
public class ResourceManager {

    private final Resources resources;
    private final String pkg;
    private final String suffix;

    public ResourceManager(Resources resources, String pkg, String suffix) {
        this.resources = resources;
        this.pkg = pkg;
        this.suffix = suffix;
    }

    /** @throws Resources.NotFoundException when the skin has no colour of that name */
    public int getColor(String name) {
        return resources.getColor(requireId(name, "color"));
    }

    /** @throws Resources.NotFoundException when the skin has no colour of that name */
    public ColorStateList getColorStateList(String name) {
        return resources.getColorStateList(requireId(name, "color"));
    }

    /** The drawable of that name, else the colour of that name as a ColorDrawable, else null. */
    public Drawable getDrawableByName(String name) {
        int id = id(name, "drawable");
        if (id != 0) {
            return resources.getDrawable(id);
        }
        id = id(name, "color");
        return id != 0 ? new ColorDrawable(resources.getColor(id)) : null;
    }

    private int requireId(String name, String type) {
        int id = id(name, type);
        if (id == 0) {
            throw new Resources.NotFoundException(type + "/" + name + " in " + pkg);
        }
        return id;
    }

    private int id(String name, String type) {
        int id = 0;
        if (!TextUtils.isEmpty(suffix)) {
            id = resources.getIdentifier(name + "_" + suffix, type, pkg);
        }
        // Falling back to the plain name happens only in this stub; ChangeSkin's own manager looks
        // up only "<name>_<suffix>" while a suffix is set.
        return id != 0 ? id : resources.getIdentifier(name, type, pkg);
    }
}
