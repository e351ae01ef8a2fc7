/*
 * Shared base for the app's screens: it keeps the chat login alive when a screen is rebuilt from
 * saved state, ties an "appRunning" preference and a notification receiver to the resume and pause
 * cycle, and offers helpers for progress dialogs, popups, the toolbar, the keyboard, network
 * checks, image rotation before cropping, and file paths under an "Aashiqui" folder on external
 * storage. On create it calls ChatService.initIfNeed. When that returns true and there is saved
 * state, onRestoreInstanceState logs in again with the login and password that onSaveInstanceState
 * stored. sessionActive stays false until that login succeeds. Subclasses can override the empty
 * recreation hooks to react to that login.
 */
package com.garrelix.aashiqui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.garrelix.aashiqui.fragments.MessageConversationFragment;
import com.garrelix.aashiqui.interfaces.IAppConstants;
import com.garrelix.aashiqui.receivers.NotificationReceiver;
import com.garrelix.aashiqui.utils.AppUtil;
import com.garrelix.aashiqui.utils.NetworkStatus;
import com.garrelix.aashiqui.utils.SharedPreferenceUtil;
import com.garrelix.aashiqui.utils.quickblox.core.ApplicationSessionStateCallback;
import com.garrelix.aashiqui.utils.quickblox.core.ChatService;
import com.garrelix.aashiqui.widgets.CustomProgressDialog;
import com.garrelix.aashiqui.widgets.CustomToast;
import com.google.android.gcm.GCMRegistrar;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.users.model.QBUser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Contains common functionality used in multiple activities.
 */
public abstract class BaseActivity extends AppCompatActivity implements IAppConstants, ApplicationSessionStateCallback {
  /**
   * Bundle keys written by onSaveInstanceState; onRestoreInstanceState reads them and then removes
   * them.
   */
  private static final String USER_LOGIN_KEY = "USER_LOGIN_KEY";
  private static final String USER_PASSWORD_KEY = "USER_PASSWORD_KEY";
  /**
   * Set in every onCreate and never cleared here, so getInstance returns the most recently created
   * screen, or null before any screen was created.
   */
  private static BaseActivity baseActivity;
  /**
   * Created in onCreate only when null. onPause, onResume and isRegisterOnGCM dereference it, so
   * they rely on onCreate having run first.
   */
  @Nullable
  public SharedPreferenceUtil sharePreferenceManager;
  Toolbar mToolbar;
  /**
   * Created with the activity on the main thread, so the posted retries of recreateSession run
   * there.
   */
  private final Handler handler = new Handler();
  /**
   * Starts false. onCreate sets it to true unless a restore login is pending, and it becomes true
   * again only in a successful login callback.
   */
  private boolean sessionActive = false;
  /**
   * Set in onCreate and consumed once in onRestoreInstanceState.
   */
  private boolean needToRecreateSession = false;
  /**
   * A new receiver is built on each resume and unregistered on the next pause.
   */
  private NotificationReceiver mNotifReceiver;
  @Nullable
  private ProgressDialog progressDialog;
  /**
   * Shared by showProgressDialog and progressBarDismiss; null until the first showProgressDialog
   * call.
   */
  private CustomProgressDialog customProgressDialog;

  /**
   * return BaseActivity instance
   */
  public static BaseActivity getInstance() {
    return baseActivity;
  }

  /**
   * return value whether session is active or not
   */
  public boolean isSessionActive() {
    return sessionActive;
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (sharePreferenceManager == null) {
      sharePreferenceManager = new SharedPreferenceUtil(this, null);
    }
    baseActivity = this;
    // Fresh launch (no bundle): the session counts as active at once. Rebuild with a bundle and
    // initIfNeed true: wait for onRestoreInstanceState to log in. When initIfNeed returns false,
    // the session is active even if a bundle exists.
    boolean initialised = ChatService.initIfNeed(this);
    if (initialised && savedInstanceState != null) {
      needToRecreateSession = true;
    } else {
      sessionActive = true;
    }
  }

  @Override
  public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // The flag is cleared before the login starts, so a later restore call does not start a second
    // login.
    if (needToRecreateSession) {
      needToRecreateSession = false;
      Log.d("QuickBlox", "Need to restore chat connection");
      QBUser user = new QBUser();
      // When no user was saved, getString returns null and the login is built with null
      // credentials.
      user.setLogin(savedInstanceState.getString(USER_LOGIN_KEY));
      user.setPassword(savedInstanceState.getString(USER_PASSWORD_KEY));

      // The credentials are removed so the bundle no longer carries them after this point.
      savedInstanceState.remove(USER_LOGIN_KEY);
      savedInstanceState.remove(USER_PASSWORD_KEY);

      recreateSession(user);
    }
  }

  /**
   * Marks the session inactive until a login succeeds. On failure it retries every 1000 ms with no
   * attempt limit while the screen lives. onFinishSessionRecreation(false) fires once per failed
   * attempt, not once overall.
   */
  private void recreateSession(@NonNull final QBUser user) {
    sessionActive = false;
    onStartSessionRecreation();
    showProgressDialog();
    ChatService.getInstance().login(user, new QBEntityCallbackImpl() {
      @Override
      public void onSuccess() {
        Log.d("QuickBlox", "Chat login onSuccess");
        // Closes the custom dialog opened by showProgressDialog at the start of recreateSession.
        progressBarDismiss();
        progressDialog = null;
        sessionActive = true;
        onFinishSessionRecreation(true);
      }

      @Override
      public void onError(List errors) {
        Log.d("QuickBlox", "Chat login onError: " + errors);

        Toast.makeText(getApplicationContext(), "Error in the recreate session request, trying again in 1 second.. Check you internet connection.", android.widget.Toast.LENGTH_SHORT).show();

        // The same user object is reused for every retry; retries end once the screen is destroyed.
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            // Posted retries still reach this check after the screen is gone; the check stops the
            // chain there.
            if (getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
              recreateSession(user);
            }
          }
        }, 1000);
        // Runs right after the retry is scheduled, so subclasses hear about each failure before
        // the next attempt starts.
        onFinishSessionRecreation(false);
      }
    });
  }

  @Override
  protected void onSaveInstanceState(@NonNull Bundle outState) {
    // Called before ChatService.getInstance, in the same order onCreate uses.
    ChatService.initIfNeed(this);
    QBUser currentUser = ChatService.getInstance().getCurrentUser();
    // With no logged-in user nothing is stored, and the restore path then reads nulls.
    if (currentUser != null) {
      outState.putString(USER_LOGIN_KEY, currentUser.getLogin());
      outState.putString(USER_PASSWORD_KEY, currentUser.getPassword());
    }
    super.onSaveInstanceState(outState);
  }

  /**
   * Empty default; recreateSession calls it before each login attempt.
   */
  @Override
  public void onStartSessionRecreation() {

  }

  @Override
  public void onFinishSessionRecreation(final boolean success) {

  }

  /**
   * Counts as registered when the "token" preference is non-empty; a missing key defaults to ""
   * and gives false.
   */
  boolean isRegisterOnGCM() {
    return !sharePreferenceManager.getString("token", "").equals("");
  }

  /**
   * Register on gcm.....
   */
  void registerOnGCM() {

    // Registration is requested before checkDevice and checkManifest run.
    GCMRegistrar.register(getApplicationContext(), "YOUR_GCM_SENDER_ID");
    GCMRegistrar.checkDevice(this);
    GCMRegistrar.checkManifest(this);
    if (GCMRegistrar.isRegistered(this)) {
      GCMRegistrar.getRegistrationId(this);
    }

    // An empty registration id means none is stored yet, so registration is requested again.
    if (GCMRegistrar.getRegistrationId(this).equals("")) {
      /* No registration id yet, so register. */
      GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
      GCMRegistrar.getRegistrationId(this);
    } else {
      GCMRegistrar.getRegistrationId(this);
    }
  }

  public void showProgressDialog() {
    // Built lazily. While the dialog is showing, further calls do nothing. Otherwise the field is
    // replaced by the dialog that CustomProgressDialog.show returns, which progressBarDismiss
    // later closes.
    if (customProgressDialog == null) {
      customProgressDialog = new CustomProgressDialog(this);
    }
    if (!customProgressDialog.isShowing()) {
      customProgressDialog = CustomProgressDialog.show(BaseActivity.this, null, null, true, false);
      customProgressDialog.getWindow().setGravity(Gravity.CENTER);
    }
  }

  /**
   * Show only ok button with title pp.....
   */
  public void showPopup(String title) {
    // Inflated without a parent and sized by WRAP_CONTENT. The popup closes on OK or on a touch
    // outside.
    LayoutInflater layoutInflater = LayoutInflater.from(this);
    View popupView = layoutInflater.inflate(R.layout.pop_window_notification, null);
    final PopupWindow popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    // setBackgroundDrawable(new BitmapDrawable(getResources(), "")) will make popwindow touch outside working..
    popupWindow.setOutsideTouchable(true);
    popupWindow.setTouchable(true);

    // For Transparent popupwindow
    popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
    popupWindow.setContentView(popupView);

    final TextView tvTitle = (TextView) popupView.findViewById(R.id.pop_window_notification_title_tv);
    tvTitle.setText(title);
    popupView.findViewById(R.id.pop_window_notification_ok_btn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(@NonNull View v) {
        popupWindow.dismiss();
      }
    });

    // Centred over the activity's content view; this must be called after the view is attached to
    // a window.
    popupWindow.showAtLocation((View) findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
  }

  /**
   * Show automatic dismiss pop up
   */
  public void showAutomaticDismissPopup(String title) {
    LayoutInflater layoutInflater = LayoutInflater.from(this);
    View popupView = layoutInflater.inflate(R.layout.pop_window_notification, null);
    final PopupWindow popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    // setBackgroundDrawable(new BitmapDrawable(getResources(), "")) will make popwindow touch outside working..
    popupWindow.setOutsideTouchable(true);
    popupWindow.setTouchable(true);

    // For Transparent popupwindow
    popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
    popupWindow.setContentView(popupView);

    final TextView tvTitle = (TextView) popupView.findViewById(R.id.pop_window_notification_title_tv);
    tvTitle.setText(title);
    popupView.findViewById(R.id.pop_window_notification_ok_btn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(@NonNull View v) {
        popupWindow.dismiss();
      }
    });

    // Screens other than HomeActivity always show the popup and close it after 2500 ms. On
    // HomeActivity it shows only when the top fragment of the current tab's stack is not a
    // MessageConversationFragment.
    if (!(BaseActivity.this instanceof HomeActivity)) {
      popupWindow.showAtLocation((View) findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
      // A new Handler on the calling thread closes the popup after 2500 ms, even if OK was not
      // pressed.
      new Handler().postDelayed(new Runnable() {

        @Override
        public void run() {
          popupWindow.dismiss();
        }
      }, 2500);
    } else {
      HomeActivity homeActivity = ((HomeActivity) BaseActivity.this);
      // Skip the popup while the conversation screen is on top of the current tab
      if (!(homeActivity.getFragmentsStackInstance().get(homeActivity.getCurrentTabName()).lastElement() instanceof MessageConversationFragment)) {
        popupWindow.showAtLocation((View) findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
        new Handler().postDelayed(new Runnable() {

          @Override
          public void run() {
            popupWindow.dismiss();
          }
        }, 2500);
      }

    }
  }


  public void progressBarDismiss() {
    // Does nothing if showProgressDialog never ran.
    if (customProgressDialog != null)
      customProgressDialog.dismiss();
  }

  /**
   * Reports the exception to Crashlytics and logs it.
   */
  public void onException(@NonNull Exception exception) {
    // The throwable goes to Crashlytics, and its message, which may be null, goes to the app's own
    // Log wrapper.
    Crashlytics.logException(exception);    // Send the Exception to Crashlytics
    com.garrelix.aashiqui.utils.Log.e(getResources().getString(R.string.exception), exception.getMessage());
  }

  /**
   * Initialize the ToolBar with the given title and an optional back button.
   */
  void prepareToolBar(String title, boolean isBtnBackVisible) {
    // The current layout must contain toolbar, toolbar_back_iv and toolbar_title, or findViewById
    // returns null and the calls below throw.
    mToolbar = (Toolbar) findViewById(R.id.toolbar);
    mToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.login_bg));
    setSupportActionBar(mToolbar);
    if (isBtnBackVisible) {
      mToolbar.findViewById(R.id.toolbar_back_iv).setVisibility(View.VISIBLE);
      getSupportActionBar().setDisplayShowTitleEnabled(false);
    }
    // The toolbar's own title is cleared 10 ms later, after setSupportActionBar has had a chance
    // to set it, so only the toolbar_title TextView shows text.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        mToolbar.setTitle("");
      }
    }, 10);
    TextView tvTitle = (TextView) findViewById(R.id.toolbar_title);
    tvTitle.setText(title);
  }

  /**
   * Check Internet is Working or not.
   */
  public boolean isInternetWorking() {
    // Offline, it shows the internet_error toast as a side effect, so callers only need the
    // boolean.
    if (!NetworkStatus.getInstance(this).isOnline()) {
      CustomToast.show(BaseActivity.this, getResources().getString(R.string.internet_error));
      return false;
    }
    return true;
  }

  /**
   * Hide the Keyboard.
   */
  public void hideKeyBoard(@NonNull Activity activity) {

    // view from activity
    View view = activity.getCurrentFocus();
    // With no focused view there is no window token to use, and the keyboard is left as it is.
    if (view != null) {
      InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
  }

  /**
   * This method is used to rotate the image if orientation is tilted then, after it goes to crop image
   */
  public void handleImageOrientation(@NonNull final Activity activity, @NonNull final String path, final String cropImageShape, final boolean isWall) {
    // Two paths. If the EXIF orientation is not NORMAL, the file is rotated in place on a
    // background thread and the crop screen gets the caller's shape and, when isWall is true, the
    // is_wall flag. If it is NORMAL, the crop screen opens at once with the rect shape and no
    // is_wall extra, started from this activity rather than the one passed in. A missing
    // orientation tag reads as NORMAL through the default.
    try {
      ExifInterface exif = new ExifInterface(path);
      final int imgOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
      if (imgOrientation != ExifInterface.ORIENTATION_NORMAL) {
        AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {

          @NonNull
          @Override
          protected String doInBackground(final String... str) {
            publishProgress(0);
            // Runs on the AsyncTask worker; rotateImage handles its own errors, so onPostExecute
            // still opens the crop screen after a failed rotation.
            rotateImage(path, activity);
            return "";
          }

          @Override
          protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Closes any dialog that showProgressDialog put up before the crop screen opens.
            progressBarDismiss();
            Intent cropIntent = new Intent(activity, CropImageActivity.class);
            // The extra is added only when isWall is true, so for false the receiver finds no key.
            if (isWall)
              cropIntent.putExtra(activity.getResources().getString(R.string.is_wall), isWall);
            cropIntent.putExtra(activity.getResources().getString(R.string.crop_image_url), path);
            cropIntent.putExtra(activity.getResources().getString(R.string.shape), cropImageShape);
            activity.startActivityForResult(cropIntent, CAMERA_CROP_CODE);
          }
        };
        // The argument is ignored; the task reads path and activity from the enclosing scope.
        task.execute("");
      } else {
        progressBarDismiss();
        Intent cropIntent = new Intent(activity, CropImageActivity.class);
        cropIntent.putExtra(activity.getResources().getString(R.string.crop_image_url), path);
        cropIntent.putExtra(activity.getResources().getString(R.string.shape), activity.getResources().getString(R.string.rect));
        startActivityForResult(cropIntent, CAMERA_CROP_CODE);
      }
    } catch (Exception e) {
      // Reached when ExifInterface cannot read the path, for example a missing file. The dialog is
      // closed, the error is reported, and no crop screen opens.
      progressBarDismiss();
      Crashlytics.logException(e);
      CustomToast.show(activity, activity.getResources().getString(R.string.unable_to_load_camera_image));
    }
  }

  @Override
  protected void onPause() {

    super.onPause();
    // Paired with onResume: "appRunning" is true only while a screen is in the foreground, and the
    // receiver registered there is released here.
    sharePreferenceManager.setBoolean("appRunning", false);
    unregisterReceiver(mNotifReceiver);
  }

  @Override
  protected void onResume() {
    super.onResume();
    sharePreferenceManager.setBoolean("appRunning", true);

    IntentFilter intentFilter = new IntentFilter();
    // The receiver gets only broadcasts with this action, and only between onResume and onPause.
    intentFilter.addAction("com.garrelix.aashiqui.BaseActivity");
    mNotifReceiver = new NotificationReceiver(this);
    registerReceiver(mNotifReceiver, intentFilter);
  }

  /**
   * This method is used to rotate the image according to orientation
   */

  private void rotateImage(@NonNull String mImagePath, @NonNull Context context) {
    // Reads the EXIF orientation and maps only ROTATE_90, 180 and 270 to an angle. For example,
    // ROTATE_270 gives a 270 degree turn. Flip and transpose values leave the angle at 0 and the
    // file untouched. A rotated image overwrites the same path as a JPEG at quality 100, which is
    // what the crop screen then loads.
    try {
      int angle = 0;
      ExifInterface exif = new ExifInterface(mImagePath);
      int mOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
      if (mOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
        angle = 90;
      } else if (mOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
        angle = 180;
      } else if (mOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
        angle = 270;
      }
      if (angle != 0) {
        Matrix mat = new Matrix();
        mat.postRotate(angle);
        // Decodes at full size; a very large image can throw the OutOfMemoryError caught below.
        Bitmap bmp = BitmapFactory.decodeStream(new FileInputStream(mImagePath), null, null);
        Bitmap correctBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mat, true);
        FileOutputStream out = new FileOutputStream(mImagePath);
        correctBmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.flush();
        out.close();
      }
    } catch (FileNotFoundException e) {
      toastOnUiThread(context, context.getResources().getString(R.string.unable_to_load_image_try_again));
      Crashlytics.logException(e);
    } catch (IOException e) {
      toastOnUiThread(context, context.getResources().getString(R.string.unable_to_load_image_try_again));
      Crashlytics.logException(e);
    } catch (OutOfMemoryError e) {
      toastOnUiThread(context, context.getResources().getString(R.string.unable_to_load_image_try_again));
      Crashlytics.logException(e);
    } catch (Exception e) {
      toastOnUiThread(context, context.getResources().getString(R.string.unable_to_load_image_try_again));
      Crashlytics.logException(e);
    }
  }

  /**
   * Shows the toast on the main thread; rotateImage runs on a background thread that has no looper.
   */
  private void toastOnUiThread(@NonNull final Context context, final String message) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        CustomToast.show(context, message);
      }
    });
  }

  /**
   * return the fileUri path.
   */
  public Uri getImageUri() {
    File mediaStorageDir;
    // Above SDK 8 the file goes in the "Aashiqui" folder, otherwise in the storage root. The name
    // is fixed, so each new capture overwrites the last one.
    if (Build.VERSION.SDK_INT > 8)
      mediaStorageDir = new File(getOutputMediaFile(), "AashiquiImage" + getResources().getString(R.string.jpg_extension));
    else
      mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "AashiquiImage" + getResources().getString(R.string.jpg_extension));
    return Uri.fromFile(mediaStorageDir);
  }

  public String getTrimmedAudioPath(String outputFormat) {
    // The format comes without a dot, so "mp3" gives trimmed_audio.mp3. An empty file is created
    // if missing; a failure is only logged, and the path is still returned.
    outputFormat = "." + outputFormat;
    File mediaStorageDir;
    if (Build.VERSION.SDK_INT > 8)
      mediaStorageDir = new File(getOutputMediaFile(), "trimmed_audio" + outputFormat);
    else
      mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "trimmed_audio" + outputFormat);
    if (!mediaStorageDir.exists()) {
      try {
        mediaStorageDir.createNewFile();
      } catch (IOException e) {
        e.printStackTrace();
        Crashlytics.logException(e);
      }
    }
    return mediaStorageDir.getAbsolutePath();
  }

  public String getSourceAudioPath(String sourceFormat) {
    // Same pattern as getTrimmedAudioPath, with the base name source_audio.
    sourceFormat = "." + sourceFormat;
    File mediaStorageDir;
    if (Build.VERSION.SDK_INT > 8)
      mediaStorageDir = new File(getOutputMediaFile(), "source_audio" + sourceFormat);
    else
      mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "source_audio" + sourceFormat);
    if (!mediaStorageDir.exists()) {
      try {
        mediaStorageDir.createNewFile();
      } catch (IOException e) {
        e.printStackTrace();
        Crashlytics.logException(e);
      }
    }
    return mediaStorageDir.getAbsolutePath();
  }

  /**
   * return the fileUri path of isWall
   */
  public Uri getImageUri(boolean isWall) {
    File mediaStorageDir;
    // isWall true gives the same file as getImageUri(); false adds "_pic", so a profile picture
    // and a wall image never overwrite each other.
    if (Build.VERSION.SDK_INT > 8)
      mediaStorageDir = new File(getOutputMediaFile(), "AashiquiImage" + (isWall ? "" : "_pic") + getResources().getString(R.string.jpg_extension));
    else
      mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "AashiquiImage" + (isWall ? "" : "_pic") + getResources().getString(R.string.jpg_extension));
    return Uri.fromFile(mediaStorageDir);
  }

  /**
   * return the file used to store a bitmap
   */
  public File createBitmapFile() {
    File mediaStorageDir;
    // Only builds the File object; it does not create the file on disk.
    if (Build.VERSION.SDK_INT > 8)
      mediaStorageDir = new File(getOutputMediaFile(), "Aashiquibitmap" + getResources().getString(R.string.png_extension));
    else
      mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "Aashiquibitmap" + getResources().getString(R.string.png_extension));
    return mediaStorageDir;
  }


  @NonNull
  private File getOutputMediaFile() {
    // The folder is created by AppUtil first, then with mkdir if it is still missing; the result
    // of mkdir is not checked.
    AppUtil.createAppRootFolder(Environment.getExternalStorageDirectory().getPath(), "Aashiqui");
    File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getPath() + "/" + "Aashiqui" + "/");
    if (mediaStorageDir != null && !mediaStorageDir.exists()) {
      mediaStorageDir.mkdir();
    }
    return mediaStorageDir;
  }

  public String getImagePath(@NonNull Uri uri) {
    // Two lookups: column 0 of the first row of the given uri holds a document id, the part after
    // the last ':' is kept (for example "image:42" gives "42"), and that id is looked up by _ID in
    // MediaStore images to read the DATA column. Any failure, such as a null cursor or no rows,
    // shows a toast and returns "".
    String path = "";
    try {
      Cursor cursor = getContentResolver().query(uri, null, null, null, null);
      cursor.moveToFirst();
      String document_id = cursor.getString(0);
      document_id = document_id.substring(document_id.lastIndexOf(":") + 1);
      cursor.close();

      cursor = getContentResolver().query(
              android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, android.provider.MediaStore.Images.Media._ID + " = ? ", new String[]{document_id}, null);
      cursor.moveToFirst();
      path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
      cursor.close();
    } catch (Exception e) {
      Toast.makeText(BaseActivity.this, getResources().getString(R.string.unable_to_load_gallery_image), android.widget.Toast.LENGTH_SHORT).show();
      Crashlytics.logException(e);
    }
    return path;
  }

  /**
   * Convert the content uri to path uri.
   */
  public String getPath(@Nullable Uri uri) {
    String path = "";
    // Only uris starting with the content_media string are queried; a null uri or any other scheme
    // shows a toast and returns "".
    if (uri != null && uri.toString().startsWith(getResources().getString(R.string.content_media))) {
      String[] projection = {MediaStore.Images.Media.DATA};
      Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
      int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
      cursor.moveToFirst();
      path = cursor.getString(column_index);
    } else
      Toast.makeText(BaseActivity.this, getResources().getString(R.string.unable_to_load_gallery_image), Toast.LENGTH_SHORT).show();
    return path;
  }

  /**
   * This Method used to open the camera to take the image
   */
  public void openCamera(Uri fileUri) {
    // The camera writes the photo to fileUri, for example one from getImageUri, and the result
    // comes back in onActivityResult with CAMERA_CODE.
    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
    startActivityForResult(cameraIntent, CAMERA_CODE);
  }
}
