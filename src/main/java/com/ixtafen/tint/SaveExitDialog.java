/*
 * Shows a non-cancelable save/exit dialog that forwards its ok and no clicks to the hosting
 * activity and may borrow the shared banner ad held by TintActivity. onAttach keeps the activity
 * as the click listener only if it implements View.OnClickListener. onCreateView binds the views,
 * then moves the ad into its holder when the user is not premium, the remote "show_save_ad" value
 * reads as true and TintActivity.adReady is set. onDestroyView detaches the ad before unbinding,
 * while adViewHolder is still set.
 */
package com.ixtafen.tint;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixtafen.common.util.Logger;
import com.ixtafen.tint.prefs.AppPrefs;
import com.google.android.gms.ads.AdView;
import com.umeng.onlineconfig.OnlineConfigAgent;

public class SaveExitDialog extends SkinDialogFragment {

  private static final String TAG = SaveExitDialog.class.getSimpleName();

  @Bind(R.id.ad_view_holder)
  ViewGroup adViewHolder;

  private AdView adView;
  private View.OnClickListener clickListener;
  boolean adEnabled;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Back presses and outside touches cannot dismiss the dialog, so the user has to answer with
    // ok or no.
    setCancelable(false);
    setStyle(STYLE_NO_FRAME, R.style.MenuDialog);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    if (activity instanceof View.OnClickListener) {
      clickListener = (View.OnClickListener) activity;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_save_exit, container, false);
    ButterKnife.bind(this, view);
    // Boolean.parseBoolean returns false for null or any text other than "true" (case ignored), so
    // a missing remote value hides the ad.
    String adShow=OnlineConfigAgent.getInstance().getConfigParams(getActivity(), "show_save_ad");
    // Kept in a field so onDestroyView knows whether to detach the ad.
    adEnabled=TintActivity.adReady;
    if (!AppPrefs.isPremium(getActivity()) && Boolean.parseBoolean(adShow) && adEnabled) {
      adView = TintActivity.adView;
      // A view can have only one parent, so the shared ad is first removed from wherever it was
      // shown; addView would otherwise throw IllegalStateException.
      if (adView.getParent() != null) {
        ((ViewGroup) adView.getParent()).removeView(adView);
        Logger.info("adView remote");
      }
      adViewHolder.addView(adView);
    }
    return view;
  }

  @OnClick({R.id.ok, R.id.no})
  public void onClick(View view) {
    // Clicks are dropped when the activity does not implement View.OnClickListener.
    if (clickListener != null) {
      clickListener.onClick(view);
    }
  }

  @Override
  public void onDestroyView() {
    if (adEnabled)
      adViewHolder.removeView(adView);
    ButterKnife.unbind(this);
    super.onDestroyView();
  }
}
