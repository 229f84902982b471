/*
 * Lets the user enter one email address for a notification, typed in or taken from a contact, and
 * returns it to the caller. Tapping the contacts icon launches the system contact picker;
 * onActivityResult then looks up that contact's addresses with getMailAddressesFromContacts and
 * either fills the text box directly or, when there are several, offers them in a single-choice
 * dialog. The candidate list lives in mContactsList, which is carried across configuration changes
 * through onRetainNonConfigurationInstance and restored in onCreate. OK validates the text and, if
 * it is valid, returns a selected NotificationInfo under the "notificationInfo" extra with
 * RESULT_OK.
 */
package com.garmin.android.apps.gtu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garmin.android.apps.gtu.domain.DeviceCache;
import com.garmin.android.apps.gtu.domain.NotificationInfo;
import com.garmin.android.apps.gtu.util.NotificationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * This class have UI for adding email notification settings.
 * User can add mail addresses from contacts or by directly typing in text box.
 */
public class AddEmailNotificationActivity extends Activity implements View.OnClickListener{
	private static final String TAG = AddNotificationMethodActivity.class.getSimpleName();
	/**
	 * Request code given to startActivityForResult and matched in onActivityResult to recognise
	 * the contact picker's reply.
	 */
	private static final int ACTIVITY_PICK_EMAIL_CONTACT = 100;
	
	/**
	 * Dialog ids for showDialog and onCreateDialog: the address chooser, the failed-pick message
	 * and the invalid-address message.
	 */
	private static final int CHOOSE_CONTACT_DIALOG = 1004;
	private static final int ERROR_PICKING_CONTACT_DIALOG = 1005;
	private static final int INVALID_EMAIL_DIALOG = 1006;

	private EditText mValue;
	private ImageView mEmailContactIcon;
    private LinearLayout mEmailLayout;
    
	/**
	 * Addresses offered by the chooser dialog; null until a contact with more than one address is
	 * picked, or until it is restored after a configuration change.
	 */
	private List<String> mContactsList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.add_email_notification);

		mValue = (EditText) findViewById(R.id.mailaddress);
        mEmailContactIcon = (ImageView) findViewById(R.id.email_contacts_icon);
        mEmailLayout = (LinearLayout) findViewById(R.id.mailAddressLayout);
        mEmailContactIcon.setOnClickListener(this);

        // Restores the address list retained before a configuration change, so a chooser dialog
        // the framework re-creates still has its items; an absent or empty array leaves the list
        // null.
        Object data[] = (Object[]) getLastNonConfigurationInstance();
        if(data != null && data.length > 0){

            mContactsList = new ArrayList<String>();

            for(int i=0; i<data.length; i++){
            	mContactsList.add((String) data[i]);
            }
        }
		findViewById(R.id.ok).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		// When DeviceCache holds no entries, the screen closes on every resume without setting a
		// result.
		if (DeviceCache.getInstance().size() == 0) {
			finish();
		}
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {

	        Object[] data;
	       
	        // Copies the address list into an array so it survives the configuration change; with
	        // no list, the previously retained object, if any, is passed on instead.
	        if(mContactsList != null && mContactsList.size()>0){

	            data = new Object[mContactsList.size()];

	            for(int i=0; i<data.length ;i++){

	                data[i] = mContactsList.get(i);
	            }
	        }
	        else{
	            return super.getLastNonConfigurationInstance();
	        }
	        return data;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;
		switch(id){
            case CHOOSE_CONTACT_DIALOG:
            

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.sel_contact));
               
                // Items are built from mContactsList only when the dialog is created, so a stale
                // dialog would show an old list.
                CharSequence[] items = new CharSequence[mContactsList.size()];
                for(int i=0; i<mContactsList.size(); i++)
                    items[i] = mContactsList.get(i);
               
                builder.setSingleChoiceItems(
                        items,
                        -1,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {                                
                                String text = mContactsList.get(which);
                                mValue.setText(text);
                               
                                dialog.dismiss();
                                // Removing the dialog rather than only dismissing it stops the
                                // framework from reusing a dialog built for this list.
                                removeDialog(CHOOSE_CONTACT_DIALOG);
                            }
                        });
               
                dialog = builder.create();
                break;
		case ERROR_PICKING_CONTACT_DIALOG:
			builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.cannot_pick_contact));
			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							removeDialog(ERROR_PICKING_CONTACT_DIALOG);                                            		

						}
					});

			dialog = builder.create();
			break;
		case INVALID_EMAIL_DIALOG:
			builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.invalid_email));
			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							removeDialog(INVALID_EMAIL_DIALOG);

						}
					});

			dialog = builder.create();
			break;
		}
		return dialog;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled; a cancelled pick or null data does nothing, and
		// super is called in every case.
		if(resultCode == Activity.RESULT_OK){
		switch (requestCode) {
		case ACTIVITY_PICK_EMAIL_CONTACT:
			if(data != null){
			Uri contactUri = data.getData();
			if (contactUri != null) {
				// The picked contact URI ends with the contact id, which keys the email lookup.
				String contactId = contactUri.getLastPathSegment();
				
				List<String> mailAddresses = getMailAddressesFromContacts(contactId);
				if (mailAddresses != null && mailAddresses.size() > 0) {
					
						// Example: a contact with two addresses opens the chooser, one address
						// goes straight into the text box, and zero addresses, a failed lookup or
						// a missing URI shows the error dialog.
						if(mailAddresses.size() > 1){		            		                      
		            		mContactsList = mailAddresses;
		            		// Any cached chooser is removed first so onCreateDialog rebuilds it
		            		// from the new list.
		            		removeDialog(CHOOSE_CONTACT_DIALOG);
		            		showDialog(CHOOSE_CONTACT_DIALOG);
		            	}
		            	else{
		            		String address = mailAddresses.get(0);
		            		mValue.setText(address);
		            	}
					
				} else
					showDialog(ERROR_PICKING_CONTACT_DIALOG);
			}  else
				showDialog(ERROR_PICKING_CONTACT_DIALOG);
			}
			break;
		}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
        case R.id.email_contacts_icon:

            // Opens the system contact picker; its reply arrives in onActivityResult under
            // ACTIVITY_PICK_EMAIL_CONTACT.
            intent = new Intent(Intent.ACTION_PICK,
                ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intent, ACTIVITY_PICK_EMAIL_CONTACT);
            
            break;  
		case R.id.ok:

			String email = mValue.getText().toString();
			// Validation is left to NotificationUtils; on failure the typed text stays so the user
			// can correct it after the error dialog.
			if (NotificationUtils.isEmailAddressValid(email)) {
				Intent i = new Intent();
				NotificationInfo info = new NotificationInfo();
				info.setEmailAddress(mValue.getText().toString());
				info.setSelected(true);
				i.putExtra("notificationInfo", info);
				setResult(RESULT_OK, i);
				finish();
			} else {
				showDialog(INVALID_EMAIL_DIALOG);
			}
			break;
		case R.id.cancel:
			finish();
			break;
		}
	}

	 /**
     * This method gives the list mail addresses given from {@link ContactsContract.CommonDataKinds.Email} for a contact id
     * @param contactId - Contact id for which mail address has to be found.
     * @return
     * List of mail addresses associated with a contact, null if the contact id is empty or the lookup fails.
     */
	private List<String> getMailAddressesFromContacts(String contactId) {
		Cursor emailCursor = null;
		// An empty or null id skips the query and returns null.
		if (!TextUtils.isEmpty(contactId)) {
			try{
				// Queries email data rows whose CONTACT_ID equals the id, which is bound as a
				// selection argument; all columns are requested and no sort order is given.
				emailCursor = getContentResolver()
					.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
							new String[] { contactId }, null);
					List <String> allMailIds = new ArrayList<String>();
					String mailAddress;
					// A null or empty cursor yields an empty list, which the caller treats the
					// same as null by showing the error dialog.
					if (emailCursor != null && emailCursor.moveToFirst()) {
		            	
		                while (emailCursor.isAfterLast() == false) {
		                	mailAddress = emailCursor.getString(emailCursor
                                    .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.DATA));
		                    // Blank DATA values are skipped, so the list size counts only usable
		                    // addresses.
		                    if(!TextUtils.isEmpty(mailAddress))
		                    	allMailIds.add(mailAddress);
		                    emailCursor.moveToNext();
		                }
		            }

					// The finally block still closes the cursor after this return.
					return allMailIds;
			}
			catch(Exception ex){
				// Any failure, such as getColumnIndexOrThrow not finding the DATA column, is
				// logged and ends in null.
				Log.e(TAG, "Caught Exception "+ex);
			}
			finally{
				if (emailCursor != null)
					emailCursor.close();
			}
		}
		return null;
    }

}
