/*
 * Checks the 河长须知 module after login. It opens from the help grid and shows the briefing title on
 * its second entry. Tapping that entry starts the detail screen with __flag__ 2, and the page its
 * WebView was told to load is then fetched over HTTP to check for the briefing heading and one
 * article title.
 */
package com.zenritro.hezz2.business.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenritro.hezz2.Host;
import com.zenritro.hezz2.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

/** J13: 河长须知 lists two essentials; the second opens as its page. */
@RunWith(RobolectricTestRunner.class)
public class ChairmanEssentialsActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.serve();
    }

    @After
    public void tearDown() {
        Host.stopServing(server);
    }

    @Test
    public void opensAnEssentialAsItsPage() throws Exception {
        Intent module = Host.openModule(Host.openMainScreen("qxz_hz", "123456"), R.id.gv_help_function, "河长须知");
        ChairmanEssentialsActivity list = Robolectric.buildActivity(ChairmanEssentialsActivity.class, module).setup().get();
        assertEquals("河长制工作简报", ((TextView) list.findViewById(R.id.tv_title2)).getText().toString());
        list.findViewById(R.id.rl2).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        // The extra is read with a default of 0, so a missing __flag__ fails the check instead of
        // matching.
        assertEquals(2, open.getIntExtra("__flag__", 0));

        ChairmanEssentialsDetailActivity detail = Robolectric.buildActivity(ChairmanEssentialsDetailActivity.class, open).setup().get();
        // Robolectric's WebView renders nothing, so the last URL it was asked to load is fetched
        // directly with URL.openStream and decoded as UTF-8.
        String page = shadowOf((WebView) detail.findViewById(R.id.web_view)).getLastLoadedUrl();
        try (InputStream in = new URL(page).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("<h3>河长制工作简报</h3>") && html.contains("武清区着力打好村庄及周边坑塘水环境攻坚战"));
        }
    }
}
