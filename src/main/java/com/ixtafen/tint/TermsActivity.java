/*
 * Shows the terms as HTML coloured from the current skin, with back and contact-us actions.
 */
package com.ixtafen.tint;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixtafen.common.util.AndroidUtils;
import com.ixtafen.common.util.Logger;
import com.zhy.changeskin.ResourceManager;
import com.zhy.changeskin.SkinManager;

public class TermsActivity extends BaseActivity {

    @Bind(R.id.terms)
    TextView terms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        ButterKnife.bind(this);

        // The two emphasis colours come from the active skin, so the text matches whichever skin
        // is applied.
        ResourceManager skin = SkinManager.getInstance().getResourceManager();
        int emphasizeBlack = skin.getColor("terms_light");
        int emphasizeBlue = skin.getColor("terms_dark");
        Logger.info("color:" + Integer.toHexString(emphasizeBlack) + " " + Integer.toHexString(emphasizeBlue));
        // Integer.toHexString of 0xFF3366CC gives "ff3366cc"; substring(2) drops the alpha byte
        // and toUpperCase yields "3366CC" for the format slots of terms_content. This holds only
        // for colours whose alpha is 0x10 or more, because toHexString omits leading zeros.
        String content = getResources().getString(R.string.terms_content, Integer.toHexString(emphasizeBlue).substring(2).toUpperCase(), Integer.toHexString(emphasizeBlack).substring(2).toUpperCase());
        terms.setText(Html.fromHtml(content));
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.contact_us:
                Intent sendEmail = AndroidUtils.getFeedbackIntent(this);
                // The chooser is offered only when some app handles the feedback intent; otherwise
                // a toast reports that there is no email client.
                if (getPackageManager().queryIntentActivities(sendEmail, 0).size() > 0) {
                    startActivity(Intent.createChooser(sendEmail, getString(R.string.send_email)));
                } else {
                    Toast.makeText(this, R.string.no_email_client, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
