/*
 * Tests the river-strategy module end to end. The portal loads the stub server's page in a
 * WebView, and the test fetches that same page itself to find the first document link. The
 * resolved link is handed to the WebView's client, as a tap on it would be, and the started
 * PdfActivity is then followed. PDF pages are drawn through the ShadowPdfRenderer shadows
 * registered in Config, and the file cached on the device must equal the server's bytes.
 */
package com.zenritro.hezz2.business.riverstrategy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenritro.hezz2.Host;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.ShadowPdfRenderer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

/** J13: 一河一策 opens the strategy portal; a tap on a river's document shows it page by page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.Page.class})
public class RiverStrategyActivityTest {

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
    public void opensARiversStrategyDocument() throws Exception {
        Intent module = Host.openModule(Host.openMainScreen("qxz_hz", "123456"), R.id.gv_help_function, "一河一策");
        RiverStrategyActivity portal = Robolectric.buildActivity(RiverStrategyActivity.class, module).setup().get();
        WebView web = portal.findViewById(R.id.web_view);
        String page = shadowOf(web).getLastLoadedUrl();
        // The portal URL is the stub server's base plus a fixed path.
        assertEquals(server.url() + "/wx-ss/riverStrategy", page);

        // the page the web view shows, and a tap on its first document (the web view hands the link to its client)
        Matcher link = Pattern.compile("<a href=\"([^\"]+)\">([^<]+)</a>").matcher(read(page));
        assertTrue(link.find());
        assertEquals("清溪河“一河一策”实施方案", link.group(2));
        // The href is resolved against the page URL so relative links work. The client must return
        // true, meaning it handled the link itself by starting an activity.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new URL(new URL(page), link.group(1)).toString()));
        Intent open = shadowOf(portal).getNextStartedActivity();
        assertEquals(PdfActivity.class.getName(), open.getComponent().getClassName());

        PdfActivity document = Robolectric.buildActivity(PdfActivity.class, open).setup().get();
        LinearLayout pages = document.findViewById(R.id.ll_pages);
        // The document renders as three page views, added once it has been downloaded.
        assertTrue(Host.waitFor(() -> pages.getChildCount() == 3, Duration.ofSeconds(10)));
        // The title is the file name taken from the download.
        assertEquals("river-qx.pdf", ((TextView) document.findViewById(R.id.tv_title)).getText().toString());
        ImageView first = (ImageView) pages.getChildAt(0);
        // The first page's height divided by its width must equal 842 over 595, about 1.415,
        // within 0.01.
        assertEquals(842.0 / 595, (double) first.getDrawable().getIntrinsicHeight() / first.getDrawable().getIntrinsicWidth(), 0.01);
        try (InputStream served = new URL(server.url() + "/fm/strategy/river-qx.pdf").openStream()) {
            // Compares byte for byte with a second fetch from the server, so the cached copy must
            // be complete and unaltered.
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(new File(document.getCacheDir(), "river-qx.pdf").toPath()));
        }
    }

    // Fetches the URL outside the app and decodes the body as UTF-8.
    private static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
