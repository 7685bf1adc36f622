/*
 * Hosts every screen in one container and picks the first screen from SP: with no user id it shows
 * the options screen, with no device id the this-device screen, and otherwise settings. Screens
 * move on through navigateTo and share this activity's SP, the holdBack flag and one wait dialog.
 * Permission answers asked for by chkDeviceAdmin reach the settings screen only while it is the
 * one shown.
 */
package obdano.id;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import obdano.id.fragments.FragmentSecenekler;
import obdano.id.fragments.FragmentSetThisDevice;
import obdano.id.fragments.FragmentSettings;
import obdano.id.req.SP;

public class Main extends AppCompatActivity {
    public SP sp;
    /**
     * While true, the back key does nothing.
     */
    public boolean holdBack = false;
    ProgressDialog wait;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        sp = new SP(this);
        // On recreation the fragment manager restores the shown screen by itself, so adding one
        // here would stack a second screen in the container.
        if (savedInstanceState != null)
            return;
        // SP returns an empty string for a missing key, so isEmpty means the value was never
        // stored.
        if (sp.getID().isEmpty())
            navigateTo(new FragmentSecenekler(), "secenekler", false);
        else if (sp.getDeviceId().isEmpty())
            navigateTo(new FragmentSetThisDevice(), "set_this_device", false);
        else
            navigateTo(new FragmentSettings(), "settings", false);
    }

    public void navigateTo(Fragment fragment, String tag, boolean addToBackStack) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, tag);
        // Only stacked screens can be left with back or goBack; onCreate does not stack the first
        // screen, so back from it finishes the activity.
        if (addToBackStack)
            ft.addToBackStack(tag);
        ft.commit();
    }

    public void goBack() {
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onBackPressed() {
        if (!holdBack)
            super.onBackPressed();
    }

    public void showMessage(String title, String text) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(text).setPositiveButton("Tamam", null).show();
    }

    public void showWait(String text) {
        // Closes any earlier dialog first, so repeated calls never leave one behind.
        hideWait();
        wait = ProgressDialog.show(this, null, text, true);
    }

    public void hideWait() {
        if (wait != null)
            wait.dismiss();
        wait = null;
    }

    // asks for the permissions that the remote-control switches need
    public void chkDeviceAdmin() {
        // Asks for both permissions together whenever either is missing, with request code 1.
        if (!sp.izinKonumOk() || !sp.izinStorageOk())
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as from a cancelled request, counts as not granted; otherwise
        // every entry must be granted, so {GRANTED, DENIED} gives false.
        boolean allGranted = grantResults.length > 0;
        for (int r : grantResults)
            allGranted &= r == PackageManager.PERMISSION_GRANTED;
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.container);
        // On any other screen the answer is dropped.
        if (f instanceof FragmentSettings)
            ((FragmentSettings) f).permResult(allGranted);
    }
}
