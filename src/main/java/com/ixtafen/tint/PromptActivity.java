/*
 * Looks up the category by the name in its start intent, shows its cover and name, and starts
 * ShareActivity for a result when the action is tapped. onActivityResult passes RESULT_OK back and
 * closes the screen without a transition for any result code.
 */
package com.ixtafen.tint;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixtafen.common.util.AndroidUtils;
import com.ixtafen.tint.dao.Category;
import com.ixtafen.tint.prefs.DaoAccess;

/**
 * Shows a category's cover and name with a share-to-unlock prompt. Close shuts the screen with no
 * animation; the action shares the app, and a shared result is passed on.
 */
public class PromptActivity extends BaseActivity {
    /**
     * Request code for the share screen; onActivityResult doesn't check it.
     */
    private static final int REQUEST_SHARE = 1;
    @Bind(R.id.action) TextView action;
    @Bind(R.id.text) TextView text;
    @Bind(R.id.im) ImageView im;
    @Bind(R.id.name) TextView name;
    @Bind(R.id.close) View close;
    @Bind(R.id.play) View play;
    @Bind(R.id.playLockPattern) ImageView playLockPattern;
    @Bind(R.id.progress) View progress;
    private boolean unlocked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prompt);
        ButterKnife.bind(this);

        close.setVisibility(View.VISIBLE);
        action.setText(R.string.share);

        // The category name comes from extra_category_name, and the code below dereferences the
        // result, so the name must match a stored category.
        Category category = DaoAccess.findCategory(this, getIntent().getStringExtra("extra_category_name"));
        unlocked = false;
        if (unlocked) {
            playLockPattern.setVisibility(View.VISIBLE);
            playLockPattern.setImageURI((Uri) getIntent().getParcelableExtra("EXTRA_URI"));
            action.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
        } else {
            // The cover path is turned into an asset URI for the image view.
            im.setImageURI(AndroidUtils.getAssetUri(category.getCoverPath()));
        }
        name.setText(category.getDisplayName());
        text.setText(R.string.share_to_unlock);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, including cancel, closes the screen without setting a result.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
        }
        finish();
        // Passing 0 for both animations removes the exit transition.
        overridePendingTransition(0, 0);
    }

    /**
     * Only the close and action ids are handled; other views do nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action:
                // The share screen's result comes back through onActivityResult, which closes this
                // screen.
                ShareActivity.startForResult(this, REQUEST_SHARE);
                break;
            case R.id.close:
                finish();
                overridePendingTransition(0, 0);
                break;
        }
    }
}
