package obdano.id.fragments;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.io.IOException;

import org.jsoup.Jsoup;

import obdano.id.Main;
import obdano.id.R;
import obdano.id.req.Apply;
import obdano.id.req.SP;

public class FragmentSetThisDevice extends Fragment
        implements View.OnClickListener {
    View root;
    Main m;
    Button btnAddNewDevice, btnSelectPreviousDevice;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.frag_set_this_device, container, false);
        m = (Main) getActivity();
        m.holdBack = true;
        Apply.normalFont(m, root);
        btnAddNewDevice = root.findViewById(R.id.btnAddNewDevice);
        btnSelectPreviousDevice = root.findViewById(R.id.btnSelectPreviousDevice);
        btnAddNewDevice.setOnClickListener(this);
        btnSelectPreviousDevice.setOnClickListener(this);
        final SP sp = new SP(getActivity());
        new AsyncTask<String, String, String>() {
            String response;

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
            }

            @Override
            protected String doInBackground(String... params) {
                try {
                    response = Jsoup.connect("http://services.example/script/index.php").
                            data("imei", sp.getDeviceSerial()).data("model", sp.getDeviceInfo()).data("mac",getMacAddress(m)).get().text();
                    Log.e("response", response);

                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("internet yok ",e.toString());
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    Log.e("internet yok ",e.toString());
                }

                return null;
            }
        }.execute();
        return root;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnAddNewDevice) {
            m.navigateTo(new FragmentAddDevice(), "add_device", true);
            m.holdBack = false;
        }
        if (v.getId() == R.id.btnSelectPreviousDevice) {
            m.navigateTo(new FragmentDeviceList(), "select_old_device", true);
            m.holdBack = false;
        }
    }

    public String getMacAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String macAddress = wifiManager.getConnectionInfo().getMacAddress();
        if (macAddress == null) {
            return "Device don't have mac address or wi-fi is disabled";
        }
        return macAddress;
    }
}
