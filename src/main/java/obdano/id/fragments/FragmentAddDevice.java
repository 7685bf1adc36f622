/*
 * Names this phone and registers it with the server under the stored user. An empty name is
 * refused at once; otherwise a background request posts the user id, the name, the serial and the
 * model. On an "ok" answer the server's device id and the typed name go into SP and settings opens
 * on the back stack, while a failed request shows only a toast.
 */
package obdano.id.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.vicmikhailau.maskededittext.MaskedEditText;

import org.json.JSONObject;

import obdano.id.Main;
import obdano.id.R;
import obdano.id.req.Apply;
import obdano.id.req.LOG;
import obdano.id.req.Request;

public class FragmentAddDevice extends Fragment implements View.OnClickListener
{
    MaskedEditText etAd;
    Main m;
    View root;
    Button btn;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        root = inflater.inflate(R.layout.frag_add_device, container, false);
        m = (Main) getActivity();
        Apply.normalFont(m, root);

        etAd = root.findViewById(R.id.etDeviceName);
        btn = root.findViewById(R.id.btnSaveDeviceName);
        btn.setOnClickListener(this);

        return root;
    }

    @Override
    public void onClick(View v)
    {
        // Made final so the background task can send it and the success branch can store it.
        final String ad = etAd.getText().toString();

        if(ad.isEmpty())
            m.showMessage("Hata", "Cihazınıza Bir İsim Vermeniz Gerekmekte. Boş Bırakamazsınız");
        else
        {
            AsyncTask<String, String, JSONObject> myReq = new AsyncTask<String, String, JSONObject>()
            {
                boolean hasNet = true;
                @Override
                protected void onPreExecute()
                {
                    m.showWait("Cihaz Ekleniyor");
                }

                @Override
                protected JSONObject doInBackground(String... strings)
                {
                    try
                    {
                        // Any exception, whether from the network or from parsing the answer,
                        // falls into the catch below and yields null.
                        return Request.send("op","add_device", "user_id",m.sp.getID(), "device_name",ad, "imei",m.sp.getDeviceSerial(), "model",m.sp.getDeviceInfo());
                    }
                    catch (Exception e)
                    {
                        LOG.log("Add Device Ex : " + e);
                        // The progress message is posted before the task's finish message, so
                        // onProgressUpdate clears hasNet before onPostExecute runs, and the null
                        // result is never read.
                        publishProgress();
                    }
                    return null;
                }

                @Override
                protected void onProgressUpdate(String... values) {
                    Toast.makeText(m, "Lütfen Internet Bağlantınızı Kontrol Edin", Toast.LENGTH_SHORT).show();
                    hasNet = false;
                }

                @Override
                protected void onPostExecute(JSONObject result) {
                    m.hideWait();
                    if(!hasNet)
                        return;

                    // optString gives an empty string for a missing key, so an answer without
                    // result shows the retry message.
                    if(result.optString("result").equals("ok"))
                    {
                        m.sp.setDeviceId(result.optString("device_id"));
                        m.sp.setDeviceName(ad);
                        // Stacked, so back returns to this form.
                        m.navigateTo(new FragmentSettings(), "settings", true);
                    }
                    else
                        m.showMessage("Hata", "Lütfen Daha Sonra Tekrar Deneyin");
                }
            };
            myReq.execute();
        }
    }
}
