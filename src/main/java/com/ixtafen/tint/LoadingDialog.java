/*
 * A frameless dialog fragment that shows a prompt text while work runs. Callers use the static
 * showLoading and hideLoading instead of building it themselves. Both methods find the dialog by
 * using the class's simple name as the fragment tag, so showLoading adds at most one per fragment
 * manager and hideLoading dismisses whichever instance holds that tag. The prompt travels in the
 * arguments under key_prompt and is written into the bound view in onCreateView.
 */
package com.ixtafen.tint;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

public class LoadingDialog extends SkinDialogFragment {
  @Bind(R.id.prompt)
  TextView prompt;

  private final static String tag = LoadingDialog.class.getSimpleName();


  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // With cancelable off, back presses and outside touches leave it open, so only a dismiss from
    // code closes it.
    setCancelable(false);
    setStyle(STYLE_NO_FRAME,R.style.MenuDialog);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_loading, container, false);
    ButterKnife.bind(this, view);
    prompt.setText(getArguments().getString("key_prompt"));
    return view;
  }

  @Override
  public void onDestroyView() {
    ButterKnife.unbind(this);
    super.onDestroyView();
  }

  public static void showLoading(FragmentActivity context, String prompt) {
    FragmentManager fm = context.getSupportFragmentManager();
    // If a loading dialog is already shown, this call is ignored along with its prompt.
    if(fm.findFragmentByTag(tag)!=null||context.isFinishing())return;
    LoadingDialog loadingDialog = new LoadingDialog();
    Bundle bundle = new Bundle();
    bundle.putString("key_prompt",prompt);
    loadingDialog.setArguments(bundle);
    try {
      // An exception from show is printed and swallowed, and no dialog appears.
      loadingDialog.show(fm, tag);
    }catch (Exception e){
      e.printStackTrace();
    }
  }

  public static void hideLoading(FragmentActivity context){
    if(context.isFinishing())return;
    DialogFragment fragment = (DialogFragment) context.getSupportFragmentManager().findFragmentByTag(tag);
    if(fragment!=null) {
      try {
        // The state-loss variant lets hiding go ahead even after the host has saved its state.
        fragment.dismissAllowingStateLoss();
      }catch (Exception e){
        e.printStackTrace();
      }
    }
  }
}
