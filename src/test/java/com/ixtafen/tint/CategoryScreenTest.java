package com.ixtafen.tint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.ixtafen.tint.dao.Work;
import com.ixtafen.tint.dao.WorkDao;
import com.ixtafen.tint.prefs.DaoAccess;
import com.ixtafen.tint.prefs.NewPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CategoryScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void categoryScreenListsWorksInNameOrderAndOpensTheEditorOrTheMenu() throws Exception {
        ActivityController<MainActivity> main = Issue4.main();
        // As an update that brings new pictures leaves them: Gift-02 is new, Gift-03 stored locked.
        new NewPrefs(app).setNewFlag("Gift-02.png", true);
        WorkDao dao = DaoAccess.getWorkDao(app);
        Work stored = dao.queryBuilder().where(WorkDao.Properties.patternFileName.eq("Gift-03.png")).unique();
        stored.setLock(true);
        dao.update(stored);
        dao.getDatabase().close();

        ActivityController<WorkCollectionActivity> gift = Issue4.open(main.get(), "Gift");
        WorkCollectionActivity screen = gift.get();
        List<String> names = new ArrayList<>();
        for (Work work : Issue4.works(screen)) {
            names.add(work.getPatternFileName());
        }
        assertEquals(Arrays.asList("Gift-01.png", "Gift-02.png", "Gift-03.png"), names);
        for (int i = 0; i < 3; i++) {
            View item = Issue4.item(screen, i);
            assertEquals("lock " + i, View.GONE, item.findViewById(R.id.videoLock).getVisibility());
            assertEquals("new " + i, i == 1 ? View.VISIBLE : View.GONE, item.findViewById(R.id.newIndicator).getVisibility());
        }

        Intent editor = Issue4.tap(screen, 1);
        assertEquals(TintActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals((long) Issue4.works(screen).get(1).getId(), editor.getLongExtra("EXTRA_WORK_ID", -1));
        assertFalse(new NewPrefs(app).getNewFlag("Gift-02.png"));
        assertEquals(View.GONE, Issue4.item(screen, 1).findViewById(R.id.newIndicator).getVisibility());
        Issue4.back(gift);
        assertEquals(TintActivity.class.getName(), Issue4.tap(screen, 2).getComponent().getClassName());
        Issue4.back(gift);

        Issue4.paint(Issue4.tap(screen, 0), gift);
        assertNull(Issue4.tap(screen, 0));
        View menu = Issue4.menu(screen).getView();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.new_).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.delete).getVisibility());
    }
}
