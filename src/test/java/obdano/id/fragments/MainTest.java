/*
 * Drives Main's screens end to end under Robolectric against a local ServiceStub that plays the
 * server. Setup routes HTTP through the stub as a proxy and runs each AsyncTask body inline, so a
 * click followed by idle finishes the whole request and its result handling. Helpers seed users
 * and devices into the stub and SP, start a fresh activity, and read the shown fragment, its views
 * and the latest dialog. Each test then checks screens, messages, SP, and the users, devices and
 * reports the stub has stored.
 */
package obdano.id.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import obdano.id.Main;
import obdano.id.R;
import obdano.id.req.RegXP;
import obdano.id.req.SP;
import stubs.ServiceStub;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    ServiceStub stub;
    Main m;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which the next lines read back.
        stub = new ServiceStub().start(0);
        // Request posts to a fixed plain-HTTP address, so routing all HTTP through this proxy is
        // what lands every request on the stub.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(stub.server.getAddress().getPort()));
        // doInBackground now runs on the calling thread at execute time, while onProgressUpdate
        // and onPostExecute still wait on the main looper until idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // Each test gets its own stub from setUp, so this one is stopped here.
        stub.server.stop(0);
    }

    /**
     * Pairs the arguments as key, value, key, value; an odd count throws on the missing last
     * value.
     */
    static Map<String, String> form(String... kv) {
        Map<String, String> f = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2)
            f.put(kv[i], kv[i + 1]);
        return f;
    }

    void registered() {
        // Feeds a register form to the stub directly, with no app screen; the tests then expect
        // this first user to have id 1.
        stub.answer(form("op", "register", "ad", "Ali", "soyad", "Kaya", "em", "ali@example.com", "pw", "1234", "tel", "555", "bd", "1990-04-15", "sex", "Erkek", "sehir", "Ankara"));
    }

    // the registered user in SP as after login; with a device when asked
    SP loggedIn(boolean withDevice) {
        // The stub needs the user as well, since the app's later requests are answered from the
        // stub's data.
        registered();
        SP sp = new SP(RuntimeEnvironment.getApplication());
        sp.setID("1");
        sp.setAD("Ali");
        sp.setSOYAD("Kaya");
        sp.setEM("ali@example.com");
        sp.setPW("1234");
        sp.setTEL("555");
        sp.setDT("15/04/1990");
        sp.setSEX("Erkek");
        sp.setSEHIR("Ankara");
        if (withDevice) {
            // Gives the stub a stored device, so requests for device id 2 find it.
            stub.answer(form("op", "add_device", "user_id", "1", "device_name", "Eski", "imei", "x", "model", "y"));
            sp.setDeviceId("2");
        }
        return sp;
    }

    void start() {
        // setup runs create, start and resume, so onCreate picks the first screen from SP as it
        // stands at this moment.
        m = Robolectric.buildActivity(Main.class).setup().get();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    Fragment shown() {
        return m.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    <T extends View> T view(int id) {
        // Searches only the current fragment's view, so an id that belongs to an earlier screen is
        // not found.
        return shown().getView().findViewById(id);
    }

    void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    void click(int id) {
        // idle lets the fragment change, or the request's result, run before the test reads the
        // screen.
        view(id).performClick();
        idle();
    }

    static String message() {
        // Reads the newest dialog of the whole run, so each check must follow the click that shows
        // that dialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void startShowsOptionsAndReportsCompanyApps() {
        start();
        assertTrue(shown() instanceof FragmentSecenekler);
        for (int id : new int[]{R.id.btnRegister, R.id.btnLogin, R.id.btnForgetPW})
            assertEquals(View.VISIBLE, view(id).getVisibility());
        // With nothing in SP, the start alone is expected to have sent one report to the stub.
        Map<String, String> report = stub.reports.get(0);
        assertEquals("/script/application.php", report.get("path"));
        assertEquals(((FragmentSecenekler) shown()).getMacAddress(m), report.get("mac"));
        assertEquals("obdano.id - ", report.get("package"));
    }

    @Test
    public void firstScreenFollowsSP() {
        SP sp = loggedIn(false);
        start();
        assertTrue(shown() instanceof FragmentSetThisDevice);
        // Only the device id changes; the second start reads the same preferences file and lands
        // on settings.
        sp.setDeviceId("2");
        start();
        assertTrue(shown() instanceof FragmentSettings);
    }

    @Test
    public void birthDateGoesToSQL() {
        assertEquals("1990-04-15", RegXP.convertBDTOSQL("15/04/1990"));
    }

    @Test
    public void registerStoresNewUserAndRefusesKnownEmail() {
        start();
        // The same form is sent twice: the first round creates the user, the second hits the taken
        // email, leaving one user.
        for (String answer : new String[]{"Acme Hesabınız Oluşturuldu. Lütfen Giriş Yapın", "Bu E-Posta Acme Hesap'a Zaten Kayıtlı"}) {
            click(R.id.btnRegister);
            type(R.id.etAd, "Veli");
            type(R.id.etSoyad, "Can");
            type(R.id.etEMail, "veli@example.com");
            type(R.id.etPw, "pw");
            click(R.id.btnSetAccount);
            assertEquals(answer, message());
        }
        assertEquals("Veli", stub.users.get("1").get("ad"));
        // Fields that are not on the form are expected to be stored empty, so the four joined give
        // an empty string.
        assertEquals("", stub.users.get("1").get("tel") + stub.users.get("1").get("bd") + stub.users.get("1").get("sex") + stub.users.get("1").get("sehir"));
        assertEquals(1, stub.users.size());
        // A cleared password field must get the incomplete-form message.
        type(R.id.etPw, "");
        click(R.id.btnSetAccount);
        assertEquals("Kayıt Formunu Eksiksiz Doldurmalısınız", message());
    }

    @Test
    public void loginStoresUserThenAsksForThisDevice() {
        registered();
        start();
        // The options screen and the login screen share the btnLogin id: the first click opens
        // login, and the second submits it with empty fields.
        click(R.id.btnLogin);
        click(R.id.btnLogin);
        assertEquals("E-Posta ve Şifrenizi Girmelisiniz", message());
        type(R.id.etEMail, "ali@example.com");
        type(R.id.etPw, "yanlis");
        click(R.id.btnLogin);
        assertEquals("E-Posta veya Şifre Hatalı", message());
        type(R.id.etPw, "1234");
        // With the right password, SP then holds the profile and the date arrives converted from
        // 1990-04-15.
        click(R.id.btnLogin);
        assertTrue(shown() instanceof FragmentSetThisDevice);
        assertEquals("1", m.sp.getID());
        assertEquals("Kaya", m.sp.getSOYAD());
        assertEquals("1234", m.sp.getPW());
        assertEquals("15/04/1990", m.sp.getDT());
        assertEquals("Ankara", m.sp.getSEHIR());
    }

    @Test
    public void forgetPasswordKnowsRegisteredEmails() {
        registered();
        start();
        // As with login, the first click opens the form and the second submits it empty.
        click(R.id.btnForgetPW);
        click(R.id.btnForgetPW);
        assertEquals("E-Posta Adresinizi Girmelisiniz", message());
        type(R.id.etEMail, "yok@example.com");
        click(R.id.btnForgetPW);
        assertEquals("Bu E-Posta Adresi Kayıtlı Değil", message());
        type(R.id.etEMail, "ali@example.com");
        click(R.id.btnForgetPW);
        assertEquals("Şifreniz E-Posta Adresinize Gönderildi", message());
    }

    @Test
    public void setThisDeviceReportsAndHoldsBack() {
        loggedIn(false);
        start();
        // Opening the this-device screen is expected to send one report with the serial, the model
        // and the MAC.
        Map<String, String> report = stub.reports.get(0);
        assertEquals("/script/index.php", report.get("path"));
        assertEquals(Build.SERIAL, report.get("imei"));
        assertEquals(m.sp.getDeviceInfo(), report.get("model"));
        assertEquals(((FragmentSetThisDevice) shown()).getMacAddress(m), report.get("mac"));
        // The back press must neither finish the activity nor leave this screen.
        m.onBackPressed();
        idle();
        assertFalse(m.isFinishing());
        assertTrue(shown() instanceof FragmentSetThisDevice);
        // the screen turned before its report ran
        List<Runnable> later = new ArrayList<>();
        // Tasks are now collected instead of run, so recreate happens while the report is still
        // pending.
        ShadowPausedAsyncTask.overrideExecutor(later::add);
        Robolectric.buildActivity(Main.class).setup().recreate();
        // The late run must still send a report equal to the first one.
        later.get(0).run();
        assertEquals(report, stub.reports.get(1));
    }

    @Test
    public void addDeviceStoresItThenShowsSettings() {
        loggedIn(false);
        start();
        // Started on the this-device screen, this click opens the add-device form.
        click(R.id.btnAddNewDevice);
        click(R.id.btnSaveDeviceName);
        assertEquals("Cihazınıza Bir İsim Vermeniz Gerekmekte. Boş Bırakamazsınız", message());
        type(R.id.etDeviceName, "Telefonum");
        click(R.id.btnSaveDeviceName);
        assertTrue(shown() instanceof FragmentSettings);
        // The id the app saved from the answer is the key under which the stub stores the device.
        Map<String, String> device = stub.devices.get(m.sp.getDeviceId());
        assertEquals("Telefonum", device.get("name"));
        assertEquals("1", device.get("user_id"));
        assertEquals(Build.SERIAL, device.get("imei"));
        // device_name has no getter, so it is read straight from the preferences file.
        assertEquals("Telefonum", m.getSharedPreferences("obdano.id", 0).getString("device_name", ""));
    }

    @Test
    public void deviceListPicksAnEarlierDevice() {
        loggedIn(false);
        start();
        click(R.id.btnSelectPreviousDevice);
        // There are no devices yet, so the list is empty and the message appears.
        assertEquals("Kayıtlı Cihazınız Bulunmuyor. Lütfen Yeni Cihaz Ekleyin", message());
        stub.answer(form("op", "add_device", "user_id", "1", "device_name", "Tablet", "imei", "a", "model", "b"));
        stub.answer(form("op", "add_device", "user_id", "1", "device_name", "Telefon", "imei", "c", "model", "d"));
        // Two devices are added on the stub, then goBack reopens the this-device screen so the
        // list loads again.
        m.goBack();
        idle();
        click(R.id.btnSelectPreviousDevice);
        ListView lv = view(R.id.lvDevices);
        assertEquals(2, lv.getAdapter().getCount());
        // Position 1 is Telefon, the second device answered, and the test expects id 3 for it.
        shadowOf(lv).performItemClick(1);
        idle();
        assertTrue(shown() instanceof FragmentSettings);
        assertEquals("3", m.sp.getDeviceId());
        assertEquals("Telefon", m.getSharedPreferences("obdano.id", 0).getString("device_name", ""));
    }

    @Test
    public void settingsSwitchReachesServerOrGoesBack() {
        loggedIn(true);
        start();
        // Robolectric grants no dangerous permission by default, and the test expects both
        // switches to be hidden then.
        assertEquals(View.GONE, view(R.id.swLocation).getVisibility());
        assertEquals(View.GONE, view(R.id.swWipe).getVisibility());
        // A denied answer while settings is shown is passed on as false and must give a toast.
        m.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Uzaktan Denetim Yapabilmek İçin Konum ve SD Kart Erişim İzinlerini Vermelisiniz", ShadowToast.getTextOfLatestToast());
        // A switch change must reach the server and SP; the stub is expected to store it as 1.
        click(R.id.swMarketting);
        assertEquals("Ayarlarınız Güncellendi", message());
        assertTrue(m.sp.isMarkettingEnabled());
        assertEquals("1", stub.devices.get("2").get("marketing"));
        // With the stub stopped the next change fails, so the switch and its SP flag must stay
        // off.
        stub.server.stop(0);
        click(R.id.swSound);
        assertEquals("Lütfen Internet Bağlantınızı Kontrol Edin", ShadowToast.getTextOfLatestToast());
        assertFalse(((Switch) view(R.id.swSound)).isChecked());
        assertFalse(m.sp.isSoundEnabled());
        // After both permissions are granted, a new start must show the two switches.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();
        assertEquals(View.VISIBLE, view(R.id.swLocation).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.swWipe).getVisibility());
    }

    @Test
    public void myAccountShowsAndSavesTheUser() {
        loggedIn(true);
        start();
        click(R.id.btnMyAcount);
        assertEquals("Ali", ((TextView) view(R.id.etAd)).getText().toString());
        assertEquals("15/04/1990", ((TextView) view(R.id.etDT)).getText().toString());
        // The test expects the negative button of this dialog to set Kadın, which is checked
        // below.
        click(R.id.etSex);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        click(R.id.etSehir);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Row 1 of the city list is expected to be Adana.
        assertEquals("Adana", ((TextView) view(R.id.etSehir)).getText().toString());
        type(R.id.etAd, "Veli");
        click(R.id.btnSetAccount);
        assertEquals("Hesap Bilgileriniz Güncellendi", message());
        Map<String, String> user = stub.users.get("1");
        assertEquals("Veli", user.get("ad"));
        assertEquals("Kadın", user.get("sex"));
        // SP holds 15/04/1990, while the stub must get 1990-04-15, the form RegXP.convertBDTOSQL
        // gives.
        assertEquals("1990-04-15", user.get("bd"));
        assertEquals("Adana", m.sp.getSEHIR());
        assertEquals("Kadın", m.sp.getSEX());
    }

    @Test
    public void deviceNameIsSavedOrRefused() {
        SP sp = loggedIn(true);
        start();
        click(R.id.btnMyDevices);
        click(R.id.btnSaveDeviceName);
        assertEquals("Cihazınıza Bir İsim Vermeniz Gerekmekte. Boş Bırakamazsınız", message());
        type(R.id.etDeviceName, "Yeni Ad");
        click(R.id.btnSaveDeviceName);
        assertEquals("Cihaz Adı Güncellendi", message());
        assertEquals("Yeni Ad", stub.devices.get("2").get("name"));
        assertEquals("Yeni Ad", m.getSharedPreferences("obdano.id", 0).getString("device_name", ""));
        // A device id the stub does not know must make the save fail with the retry message.
        sp.setDeviceId("99");
        click(R.id.btnSaveDeviceName);
        assertEquals("Lütfen Daha Sonra Tekrar Deneyin", message());
    }
}
