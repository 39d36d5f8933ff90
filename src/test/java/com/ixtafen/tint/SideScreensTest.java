/*
 * Opens the side screens the way a user reaches them and checks what they show and what they start
 * or store. The tutorial, indicator and terms tests read views, spans and pixels; the update,
 * terms and share tests register fake resolvers so Robolectric's package manager finds, or fails
 * to find, apps for an intent. Editor tests reach TintActivity through the welcome and main
 * screens and a work looked up in the DAO. The private helpers click a button and build the
 * activity the click starts, build ResolveInfo stubs, read span colours, show a save dialog and
 * count showing loading dialogs. Tests share singletons such as SkinManager and the app
 * preferences, which some of them change.
 */
package com.ixtafen.tint;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.VideoView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixtafen.tint.dao.WorkDao;
import com.ixtafen.tint.prefs.AppPrefs;
import com.ixtafen.tint.prefs.DaoAccess;
import com.zhy.changeskin.ResourceManager;
import com.zhy.changeskin.SkinManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tutorial, terms, skin, prompt and update screens and the editor's dialogs, each opened the way a
 * user opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class SideScreensTest {

    @Test
    public void tutorialPlaysTheSelectedPagesVideoAndTheTickedBoxTurnsTipsOff() throws Exception {
        // setup runs create, start, resume and visible, so the pager has its first page attached
        // before the checks.
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        // Lets posted work run so the first page's video starts.
        shadowOf(getMainLooper()).idle();
        ViewPager pager = tutorial.findViewById(R.id.viewPager);
        TextView title = tutorial.findViewById(R.id.text);
        assertEquals(3, pager.getAdapter().getCount());
        int[] titles = {R.string.coloring, R.string.brush, R.string.pick_color};
        int[] clips = {R.raw.color, R.raw.brush, R.raw.pick_color};
        // Keyed by video URI so each clip's VideoView is found whatever child index the pager
        // gives its page; a page the pager drops keeps its last entry here, which must then report
        // not playing.
        Map<String, VideoView> videos = new HashMap<>();
        // Visiting 0, 1, 2 and then 0 again checks that going back to a page plays its clip again
        // and stops the one left.
        for (int page : new int[]{0, 1, 2, 0}) {
            pager.setCurrentItem(page);
            shadowOf(getMainLooper()).idle();
            // The pager keeps only some pages as children, so the map is refreshed after every
            // move.
            for (int i = 0; i < pager.getChildCount(); i++) {
                VideoView video = pager.getChildAt(i).findViewById(R.id.video);
                videos.put(shadowOf(video).getVideoURIString(), video);
            }
            assertEquals(tutorial.getString(titles[page]), title.getText().toString());
            for (int i = 0; i < 3; i++) {
                VideoView video = videos.get("android.resource://" + tutorial.getPackageName() + "/" + clips[i]);
                // Exactly the selected page's clip plays; a clip whose view was never seen counts
                // as not playing.
                assertEquals("page " + page + " video " + i, i == page, video != null && video.isPlaying());
            }
        }
        CheckBox box = tutorial.findViewById(R.id.checkbox);
        assertEquals(View.VISIBLE, box.getVisibility());
        // Ticking the box is what the close button later reads to turn tips off.
        box.performClick();
        tutorial.findViewById(R.id.close).performClick();
        assertTrue(tutorial.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tutorial).getResultCode());
        assertFalse(AppPrefs.isShowTips(tutorial));

        // With EXTRA_SHOW_CHECK false the box is hidden; the default, as in the first activity,
        // shows it.
        TutorialActivity noBox = Robolectric.buildActivity(TutorialActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TutorialActivity.class)
                        .putExtra("EXTRA_SHOW_CHECK", false)).setup().get();
        assertEquals(View.GONE, noBox.findViewById(R.id.checkbox).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pageIndicatorDrawsOneDotAPageTheCurrentOneInTheSkinsFillColour() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        ((ViewPager) tutorial.findViewById(R.id.viewPager)).setCurrentItem(2);
        shadowOf(getMainLooper()).idle();
        View indicator = tutorial.findViewById(R.id.pageIndicator);
        Bitmap bitmap = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
        indicator.draw(new Canvas(bitmap));
        List<Integer> dots = new ArrayList<>();
        // Scans the vertical middle row, which crosses every dot.
        int y = indicator.getHeight() / 2;
        // x runs one past the width so a dot touching the right edge still ends its run and is
        // recorded.
        for (int x = 0, start = -1; x <= bitmap.getWidth(); x++) {
            // Any pixel that is not fully transparent is ink, and each unbroken run of ink along
            // the row is one dot.
            boolean ink = x < bitmap.getWidth() && Color.alpha(bitmap.getPixel(x, y)) != 0;
            if (ink && start < 0) {
                start = x;
            } else if (!ink && start >= 0) {
                // Samples the run's middle: a run from x 10 to 19 ends when x is 20, giving (10 +
                // 20 - 1) / 2 = 14.
                dots.add(bitmap.getPixel((start + x - 1) / 2, y));
                start = -1;
            }
        }
        ResourceManager skin = SkinManager.getInstance().getResourceManager();
        int page = skin.getColor("indicator_normal");
        // Three dots in order; only the third, the current page, is in the skin's fill colour.
        assertEquals(Arrays.asList(page, page, skin.getColor("indicator_fill")), dots);
    }

    @Test
    public void termsShowTheSkinColoursAndContactOpensTheMailChooserOrSaysThereIsNoMailApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Taps the terms button and builds whatever activity that click started; the cast fails if
        // it is not TermsActivity.
        TermsActivity terms = (TermsActivity) open(main, R.id.terms);
        ResourceManager skin = SkinManager.getInstance().getResourceManager();
        Spanned text = (Spanned) ((TextView) terms.findViewById(R.id.terms)).getText();
        assertTrue(text.toString().startsWith("Terms of Use"));
        // colourAt asserts exactly one foreground colour span covers each phrase, so the heading,
        // body and closing line each carry a single colour.
        assertEquals(skin.getColor("terms_dark"), colourAt(text, "Terms of Use"));
        assertEquals(skin.getColor("terms_light"), colourAt(text, "Privacy."));
        assertEquals(skin.getColor("terms_dark"), colourAt(text, "Questions?"));

        terms.findViewById(R.id.contact_us).performClick();
        // No handler for mailto exists yet, so nothing is started and a toast says there is no
        // mail client.
        assertNull(shadowOf(terms).getNextStartedActivity());
        assertEquals(terms.getString(R.string.no_email_client), ShadowToast.getTextOfLatestToast());

        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        // Registers a fake mail app for the same SENDTO mailto intent, so the second tap finds a
        // handler.
        shadowOf(terms.getPackageManager()).addResolveInfoForIntent(mail, app("com.example.mail"));
        terms.findViewById(R.id.contact_us).performClick();
        Intent chooser = shadowOf(terms).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // filterEquals compares action, data, type, class, package and categories but not extras,
        // so the subject is checked separately.
        assertTrue(sent.filterEquals(mail));
        assertTrue(sent.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(terms.getString(R.string.app_name)));
    }

    @Test
    public void updateStartsTheRateIntentWhenSomethingHandlesItAndFinishesEitherWay() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Taps the rate button on the main screen; the started intent is reused to build
        // UpdateActivity twice.
        Intent update = clicked(main, R.id.rate);
        Activity unhandled = Robolectric.buildActivity(UpdateActivity.class, update).setup().get();
        // With nothing resolving the market intent, UpdateActivity starts nothing but still
        // finishes.
        assertNull(shadowOf(unhandled).getNextStartedActivity());
        assertTrue(unhandled.isFinishing());

        Intent rate = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + main.getPackageName()));
        // Registered on the main activity's package manager, the same one the second
        // UpdateActivity resolves against.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(rate, app("com.example.store"));
        Activity handled = Robolectric.buildActivity(UpdateActivity.class, update).setup().get();
        assertTrue(rate.filterEquals(shadowOf(handled).getNextStartedActivity()));
        assertTrue(handled.isFinishing());
    }

    @Test
    public void promptOfAShareLockedCategoryShowsItsCoverAndNameClosesWithoutAnimationAndShares() throws Exception {
        // Runs the first-run welcome screen until it starts the main screen, then builds that main
        // screen from its intent.
        Intent next = Screens.awaitStarted(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        int animals = Screens.listedNames(main).indexOf("Animals");
        // Creates a holder of view type 0, the type this position is assumed to have, and binds
        // the Animals row into it.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, animals);
        holder.itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        PromptActivity prompt = Robolectric.buildActivity(PromptActivity.class, intent).setup().get();

        SimpleDraweeView cover = prompt.findViewById(R.id.im);
        // The controller must match a request for the Animals cover; the Gift check rules out a
        // controller that matches any request.
        assertTrue(cover.getController().isSameImageRequest(Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse("asset:///res/Animals/cover.png")).build()));
        assertFalse(cover.getController().isSameImageRequest(Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse("asset:///res/Gift/cover.png")).build()));
        assertEquals("Animals", ((TextView) prompt.findViewById(R.id.name)).getText().toString());
        assertEquals(prompt.getString(R.string.share_to_unlock),
                ((TextView) prompt.findViewById(R.id.text)).getText().toString());

        prompt.findViewById(R.id.close).performClick();
        assertTrue(prompt.isFinishing());
        // Both pending transition ids are 0, the value for no animation.
        assertEquals(0, shadowOf(prompt).getPendingTransitionEnterAnimationResourceId());
        assertEquals(0, shadowOf(prompt).getPendingTransitionExitAnimationResourceId());

        // Share opens the share-the-app form; a shared result finishes the prompt with it.
        prompt = Robolectric.buildActivity(PromptActivity.class, intent).setup().get();
        prompt.findViewById(R.id.action).performClick();
        ShadowActivity.IntentForResult share = shadowOf(prompt).getNextStartedActivityForResult();
        assertEquals(ShareActivity.class.getName(), share.intent.getComponent().getClassName());
        // extra_share true asks ShareActivity for the share-the-app form.
        assertTrue(share.intent.getBooleanExtra("extra_share", false));
        // Feeds RESULT_OK back through the prompt's onActivityResult, as if the share had
        // completed.
        shadowOf(prompt).receiveResult(share.intent, Activity.RESULT_OK, null);
        assertTrue(prompt.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(prompt).getResultCode());
    }

    @Test
    public void skinAppliedFromTheMainScreenRecoloursItAndSurvivesARestart() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first child of the content frame is the layout root whose background the skin sets.
        View root = ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        int christmas = main.getResources().getColor(R.color.background_main);
        int mono = main.getResources().getColor(R.color.background_main_mono);
        assertEquals(christmas, ((ColorDrawable) root.getBackground()).getColor());

        // applyOtherSkin hands back the same MainActivity, so root is still its view and the
        // recolouring happened in place.
        main = applyOtherSkin(main, R.drawable.skin_mono);
        assertEquals("mono", AppPrefs.getSkin(main));
        assertEquals(mono, ((ColorDrawable) root.getBackground()).getColor());

        // init runs again as on a fresh start, so the new MainActivity must read the stored mono
        // skin and use it.
        SkinManager.getInstance().init(main.getApplication());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        root = ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(mono, ((ColorDrawable) root.getBackground()).getColor());

        // Switching back to christmas checks that a skin is applied in both directions.
        main = applyOtherSkin(main, R.drawable.skin_christmas);
        assertEquals("christmas", AppPrefs.getSkin(main));
        assertEquals(christmas, ((ColorDrawable) root.getBackground()).getColor());
    }

    @Test
    public void loadingShowsOnceAndHidesAndTheSaveDialogRoutesOkAndNoToTheEditor() throws Exception {
        Intent next = Screens.awaitStarted(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        WorkDao dao = DaoAccess.getWorkDao(main);
        // unique() returns the single work whose pattern file is Gift-01.png; if there is none,
        // getId on null fails the test.
        long id = dao.queryBuilder().where(WorkDao.Properties.patternFileName.eq("Gift-01.png")).unique().getId();
        dao.getDatabase().close();
        // The started intent is kept and reused for the two editors below.
        TintActivity.startWorkEditorWithHint(main, id, false);
        Intent edit = shadowOf(main).getNextStartedActivity();

        TintActivity discard = Robolectric.buildActivity(TintActivity.class, edit).setup().get();
        // Three showLoading calls, each with the looper idled, must still leave only one visible
        // loading dialog.
        for (int i = 0; i < 3; i++) {
            LoadingDialog.showLoading(discard, "wait");
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(1, loadingDialogs(discard));
        LoadingDialog.hideLoading(discard);
        shadowOf(getMainLooper()).idle();
        assertEquals(0, loadingDialogs(discard));
        // No closes the editor without saving.
        saveDialog(discard).findViewById(R.id.no).performClick();
        assertTrue(discard.isFinishing());

        TintActivity save = Robolectric.buildActivity(TintActivity.class, edit).setup().get();
        // A second editor from the same intent, this time taking the OK path.
        saveDialog(save).findViewById(R.id.ok).performClick();
        shadowOf(getMainLooper()).idle();
        // After OK the mask is hidden and a loading dialog shows the saving text.
        assertEquals(View.GONE, save.findViewById(R.id.mask).getVisibility());
        assertEquals(1, loadingDialogs(save));
        LoadingDialog loading = (LoadingDialog) save.getSupportFragmentManager().findFragmentByTag("LoadingDialog");
        assertEquals(save.getString(R.string.saving), ((TextView) loading.getView().findViewById(R.id.prompt)).getText().toString());
        View spinner = ((ViewGroup) loading.getView()).getChildAt(0);
        assertTrue(spinner instanceof LoadingView);
        // arcBounds is a private field read by reflection; it is non-empty once the spinner has
        // been given a size.
        assertFalse(((RectF) ReflectionHelpers.getField(spinner, "arcBounds")).isEmpty());
        // With an end listener the spinner fades out, then tells it.
        final boolean[] ended = new boolean[1];
        ((LoadingView) spinner).setOnEndListener(() -> ended[0] = true);
        // Draws go to a 100 by 100 off-screen bitmap; each draw is one frame of the spinner's
        // animation.
        Canvas frame = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        // At most 200 frames, stopping as soon as the end listener has run.
        for (int i = 0; i < 200 && !ended[0]; i++) {
            spinner.draw(frame);
        }
        assertTrue(ended[0]);
        // lets the editor's save (not this test's subject) end before the next test
        for (int i = 0; i < 200 && !save.isFinishing(); i++) {
            // Idles and sleeps together, giving the save's background work up to about five
            // seconds.
            shadowOf(getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /**
     * Shows a new SaveExitDialog in the editor and idles so the fragment transaction commits
     * before the dialog's views are used.
     */
    private static View saveDialog(TintActivity tint) {
        SaveExitDialog dialog = new SaveExitDialog();
        dialog.show(tint.getSupportFragmentManager(), "save");
        shadowOf(getMainLooper()).idle();
        assertTrue(dialog.getDialog().isShowing());
        return dialog.getView();
    }

    /**
     * Counts LoadingDialog fragments in the editor whose dialog is showing; fragments of other
     * types are ignored.
     */
    private static int loadingDialogs(TintActivity tint) {
        int count = 0;
        for (Fragment fragment : tint.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LoadingDialog && ((LoadingDialog) fragment).getDialog().isShowing()) {
                count++;
            }
        }
        return count;
    }

    /** Opens the skin screen, checks its preview, applies and hands the result back. */
    private static MainActivity applyOtherSkin(MainActivity main, int preview) {
        // Taps the skin button and keeps the started intent, which later identifies the result
        // handed back to main.
        Intent request = clicked(main, R.id.skin);
        SkinActivity skin = Robolectric.buildActivity(SkinActivity.class, request).setup().get();
        ImageView image = skin.findViewById(R.id.preview);
        // The preview must come from the expected skin drawable resource.
        assertEquals(preview, shadowOf(image.getDrawable()).getCreatedFromResId());
        skin.findViewById(R.id.apply).performClick();
        assertTrue(skin.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(skin).getResultCode());
        // The OK result goes back through main's onActivityResult with the original request, as
        // when returning from the skin screen.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
        return main;
    }

    /**
     * Returns null when the click started nothing.
     */
    private static Intent clicked(Activity activity, int button) {
        activity.findViewById(button).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Builds and sets up the activity named by the started intent; a click that starts nothing
     * makes intent null and the lookup throw.
     */
    private static Activity open(Activity from, int button) {
        Intent intent = clicked(from, button);
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A minimal ResolveInfo naming an activity in pkg, enough for the package manager to resolve
     * an intent to it.
     */
    private static ResolveInfo app(String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        return info;
    }

    /**
     * Takes the first occurrence of words and the spans over that range; the count check carries
     * words as its message.
     */
    private static int colourAt(Spanned text, String words) {
        int at = text.toString().indexOf(words);
        ForegroundColorSpan[] spans = text.getSpans(at, at + words.length(), ForegroundColorSpan.class);
        assertEquals(words, 1, spans.length);
        return spans[0].getForegroundColor();
    }
}
