/*
 * Opens the contact screen as the dashboard would and checks it against the contact details set up
 * for the app. It checks which fields show or hide, the intents that taps and the add-contact menu
 * item start, and the toasts shown once checkActivities leaves no app to handle them. Each test
 * opens its own activity, so nothing carries over between them.
 */
package com.mivorio.dev836041.app1047480;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactTest {

    /** Opens the contact screen the way the dashboard does. */
    private Contact_1579447305_0ae7aafa69 open() {
        Intent intent = Screens.fromDashboard(Contact_1579447305_0ae7aafa69.class);
        // setup() takes the activity through create, start and resume, so its views and options
        // menu exist before the tests click them.
        return Robolectric.buildActivity(Contact_1579447305_0ae7aafa69.class, intent).setup().get();
    }

    /**
     * Casts to TextView, so an id of any other view type throws.
     */
    private static String text(Contact_1579447305_0ae7aafa69 activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheConfiguredDetailsAndHidesTheEmptyOnes() {
        Contact_1579447305_0ae7aafa69 activity = open();
        assertEquals("Contact Us", activity.getTitle().toString());
        assertEquals("Mivorio Studio", text(activity, R.id.title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.phone1Layout).getVisibility());
        assertEquals("+1 555 0100", text(activity, R.id.phone1));
        assertEquals("Front desk", text(activity, R.id.phone2Label));
        // phone 3 and 4 are empty
        assertEquals(View.GONE, activity.findViewById(R.id.phone3Layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.phone4Layout).getVisibility());
        // INVISIBLE rather than GONE keeps the phone 2 icon's space in the layout while hiding it.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.phone2Icon).getVisibility());
        assertEquals("hello@example.com", text(activity, R.id.email));
        // Address and description are trimmed before comparing, so surrounding whitespace in the
        // shown text does not matter.
        assertEquals("12 Harbour Street\nSpringfield", text(activity, R.id.addressText).trim());
        assertEquals("We answer calls on weekdays from 9 to 5.", text(activity, R.id.description).trim());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.phoneSeparator).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.descriptionSeparator).getVisibility());
        // the theme's colour tints the icons
        assertNotNull(((ImageView) activity.findViewById(R.id.emailIcon)).getColorFilter());
    }

    @Test
    public void tapsOpenTheDialerMailBrowserAndMap() {
        Contact_1579447305_0ae7aafa69 activity = open();
        activity.findViewById(R.id.phone2Layout).performClick();
        // Each click starts one activity, and getNextStartedActivity returns them in the order
        // they were started.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel", dial.getData().getScheme());
        assertEquals("+1 555 0199", dial.getData().getSchemeSpecificPart());

        activity.findViewById(R.id.emailLayout).performClick();
        // Email goes through a chooser whose EXTRA_INTENT is a SENDTO intent with a mailto
        // address.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("hello@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        activity.findViewById(R.id.websiteLayout).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://localhost:8765/", web.getDataString());

        activity.findViewById(R.id.addressLayout).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("geo", map.getData().getScheme());
        // Only the start of the geo URI is checked; anything after the coordinates is not.
        assertTrue(map.getDataString().startsWith("geo:40.7128,-74.0060"));
    }

    @Test
    public void missingAppsShowTheirToasts() {
        Contact_1579447305_0ae7aafa69 activity = open();
        // With checkActivities on, Robolectric throws ActivityNotFoundException when no activity
        // resolves an intent. Each click below is then expected to show its matching toast rather
        // than fail.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.phone1Layout).performClick();
        assertEquals(activity.getString(R.string.dialer_not_available), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.addressLayout).performClick();
        assertEquals(activity.getString(R.string.no_app_found_to_open_map_location), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.websiteLayout).performClick();
        assertEquals(activity.getString(R.string.no_app_found_to_open_url), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addToContactsFillsTheInsertForm() {
        Contact_1579447305_0ae7aafa69 activity = open();
        // clickMenuItem returns true only when the menu item is found and handled.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.add_contact));
        Intent insert = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, insert.getData());
        assertEquals("Contact Us", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("+1 555 0100", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        // "Work" is a standard label and gives its type ...
        assertEquals(ContactsContract.CommonDataKinds.Phone.TYPE_WORK,
                insert.getIntExtra(ContactsContract.Intents.Insert.PHONE_TYPE, -1));
        // ... any other label is passed on as a custom one.
        assertEquals("+1 555 0199", insert.getStringExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE));
        assertEquals("Front desk", insert.getStringExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE));
        assertEquals("hello@example.com", insert.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        assertEquals("12 Harbour Street\nSpringfield",
                insert.getStringExtra(ContactsContract.Intents.Insert.POSTAL).trim());

        // With no contacts app to resolve the insert intent, the same menu click must show the
        // contacts toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(activity).clickMenuItem(R.id.add_contact));
        assertEquals(activity.getString(R.string.contacts_app_not_available), ShadowToast.getTextOfLatestToast());
    }
}
