/*
 * Robolectric tests for the analytics bridges, each checking what reaches the SDK rather than what
 * the bridge returns. Firebase events are caught by a measurement event listener, and Flurry
 * events are read back from the frame file Flurry writes. GameAnalytics, Google Analytics and Tag
 * Manager calls are checked through the log lines that UnityHost captures per tag. Firebase and
 * Flurry record on other threads, so those checks poll for up to about five seconds.
 */
package com.brivitor.unity;

import static android.Manifest.permission.ACCESS_NETWORK_STATE;
import static android.Manifest.permission.INTERNET;
import static android.Manifest.permission.WAKE_LOCK;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.measurement.AppMeasurementService;
import com.google.android.gms.measurement.api.AppMeasurementSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    @Test
    public void firebaseGetsEventParametersAndUserProperty() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Measurement needs these permissions and a bound AppMeasurementService; binding the
        // service in-process lets events reach the listener.
        shadowOf(app).grantPermissions(INTERNET, ACCESS_NETWORK_STATE, WAKE_LOCK);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AppMeasurementService.class),
                Robolectric.buildService(AppMeasurementService.class).create().get()
                        .onBind(new Intent("com.google.android.gms.measurement.START")));
        UnityHost.start();
        Map<String, Bundle> events = new ConcurrentHashMap<>();
        AppMeasurementSdk sdk = AppMeasurementSdk.getInstance(app);
        sdk.registerOnMeasurementEventListener((origin, name, params, time) -> events.put(name, params));
        // Parameters are written as key@value. score@12 gives score "12", while hero (no @) and
        // team@ (nothing after the @) both give an empty string.
        new LemonChiliFirebase().SendEvent("level_up", new String[] {"score@12", "hero", "team@"});
        new LemonChiliFirebase().SetCustomDimension("league", "gold");
        // Events arrive asynchronously, so this polls up to 100 times, 50 ms apart (about 5 s),
        // and stops as soon as level_up is seen.
        for (int i = 0; i < 100 && !events.containsKey("level_up"); i++) {
            UnityHost.received();
            Thread.sleep(50);
        }
        Bundle event = events.get("level_up");
        assertEquals("12", event.getString("score"));
        assertEquals("", event.getString("hero"));
        assertEquals("", event.getString("team"));
        assertEquals("gold", sdk.getUserProperties(null, "league", false).get("league"));
    }

    @Test
    public void flurryRecordsTimedAndPlainEventsAndErrors() throws Exception {
        UnityHost.start();
        // A nanoTime suffix keeps the event names unique, so frames left in the file by earlier
        // runs cannot satisfy these checks.
        String timed = "timed" + System.nanoTime(), plain = "plain" + System.nanoTime();
        LemonChiliFlurry flurry = new LemonChiliFlurry();
        flurry.EventOpen(timed, true);
        flurry.EventAddParam("level", "7");
        flurry.EventSend();
        flurry.EventOpen(plain, false);
        flurry.EventAddParam("hero", "Ann");
        flurry.EventSend();
        flurry.LogError(timed, "boom");
        String name = "\"fl.event.name\":", params = "\"fl.event.user.parameters\":";
        // A timed event leaves two frames: opening it records a start with empty parameters, and
        // EventSend records the end with the added parameters. A plain event leaves one frame
        // marked not timed. Names and parameters are stored Base64-encoded, while the error's name
        // and message are stored as plain text with class Unity.
        assertTrue(flurryRecorded(name + b64(timed), "\"fl.timed.event.starting\":true,", params + "{}"));
        assertTrue(flurryRecorded(name + b64(timed), "\"fl.timed.event.starting\":false,",
                params + "{" + b64("level") + ":" + b64("7") + "}"));
        assertTrue(flurryRecorded(name + b64(plain), "\"fl.event.timed\":false,",
                params + "{" + b64("hero") + ":" + b64("Ann") + "}"));
        assertTrue(flurryRecorded("\"fl.error.name\":\"" + timed + "\"", "\"fl.error.message\":\"boom\",\"fl.error.class\":\"Unity\""));
    }

    @Test
    public void gameAnalyticsGetsEachCallWithPaddedLevelNames() {
        UnityHost.start();
        LemonChiliGameAnalytics ga = new LemonChiliGameAnalytics();
        // Level numbers are zero-padded to at least three digits, so 7 becomes level007 and 1234
        // keeps all four. The business event's last three arguments come out as receipt rc,
        // signature sg and store gp. Floats print with a decimal part, as in 10.0.
        ga.LevelStarted(7);
        ga.LevelAchieved(7, 120);
        ga.LevelFailed(1234, 5);
        ga.AddBusinessEventWithCurrency("EUR", 199, "gems", "pack1", "shop", "rc", "sg", "gp");
        ga.LogError("bad");
        ga.LogWarning("odd");
        ga.SendDesignEvent("tap:start", 1.5f);
        ga.SetCustomDimension01("one");
        ga.SetCustomDimension02("two");
        ga.SetCustomDimension03("three");
        ga.SinkVirtualResource("gold", 10f, "tower", "cannon");
        ga.SourceVirtualResource("gold", 25f, "reward", "level");
        assertEquals(List.of("progression Start level007", "progression Complete level007  score 120",
                "progression Fail level1234  score 5",
                "business EUR 199 gems pack1 shop store gp receipt rc signature sg", "error Error bad",
                "error Warning odd", "design tap:start 1.5", "customDimension01 one", "customDimension02 two",
                "customDimension03 three", "resource Sink gold 10.0 tower cannon",
                "resource Source gold 25.0 reward level"), logs("GameAnalytics", ""));
    }

    @Test
    public void googleAnalyticsSendsHitsAndKeepsTrackerValuesForLaterHits() {
        UnityHost.start();
        LemonChiliGoogleAnalytics ga = new LemonChiliGoogleAnalytics();
        ga.SendEvent("Menu", "Open", "Shop", 3);
        ga.SendException("Boom", true);
        // An empty transaction id becomes TEST-PURCHASE, while T-42 is used as given. Each
        // purchase carries its price as both &pr1pr and &tr, with quantity 1, and its last
        // argument as &cd1. The screen hit shows what stays on the tracker: &cd3 and &sf from the
        // setters and &cu=USD from the later purchase, while the per-hit &cd1 is gone.
        ga.SendPurchase("gems", 1.99, "EUR", "Consumable", "", "Play", "Gems");
        ga.SendPurchase("gold", 4.5, "USD", "Coins", "T-42", "Play", "Gold");
        ga.SetCustomDimension(3, "hard");
        ga.SetSampleRate(50);
        ga.SendScreen("Shop");
        String tid = "&tid=UA-00000000-1";
        assertEquals(List.of("hit {&ea=Open, &ec=Menu, &el=Shop, &ev=3, &t=event, " + tid + "}",
                "hit {&exd=Boom, &exf=1, &t=exception, " + tid + "}",
                "hit {&cd1=Gems, &cu=EUR, &ea=Purchase, &ec=Store, &el=gems, &pa=purchase, &pr1ca=Consumable, &pr1id=gems, "
                        + "&pr1nm=gems, &pr1pr=1.99, &pr1qt=1, &t=event, &ta=Play, &ti=TEST-PURCHASE, " + tid + ", &tr=1.99}",
                "hit {&cd1=Gold, &cu=USD, &ea=Purchase, &ec=Store, &el=gold, &pa=purchase, &pr1ca=Coins, &pr1id=gold, "
                        + "&pr1nm=gold, &pr1pr=4.5, &pr1qt=1, &t=event, &ta=Play, &ti=T-42, " + tid + ", &tr=4.5}",
                "hit {&cd=Shop, &cd3=hard, &cu=USD, &sf=50.0, &t=screenview, " + tid + "}"),
                logs("GoogleAnalytics", "hit "));
    }

    @Test
    public void tagManagerAnswersFromDefaultContainerAfterInit() {
        UnityHost.start();
        LemonChiliGoogleTagManager gtm = new LemonChiliGoogleTagManager();
        // Before Init, every key reads as empty. Init sends one update to Unity, after which
        // values come from the default container and unknown keys still read as empty. Float, int
        // and String pushes are all logged as key=value.
        assertEquals("", gtm.GetString("container"));
        gtm.Init("GTM-TEST");
        assertEquals(List.of("SendGoogleTagManagerUpdate()"), UnityHost.received());
        assertEquals("default", gtm.GetString("container"));
        assertEquals("", gtm.GetString("missing"));
        gtm.PushVariable("speed", 1.5f);
        gtm.PushVariable("level", 7);
        gtm.PushVariable("hero", "Ann");
        assertEquals(List.of("push speed=1.5", "push level=7", "push hero=Ann"), logs("TagManager", "push "));
    }

    /**
     * Quotes the ISO-8859-1 Base64 of text so it matches a JSON string in the frame file; for
     * example, "7" gives "Nw==" in quotes.
     */
    private static String b64(String text) {
        return "\"" + Base64.getEncoder().encodeToString(text.getBytes(ISO_8859_1)) + "\"";
    }

    // Flurry logs no events; it records them, on its own thread, in the frame file it opened when first
    // started (maybe in an earlier test's data dir), so find that file among the open ones.
    private static boolean flurryRecorded(String... parts) throws Exception {
        // Each pass resolves every open descriptor under /proc/self/fd, a Linux path, and reads
        // only a file whose path ends in fInProgress/currentFile. It unescapes \/ and splits at
        // fl.frame.version, so each piece is one frame. All parts must appear in the same frame,
        // so pieces of different events cannot combine into a match. It makes up to 100 passes, 50
        // ms apart.
        for (int i = 0; i < 100; i++) {
            for (File fd : new File("/proc/self/fd").listFiles()) {
                try {
                    Path file = Files.readSymbolicLink(fd.toPath());
                    // Other files read as empty. With no parts, allMatch is true on the single
                    // empty piece, so a call without parts returns true on the first readable
                    // descriptor.
                    String frames = file.endsWith("fInProgress/currentFile") ? new String(Files.readAllBytes(file), ISO_8859_1) : "";
                    for (String frame : frames.replace("\\/", "/").split("\"fl.frame.version\"")) {
                        if (Arrays.stream(parts).allMatch(frame::contains)) return true;
                    }
                } catch (IOException e) {
                    // an fd closed meanwhile
                }
            }
            Thread.sleep(50);
        }
        return false;
    }

    /**
     * Keeps, in logged order, the captured messages for the tag that start with prefix; an empty
     * prefix keeps them all.
     */
    private static List<String> logs(String tag, String prefix) {
        return UnityHost.logs(tag).stream().filter(message -> message.startsWith(prefix)).collect(Collectors.toList());
    }
}
