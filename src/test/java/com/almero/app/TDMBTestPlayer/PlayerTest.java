package com.almero.app.TDMBTestPlayer;

import static org.junit.Assert.assertEquals;

import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Screen 1, TDMBTestPlayer. */
public class PlayerTest extends TdmbTestBase {
    private ActivityController<TDMBTestPlayer> controller;
    private TDMBTestPlayer screen;

    private TDMBTestPlayer open() {
        controller = Robolectric.buildActivity(TDMBTestPlayer.class).setup();
        screen = controller.get();
        drain(screen.tp);
        return screen;
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private Spinner spinner(int id) {
        return screen.findViewById(id);
    }

    /** Scan button, then the new channel list once the scan's Exit and Init have run. */
    private void scan(int channels) {
        screen.findViewById(R.id.Button01).performClick();
        waitFor("scan done", () -> text(R.id.Button01).equals("Scan"));
        drain(screen.tp);
        assertEquals(channels + 2, spinner(R.id.SpnChannels).getCount());
    }

    @Test
    public void p3_playAirChannelShowsItsSignal() {
        open();
        scan(5);
        screen.findViewById(R.id.BtnPlay1).performClick();
        waitFor("RSSI", () -> text(R.id.TxtRSSIInfo).equals("(SNR) 24 (PCBER) 120 (RSBER) 0 (RSSI) -62"));
    }
}
