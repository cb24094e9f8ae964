/*
 * Robolectric tests of studiokit's smaller utilities, each standalone. They cover the EditText
 * validators and SimpleValidator's messages, CalendarUtil's day suffixes, relative times and date
 * ranges, Gson date parsing with DateDeserializer, and GsonRequest headers and bodies. They also
 * cover DelayedBroadcaster timing, FileUtil MIME lookup, UserAgentUtil caching and
 * StudioKit.setSpanBetweenTokens. The field helper builds each EditText on the Robolectric
 * application.
 */
package edu.gallavan.studiokit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import edu.gallavan.studiokit.bll.StudioKitPerson;
import edu.gallavan.studiokit.util.DelayedBroadcaster;
import edu.gallavan.studiokit.util.date.DateDeserializer;
import edu.gallavan.studiokit.util.support.CalendarUtil;
import edu.gallavan.studiokit.util.support.FileUtil;
import edu.gallavan.studiokit.util.support.UserAgentUtil;
import edu.gallavan.studiokit.util.validator.AlphaNumericValidator;
import edu.gallavan.studiokit.util.validator.EmptyValidator;
import edu.gallavan.studiokit.util.validator.NotValidator;
import edu.gallavan.studiokit.util.validator.NumericValidator;
import edu.gallavan.studiokit.util.validator.OrValidator;
import edu.gallavan.studiokit.util.validator.SimpleValidator;
import edu.gallavan.studiokit.util.validator.WebUrlValidator;
import edu.gallavan.studiokit.volley.toolbox.GsonRequest;

/** The rules of studiokit's utilities. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private EditText field(String text) {
        EditText field = new EditText(app);
        field.setText(text);
        return field;
    }

    @Test
    public void validatorsJudgeTheWholeText() {
        // Whitespace alone counts as text: " " passes while "" fails.
        assertTrue(new EmptyValidator("empty").isValid(field(" ")));
        assertFalse(new EmptyValidator("empty").isValid(field("")));
        // Spaces, slash, dash and dot are allowed along with letters and digits, but "!" is not.
        assertTrue(new AlphaNumericValidator("alnum").isValid(field("Room 12/B-3.")));
        assertFalse(new AlphaNumericValidator("alnum").isValid(field("ok!")));
        assertFalse(new NumericValidator("digits").isValid(field("12a")));
        assertTrue(new WebUrlValidator("url").isValid(field("http://example.edu/a")));
        assertFalse(new WebUrlValidator("url").isValid(field("not a url")));

        // Passes when any of its inner validators passes.
        OrValidator either = new OrValidator("either", new NumericValidator("digits"), new WebUrlValidator("url"));
        assertTrue(either.isValid(field("42")));
        assertFalse(either.isValid(field("four two")));
        // With no inner validators, nothing passes.
        assertFalse(new OrValidator("none").isValid(field("42")));
        // "x" passes EmptyValidator, so the negation fails. The inner validator's name may be
        // null.
        assertFalse(new NotValidator("not empty", new EmptyValidator(null)).isValid(field("x")));

        // SimpleValidator returns "" when the field is fine, and otherwise "<label> : <reason>"
        // ending in a newline, so messages can be concatenated.
        SimpleValidator simple = new SimpleValidator(app);
        // An empty email counts as no format error.
        assertEquals("", simple.isEmailValidFormat(field(""), "Email"));
        assertEquals("Email : email address not valid\n", simple.isEmailValidFormat(field("ada@"), "Email"));
        assertEquals("Name : field must not be empty\n", simple.isNotEmpty(field(""), "Name"));
        // The raw text is 6 characters, but it still fails a minimum of 3, so the length is
        // measured after trimming ("ab" is 2).
        assertEquals("Name : 3 characters at least\n", simple.isLengthAtLeast(field("  ab  "), "Name", 3));
        assertEquals("", simple.isPhoneNumberFormat(field("+1 (765) 494-4600"), "Phone"));
        // A scheme other than the ones it looks for, such as ftp, counts as absent.
        assertFalse(SimpleValidator.isSchemePresentInUrl(field("ftp://example.edu").getText()));
    }

    @Test
    public void calendarTextReadsAsPeopleWriteIt() {
        // Suffixes follow English usage: 1 gives st, the teens (12) give th, 22 gives nd, 23 gives
        // rd. A day outside the month range (32) gives "".
        assertEquals("1st", CalendarUtil.formatDayOfMonth(1));
        assertEquals("12th", CalendarUtil.formatDayOfMonth(12));
        assertEquals("22nd", CalendarUtil.formatDayOfMonth(22));
        assertEquals("23rd", CalendarUtil.formatDayOfMonth(23));
        assertEquals("", CalendarUtil.formatDayOfMonth(32));

        long now = System.currentTimeMillis();
        // 90 minutes reads as "1 hour ago", so the count is rounded down to whole units.
        assertEquals("1 hour ago", CalendarUtil.getTimeAgoString(new Date(now - 90 * 60 * 1000), app));
        // The extra 500 ms is dropped, leaving 5 whole minutes.
        assertEquals("5 minutes ago", CalendarUtil.getTimeAgoString(new Date(now - 5 * 60 * 1000 - 500), app));
        // A time one minute in the future does not read as negative; it gives "1 second ago".
        assertEquals("1 second ago", CalendarUtil.getTimeAgoString(new Date(now + 60 * 1000), app));
        assertEquals("", CalendarUtil.getTimeAgoString(null, app));

        Calendar start = Calendar.getInstance();
        // Sets year, month, day, hour and minute. Seconds stay as they were from the current time.
        start.set(2026, Calendar.MARCH, 3, 9, 5);
        Calendar end = (Calendar) start.clone();
        end.set(Calendar.HOUR_OF_DAY, 14);
        TextView month = new TextView(app), day = new TextView(app), from = new TextView(app), until = new TextView(app);
        CalendarUtil.createCalendarInfo(start.getTime(), end.getTime(), month, day, from, until);
        assertEquals("March", month.getText().toString());
        assertEquals("3", day.getText().toString());
        assertEquals("Tuesday, March 3rd, 2026", from.getText().toString());
        // When both times fall on one day, "from" holds the full date and "until" holds both
        // times, with lower-case a.m./p.m. and no space.
        assertEquals("9:05a.m. - 2:05p.m.", until.getText().toString());
        // Moving the end a year on puts the two times on different days, so each field gets a date
        // and a time.
        end.add(Calendar.YEAR, 1);
        CalendarUtil.createCalendarInfo(start.getTime(), end.getTime(), month, day, from, until);
        assertEquals("Tuesday, March 3rd, 2026 9:05a.m. -", from.getText().toString());
        assertEquals("Wednesday, March 3rd, 2027 2:05p.m.", until.getText().toString());
    }

    @Test
    public void datesComeFromIso8601Text() {
        com.google.gson.Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateDeserializer()).create();
        assertEquals(1714571130123L, gson.fromJson("\"2024-05-01T13:45:30.123Z\"", Date.class).getTime());
        // The +02:00 offset is two hours ahead of UTC, so the instant is 7,200,000 ms earlier than
        // the same clock reading in Z.
        assertEquals(1714571130000L - 2 * 3600 * 1000, gson.fromJson("\"2024-05-01T13:45:30+02:00\"", Date.class).getTime());
        try {
            // A JSON object in place of a date string must be rejected.
            gson.fromJson("{\"date\": 1}", Date.class);
            throw new AssertionError("an object is not a date");
        } catch (IllegalStateException | JsonParseException expected) {
            // The element must be a string.
        }
    }

    @Test
    public void eachRequestKeepsItsOwnHeadersAndSendsItsBodyAsItsOwnClass() throws Exception {
        GsonRequest<StudioKitPerson> signedIn = new GsonRequest<>(Request.Method.GET, "https://localhost/a", StudioKitPerson.class, null, null);
        signedIn.addHeader("Authorization", "Bearer a");
        GsonRequest<StudioKitPerson> post = new GsonRequest<>(Request.Method.POST, "https://localhost/b", StudioKitPerson.class, null, null,
                (Object) java.util.Collections.singletonMap("Text", "hi"));
        // The header added to signedIn must not show up on another request.
        assertFalse(post.getHeaders().containsKey("Authorization"));
        // The body is the map serialised by its own class, giving plain JSON object text.
        assertEquals("{\"Text\":\"hi\"}", new String(post.getBody()));
    }

    @Test
    public void delayedBroadcastArrivesAfterItsDelay() throws Exception {
        DelayedBroadcaster broadcaster = DelayedBroadcaster.getInstance(app);
        // A null delay, with the same action as the 300 ms broadcast below.
        broadcaster.sendDelayedBroadcast(null, new Intent("edu.gallavan.TEST"));
        // A longer delay asked for first does not hold back the shorter one.
        broadcaster.sendDelayedBroadcast(1500, new Intent("edu.gallavan.LATER"));
        broadcaster.sendDelayedBroadcast(300, new Intent("edu.gallavan.TEST"));
        long sent = System.currentTimeMillis();
        List<Intent> received = shadowOf(app).getBroadcastIntents();
        while (received.isEmpty() && System.currentTimeMillis() - sent < 5000) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The loop stops at the first arrival, so this shows nothing arrived in the first 300 ms.
        // The null-delay TEST was not delivered at once.
        assertTrue(System.currentTimeMillis() - sent >= 300);
        // One broadcast, TEST. LATER, 1500 ms away, has not arrived.
        assertEquals(1, received.size());
        assertEquals("edu.gallavan.TEST", received.get(0).getAction());
    }

    @Test
    public void filesAgentsAndSpans() {
        // The extension is taken after the last dot, so "report.final.pdf" maps to PDF.
        assertEquals("application/pdf", FileUtil.getMimeType("report.final.pdf"));
        assertNull(FileUtil.getMimeType("README"));
        assertNull(FileUtil.getMimeType(""));

        // Clears the stored agent so the next call builds one from its arguments.
        UserAgentUtil.setUserAgent(null);
        assertEquals("Passport/2.0/7 (Linux;U;Android15)", UserAgentUtil.getUserAgent("Passport", "2.0", 7));
        // Different arguments still give the first string, so the agent is kept after it is first
        // built.
        assertEquals("Passport/2.0/7 (Linux;U;Android15)", UserAgentUtil.getUserAgent("Other", "9", 9));

        // The tokens are removed and the span covers what lay between them: in "a b c" it runs
        // from index 2 to 3, over "b".
        CharSequence styled = StudioKit.setSpanBetweenTokens("a *b* c", "*", new StyleSpan(Typeface.BOLD));
        assertEquals("a b c", styled.toString());
        Spanned spanned = (Spanned) styled;
        StyleSpan span = spanned.getSpans(0, styled.length(), StyleSpan.class)[0];
        assertEquals(2, spanned.getSpanStart(span));
        assertEquals(3, spanned.getSpanEnd(span));
        String plain = "no tokens here";
        // Text without the token comes back as the same object, untouched.
        assertSame(plain, StudioKit.setSpanBetweenTokens(plain, "*", new StyleSpan(Typeface.BOLD)));
    }
}
