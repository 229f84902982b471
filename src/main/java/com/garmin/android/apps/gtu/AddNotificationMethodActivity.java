/*
 * Collects one notification destination from the user and returns it to the caller. The
 * destination is either an email address or an SMS number with a calling code and carrier,
 * returned as a NotificationInfo in the "notificationInfo" extra with RESULT_OK. The method
 * spinner switches which input layout is visible. The country spinner rewrites the calling code
 * and rebuilds the carrier spinner through setCarrierAdapter, using carriers from
 * PhoneCarrierCache. When that cache starts empty, PhoneCarrierTask loads it in the background and
 * refills the spinner afterwards. The contact icons open the contacts picker, and onActivityResult
 * fills the field directly or offers a choice dialog backed by mContactsList, which is carried
 * across configuration changes.
 */
package com.garmin.android.apps.gtu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.garmin.android.apps.gtu.domain.DeviceCache;
import com.garmin.android.apps.gtu.domain.NotificationInfo;
import com.garmin.android.apps.gtu.domain.PhoneCarrier;
import com.garmin.android.apps.gtu.domain.PhoneCarrierCache;
import com.garmin.android.apps.gtu.query.QueryManager;
import com.garmin.android.apps.gtu.util.ApplicationMode;
import com.garmin.android.apps.gtu.util.ApplicationMode.Mode;
import com.garmin.android.apps.gtu.util.CountryUtil;
import com.garmin.android.apps.gtu.util.DemoQueryManager;
import com.garmin.android.apps.gtu.util.NotificationUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Handles clicks for the OK and Cancel buttons and for both contact icons through a single onClick
 * switched on the view id.
 */
public class AddNotificationMethodActivity extends Activity implements
        View.OnClickListener {
    private static final String TAG = AddNotificationMethodActivity.class
            .getSimpleName();

    /**
     * Dialog ids passed to showDialog and built in onCreateDialog; they only need to differ from
     * each other.
     */
    private static final int CHOOSE_CONTACT_DIALOG = 1004;

    private static final int ERROR_PICKING_CONTACT_DIALOG = 1005;

    /**
     * Request codes that tell onActivityResult whether the picked contact should be searched for
     * email addresses or phone numbers.
     */
    private static final int ACTIVITY_PICK_EMAIL_CONTACT = 100;

    private static final int ACTIVITY_PICK_PHONE_CONTACT = 101;

    private static final int INVALID_EMAIL_DIALOG = 1006;

    private Spinner mMethod;

    private Spinner mCountry;

    private Spinner mCarrier;

    private EditText mCallingCode;

    private EditText mPhoneNumber;

    private EditText mValue;

    private String mDefaultPhoneNumber;

    private LinearLayout mPhoneNumberLayout;

    private LinearLayout mEmailLayout;

    /**
     * Kept so onDestroy can cancel a carrier load that is still running.
     */
    private PhoneCarrierTask mTask;

    /**
     * Holds the cached carrier list at first; setCarrierAdapter replaces it with the list filtered
     * to the selected country, so afterwards it holds only that country's carriers.
     */
    private List<PhoneCarrier> mCarrierList;

    private ImageView mPhoneContactIcon;

    private ImageView mEmailContactIcon;

    /**
     * Candidate values for the contact choice dialog; set when a picked contact has several
     * addresses or numbers.
     */
    private List<String> mContactsList;

    /**
     * True only until the first method-spinner callback after recreation, so that callback keeps
     * the restored field text instead of resetting it.
     */
    private boolean mRestoring;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.addnotificationmethod);
        mRestoring = savedInstanceState != null;
        mMethod = (Spinner) findViewById(R.id.methodtype);
        mCountry = (Spinner) findViewById(R.id.carriercountry);
        mCarrier = (Spinner) findViewById(R.id.phonecarrier);
        mCallingCode = (EditText) findViewById(R.id.callingcode);
        mPhoneNumber = (EditText) findViewById(R.id.number);
        mValue = (EditText) findViewById(R.id.mailaddress);
        mPhoneContactIcon = (ImageView) findViewById(R.id.phone_contacts_icon);
        mEmailContactIcon = (ImageView) findViewById(R.id.email_contacts_icon);

        mPhoneNumberLayout = (LinearLayout) findViewById(R.id.phone_no_layout);

        mEmailLayout = (LinearLayout) findViewById(R.id.mailAddressLayout);
        mPhoneContactIcon.setOnClickListener(this);
        mEmailContactIcon.setOnClickListener(this);

        final ArrayAdapter<String> cadapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item);
        // The default country is the one whose code equals the locale's country, e.g. "US" for
        // en_US; if none matches, position 0 stays selected and the calling code is not prefilled
        // here.
        List<String> countries = CountryUtil.getCountries(this);
        String country = Locale.getDefault().getCountry();
        int selposition = 0;
        for (int i = 0; i < countries.size(); i++) {
            String aCountry = countries.get(i);
            cadapter.add(aCountry);
            if (CountryUtil.getCountryCode(this, aCountry).equals(country)) {
                selposition = i;
                mCallingCode.setText("+"
                        + CountryUtil.getCallingCode(this, aCountry));
            }
        }

        cadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mCountry.setAdapter(cadapter);
        mCountry.setSelection(selposition);
        // Every country selection overwrites the calling-code field with "+" and the country's
        // calling code, discarding manual edits, and refilters the carriers by that country's
        // code.
        mCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent,
                    final View view, final int position, final long id) {
                String value = cadapter.getItem(position);

                mCallingCode.setText("+"
                        + CountryUtil.getCallingCode(
                                AddNotificationMethodActivity.this, value));
                setCarrierAdapter(CountryUtil.getCountryCode(
                        AddNotificationMethodActivity.this, value));
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });

        // Restores the choices saved by onRetainNonConfigurationInstance, so a recreated choice
        // dialog still has its items after a rotation.
        Object[] items = (Object[]) getLastNonConfigurationInstance();
        if (items != null && items.length > 0) {
            mContactsList = new ArrayList<String>();
            for (int i = 0; i < items.length; i++) {
                mContactsList.add((String) items[i]);
            }
        }

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item);
        // Position 0 is email and position 1 is phone, but the listener and onClick compare the
        // label strings, not positions.
        adapter.add(getString(R.string.emailmethod));
        adapter.add(getString(R.string.phonemethod));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mMethod.setAdapter(adapter);
        mMethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view,
                    int position, long id) {

                String value = adapter.getItem(position);
                if (value.equals(getString(R.string.emailmethod))) {
                    mEmailLayout.setVisibility(View.VISIBLE);
                    mValue.setHint(R.string.emailmethodhint);
                    mValue.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    // Switching to email clears any address typed earlier, except when the
                    // selection is restored after a configuration change.
                    if (!mRestoring) {
                        mValue.setText("");
                    }
                    mCarrier.setVisibility(View.GONE);
                    mCountry.setVisibility(View.GONE);
                    mPhoneNumberLayout.setVisibility(View.GONE);
                } else {
                    mPhoneNumberLayout.setVisibility(View.VISIBLE);
                    mCountry.setVisibility(View.VISIBLE);
                    mCarrier.setVisibility(View.VISIBLE);
                    mEmailLayout.setVisibility(View.GONE);
                    mPhoneNumber.setHint(R.string.phonemethodhint);
                    mPhoneNumber.setInputType(InputType.TYPE_CLASS_PHONE);
                    // This refills the device's own number each time the phone method is selected,
                    // except when the selection is restored after a configuration change.
                    // If no number was found the field is set from null.
                    if (!mRestoring) {
                        mPhoneNumber.setText(mDefaultPhoneNumber);
                    }
                }
                // Cleared after the first callback, so later user switches reset the fields
                // normally.
                mRestoring = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        findViewById(R.id.ok).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);

        // Get device phone number if we can get one.
        final TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        // getLine1Number can return null; stripSeparators keeps only dialable characters, e.g. "+1
        // 555-0100" becomes "+15550100".
        final String phoneNumber = mgr.getLine1Number();
        if (phoneNumber != null) {
            mDefaultPhoneNumber = PhoneNumberUtils.stripSeparators(mgr
                    .getLine1Number());
        }

        mCarrierList = PhoneCarrierCache.getInstance().getList();
        // Carriers are fetched only when the shared cache is empty; otherwise the cached list is
        // filtered by the country listener.
        if (mCarrierList.size() == 0) {
            mTask = new PhoneCarrierTask();
            mTask.execute();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // This screen needs at least one known device; with an empty DeviceCache it closes on
        // every resume.
        if (DeviceCache.getInstance().size() == 0) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling stops the result from being delivered to onPostExecute, so a destroyed
        // activity's views are not touched.
        if (mTask != null && !mTask.isCancelled()) {
            mTask.cancel(true);
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Copies the contact choices into an array that onCreate reads back; with no choices it
        // returns the object this instance itself received at creation.
        if (mContactsList != null && mContactsList.size() > 0) {
            Object[] os = new Object[mContactsList.size()];
            for (int i = 0; i < os.length; i++) {
                os[i] = mContactsList.get(i);
            }
            return os;
        } else {
            return super.getLastNonConfigurationInstance();
        }
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        // Ids not handled below return null.
        Dialog dialog = null;
        switch (id) {

            case ERROR_PICKING_CONTACT_DIALOG: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.cannot_pick_contact));
                builder.setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    final DialogInterface dialog,
                                    final int which) {

                                dialog.dismiss();
                                // Removing the dialog after dismissing it makes the next
                                // showDialog build a fresh one instead of reusing the cached
                                // instance.
                                removeDialog(ERROR_PICKING_CONTACT_DIALOG);
                            }
                        });
                dialog = builder.create();
                break;

            }

            case INVALID_EMAIL_DIALOG: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.invalid_email));
                builder.setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    final DialogInterface dialog,
                                    final int which) {

                                dialog.dismiss();
                                removeDialog(INVALID_EMAIL_DIALOG);
                            }
                        });
                dialog = builder.create();
                break;

            }

            // Items are read from mContactsList at build time, so the list must be set before
            // showDialog; -1 means no entry is preselected.
            case CHOOSE_CONTACT_DIALOG: {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.sel_contact));
                int size = mContactsList.size();
                CharSequence[] choice_items = new CharSequence[size];
                for (int i = 0; i < mContactsList.size(); i++) {
                    choice_items[i] = mContactsList.get(i);
                }
                builder.setSingleChoiceItems(choice_items, -1,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(
                                    final DialogInterface dialog,
                                    final int which) {
                                String contact = mContactsList.get(which);
                                // Picks the target field by visibility: a hidden phone layout
                                // means the email method is active, so the choice goes to the
                                // email field.
                                if (mPhoneNumberLayout.getVisibility() == View.GONE) {
                                    mValue.setText(contact);
                                } else {
                                    mPhoneNumber.setText(contact);
                                }
                                dialog.dismiss();
                                removeDialog(CHOOSE_CONTACT_DIALOG);
                            }

                        });
                dialog = builder.create();
                break;
            }

        }
        return dialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled picker changes nothing; super is called for every result.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                case ACTIVITY_PICK_EMAIL_CONTACT: {
                    final List<String> contacts;
                    // With no data nothing is shown; with data but no URI, the error dialog
                    // appears.
                    if (data != null) {
                        final Uri uri = data.getData();
                        if (uri != null) {
                            // The picked contact URI ends with the contact's id, e.g.
                            // ".../contacts/42" gives "42", which is the value the query helpers
                            // bind.
                            final String cid = uri.getLastPathSegment();
                            contacts = getMailAddressesFromContacts(cid);
                            // A null result (empty id or query failure) or an empty list shows the
                            // error dialog; one address fills the field; several open the choice
                            // dialog.
                            if (contacts != null && contacts.size() > 0) {
                                if (contacts.size() > 1) {
                                    mContactsList = contacts;
                                    // Discards any cached choice dialog built from an earlier list
                                    // before showing one with the new items.
                                    removeDialog(CHOOSE_CONTACT_DIALOG);
                                    showDialog(CHOOSE_CONTACT_DIALOG);
                                } else {
                                    String email = contacts.get(0);
                                    mValue.setText(email);
                                }
                            } else {
                                showDialog(ERROR_PICKING_CONTACT_DIALOG);
                            }
                        } else {
                            showDialog(ERROR_PICKING_CONTACT_DIALOG);
                        }
                    }
                    break;
                }

                case ACTIVITY_PICK_PHONE_CONTACT: {
                    final List<String> numbers;
                    if (data != null) {
                        final Uri uri = data.getData();
                        if (uri != null) {
                            final String cid = uri.getLastPathSegment();
                            numbers = getPhoneNumbersFromContacts(cid);
                            // Same branching as the email case: none is an error, one fills the
                            // number field, several open the choice dialog.
                            if (numbers != null && numbers.size() > 0) {
                                if (numbers.size() > 1) {
                                    mContactsList = numbers;
                                    removeDialog(CHOOSE_CONTACT_DIALOG);
                                    showDialog(CHOOSE_CONTACT_DIALOG);
                                } else {
                                    String number = numbers.get(0);
                                    mPhoneNumber.setText(number);

                                }
                            } else {
                                showDialog(ERROR_PICKING_CONTACT_DIALOG);
                            }
                        } else {
                            showDialog(ERROR_PICKING_CONTACT_DIALOG);
                        }
                    }
                    break;
                }

                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {

            case R.id.ok:
                Intent i = new Intent();
                NotificationInfo info = new NotificationInfo();
                // The method is identified by comparing the selected label with the email string
                // resource.
                String method = (String) mMethod.getSelectedItem();
                if (method.equals(getString(R.string.emailmethod))) {
                    // An invalid address keeps the screen open with an error dialog; the break
                    // leaves the switch without calling finish.
                    if (NotificationUtils.isEmailAddressValid(mValue.getText()
                            .toString())) {
                        info.setEmailAddress(mValue.getText().toString());
                        info.setSelected(true);
                        i.putExtra("notificationInfo", info);
                        setResult(RESULT_OK, i);
                        finish();
                    } else {
                        showDialog(INVALID_EMAIL_DIALOG);
                        break;
                    }
                } else {
                    // The phone branch does no validation; the SMS domain is the carrier id that
                    // the cache finds for the selected carrier name and country code.
                    String name = (String) mCarrier.getSelectedItem();
                    String country = (String) mCountry.getSelectedItem();
                    info.setSmsPhoneNumber(mPhoneNumber.getText().toString());
                    // The stored calling code is produced by CountryUtil from the field text and
                    // the selected country name, not taken raw from the field.
                    info.setCountryCallingCode(CountryUtil
                            .getFormattedCallingCode(this,
                                    mCallingCode.getText().toString(), country));
                    info.setSmsDomain(PhoneCarrierCache.getInstance()
                            .getCarrierId(
                                    name,
                                    CountryUtil.getCountryCode(this, country)));
                    info.setSelected(true);
                    i.putExtra("notificationInfo", info);
                    setResult(RESULT_OK, i);
                    finish();
                }
                break;

            case R.id.cancel:
                finish();
                break;

            case R.id.phone_contacts_icon: {
                // Both icons open the same contacts picker; only the request code differs, and it
                // decides which query runs on return.
                Intent phonePickerIntent = new Intent(Intent.ACTION_PICK,
                        Contacts.CONTENT_URI);
                startActivityForResult(phonePickerIntent,
                        ACTIVITY_PICK_PHONE_CONTACT);

                break;
            }

            case R.id.email_contacts_icon: {
                Intent emailPickerIntent = new Intent(Intent.ACTION_PICK,
                        Contacts.CONTENT_URI);
                startActivityForResult(emailPickerIntent,
                        ACTIVITY_PICK_EMAIL_CONTACT);

                break;
            }
        }
    }

    /**
     * Rebuilds the carriers for whatever country is currently selected; used once the background
     * load has filled the cache.
     */
    private void setCarrierAdapter() {
        String country = (String) mCountry.getSelectedItem();
        setCarrierAdapter(CountryUtil.getCountryCode(this, country));
    }

    private void setCarrierAdapter(String countryId) {
        // Does nothing while mCarrierList is null; each call replaces it with the cache's list for
        // countryId, and the spinner shows carrier names in that order.
        if (mCarrierList != null) {
            mCarrierList = PhoneCarrierCache.getInstance().getFilteredList(
                    countryId);

            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            for (int i = 0; i < mCarrierList.size(); i++) {

                PhoneCarrier pc = mCarrierList.get(i);
                adapter.add(pc.getCarrierName());
            }

            mCarrier.setAdapter(adapter);
        }
    }

    /**
     * Returns the non-empty Email.DATA values of all email rows for the contact: an empty list
     * when there are none or the cursor is null, and null for an empty id or any exception.
     */
    private List<String> getMailAddressesFromContacts(final String contactId) {
        try {
            if (!TextUtils.isEmpty(contactId)) {
                Uri uri = Email.CONTENT_URI;
                // The id is bound through the "?" placeholder rather than concatenated into the
                // selection.
                String selection = Email.CONTACT_ID + " = ?";
                String[] whereVal = { contactId };
                String sortOrder = null;
                Cursor cursor = this.getContentResolver().query(uri, null,
                        selection, whereVal, sortOrder);
                List<String> emailIds = new ArrayList<String>();
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            while (!cursor.isAfterLast()) {
                                String emailId = cursor.getString(cursor
                                        .getColumnIndexOrThrow(Email.DATA));
                                if (!TextUtils.isEmpty(emailId)) {
                                    emailIds.add(emailId);
                                }
                                cursor.moveToNext();
                            }
                        }
                    } finally {
                        // The cursor is closed even when reading a column throws, before the
                        // exception reaches the outer catch.
                        cursor.close();
                    }
                }
                return emailIds;
            }

        } catch (Exception e) {
            Log.e(TAG, "Caught Exception " + e);
        }

        return null;
    }

    /**
     * Returns the contact's non-empty Phone.DATA values as stored, with the same empty-list and
     * null outcomes as the email query.
     */
    private List<String> getPhoneNumbersFromContacts(final String contactId) {
        try {
            if (!TextUtils.isEmpty(contactId)) {
                Uri uri = Phone.CONTENT_URI;
                String selection = Phone.CONTACT_ID + " = ?";
                String[] whereVal = { contactId };
                String sortOrder = null;
                Cursor cursor = this.getContentResolver().query(uri, null,
                        selection, whereVal, sortOrder);
                List<String> numbers = new ArrayList<String>();
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            while (!cursor.isAfterLast()) {
                                String phoneNo = cursor.getString(cursor
                                        .getColumnIndexOrThrow(Phone.DATA));
                                if (!TextUtils.isEmpty(phoneNo)) {
                                    numbers.add(phoneNo);
                                }
                                cursor.moveToNext();
                            }
                        }
                    } finally {
                        cursor.close();
                    }
                }
                return numbers;
            }
        } catch (Exception e) {
            Log.e(TAG, "Caught Exception " + e);
        }
        return null;
    }

    /**
     * Loads carriers off the main thread; a null result leaves the carrier spinner as it was.
     */
    private class PhoneCarrierTask extends
            AsyncTask<Void, Void, List<PhoneCarrier>> {

        @SuppressWarnings("unchecked")
        @Override
        protected List<PhoneCarrier> doInBackground(Void... params) {
            final Mode mode = ApplicationMode.getInstance()
                    .getApplicationMode();
            final com.garmin.android.framework.util.AsyncTask<List<PhoneCarrier>> queryParams;
            // Demo mode takes the carrier query from DemoQueryManager; otherwise from
            // QueryManager, and both run through QueryManager.manageQuery.
            if (mode.equals(Mode.DEMO)) {
                queryParams = DemoQueryManager
                        .getPhoneCarriers(AddNotificationMethodActivity.this);
            } else {
                queryParams = QueryManager
                        .getPhoneCarriers(AddNotificationMethodActivity.this);
            }
            List<PhoneCarrier> carriers;
            try {

                Object obj = QueryManager.manageQuery(
                        AddNotificationMethodActivity.this, queryParams);
                carriers = (List<PhoneCarrier>) obj;
                // Thread.interrupted also clears the flag; an interrupt, as from cancel(true) in
                // onDestroy, discards the result.
                if (Thread.interrupted()) {
                    cancel(true);
                    carriers = null;
                }
            } catch (Exception e) {
                carriers = null;
            }
            return carriers;
        }

        @Override
        protected void onPostExecute(final List<PhoneCarrier> result) {
            if (result != null) {
                // Each loaded carrier is added to the shared cache so later screens skip the load,
                // then the spinner is rebuilt for the current country.
                mCarrierList = result;
                PhoneCarrierCache cache = PhoneCarrierCache.getInstance();

                for (int i = 0; i < mCarrierList.size(); i++) {
                    PhoneCarrier pc = mCarrierList.get(i);
                    cache.add(pc);
                }

                setCarrierAdapter();
            }
        }
    }
}
