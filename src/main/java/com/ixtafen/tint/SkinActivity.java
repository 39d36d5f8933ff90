/*
 * Shows a preview drawable for the skin that is not saved as current and closes on any click. It
 * sets RESULT_OK only when apply was tapped, so the caller can tell whether to switch skins.
 */
package com.ixtafen.tint;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixtafen.tint.prefs.AppPrefs;

public class SkinActivity extends BaseActivity {

  @Bind(R.id.preview) ImageView preview;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_skin);
    ButterKnife.bind(this);
    // A saved skin name ending in "christmas" previews skin_mono, and any other previews
    // skin_christmas. getIdentifier looks the drawables up by name at run time.
    String skin=AppPrefs.getSkin(this);
    // Preview the skin that is not currently applied
    int target=skin.endsWith("christmas")?getResources().getIdentifier("skin_mono", "drawable", getPackageName())
        :getResources().getIdentifier("skin_christmas", "drawable", getPackageName());
    preview.setImageResource(target);
  }

  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.apply:
        setResult(RESULT_OK);
        break;
    }
    finish();
    // Zero animation ids make the close instant.
    overridePendingTransition(0, 0);
  }
}
