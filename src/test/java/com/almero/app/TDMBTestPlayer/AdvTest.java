package com.almero.app.TDMBTestPlayer;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Screen 2, TDMBTestPlayerAdv. */
public class AdvTest extends TdmbTestBase {
    private ActivityController<TDMBTestPlayerAdv> controller;
    private TDMBTestPlayerAdv screen;

    private TDMBTestPlayerAdv open() {
        controller = Robolectric.buildActivity(TDMBTestPlayerAdv.class).setup();
        screen = controller.get();
        return screen;
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Back, as the user leaves: Exit, then onDestroy releases the player once exit is done. */
    @After
    public void back() {
        if (screen == null || screen.isFinishing()) return;
        drain(advPlayer());
        screen.onBackPressed();
        controller.pause().stop().destroy();
    }

    @Test
    public void a1_firstOpenScansAndPlaysTheFirstChannel() {
        open();
        waitFor("first channel", () -> text(R.id.TxtChannelList).equals("TV One"));
    }
}
