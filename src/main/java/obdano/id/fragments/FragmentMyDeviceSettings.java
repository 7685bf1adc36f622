/*
 * Lets the user rename the current device. The typed name is sent in a "change_device_name"
 * request together with the user id and device id from m.sp, and on an "ok" reply the name is also
 * saved locally. Each button press builds and runs a new AsyncTask that shows the wait indicator
 * before the request and hides it when the result arrives.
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
import android.widget.Switch;
import android.widget.Toast;

import com.vicmikhailau.maskededittext.MaskedEditText;

import obdano.id.Main;
import obdano.id.R;
import obdano.id.req.Apply;
import obdano.id.req.LOG;
import obdano.id.req.Request;

public class FragmentMyDeviceSettings extends Fragment {

    Main m;
    MaskedEditText etAd;
    Button btn;
    Switch sw;
    View root;


    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.frag_my_device_settings, container, false);
        // The cast assumes the host activity is Main, which supplies the stored ids, dialogs and
        // wait indicator.
        m  = (Main) getActivity();
        Apply.normalFont(m, root);

        etAd = root.findViewById(R.id.etDeviceName);

        btn = root.findViewById(R.id.btnSaveDeviceName);

        LOG.log("Firebase Token : ");



        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                final String yeniAd = etAd.getText().toString();
                // An empty name is rejected before any network work; a name of only spaces is not
                // empty and is sent.
                if(yeniAd.isEmpty())
                    m.showMessage("Hata", "Cihazınıza Bir İsim Vermeniz Gerekmekte. Boş Bırakamazsınız");
                else
                {



                    AsyncTask<String, String, String> myReq = new AsyncTask<String, String, String>()
                    {
                        // Cleared only by onProgressUpdate, which the background catch triggers;
                        // onPostExecute then skips the result handling.
                        boolean hasNet = true;
                        @Override
                        protected void onPreExecute()
                        {
                            m.showWait("Lütfen Bekleyin");
                        }

                        @Override
                        protected String doInBackground(String... strings) {
                            String result = "";
                            try
                            {
                                // The reply's "result" string alone decides success; the ids come
                                // from m.sp at the time of sending.
                                result = Request.send("op","change_device_name","user_id" , m.sp.getID(), "device_id", m.sp.getDeviceId(), "device_name", yeniAd).getString("result");
                            }
                            catch (Exception e)
                            {
                                LOG.log("Set Device Name Ex : " + e);
                                // Any failure, including a reply without "result", is reported to
                                // the user as a connection problem.
                                publishProgress();
                            }
                            return result;
                        }
                        @Override
                        protected void onProgressUpdate(String... values) {
                            Toast.makeText(m, "Lütfen Internet Bağlantınızı Kontrol Edin", Toast.LENGTH_SHORT).show();
                            hasNet = false;

                        }
                        @Override
                        protected void onPostExecute(String result)
                        {
                            // Pairs with showWait in onPreExecute, so the indicator is cleared on
                            // every path, including the offline one.
                            m.hideWait();
                            if(!hasNet)
                                return;

                            // Only an exact "ok" counts as success; any other reply leaves the
                            // stored name unchanged.
                            if(result.equals("ok"))
                            {
                                m.showMessage("Sonuç", "Cihaz Adı Güncellendi");
                                // The local name is stored only after the server confirms the
                                // change.
                                m.sp.setDeviceName(yeniAd);
                            }

                            else
                                m.showMessage("Hata", "Lütfen Daha Sonra Tekrar Deneyin");
                        }
                    };
                    myReq.execute();
                }
            }

        });

        return root;
    }


}
