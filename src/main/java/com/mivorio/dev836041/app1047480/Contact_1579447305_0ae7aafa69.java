/*
 * Builds a contact screen from string resources. In onCreate, each nonempty value (name, up to
 * four phones, email, website, address, description) unhides and fills its row, and most rows get
 * a click that hands the value to IntentLauncher to dial, email, open the URL or open a map. Empty
 * values are skipped. The show flags computed there also decide which phone icon and which
 * separators appear. The add-contact menu item reads the same resources again and packs them into
 * a contacts insert intent, routing phones through nextPhoneKey, nextPhoneTypeKey and
 * phoneTypeFromLabel. One static interstitialHelper serves every instance.
 */
package com.mivorio.dev836041.app1047480;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class Contact_1579447305_0ae7aafa69 extends MivorioActivity
{
    /**
     * Created once in the static initializer and shared by all instances; shouldShowInterstitial
     * only queries it.
     */
    private static MivorioActivity.InterstitialHelper interstitialHelper;
    private MenuItem addContactItem;
    int activityIndex;
    private int pendingIndex;

    public Contact_1579447305_0ae7aafa69()
    {
        // -1 means the index was not looked up yet; onCreate looks it up only while it still
        // holds -1.
        activityIndex = -1;
        pendingIndex = -1;
    }

    @Override
    protected boolean isHomeActivity()
    {
        return false;
    }

    @Override
    protected String getActivityType()
    {
        return "Contact";
    }

    @Override
    protected String getActivityTitle()
    {
        return getString(com.mivorio.dev836041.app1047480.R.string.Contact_1579447305_0ae7aafa69_activity_title);
    }

    @Override
    protected void setContentLayout()
    {
        setContentView(com.mivorio.dev836041.app1047480.R.layout.contact_us_main);
    }

    /**
     * A color of 0 leaves every icon as it is. Otherwise each of the seven row icons that exists
     * in the layout gets a SRC_IN filter, which paints the color over the icon's opaque pixels and
     * keeps its shape.
     */
    @Override
    protected void applyThemeColors(int color, int text_color)
    {
        if (color != 0)
        {
            ImageView phone1Icon = (ImageView) findViewById(com.mivorio.dev836041.app1047480.R.id.phone1Icon);
            if (phone1Icon != null)
                phone1Icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            ImageView phone2Icon = (ImageView) findViewById(com.mivorio.dev836041.app1047480.R.id.phone2Icon);
            if (phone2Icon != null)
                phone2Icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            ImageView phone3Icon = (ImageView) findViewById(com.mivorio.dev836041.app1047480.R.id.phone3Icon);
            if (phone3Icon != null)
                phone3Icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            ImageView phone4Icon = (ImageView) findViewById(com.mivorio.dev836041.app1047480.R.id.phone4Icon);
            if (phone4Icon != null)
                phone4Icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            ImageView emailIcon = (ImageView) findViewById(com.mivorio.dev836041.app1047480.R.id.emailIcon);
            if (emailIcon != null)
                emailIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            ImageView websiteIcon = (ImageView) findViewById(com.mivorio.dev836041.app1047480.R.id.websiteIcon);
            if (websiteIcon != null)
                websiteIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            ImageView addressIcon = (ImageView) findViewById(com.mivorio.dev836041.app1047480.R.id.addressIcon);
            if (addressIcon != null)
                addressIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Delegates entirely to the shared static helper, passing this activity and the fixed key
     * "none".
     */
    @Override
    protected boolean shouldShowInterstitial()
    {
        return interstitialHelper.isEnabled(this, "none");
    }

    @Override
    public void refreshAds()
    {
        // The base refresh runs first, then the banner is loaded again into the same
        // contentAdLayout container that onCreate fills.
        super.refreshAds();
        AdLoader.showBanner(this, (LinearLayout) findViewById(com.mivorio.dev836041.app1047480.R.id.contentAdLayout));
    }

    public void onBackPressed()
    {
        super.onBackPressed();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A value other than -1 set before onCreate is kept instead of the looked-up index.
        if (activityIndex == -1) {
            activityIndex = ActivityHelper.getActivityIndex(this);
        }
        setActivityTitle(com.mivorio.dev836041.app1047480.R.string.Contact_1579447305_0ae7aafa69_activity_title);

        // The name text stays hidden when this resource is empty; the same string is also the map
        // label used by the address row.
        final String contactName = getString(com.mivorio.dev836041.app1047480.R.string.Contact_1579447305_0ae7aafa69_title);
        if (!contactName.equals("")) {
            TextView nameText = (TextView) findViewById(com.mivorio.dev836041.app1047480.R.id.title);
            if (nameText != null) {
                nameText.setText(contactName);
                nameText.setVisibility(View.VISIBLE);
            }
        }

        // Each row's value is read once here, and its flag records whether it is nonempty. The
        // flags, not the views found, drive all later icon and separator choices, so a row whose
        // layout is missing still counts as shown.
        final String phoneNumber1 = getString(com.mivorio.dev836041.app1047480.R.string.Contact_1579447305_0ae7aafa69_phone1);
        final boolean showPhone1 = !phoneNumber1.equals("");
        final String phoneNumber2 = getString(com.mivorio.dev836041.app1047480.R.string.Contact_1579447305_0ae7aafa69_phone2);
        final boolean showPhone2 = !phoneNumber2.equals("");
        final String phoneNumber3 = getString(com.mivorio.dev836041.app1047480.R.string.Contact_1579447305_0ae7aafa69_phone3);
        final boolean showPhone3 = !phoneNumber3.equals("");
        final String phoneNumber4 = getString(com.mivorio.dev836041.app1047480.R.string.Contact_1579447305_0ae7aafa69_phone4);
        final boolean showPhone4 = !phoneNumber4.equals("");
        final String emailAddress = getString(com.mivorio.dev836041.app1047480.R.string.Contact_1579447305_0ae7aafa69_email);
        final boolean showEmail = !emailAddress.equals("");
        final String website = getString(com.mivorio.dev836041.app1047480.R.string.Contact_1579447305_0ae7aafa69_website_url);
        final boolean showWebsite = !website.equals("");
        final String addressText = getString(com.mivorio.dev836041.app1047480.R.string.Contact_1579447305_0ae7aafa69_address_text);
        final boolean showAddress = !addressText.equals("");
        final String addressLabel = contactName;
        final String description = getString(com.mivorio.dev836041.app1047480.R.string.Contact_1579447305_0ae7aafa69_description);
        final boolean showDescription = !description.equals("");

        // Only the first visible phone row shows its icon.
        if (showPhone1) {
            RelativeLayout phone1Layout = (RelativeLayout) findViewById(com.mivorio.dev836041.app1047480.R.id.phone1Layout);
            TextView phone1NumberText = (TextView) findViewById(com.mivorio.dev836041.app1047480.R.id.phone1);
            TextView phone1LabelText = (TextView) findViewById(com.mivorio.dev836041.app1047480.R.id.phone1Label);
            ImageView phone1Icon = (ImageView) findViewById(com.mivorio.dev836041.app1047480.R.id.phone1Icon);
            // Without the row layout nothing is set, not even the click, but showPhone1 still
            // stays true for the checks below.
            if (phone1Layout != null) {
                phone1Layout.setVisibility(View.VISIBLE);
                if (phone1NumberText != null) {
                    phone1NumberText.setText(phoneNumber1);
                }
                // The label is shown verbatim here; the add-contact action maps the same label to
                // a phone type instead.
                final String phone1Label = getString(com.mivorio.dev836041.app1047480.R.string.Contact_1579447305_0ae7aafa69_phone1_label);
                if (phone1LabelText != null) {
                    phone1LabelText.setText(phone1Label);
                }
                // The click dials the final local captured at creation, so the anonymous listener
                // needs no field.
                phone1Layout.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View view) {
                        IntentLauncher.dialPhone(Contact_1579447305_0ae7aafa69.this, phoneNumber1);
                    }
                });
            }
        }
        if (showPhone2) {
            RelativeLayout phone2Layout = (RelativeLayout) findViewById(com.mivorio.dev836041.app1047480.R.id.phone2Layout);
            TextView phone2NumberText = (TextView) findViewById(com.mivorio.dev836041.app1047480.R.id.phone2);
            TextView phone2LabelText = (TextView) findViewById(com.mivorio.dev836041.app1047480.R.id.phone2Label);
            ImageView phone2Icon = (ImageView) findViewById(com.mivorio.dev836041.app1047480.R.id.phone2Icon);
            if (phone2Layout != null) {
                phone2Layout.setVisibility(View.VISIBLE);
                if (phone2NumberText != null) {
                    phone2NumberText.setText(phoneNumber2);
                }
                final String phone2Label = getString(com.mivorio.dev836041.app1047480.R.string.Contact_1579447305_0ae7aafa69_phone2_label);
                if (phone2LabelText != null) {
                    phone2LabelText.setText(phone2Label);
                }
                // Example: phone1 empty and phone2 set makes phone2's icon visible; with phone1
                // set, phone2's icon is left as the layout has it.
                if (phone2Icon != null && !showPhone1) {
                    phone2Icon.setVisibility(View.VISIBLE);
                }
                phone2Layout.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View view) {
                        IntentLauncher.dialPhone(Contact_1579447305_0ae7aafa69.this, phoneNumber2);
                    }
                });
            }
        }
        if (showPhone3) {
            RelativeLayout phone3Layout = (RelativeLayout) findViewById(com.mivorio.dev836041.app1047480.R.id.phone3Layout);
            TextView phone3NumberText = (TextView) findViewById(com.mivorio.dev836041.app1047480.R.id.phone3);
            TextView phone3LabelText = (TextView) findViewById(com.mivorio.dev836041.app1047480.R.id.phone3Label);
            ImageView phone3Icon = (ImageView) findViewById(com.mivorio.dev836041.app1047480.R.id.phone3Icon);
            if (phone3Layout != null) {
                phone3Layout.setVisibility(View.VISIBLE);
                if (phone3NumberText != null) {
                    phone3NumberText.setText(phoneNumber3);
                }
                final String phone3Label = getString(com.mivorio.dev836041.app1047480.R.string.Contact_1579447305_0ae7aafa69_phone3_label);
                if (phone3LabelText != null) {
                    phone3LabelText.setText(phone3Label);
                }
                // Example: only phones 3 and 4 set gives phone3 the icon, since neither earlier
                // flag is true.
                if (phone3Icon != null && !showPhone1 && !showPhone2) {
                    phone3Icon.setVisibility(View.VISIBLE);
                }
                phone3Layout.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View view) {
                        IntentLauncher.dialPhone(Contact_1579447305_0ae7aafa69.this, phoneNumber3);
                    }
                });
            }
        }
        if (showPhone4) {
            RelativeLayout phone4Layout = (RelativeLayout) findViewById(com.mivorio.dev836041.app1047480.R.id.phone4Layout);
            TextView phone4NumberText = (TextView) findViewById(com.mivorio.dev836041.app1047480.R.id.phone4);
            TextView phone4LabelText = (TextView) findViewById(com.mivorio.dev836041.app1047480.R.id.phone4Label);
            ImageView phone4Icon = (ImageView) findViewById(com.mivorio.dev836041.app1047480.R.id.phone4Icon);
            if (phone4Layout != null) {
                phone4Layout.setVisibility(View.VISIBLE);
                if (phone4NumberText != null) {
                    phone4NumberText.setText(phoneNumber4);
                }
                final String phone4Label = getString(com.mivorio.dev836041.app1047480.R.string.Contact_1579447305_0ae7aafa69_phone4_label);
                if (phone4LabelText != null) {
                    phone4LabelText.setText(phone4Label);
                }
                // Phone4 shows its icon only when it is the sole phone.
                if (phone4Icon != null && !showPhone1 && !showPhone2 && !showPhone3) {
                    phone4Icon.setVisibility(View.VISIBLE);
                }
                phone4Layout.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View view) {
                        IntentLauncher.dialPhone(Contact_1579447305_0ae7aafa69.this, phoneNumber4);
                    }
                });
            }
        }
        // One separator sits between the phone block and the email, website and address block, so
        // it needs at least one row on each side. For example, phone2 and address set shows it,
        // while phones alone do not.
        if ((showPhone1 || showPhone2 || showPhone3 || showPhone4) && (showEmail || showWebsite || showAddress)) {
            View phoneSeparator = findViewById(com.mivorio.dev836041.app1047480.R.id.phoneSeparator);
            if (phoneSeparator != null) {
                phoneSeparator.setVisibility(View.VISIBLE);
            }
        }

        if (showEmail) {
            RelativeLayout emailLayout = (RelativeLayout) findViewById(com.mivorio.dev836041.app1047480.R.id.emailLayout);
            TextView emailText = (TextView) findViewById(com.mivorio.dev836041.app1047480.R.id.email);
            ImageView emailIcon = (ImageView) findViewById(com.mivorio.dev836041.app1047480.R.id.emailIcon);
            if (emailLayout != null) {
                emailLayout.setVisibility(View.VISIBLE);
                if (emailText != null) {
                    emailText.setText(emailAddress);
                }
                emailLayout.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View view) {
                        IntentLauncher.sendEmail(Contact_1579447305_0ae7aafa69.this, emailAddress, "", "");
                    }
                });
                // The email separator appears only when a row follows it. For example, email and
                // website set shows it, while email alone does not.
                if (showWebsite || showAddress) {
                    View emailSeparator = findViewById(com.mivorio.dev836041.app1047480.R.id.emailSeparator);
                    if (emailSeparator != null) {
                        emailSeparator.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        if (showWebsite) {
            RelativeLayout websiteLayout = (RelativeLayout) findViewById(com.mivorio.dev836041.app1047480.R.id.websiteLayout);
            TextView websiteText = (TextView) findViewById(com.mivorio.dev836041.app1047480.R.id.website);
            ImageView websiteIcon = (ImageView) findViewById(com.mivorio.dev836041.app1047480.R.id.websiteIcon);
            if (websiteLayout != null) {
                websiteLayout.setVisibility(View.VISIBLE);
                if (websiteText != null) {
                    websiteText.setText(website);
                }
                websiteLayout.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View view) {
                        // Opening the URL can throw ActivityNotFoundException when no app handles
                        // it; the toast is shown instead of the exception escaping, and both paths
                        // end the click.
                        try {
                            IntentLauncher.openUrl(Contact_1579447305_0ae7aafa69.this, website);
                            return;
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(Contact_1579447305_0ae7aafa69.this, com.mivorio.dev836041.app1047480.R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                });
                // The website separator needs the address row below it.
                if (showAddress) {
                    View websiteSeparator = findViewById(com.mivorio.dev836041.app1047480.R.id.websiteSeparator);
                    if (websiteSeparator != null) {
                        websiteSeparator.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        if (showAddress) {
            RelativeLayout addressLayout = (RelativeLayout) findViewById(com.mivorio.dev836041.app1047480.R.id.addressLayout);
            TextView addressTextView = (TextView) findViewById(com.mivorio.dev836041.app1047480.R.id.addressText);
            ImageView addressIcon = (ImageView) findViewById(com.mivorio.dev836041.app1047480.R.id.addressIcon);
            if (addressLayout != null) {
                addressLayout.setVisibility(View.VISIBLE);
                if (addressTextView != null) {
                    // The address resource may hold HTML, so it is rendered with Html.fromHtml for
                    // display and flattened to plain text for the map query and the label
                    // fallback.
                    addressTextView.setText(Html.fromHtml(addressText));
                }
                // Read once at creation; an empty value makes the click search by address text
                // instead.
                final String coordinates = getString(com.mivorio.dev836041.app1047480.R.string.Contact_1579447305_0ae7aafa69_address_coordinates);
                addressLayout.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View view) {
                        // The contact name labels the map; when it is empty, the plain address
                        // text is used as the label.
                        String label = addressLabel;
                        if (label.equals("")) {
                            label = Html.fromHtml(addressText).toString();
                        }
                        // Nonempty coordinates win over the address text, and the early return
                        // keeps the address search from also running.
                        if (!coordinates.equals("")) {
                            IntentLauncher.showMapAtCoordinates(Contact_1579447305_0ae7aafa69.this, coordinates, label);
                            return;
                        }
                        IntentLauncher.showMapAtAddress(Contact_1579447305_0ae7aafa69.this, Html.fromHtml(addressText).toString(), label);
                    }
                });
            }
        }
        if (showDescription) {
            TextView descriptionText = (TextView) findViewById(com.mivorio.dev836041.app1047480.R.id.description);
            View descriptionSeparator = findViewById(com.mivorio.dev836041.app1047480.R.id.descriptionSeparator);
            // The description separator needs at least one contact row above it, counted by the
            // flags. For example, a description with only an email shows it, while a description
            // alone does not.
            if ((showPhone1 || showPhone2 || showPhone3 || showPhone4 || showEmail || showWebsite || showAddress) && descriptionSeparator != null) {
                descriptionSeparator.setVisibility(View.VISIBLE);
            }
            if (descriptionText != null) {
                descriptionText.setVisibility(View.VISIBLE);
                // Rendered from HTML like the address, so markup in the resource shows as
                // formatting.
                descriptionText.setText(Html.fromHtml(description));
            }
        }
        // Loads the banner once the rows are in place; refreshAds later loads it again into the
        // same container.
        AdLoader.showBanner(this, (LinearLayout) findViewById(com.mivorio.dev836041.app1047480.R.id.contentAdLayout));
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(com.mivorio.dev836041.app1047480.R.menu.contact_us_options_menu, menu);
        // The item is kept in a field; its selection is handled by id in onOptionsItemSelected.
        addContactItem = menu.findItem(com.mivorio.dev836041.app1047480.R.id.add_contact);
        return super.onCreateOptionsMenu(menu);
    }

    public void onDestroy()
    {
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the add-contact id is handled here; every other id goes to the base class.
        switch (item.getItemId()) {
            case com.mivorio.dev836041.app1047480.R.id.add_contact:
            {
                // Counts phones 1 to 3 only, so phone4 can be checked against the three phone
                // slots the insert intent offers.
                int numPhones = 0;
                // Empty strings mean no slot is used yet; each added phone advances both keys one
                // step.
                String phoneKey = "";
                String phoneTypeKey = "";

                Intent i = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);

                // The activity title, not the displayed name, fills both NAME and COMPANY, and
                // both are omitted when it is empty.
                String title = getString(com.mivorio.dev836041.app1047480.R.string.Contact_1579447305_0ae7aafa69_activity_title);
                if (!title.equals("")) {
                    i.putExtra(ContactsContract.Intents.Insert.NAME, title);
                    i.putExtra(ContactsContract.Intents.Insert.COMPANY, title);
                }

                String phone1 = getString(com.mivorio.dev836041.app1047480.R.string.Contact_1579447305_0ae7aafa69_phone1);
                if (!phone1.equals("")) {
                    String label = getString(com.mivorio.dev836041.app1047480.R.string.Contact_1579447305_0ae7aafa69_phone1_label);
                    numPhones++;
                    // Starting from an empty key puts phone1 in PHONE and PHONE_TYPE.
                    phoneKey = nextPhoneKey("");
                    phoneTypeKey = nextPhoneTypeKey("");
                    i.putExtra(phoneKey, phone1);
                    // A known label goes in as a numeric type. Any other label yields TYPE_CUSTOM,
                    // and then the label string itself is put under the type key; for example, a
                    // label "Reception" is stored as that text.
                    int labelInt = phoneTypeFromLabel(label);
                    if (labelInt != ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM) {
                        i.putExtra(phoneTypeKey, labelInt);
                    } else {
                        i.putExtra(phoneTypeKey, label);
                    }
                }

                String phone2 = getString(com.mivorio.dev836041.app1047480.R.string.Contact_1579447305_0ae7aafa69_phone2);
                if (!phone2.equals("")) {
                    String label = getString(com.mivorio.dev836041.app1047480.R.string.Contact_1579447305_0ae7aafa69_phone2_label);
                    numPhones++;
                    // Continuing from the last key used closes gaps: with phone1 empty, phone2
                    // gets PHONE instead of SECONDARY_PHONE.
                    phoneKey = nextPhoneKey(phoneKey);
                    phoneTypeKey = nextPhoneTypeKey(phoneTypeKey);
                    i.putExtra(phoneKey, phone2);
                    int labelInt = phoneTypeFromLabel(label);
                    if (labelInt != ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM) {
                        i.putExtra(phoneTypeKey, labelInt);
                    } else {
                        i.putExtra(phoneTypeKey, label);
                    }
                }

                String phone3 = getString(com.mivorio.dev836041.app1047480.R.string.Contact_1579447305_0ae7aafa69_phone3);
                if (!phone3.equals("")) {
                    String label = getString(com.mivorio.dev836041.app1047480.R.string.Contact_1579447305_0ae7aafa69_phone3_label);
                    numPhones++;
                    phoneKey = nextPhoneKey(phoneKey);
                    phoneTypeKey = nextPhoneTypeKey(phoneTypeKey);
                    i.putExtra(phoneKey, phone3);
                    int labelInt = phoneTypeFromLabel(label);
                    if (labelInt != ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM) {
                        i.putExtra(phoneTypeKey, labelInt);
                    } else {
                        i.putExtra(phoneTypeKey, label);
                    }
                }

                // Phone4 is added only while a slot is free. For example, phones 1 and 3 set give
                // numPhones 2, so phone4 takes TERTIARY_PHONE; with phones 1 to 3 set, it is
                // dropped.
                if (numPhones < 3) {
                    String phone4 = getString(com.mivorio.dev836041.app1047480.R.string.Contact_1579447305_0ae7aafa69_phone4);
                    if (!phone4.equals("")) {
                        String label = getString(com.mivorio.dev836041.app1047480.R.string.Contact_1579447305_0ae7aafa69_phone4_label);
                        phoneKey = nextPhoneKey(phoneKey);
                        phoneTypeKey = nextPhoneTypeKey(phoneTypeKey);
                        i.putExtra(phoneKey, phone4);
                        int labelInt = phoneTypeFromLabel(label);
                        if (labelInt != ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM) {
                            i.putExtra(phoneTypeKey, labelInt);
                        } else {
                            i.putExtra(phoneTypeKey, label);
                        }
                    }
                }

                String email = getString(com.mivorio.dev836041.app1047480.R.string.Contact_1579447305_0ae7aafa69_email);
                if (!email.equals("")) {
                    // Email and postal address are both typed as work entries.
                    i.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
                    i.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
                }

                String address = getString(com.mivorio.dev836041.app1047480.R.string.Contact_1579447305_0ae7aafa69_address_text);
                if (!address.equals("")) {
                    // The address resource's HTML is flattened to plain text before it goes in the
                    // postal extra.
                    i.putExtra(ContactsContract.Intents.Insert.POSTAL, Html.fromHtml(address).toString());
                    i.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
                }

                // Without an app that handles ACTION_INSERT for contacts, a toast is shown; the
                // item counts as handled either way.
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, com.mivorio.dev836041.app1047480.R.string.contacts_app_not_available, Toast.LENGTH_SHORT).show();
                }

                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onPause()
    {
        super.onPause();
    }

    public void onResume()
    {
        super.onResume();
    }

    public void onStart()
    {
        super.onStart();
    }

    public void onStop()
    {
        super.onStop();
    }

    /**
     * Advances the phone key one step: empty gives PHONE, "phone" gives SECONDARY_PHONE,
     * "secondary_phone" gives TERTIARY_PHONE, and anything else stays at TERTIARY_PHONE. The
     * literals equal the Insert constants' values, so feeding back the previous result walks the
     * three slots in order.
     */
    private static String nextPhoneKey(String lastPhoneKey) {
        if (lastPhoneKey.equals("")) {
            return ContactsContract.Intents.Insert.PHONE;
        } else if (lastPhoneKey.equals("phone")) {
            return ContactsContract.Intents.Insert.SECONDARY_PHONE;
        } else if (lastPhoneKey.equals("secondary_phone")) {
            return ContactsContract.Intents.Insert.TERTIARY_PHONE;
        } else {
            return ContactsContract.Intents.Insert.TERTIARY_PHONE;
        }
    }

    /**
     * Performs the same three-step walk for the matching type keys, so each phone and its type
     * land in the same slot.
     */
    private static String nextPhoneTypeKey(String lastPhoneTypeKey) {
        if (lastPhoneTypeKey.equals("")) {
            return ContactsContract.Intents.Insert.PHONE_TYPE;
        } else if (lastPhoneTypeKey.equals("phone_type")) {
            return ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE;
        } else if (lastPhoneTypeKey.equals("secondary_phone_type")) {
            return ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE;
        } else {
            return ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE;
        }
    }

    /**
     * Compares the label with the app's localized work, home, mobile and fax strings and returns
     * the matching Phone type; fax maps to TYPE_FAX_WORK.
     */
    private int phoneTypeFromLabel(String label) {
        if (label.equals(getString(com.mivorio.dev836041.app1047480.R.string.contact_us_phone_label_work))) {
            return ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
        } else if (label.equals(getString(com.mivorio.dev836041.app1047480.R.string.contact_us_phone_label_home))) {
            return ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
        } else if (label.equals(getString(com.mivorio.dev836041.app1047480.R.string.contact_us_phone_label_mobile))) {
            return ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
        } else if (label.equals(getString(com.mivorio.dev836041.app1047480.R.string.contact_us_phone_label_fax))) {
            return ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK;
        } else if (label.equals("")) {
            return ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
        } else {
            return ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM;
        }
    }

    static {
        // Runs once when the class loads, before any instance exists, so shouldShowInterstitial
        // never sees an unassigned helper.
        interstitialHelper = new MivorioActivity.InterstitialHelper();
    }

    /**
     * Returns the activity class list from resources, the same kind of list DashboardActivity
     * searches for its own position.
     */
    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(com.mivorio.dev836041.app1047480.R.array.activity_000_classes);
    }
}
