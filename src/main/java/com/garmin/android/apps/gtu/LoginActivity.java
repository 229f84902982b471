/*
 * Runs the sign-in screen. On creation it fills the form from a private preferences file and, if
 * the user chose to be remembered and both fields are saved, submits the form at once. A login
 * click saves the form state, shows a progress dialog and asks the account manager to
 * authenticate. Authentication callbacks then start the device list and session requests. A
 * non-empty device list fills DeviceCache and opens MainActivity. The mLoginInProgress flag and
 * the disabled button block duplicate submissions. Flags saved in onSaveInstanceState let onCreate
 * restart whichever stage was running, because onPause cancels every manager task.
 */
package com.garmin.android.apps.gtu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.garmin.android.apps.gtu.domain.ContinuousTrackingSession;
import com.garmin.android.apps.gtu.domain.Device;
import com.garmin.android.apps.gtu.domain.DeviceCache;
import com.garmin.android.apps.gtu.domain.MyGarminAccountManager;
import com.garmin.android.apps.gtu.query.QueryManager;
import com.garmin.android.apps.gtu.util.ITransactionListener;
import com.garmin.android.apps.gtu.util.Preferences;
import com.garmin.android.framework.garminonline.query.GcsUtil;

import java.util.List;

public class LoginActivity extends Activity implements View.OnClickListener, MyGarminAccountManager.IAuthenticationListener, ITransactionListener<List<Device>>, MyGarminAccountManager.IGtuSessionsListener
{
   /**
    * Dialog ids passed to showDialog and switched on in onCreateDialog, so each must stay
    * distinct. Any id not listed there falls through to the progress dialog.
    */
   private static final int PROGRESS_DIALOG = 1000;

   private static final int INVALID_CREDENTIALS_DIALOG = 1001;

   private static final int SERVICE_ERROR_DIALOG = 1002;

   private static final int NO_DEVICES_DIALOG = 1003;

   private static final int SERVER_DIALOG = 1004;

   private static final int DEVICE_LIST_ERROR_DIALOG = 1005;

   private static final int NO_CONNECTIVITY_DIALOG = 1006;

   private EditText mUsername;

   private EditText mPassword;

   private Button mLogin;

   private CheckedTextView mRememberMe;

   /**
    * Holds the most recently built progress dialog. onCreateDialog replaces it each time
    * PROGRESS_DIALOG is built, and the transaction callbacks check it for null and isShowing
    * before touching it.
    */
   private ProgressDialog mProgress;

   /**
    * Created once per activity instance in onCreate. It carries the credentials, transaction key,
    * user id and status that the callbacks read back.
    */
   private MyGarminAccountManager mAccountMgr;

   /**
    * Set when a login starts. It is cleared on each path that re-enables the button: no devices,
    * device list error, cancellation, and authentication statuses 2, 3 and 5. Success finishes the
    * activity instead of clearing it.
    */
   private boolean mLoginInProgress = false;

   /*
    * (non-Javadoc)
    * @see android.app.Activity#onCreate(android.os.Bundle)
    */
   @Override
   public void onCreate( Bundle savedInstanceState )
   {
      super.onCreate( savedInstanceState );
      requestWindowFeature( Window.FEATURE_NO_TITLE );
      setContentView( R.layout.login );

      mUsername = (EditText) findViewById( R.id.username );
      mPassword = (EditText) findViewById( R.id.password );
      mRememberMe = (CheckedTextView) findViewById( R.id.remember );
      mRememberMe.setOnClickListener( this );
      mLogin = (Button) findViewById( R.id.login );
      mLogin.setOnClickListener( this );

      mAccountMgr = new MyGarminAccountManager();

      // The "loginmode" file holds rememberMe, username, password and version, all written only by
      // this activity in the shown code.
      SharedPreferences prefs = getSharedPreferences( "loginmode", Context.MODE_PRIVATE );
      boolean rememberMe = prefs.getBoolean( "rememberMe", false );

      // Defaults to 0 when nothing is stored yet. The value is rewritten only when it differs from
      // the installed package's versionCode.
      int versionCode = prefs.getInt( "version", 0 );
      PackageManager pm = this.getPackageManager();
      PackageInfo pi;

      // Looking up this app's own package can throw NameNotFoundException. When it does, the
      // stored version is left untouched.
      try
      {
         pi = pm.getPackageInfo( getPackageName(), 0 );
         if( versionCode != pi.versionCode )
         {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt( "version", pi.versionCode );
            editor.commit();
         }
      }
      catch( PackageManager.NameNotFoundException e )
      {
         // do nothing
      }

      // The username is restored even without remember-me, because onClick always saves it.
      String username = prefs.getString( "username", "" );
      mUsername.setText( username );

      if( rememberMe )
      {
         String password = prefs.getString( "password", "" );
         mPassword.setText( password );
         mRememberMe.setChecked( true );

         // Auto-login runs only on a fresh start. On recreation the saved-state branch below
         // decides whether to resume, so one login is never started twice. Example: rememberMe
         // true, username "a", password "b" and a null bundle lead to onClick(mLogin) running
         // here.
         if( savedInstanceState == null )
         {
            // An empty string is the default from getString, so it counts as a missing value and
            // skips auto-login.
            if( !username.equals( "" ) && !password.equals( "" ) )
            {
               onClick( mLogin );
            }
         }
      }

      // If screen orientation changes during login, keep the progress dialog up and become listener again
      if( savedInstanceState != null )
      {
         // Authentication was interrupted, and its task was cancelled in onPause. It is restarted
         // from scratch through onClick with the credentials saved in the bundle.
         if( savedInstanceState.getBoolean( "loginTaskRunning", false ) )
         {
            username = savedInstanceState.getString( "username" );
            String password = savedInstanceState.getString( "password" );
            mUsername.setText( username );
            mPassword.setText( password );

            onClick( mLogin );
         }
         else if( savedInstanceState.getBoolean( "getDeviceListRunning", false ) )
         {
            username = savedInstanceState.getString( "username" );
            String password = savedInstanceState.getString( "password" );
            mUsername.setText( username );
            mPassword.setText( password );

            // The device list stage was interrupted. The saved transaction key and user id are
            // restored into the manager, so both retrievals rerun without authenticating again.
            String txnkey = savedInstanceState.getString( "txnkey" );
            String userid = savedInstanceState.getString( "userid" );
            mAccountMgr.setUsername( username );
            mAccountMgr.setPassword( password );
            mAccountMgr.setTxnKey( txnkey );
            mAccountMgr.setUserId( userid );

            mAccountMgr.retrieveDeviceList( this, this );
            mAccountMgr.retrieveGtuSessions( this, this );
         }
      }

      // The instructions view is null-checked before use. Its string is parsed as HTML, and
      // LinkMovementMethod makes the links in it respond to taps.
      TextView instructions = (TextView) findViewById( R.id.instructions1 );
      if( instructions != null )
      {
         instructions.setText( Html.fromHtml( getString( R.string.instructions ) ) );
         instructions.setMovementMethod( LinkMovementMethod.getInstance() );
      }
   }

   /*
    * (non-Javadoc)
    * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
    */
   @Override
   protected void onSaveInstanceState( Bundle outState )
   {
      super.onSaveInstanceState( outState );
      // Authentication is checked first, so at most one of the two flags is written. A restarted
      // authentication needs only the credentials, while the device list stage also needs the
      // transaction key and user id.
      if( mAccountMgr.isRunningAuthentication() )
      {
         outState.putBoolean( "loginTaskRunning", true );
         outState.putString( "username", mAccountMgr.getUsername() );
         outState.putString( "password", mAccountMgr.getPassword() );
      }
      else if( mAccountMgr.isRunningDeviceList() )
      {
         outState.putBoolean( "getDeviceListRunning", true );
         outState.putString( "username", mAccountMgr.getUsername() );
         outState.putString( "password", mAccountMgr.getPassword() );
         outState.putString( "txnkey", mAccountMgr.getTxnKey() );
         outState.putString( "userid", mAccountMgr.getUserId() );
      }
   }

   /*
    * (non-Javadoc)
    * @see android.view.View.OnClickListener#onClick(android.view.View)
    */
   @Override
   public void onClick( View v )
   {
      switch( v.getId() )
      {
         case R.id.remember:
         {
            // The check mark is flipped here on each tap. The choice is written to preferences
            // only when login is pressed.
            mRememberMe.setChecked( !mRememberMe.isChecked() );
            break;
         }
         case R.id.login:
         {
            // Ignores repeated taps while a login runs, including the programmatic onClick calls
            // made from onCreate.
            if( !mLoginInProgress )
            {
               mLogin.setEnabled( false );
               mLoginInProgress = true;
               SharedPreferences prefs = getSharedPreferences( "loginmode", Context.MODE_PRIVATE );
               SharedPreferences.Editor editor = prefs.edit();
               // Preferences are written before the request, so the username and remember-me
               // choice persist even if login fails. The password is removed when remember-me is
               // off, which stops the next launch from auto-submitting.
               editor.putBoolean( "rememberMe", mRememberMe.isChecked() );
               editor.putString( "username", mUsername.getText().toString() );
               if( mRememberMe.isChecked() )
               {
                  editor.putString( "password", mPassword.getText().toString() );
               }
               else
               {
                  editor.remove( "password" );
               }
               editor.commit();

               showDialog( PROGRESS_DIALOG );

               mAccountMgr.setUsername( mUsername.getText().toString() );
               mAccountMgr.setPassword( mPassword.getText().toString() );
               // status 1: authentication in progress
               mAccountMgr.setStatus( 1 );

               // SSL is turned off only when the server URL begins with a 10. address. Otherwise
               // the manager keeps its own setting.
               if( GcsUtil.GARMIN_GCS_SERVER_URL.startsWith( "http://10." ) )
               {
                  mAccountMgr.setUseSSL( false );
               }

               // The activity is passed as both context and listener, so results come back through
               // the onAuthentication callbacks.
               mAccountMgr.authenticate( this, this );
            }

            break;
         }
         default:
         {
            break;
         }
      }
   }

   /*
    * (non-Javadoc)
    * @see android.app.Activity#onCreateDialog(int)
    */
   @Override
   public Dialog onCreateDialog( int id )
   {
      // Each message dialog is built by setupMessageDialog with a single OK button.
      AlertDialog retVal = null;
      switch( id )
      {
         case INVALID_CREDENTIALS_DIALOG:
         {
            retVal = setupMessageDialog( R.string.invalid_credentials );
            break;
         }
         case SERVICE_ERROR_DIALOG:
         {
            retVal = setupMessageDialog( R.string.login_validation_failed );
            break;
         }
         case NO_DEVICES_DIALOG:
         {
            retVal = setupMessageDialog( R.string.no_devices );
            break;
         }
         case SERVER_DIALOG:
         {
            AlertDialog.Builder builder = new AlertDialog.Builder( this );
            builder.setTitle( "Select Environment" );
            CharSequence[] seq = {
                  "Bronze", "Silver", "Gold", "Tin", "Internal"
            };

            // Defaults to the last item, index 4, when the URL contains none of the four
            // substrings. The checks run in order and the first match wins; for example, a URL
            // containing "silver" gives 1.
            int sel = 4;
            if( GcsUtil.GARMIN_GCS_SERVER_URL.contains( "bronze" ) )
            {
               sel = 0;
            }
            else if( GcsUtil.GARMIN_GCS_SERVER_URL.contains( "silver" ) )
            {
               sel = 1;
            }
            else if( GcsUtil.GARMIN_GCS_SERVER_URL.contains( "gold" ) )
            {
               sel = 2;
            }
            else if( GcsUtil.GARMIN_GCS_SERVER_URL.contains( "tin" ) )
            {
               sel = 3;
            }

            builder.setSingleChoiceItems( seq, sel, new DialogInterface.OnClickListener() {

               @Override
               public void onClick( DialogInterface dialog, int which )
               {
                  // The index which matches the item's position in seq. The choice is stored
                  // through Preferences.setServerUrl and the dialog closes at once.
                  switch( which )
                  {
                     case 0:
                        Preferences.setServerUrl( LoginActivity.this, "http://bronze.obn.example/OBN/OBNServlet" );
                        break;
                     case 1:
                        Preferences.setServerUrl( LoginActivity.this, "http://silver.obn.example/OBN/OBNServlet" );
                        break;
                     case 2:
                        Preferences.setServerUrl( LoginActivity.this, "http://gold.obn.example/OBN/OBNServlet" );
                        break;
                     case 3:
                        Preferences.setServerUrl( LoginActivity.this, "http://tin.obn.example/OBN/OBNServlet" );
                        break;
                     case 4:
                        Preferences.setServerUrl( LoginActivity.this, "http://10.6.201.49:8080/OBN/OBNServlet" );
                        break;
                     default:
                        break;
                  }
                  dialog.dismiss();
               }

            } );
            retVal = builder.create();
            break;
         }
         case DEVICE_LIST_ERROR_DIALOG:
         {
            retVal = setupMessageDialog( R.string.login_device_list_failed );
            break;
         }
         case NO_CONNECTIVITY_DIALOG:
         {
            retVal = setupMessageDialog( R.string.no_connectivity );
            break;
         }
         case PROGRESS_DIALOG:
         default:
         {
            // Any earlier progress dialog still showing is dismissed before the field is replaced,
            // so callbacks only ever touch the newest one.
            if( mProgress != null && mProgress.isShowing() )
            {
               mProgress.dismiss();
               mProgress = null;
            }

            mProgress = new ProgressDialog( this );
            mProgress.setMessage( getString( R.string.logging_in ) );
            // Cancelling, for example with the back key, stops all manager tasks. It also removes
            // the managed dialog so the next showDialog builds a fresh one.
            mProgress.setCancelable( true );
            mProgress.setOnCancelListener( new DialogInterface.OnCancelListener() {

               @Override
               public void onCancel( DialogInterface dialog )
               {
                  mAccountMgr.cancelAllTasks();
                  removeDialog( LoginActivity.PROGRESS_DIALOG );
               }
            } );

            retVal = mProgress;
            break;
         }
      }

      return retVal;
   }

   /**
    * Builds an alert showing the given string resource, with an OK button that only dismisses it.
    */
   private AlertDialog setupMessageDialog( int stringId )
   {
      AlertDialog.Builder builder = new AlertDialog.Builder( this );
      builder.setMessage( stringId );
      builder.setPositiveButton( R.string.ok, new DialogInterface.OnClickListener() {
         @Override
         public void onClick( DialogInterface dialog, int id )
         {
            dialog.dismiss();
         }
      } );

      return builder.create();
   }

   /*
    * (non-Javadoc)
    * @see android.app.Activity#onPause()
    */
   @Override
   public void onPause()
   {
      // Cancels any running authentication or retrieval. The flags written in onSaveInstanceState
      // are what let onCreate restart that work after recreation.
      super.onPause();
      if( mAccountMgr != null )
      {
         mAccountMgr.cancelAllTasks();
      }
   }

   /*
    * (non-Javadoc)
    * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
    */
   @Override
   public boolean onCreateOptionsMenu( Menu menu )
   {
      return true;
   }

   /*
    * (non-Javadoc)
    * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
    */
   @Override
   public boolean onOptionsItemSelected( MenuItem item )
   {
      return true;
   }

   /*
    * (non-Javadoc)
    * @see
    * com.garmin.android.apps.gtu.util.ITransactionListener#onPreExecute()
    */
   @Override
   public void onPreExecute()
   {
      // Clearing the cache before the new list arrives keeps devices from an earlier login out of
      // it. The progress text then switches to the device stage.
      DeviceCache.getInstance().clear();
      if( mProgress != null && mProgress.isShowing() )
      {
         mProgress.setMessage( getString( R.string.getting_devices ) );
      }
   }

   /*
    * (non-Javadoc)
    * @see
    * com.garmin.android.apps.gtu.util.ITransactionListener#onComplete
    * (java.lang.Object)
    */
   @Override
   public void onComplete( List<Device> devices )
   {
      // The managed dialog is removed as well as dismissed, so a later showDialog(PROGRESS_DIALOG)
      // rebuilds it through onCreateDialog.
      if( mProgress != null && mProgress.isShowing() )
      {
         mProgress.dismiss();
         removeDialog( PROGRESS_DIALOG );
      }

      // A null list and an empty list are both treated as having no devices. Each device is stored
      // in the cache under its getDeviceId value.
      if( devices != null && devices.size() > 0 )
      {
         DeviceCache cache = DeviceCache.getInstance();
         for( int i = 0; i < devices.size(); i++ )
         {
            Device d = devices.get( i );
            cache.add( d.getDeviceId(), d );
         }

         // Finishing after starting MainActivity takes the login screen off the back stack.
         startActivity( new Intent( this, MainActivity.class ) );
         finish();
      }
      else
      {
         // The user stays on this screen and can try again, because the button is re-enabled.
         showDialog( NO_DEVICES_DIALOG );

         mLogin.setEnabled( true );
         mLoginInProgress = false;
      }
   }

   /*
    * (non-Javadoc)
    * @see
    * com.garmin.android.apps.gtu.util.ITransactionListener#onError()
    */
   @Override
   public void onError()
   {
      if( mProgress != null && mProgress.isShowing() )
      {
         mProgress.dismiss();
         removeDialog( PROGRESS_DIALOG );
      }

      // Reached when the device list request fails. Authentication failures arrive through
      // onAuthenticationError instead.
      showDialog( DEVICE_LIST_ERROR_DIALOG );

      mLogin.setEnabled( true );
      mLoginInProgress = false;
   }

   /*
    * (non-Javadoc)
    * @see
    * com.garmin.android.apps.gtu.util.ITransactionListener#onCancelled()
    */
   @Override
   public void onCancelled()
   {
      if( mProgress != null && mProgress.isShowing() )
      {
         mProgress.dismiss();
         removeDialog( PROGRESS_DIALOG );
      }

      mLogin.setEnabled( true );
      mLoginInProgress = false;
   }

   /*
    * (non-Javadoc)
    * @see
    * com.garmin.android.apps.gtu.domain.MyGarminAccountManager
    * .IAuthenticationListener#onAuthenticationPreExecute()
    */
   @Override
   public void onAuthenticationPreExecute()
   {

   }

   /*
    * (non-Javadoc)
    * @see
    * com.garmin.android.apps.gtu.domain.MyGarminAccountManager
    * .IAuthenticationListener#onAuthenticationComplete()
    */
   @Override
   public void onAuthenticationComplete()
   {
      // The user id is saved and the transaction key is handed to QueryManager before either
      // request starts. Device results then arrive through onPreExecute, onComplete, onError and
      // onCancelled, and sessions arrive through sessionRetrieved.
      Preferences.setUserId( this, mAccountMgr.getUserId() );
      QueryManager.setTransactionKey( mAccountMgr.getTxnKey() );
      mAccountMgr.retrieveDeviceList( this, this );
      mAccountMgr.retrieveGtuSessions( this, this );
   }

   /*
    * (non-Javadoc)
    * @see
    * com.garmin.android.apps.gtu.domain.MyGarminAccountManager
    * .IAuthenticationListener#onAuthenticationError()
    */
   @Override
   public void onAuthenticationError()
   {
      // Status 2 shows the invalid-credentials dialog, 3 the service error and 5 the
      // no-connectivity message. Any other status leaves the progress dialog and the disabled
      // button as they are.
      switch( mAccountMgr.getStatus() )
      {
         case 2:
         {
            mProgress.dismiss();
            removeDialog( PROGRESS_DIALOG );
            showDialog( INVALID_CREDENTIALS_DIALOG );

            mLogin.setEnabled( true );
            mLoginInProgress = false;
            break;
         }
         case 3:
         {
            mProgress.dismiss();
            removeDialog( PROGRESS_DIALOG );
            showDialog( SERVICE_ERROR_DIALOG );

            mLogin.setEnabled( true );
            mLoginInProgress = false;
            break;
         }
         case 5:
         {
            mProgress.dismiss();
            removeDialog( PROGRESS_DIALOG );
            showDialog( NO_CONNECTIVITY_DIALOG );

            mLogin.setEnabled( true );
            mLoginInProgress = false;
            break;
         }
         default:
         {
            break;
         }
      }
   }

   @Override
   public void sessionRetrieved( List<ContinuousTrackingSession> sessions )
   {
      sessions.size();
   }
}
